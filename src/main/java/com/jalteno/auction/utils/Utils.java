/*
 * Static helpers shared across the app: they cache screen metrics, convert between epoch
 * milliseconds, Date and String with a caller-supplied SimpleDateFormat pattern, check input
 * strings against regular expressions, format money values, show tap-through guide dialogs, and
 * send a join-group request and act on its result. The class also holds a large set of constants
 * used as intent extras, broadcast actions, JSON keys and status codes. The only mutable shared
 * state is the four static screen fields. They stay 0 until init runs, so init must be called
 * before anything reads them. requestJoinGroup depends on the TID and GROUP_ID constants declared
 * further down.
 */
package com.jalteno.auction.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most members are static and called without an instance; writeCache and getCache are the
 * exceptions and need a Utils object.
 */
public class Utils {

    /**
     * Stays 0 until init runs, so any dp-to-pixel math done earlier multiplies by 0.
     */
    public static float density = 0;
    public static float scaledDensity = 0;
    /**
     * Width and height in pixels, taken from the application resources' DisplayMetrics in init.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * The context is cast to Activity, so passing an application or service context throws
     * ClassCastException before any field is set.
     */
    public static void init(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The values stored below come from this object, the application resources' metrics, which
        // replaces the one filled on the previous line.
        dm = context.getApplicationContext().getResources().getDisplayMetrics();

        density = dm.density;
        scaledDensity = dm.scaledDensity;

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Builds its text through longToDate and then formats again, so the result holds only the
     * fields the pattern shows. Any ParseException from the round trip is passed on to the caller.
     */
    public static String longToString(long currentTime, String formatType) throws ParseException {
        Date date = longToDate(currentTime, formatType);
        return dateToString(date, formatType);
    }
    /**
     * Formats the instant and parses it back with the same pattern, which drops every field the
     * pattern omits. With "yyyy-MM-dd", 13:45 on some day comes back as midnight of that day in
     * the default time zone.
     */
    public static Date longToDate(long currentTime, String formatType) throws ParseException {
        Date dateOld = new Date(currentTime);
        String sDateTime = dateToString(dateOld, formatType);
        return stringToDate(sDateTime, formatType);
    }
    /**
     * Creates a new formatter on each call with the default locale and time zone, so no formatter
     * object is shared between callers or threads.
     */
    public static String dateToString(Date data, String formatType) {
        return new SimpleDateFormat(formatType).format(data);
    }

    /**
     * DateFormat.parse reads from the start of the string and may ignore trailing text. It throws
     * ParseException when the start does not fit the pattern.
     */
    public static Date stringToDate(String strTime, String formatType) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        return formatter.parse(strTime);
    }
    /**
     * Empty or null input returns false before the regex runs. matches() must cover the whole
     * string.
     */
    public static boolean isMobileNo(String mobile) {
        if(TextUtils.isEmpty(mobile))
            return false;
        else {
            // Exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
            // "13812345678" passes; "16812345678" and "1381234567" (10 digits) fail.
            String regStr = "[1][34578]\\d{9}";

            return mobile.matches(regStr);
        }
    }

    /**
     * Null or empty input returns false.
     */
    public static boolean isPWDValid(String password) {
        if(!TextUtils.isEmpty(password)) {
            boolean isDigit = false;
            boolean isLetter = false;
            for(int i = 0; i < password.length(); ++i) {
                if(Character.isDigit(password.charAt(i)))
                    isDigit = true;
                if(Character.isLetter(password.charAt(i)))
                    isLetter = true;
                if(isDigit && isLetter)
                    break;
            }
            // The return value comes from this regex: 6 to 12 ASCII letters or digits and nothing
            // else. "abc123" passes; "abc12" (5 characters) and "abc_123" fail.
            String regex = "^[a-zA-Z0-9]{6,12}$";
            return password.matches(regex);
        } else
            return false;
    }
    /**
     * Empty or null input returns false. Otherwise the account must be 5 to 12 ASCII letters or
     * digits, so "ab12c" passes and "ab-12c" fails.
     */
    public static boolean isLwtAccountValid(String account) {
        if(TextUtils.isEmpty(account))
            return false;
        else {
            String regStr = "^[0-9A-Za-z]{5,12}$";

            return account.matches(regStr);
        }
    }
    public static boolean isNeedAd(String text){
        if(TextUtils.isEmpty(text))
            return false;
        else{
            // matches() needs the whole text to match, so the first branch accepts only the exact
            // string "@". The second accepts text ending in "@" whose previous character is not a
            // letter, digit or underscore. "@" and "hi @" return true; "mail@" and "@x" return
            // false. "." does not match line breaks, so text with a newline before the final "@"
            // fails.
            String regStr="^@|.*[^a-zA-Z0-9_]@$";
            return text.matches(regStr);
        }
    }
    public static boolean isImgUrlValid(String url) {
        // Also rejects the literal text "null" in any letter case, as well as null and empty.
        return url != null && !url.isEmpty() && !"null".equalsIgnoreCase(url);
    }

    /**
     * Accepts any non-null, non-empty string, including one made only of spaces.
     */
    public static boolean isNameValid(String name) {
        return name != null && !name.isEmpty();
    }

    /**
     * Unlike the checks above, there is no empty-text guard, but an empty string still fails the
     * pattern and returns false.
     */
    public static boolean isIdNumValid(String idNum) {

        // Three accepted forms: 15 digits, 18 digits, or 17 digits followed by X or x.
        // "11010519491231002X" passes; a 16-digit string fails.
        Pattern pattern = Pattern.compile("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$");

        Matcher isNum = pattern.matcher(idNum);

        return isNum.matches();
    }

    /**
     * Always gives two decimals with grouping commas; separators follow the default locale. For
     * example, 1234567.891 gives "1,234,567.89", 0.5 gives "0.50", and 0.001 gives "0.00".
     * DecimalFormat rounds half-even by default, so 2.345 shows as "2.34" or "2.35" depending on
     * its binary value.
     */
    public static String formatFloatNumber(double value) {
        String result;
        // Zero, including -0.0 because -0.0 != 0 is false, skips the formatter and returns "0.00"
        // directly.
        if(value!=0){
             DecimalFormat df = new DecimalFormat( "#,###,###,##0.00");
              result = df.format(value);
        }else {
             result = "0.00";
        }
        return result;
    }

    /**
     * Single-page guide. The layout must contain both ids used here, or findViewById returns null
     * and the calls throw NullPointerException.
     */
    public static void showUserGuideDialog(Context context, int backgroundResId) {
        final Dialog dialog = new Dialog(context, R.style.UserGuideDialog);
        dialog.setContentView(R.layout.user_guide_auction_group_dialog);

        dialog.findViewById(R.id.user_guide_auction_group_image1).setBackgroundResource(backgroundResId);
        // Any tap on the root view closes the dialog.
        dialog.findViewById(R.id.user_guide_auction_group_dialog).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Four-page guide. The given layout must contain the four image ids and the root id
     * user_guide_auction_group_dialog.
     */
    public static void showUserGuideAbsTeamDialog(Context context, int layoutId) {
        final Dialog dialog = new Dialog(context, R.style.UserGuideDialog);
        dialog.setContentView(layoutId);

        final ImageView image1 = ((ImageView)(dialog.findViewById(R.id.user_guide_abs_team_image1)));
        final ImageView image2 = ((ImageView)(dialog.findViewById(R.id.user_guide_abs_team_image2)));
        final ImageView image3 = ((ImageView)(dialog.findViewById(R.id.user_guide_abs_team_image3)));
        final ImageView image4 = ((ImageView)(dialog.findViewById(R.id.user_guide_abs_team_image4)));
        // Image 1 is made visible explicitly, so the sequence below always starts at step one.
        image1.setVisibility(View.VISIBLE);

        dialog.findViewById(R.id.user_guide_auction_group_dialog).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first visible image in this order wins, so with only image1 showing, each
                // tap moves one step. Tap 1 shows image2, tap 2 shows image3, tap 3 shows image4,
                // and tap 4 dismisses. Each step hides the previous image, because a visible
                // earlier image would catch every later tap.
                if(image1.getVisibility() == View.VISIBLE) {
                    image1.setVisibility(View.GONE);
                    image2.setVisibility(View.VISIBLE);
                } else if(image2.getVisibility() == View.VISIBLE) {
                    image2.setVisibility(View.GONE);
                    image3.setVisibility(View.VISIBLE);
                } else if(image3.getVisibility() == View.VISIBLE) {
                    image3.setVisibility(View.GONE);
                    image4.setVisibility(View.VISIBLE);
                } else if(image4.getVisibility() == View.VISIBLE) {
                    dialog.dismiss();
                }

            }
        });

        dialog.show();
    }

    /**
     * Same tap-through pattern with three pages. It uses the transaction image ids, so the layout
     * must define user_guide_transaction_image1 to image3.
     */
    public static void showUserPublishDialog(Context context, int layoutId) {
        final Dialog dialog = new Dialog(context, R.style.UserGuideDialog);
        dialog.setContentView(layoutId);

        final ImageView image1 = ((ImageView)(dialog.findViewById(R.id.user_guide_transaction_image1)));
        final ImageView image2 = ((ImageView)(dialog.findViewById(R.id.user_guide_transaction_image2)));
        final ImageView image3 = ((ImageView)(dialog.findViewById(R.id.user_guide_transaction_image3)));
        image1.setVisibility(View.VISIBLE);

        dialog.findViewById(R.id.user_guide_auction_group_dialog).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tap 1 shows image2, tap 2 shows image3, and tap 3 dismisses.
                if(image1.getVisibility() == View.VISIBLE) {
                    image1.setVisibility(View.GONE);
                    image2.setVisibility(View.VISIBLE);
                } else if(image2.getVisibility() == View.VISIBLE) {
                    image2.setVisibility(View.GONE);
                    image3.setVisibility(View.VISIBLE);
                } else if(image3.getVisibility() == View.VISIBLE) {
                    dialog.dismiss();
                }

            }
        });

        dialog.show();
    }

    /**
     * Two-page form of the same pattern, using the same transaction image ids as
     * showUserPublishDialog.
     */
    public static void showUserTransactionDialog(Context context, int layoutId) {
        final Dialog dialog = new Dialog(context, R.style.UserGuideDialog);
        dialog.setContentView(layoutId);

        final ImageView image1 = ((ImageView)(dialog.findViewById(R.id.user_guide_transaction_image1)));
        final ImageView image2 = ((ImageView)(dialog.findViewById(R.id.user_guide_transaction_image2)));
        // The second page's picture is set in code, which overrides whatever the layout gives
        // image2.
        image2.setImageResource(R.drawable.user_guide_transaction);
        image1.setVisibility(View.VISIBLE);

        dialog.findViewById(R.id.user_guide_auction_group_dialog).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tap 1 swaps image1 for image2; tap 2 dismisses.
                if(image1.getVisibility() == View.VISIBLE) {
                    image1.setVisibility(View.GONE);
                    image2.setVisibility(View.VISIBLE);
                } else if(image2.getVisibility() == View.VISIBLE) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Posts {"tid": groupId} to group/join.action. When autoJump is true, it opens the group chat
     * screen if the server allows direct entry; otherwise it shows a toast. The context must be
     * able to start an activity, since it is used directly for startActivity.
     */
    public static void requestJoinGroup(final Context context, final String groupId, final boolean autoJump) {
        try {
            JSONObject joinGroupParam = new JSONObject();
            joinGroupParam.put(TID, groupId);
            // The handler gets the application context, while the toasts and the screen launch
            // below use the caller's context captured in the closure.
            NetworkUtils.getInstance().newPostRequest(null, "group/join.action", joinGroupParam, new NetworkUtils.AuctionJSONObjectHandler(context.getApplicationContext()) {

                @Override
                public void onResponse(JSONObject data) {
                    try {
                        // A verify value of 1 always produces the toast, even when autoJump is
                        // true. If the "verify" field is missing, getInt throws, the catch prints
                        // the trace, and the user sees nothing.
                        if(data.getInt("verify") == 1){
                            ToastUtil.showToast(context, context.getString(R.string.auto_request_join_group));
                        }else if(autoJump) {
                            final Intent intentJoin = new Intent(context, AbsMsgTeamActivity.class);
                            // The group id travels under the GROUP_ID key, so AbsMsgTeamActivity
                            // must read that same key.
                            intentJoin.putExtra(GROUP_ID, groupId);
                            context.startActivity(intentJoin);
                        } else {
                            ToastUtil.showToast(context, context.getString(R.string.auto_request_join_group));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    // The failure handling depends only on the numeric code. 476 shows one fixed
                    // message, and 435 behaves like direct entry: it opens the chat when autoJump
                    // is true and does nothing otherwise. Every other code shows the generic
                    // failure text.
                    if(code == 476) {
                        ToastUtil.showToast(context, "此群已满");
                    } else if(code == 435) {
                        if(autoJump) {
                            final Intent intentJoin = new Intent(context, AbsMsgTeamActivity.class);
                            intentJoin.putExtra(GROUP_ID, groupId);
                            context.startActivity(intentJoin);
                        }
                    } else {
                        ToastUtil.showToast(context, "加群失败，请检查网络");
                    }
                }
            });
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following getCache in the same process sees the new value.
     */
    public void writeCache(Context context, String cacheName, String key, String content) {
        context.getSharedPreferences(cacheName, Context.MODE_PRIVATE).edit().putString(key, content).apply();
    }

    /**
     * Returns null when the key has never been written.
     */
    public String getCache(Context context, String cacheName, String key) {
        return context.getSharedPreferences(cacheName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static final int MAX_GROUP_MEMBERS = 500;

    /**
     * Integer codes kept apart from each other; code that compares against them must use these
     * constants.
     */
    public static final int CONTACT_UPDATE = 2;
    public static final int CONTACT_DELETE = 3;

    public static final String ID = "id";

    public static final String LWT_ACCOUNT = "lwt_account";
    public static final String ABSOLUTE_TIME = "absolute_time";
    public static final String IS_REMIND = "is_remind";
    public static final String SPEAKER_ID = "speaker_id";
    public static final String CONTENT = "content";
    public static final String UNREAD_MESSAGES = "unread_messages";
    /**
     * The constant name and its value differ: the key text is "accid".
     */
    public static final String PERSON_ID = "accid";

    /**
     * TID is the JSON field name requestJoinGroup sends for the group id.
     */
    public static final String TID = "tid";
    public static final String UID = "uid";

    public static final String ABS_REMIND = "abs_remind";
    public static final String IN_GROUP = "in_group";

    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String CREATE_TIME = "create_time";

    /**
     * Order status codes. FOR_RECEIVER_MONEY and FOR_RECEIVER_GOOD both hold 3, so a comparison
     * against either matches the same status.
     */
    public static final int AUCTION_ORDER_STATUS_FOR_PAY = 1;
    public static final int AUCTION_ORDER_STATUS_FOR_SEND = 2;
    public static final int AUCTION_ORDER_STATUS_FOR_RECEIVER_MONEY = 3;
    public static final int AUCTION_ORDER_STATUS_FOR_RECEIVER_GOOD = 3;


    public static final String AES_KEY = "AES_KEY_PLACEHOLDER";

    public static final String TIME = "time";

    public static final String TRANSACTION_TYPE = "transaction_type";
    public static final String ENCYCLOPEDIA_RMB = "encyclopedia_rmb";
    public static final String ENCYCLOPEDIA_TZQ = "encyclopedia_tzq";
    public static final String LOT_NUMBER = "lot_number";
    public static final String DESCRIPTION = "description";
    public static final String FAVICON_URL = "favicon_url";
    public static final String FRONT_COVER = "front_cover";
    public static final String NAME = "name";
    public static final String TRANSACTIONID = "transactionId";
    public static final String WEBURL = "webURL";
    public static final String PROTOCOL_TYPE = "protocol_type";
    public static final String SHOW_OVER_DATE = "over_date";
    public static final String ENCYCLOPEDIA_DETAIL_ARRY = "encyclopedia_detail_arry";
    public static final String ENCYCLOPEDIA_DETAIL_INDEX = "encyclopedia_detail_index";
    public static final String GOOD_ID = "good_id";
    public static final String GOOD_ID_LIST = "good_id_list";
    public static final String GOOD_DETAIL = "good_detail";
    public static final String ENCYCLOPEDIA_PAPER_MONEY_IMG_URLS = "paperMoneyImageUrls";

    /**
     * Transaction direction values: 0 for buy, 1 for sell.
     */
    public static final int TRANSACTiON_TYPE_BUY = 0;
    public static final int TRANSACTiON_TYPE_SELL = 1;


    public static final String ENCYCLOPEDIA_BIG_IMAGE_OUT_INDEX = "encyclopedia_big_image_out_index";
    public static final String ENCYCLOPEDIA_BIG_IMAGE_IN_INDEX = "encyclopedia_big_image_in_index";

    public static final String DETAILIMAGEURL = "detailImageURL";
    public static final String DETAIL = "detail";
    public static final String INTRODUCTION = "introduction";
    /**
     * Key text as written is "auction_commsion"; readers and writers must use this constant rather
     * than retyping the name.
     */
    public static final String AUCTION_COMMISION = "auction_commsion";
    public static final String DAYS_FOR_DEPOSIT_CONFISCATE = "days_for_deposit_confiscate";
    public static final String FREIGHT = "freight";
    public static final String DEPOSIT_AMOUNT = "deposit_amount";
    /**
     * DEPOSIT_TYPE and EXTRA_DEPOSIT_TYPE further down share the value "deposit_type", so they
     * refer to the same key.
     */
    public static final String DEPOSIT_TYPE = "deposit_type";
    public static final String MORE_INTRODUCTION = "more_introduction";
    public static final String REMARKSTRUCT = "remark";
    public static final String BUYER = "buyer";
    public static final String SELLER = "seller";
    public static final String AUCTIONGOOD = "auctionGood";
    public static final String AUCTION_GOOD = "auction_good";
    public static final String AUCTION_TITLE = "auction_title";
    public static final String AUCTION_IMG = "auction_image";
    public static final String AUCTION_RELEASE_TIME = "auction_release_time";
    public static final String AUCTION_STATE = "auction_state";
    public static final String TRANSACTION = "transaction";
    public static final String TRANSACTION_ID = "transaction_id";
    /**
     * The value starts with "action_", not "auction_"; the stored text is what matters when
     * matching.
     */
    public static final String AUCTION_ORDER_STATUS = "action_order_status";
    public static final String TRANSACTION_IDS = "transaction_ids";
    public static final String GROUP = "group";
    public static final String GROUP_NAME = "group_name";
    public static final String GROUP_ID = "group_id";
    public static final String GOOD_LIST = "good_list";
    public static final String GOOD_DESCRIPTION = "good_description";
    public static final String GOODS_NUMBER = "goods_number";
    public static final String ENCYCLOPEDIA_ENTRY_TYPR = "encyclopedia_entry_type";
    public static final String MSG_BIG_IMAGE_LIST = "msg_big_image_list";

    public static final String SPECIAL_AUCTION_NAME = "special_auction_name";
    public static final String SPECIAL_AUCTION_DEPOSIT = "special_auction_deposit";

    public static final String AUCTION_DISCOUNT_TIME = "discount_time";
    public static final String AUCTION_DISCOUNT_PERCENT = "discount_percent";
    public static final String AUCTION_VIP_NUMVER = "auction_vip_number";
    public static final String AUCTION_DISCOUNT_TIME2 = "discount_time2";
    public static final String AUCTION_DISCOUNT_PERCENT2 = "discount_percent2";
    public static final String AUCTION_ENROLL_NAME = "auction_enroll_name";
    public static final String AUCTION_TYPE = "auction_type";
    public static final String AUCTION_ID = "auction_id";
    public static final String AUCTION_PREVIEW_INFO = "preview_auction_info";

    /**
     * Broadcast action strings. Some begin with "auction." and others with "action.", so senders
     * and receivers should share these constants rather than retyping the strings.
     */
    public static final String ACTION_CLEAR_NOTIFICATION = "auction.clear.notification";
    public static final String ACTION_TOGGLE_NOTIFICATION = "auction.toggle.notification";
    public static final String ACTION_TOGGLE_NOTIFICATION_EXTRA = "auction.toggle.notification.extra";
    public static final String ACTION_UPDATE_NAVIGATION = "auction.update.navigation";
    public static final String ACTION_UPDATE_NAVIGATION_CONTACT = "auction.update.navigation.contact";
    public static final String ACTION_UPDATE_NAVIGATION_UNREAD = "auction.update.navigation.unread";

    public static final String ACTION_SHOW_CONTACT = "auction.show.contact";
    public static final String ACTION_SHOW_AUCTION_GROUP = "auction.show.auction.group";
    public static final String ACTION_UPDATE_FRIEND = "action.update.friend";
    public static final String ACTION_REMOVE_MESSAGE = "auction.remove.message";
    public static final String ACTION_REMOVE_RECENT_MESSAGE = "auction.remove.recent.message";
    public static final String ACTION_UPDATE_GROUP_MEMBER = "action.update.group.member";
    /**
     * Companion extra key sent with ACTION_UPDATE_GROUP_MEMBER; the names ending in _EXTRA below
     * follow the same pairing with their action.
     */
    public static final String ACTION_UPDATE_GROUP_MEMBER_EXTRA_CANCEL = "action.update.group.member.extra.cancel";
    public static final String ACTION_SET_MESSAGE_READ = "auction.set.message.read";
    public static final String ACTION_SET_MESSAGE_READ_EXTRA = "auction.set.message.read.extra";
    public static final String ACTION_SET_MESSAGE_READ_EXTRA_2 = "auction.set.message.read.extra.2";
    public static final String ACTION_UPDATE_VERIFY_MESSAGE = "action.update.verify.message";
    public static final String ACTION_CLEAN_VERIFY_MESSAGE = "action.clean.verify.message";
    public static final String ACTION_HANDLE_VERIFY_MESSAGE = "action.handle.verify.message";



    /**
     * The remove-contact broadcast carries two extras: whether the removed contact is a group, and
     * whether the removal was forced.
     */
    public static final String ACTION_AUCTION_REMOVE_CONTACT = "action.remove.contact";
    public static final String ACTION_AUCTION_REMOVE_CONTACT_EXTRA_IS_GROUP = "extra.is_group";
    public static final String ACTION_AUCTION_REMOVE_CONTACT_EXTRA_IS_FORCED = "extra.is_forced";

    public static final String ACTION_AUCTION_SET_GROUP_SILENT = "action.set.group.silent";
    public static final String ACTION_AUCTION_SET_GROUP_SILENT_EXTRA = "action.set.group.silent.extra";

    public static final String ACTION_JOIN_GROUP = "action.join.group";
    public static final String ACTION_SAVE_PICTURE_TO_GALLERY = "action.save.picture";
    public static final String ACTION_SAVE_PICTURE_TO_GALLERY_EXTRA = "action.save.picture.extra";
    /**
     * Generic extra keys used for passing parameters along with an action.
     */
    public static final String ACTION_PARAM_1 = "action.param_1";
    public static final String ACTION_PARAM_2 = "action.param_2";
    public static final String ACTION_PTP_MSG_CLEAN = "action.ptp.msg.clean";


    public static final String ACTION_AUCTION_NEW_GROUP = "action.auction.new.group";
    public static final String ACTION_AUCTION_PAY_SUCCESS = "action.auction.pay.success";
    public static final String ACTION_AUCTION_LOGIN_SUCCESS = "action.auction.login.success";
    public static final String ACTION_AUCTION_LOGOUT = "action.auction.logout";
    public static final String ACTION_FROM_LAUCHACTIVTY = "action.auction.from.launchactivity";
    public static final String ACTION_AUCTION_LOGIN_BY_WCHAT = "action.auction.login.by.wchat";
    public static final String ACTION_AUCTION_EXTRA_CONTACT_ID = "action.extra.contact_id";

    public static final String ACTION_NIM_LOGIN_SUCCESS = "action.nim.login.success";
    /**
     * Fixed text prefixes with an app-specific scheme for user, group and web-login values. They
     * are separate from QRCODE_USER_PREFIX and QRCODE_GROUP_PREFIX below, which are relative paths
     * that end in a query key.
     */
    public static final String QRCODE_USER_PREFIX1 = "com.jalteno.auction:uid/";
    public static final String QRCODE_GROUP_PREFIX1 = "com.jalteno.auction:tid/";

    public static final String QRCODE_WEB_LOGIN = "com.jalteno.auction:web_login_uuid/";

    public static final String TOKEN = "token";
    public static final String TITLE = "title";
    public static final String INVITER_ID = "inviter_id";
    public static final String TIMESTAMP = "timestamp";
    public static final String NICK_NAME = "nick_name";

    public static final String KEY_ID = "contact_id";
    /**
     * The two values stored under SESSION_TYPE, one for one-to-one chats and one for group chats.
     */
    public static final String P2P = "P2P";
    public static final String TEAM = "Team";
    public static final String SESSION_TYPE = "session_type";
    public static final String UNKNOWN = "unknown";


    /**
     * Short string markers "1" and "2"; callers compare the text, so the values must stay
     * distinct.
     */
    public static final String ABSMSGTEAMACTIVITY = "1";
    public static final String SpecialAuctionGoodsDetailActivity = "2";


    /**
     * Each prefix ends with "=", so an id appended directly completes the query parameter.
     */
    public static final String QRCODE_USER_PREFIX = "share/toApp.html?friend_accid=";
    public static final String QRCODE_GROUP_PREFIX = "share/toApp.html?group_id=";

    public static final String CHECK_IN_PAY_TYPE = "my.account.check.in.pay.type";

    /**
     * Intent extra keys for the deposit and entrust flows. EXTRA_DEPOSIT_TYPE shares its value
     * with DEPOSIT_TYPE above.
     */
    public static final String EXTRA_DEPOSIT = "deposit";
    public static final String EXTRA_ENTRUST = "entrust";
    public static final String EXTRA_LAST_ENTRUST = "last_Entrust";
    public static final String EXTRA_DEPOSIT_TYPE = "deposit_type";
    public static final String EXTRA_DEPOSIT_TARGET_ID = "deposit_target_id";

    /**
     * Keys naming each guide dialog; every value is its constant name in lowercase, and all eight
     * are distinct.
     */
    public static final String USER_GUIDE_ABS_PTP_DIALOG = "user_guide_abs_ptp_dialog";
    public static final String USER_GUIDE_ABS_TEAM_DIALOG = "user_guide_abs_team_dialog";
    public static final String USER_GUIDE_ABS_TEAM_ONGOING_DIALOG = "user_guide_abs_team_ongoing_dialog";
    public static final String USER_GUIDE_PUBLISH_DIALOG = "user_guide_publish_dialog";
    public static final String USER_GUIDE_PUBLISH_ADD_DIALOG = "user_guide_publish_add_dialog";
    public static final String USER_GUIDE_GROUP_PUBLISH_DIALOG = "user_guide_group_publish_dialog";
    public static final String USER_GUIDE_AUCTION_GROUP_DIALOG = "user_guide_auction_group_dialog";
    public static final String USER_GUIDE_GROUP_CHOOSE_DIALOG = "user_guide_group_choose_dialog";

}
