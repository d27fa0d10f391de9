/*
 * Drives an auction group's chat screen, with a live panel for the lot on sale above the message
 * list. updateAuctionNow fetches the current lot and rebuilds ids, price, deposits and the
 * running, paused or not-started layout. Pushes from LocalService arrive in mCallback, which
 * updates price, countdown and identity in place or falls back to that reload.
 * getAuctionBidSetting loads the network step table or the on-site ladder in biddingList, which
 * the minus, add and commit checks read before requestGroupBid posts a bid. Tabs 2 and 3 swap the
 * chat for fragments, and onResume refetches team, group and lot data every time.
 */
package com.jalteno.auction.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AuctionSuccessActivity;
import com.jalteno.auction.activity.BigImageActivity;
import com.jalteno.auction.activity.PriceRecordActivity;
import com.jalteno.auction.activity.deposit.DepositPayActivity;
import com.jalteno.auction.activity.group.AuctionNow;
import com.jalteno.auction.activity.group.GroupSetActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforPhoneActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserinfoSetQuestionActivity;
import com.jalteno.auction.activity.transaction.TransactionActivity;
import com.jalteno.auction.adapter.AuctionRecordAdapter;
import com.jalteno.auction.adapter.group.GroupChatGoingPagerAdapter;
import com.jalteno.auction.contract.Launcher;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.helper.PayDeposit;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.AuctionGoodGroupChat;
import com.jalteno.auction.model.AuctionMessageManager;
import com.jalteno.auction.model.BidSetStructure;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.ContactManager;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.model.GroupInfo;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.preference.UserPreference;
import com.jalteno.auction.protocol.BiddingListProtocol;
import com.jalteno.auction.protocol.GetProtocol;
import com.jalteno.auction.protocol.GroupInfoProtocol;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.SimpleDialogUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.ViewUtils;
import com.jalteno.im.contact.TeamDataCache;
import com.jalteno.im.session.model.CustomSharePersonAttachment;
import com.jalteno.im.session.model.CustomSharePreviewAttachment;
import com.jalteno.im.session.model.MsgListItem;
import com.jalteno.im.sys.ScreenUtil;
import com.jalteno.im.ui.EasyAlertDialogHelper;
import com.jalteno.im.util.string.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("WrongConstant")
public class AbsMsgTeamActivity extends AbsMsgActivity {

    /**
     * Maps tabs 2 and 3 to a fragment class. switchToFragment looks for an existing fragment with
     * isInstance and, when none is found, builds one by reflection through the class's no-argument
     * constructor.
     */
    private enum FragmentType {
        Preview(GroupChatAuctionPreviewFragment.class),
        Overdue(GroupChatAuctionOverdueFragment.class);

        private Class fragmentClass;

        FragmentType(Class fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public Class getFragmentClass() {
            return fragmentClass;
        }
    }

    /**
     * Flattens one auction JSON object into a map of display fields. With isOver true, start_time
     * and create_time both come from end_time, defaulting to 0, and is_remind is left out. With
     * isOver false, start_time and is_remind are required, and a missing one throws JSONException
     * out to the caller.
     */
    public static Map<String, Object> getGoodInfo(JSONObject auctionObject, boolean isOver)
            throws JSONException {
        Map<String, Object> temp = new HashMap<String, Object>();
        temp.put("id", auctionObject.getInt("id"));
        if (isOver) {
            temp.put("start_time", auctionObject.optInt("end_time", 0));
            temp.put("create_time", auctionObject.optInt("end_time", 0));
        } else {
            temp.put("start_time", auctionObject.getInt("start_time"));
            temp.put("create_time", auctionObject.getInt("start_time"));
            temp.put("is_remind", auctionObject.getInt("is_remind"));
        }
        // optString with a default of "" lets an absent or empty auction_title fall back to
        // auctionTitle, which must then exist or getString throws.
        if (!"".equals(auctionObject.optString("auction_title", ""))) {
            temp.put("auction_title", auctionObject.getString("auction_title"));
        } else {
            temp.put("auction_title", auctionObject.getString("auctionTitle"));
        }

        temp.put("id", auctionObject.optInt("id", 0));
        // type is stored as whatever JSON value arrives, number or string, so readers of the map
        // must not assume an Integer.
        temp.put("type", auctionObject.get("type"));
        // state and number default to 1 when absent. introduction is only put when the key exists,
        // so map readers must handle it missing rather than empty.
        temp.put("state", auctionObject.optInt("state", 1));
        temp.put("number", auctionObject.optInt("number", 1));
        temp.put("front_cover", auctionObject.optString("front_cover", ""));
        temp.put("faviconUrl", auctionObject.optString("faviconUrl", ""));
        if (auctionObject.has("introduction")) {
            temp.put("introduction", auctionObject.optString("introduction", ""));
        }
        // auction_good is required. Each entry is parsed by Gson in array order, and an empty
        // array gives an empty good_list rather than null.
        JSONArray goodArray = auctionObject.getJSONArray("auction_good");
        List<AuctionGoodGroupChat> goodList = new ArrayList<AuctionGoodGroupChat>();
        for (int j = 0; j < goodArray.length(); j++) {
            AuctionGoodGroupChat auctionGoodGroupChat = new Gson()
                    .fromJson(goodArray.get(j).toString(), AuctionGoodGroupChat.class);
            goodList.add(auctionGoodGroupChat);
        }
        temp.put("good_list", goodList);

        return temp;
    }

    /**
     * mCurrentTextColor marks the selected tab and mOtherTextColor the others. Both are read from
     * resources in findViews, before any tab click can use them.
     */
    private int mOtherTextColor;
    private int mCurrentTextColor;
    private View invalidTeamTipView;
    protected String myAccid;
    private String mGroupName;
    private ImageView mGroup_chat_price_add;
    private Button mGroupChatPriceButton;
    private EditText mGroupChatPriceEdit;
    private ImageView group_chat_price_minus;
    private ImageView group_chat_input_keyboard;
    private LinearLayout group_chat_price_chat_layout;
    private LinearLayout group_chat_normal_chat_layout;
    private PopupWindow mRecordWindow;
    private AuctionRecordAdapter mRecordAdapter;
    private RecyclerView mRecordsView;
    /**
     * These describe the lot now on sale and are only set by an updateAuctionNow response that has
     * a non-empty good id. Pushes compare their good id against auctionGoodId to decide between
     * patching in place and a full reload.
     */
    private String auctionId;
    private String auctionGoodId;
    private String auctionTitle;
    /**
     * 0 is a network auction with a step table and countdown, 1 an on-site auction with a bidding
     * ladder. It stays 0 until the first response, so early pushes and clicks follow the network
     * rules.
     */
    private int mAuctionType;
    /**
     * Replaced by auction_duration_time whenever network bid settings load.
     */
    private int countDownSecond = DEFAULT_COUNT_DOWN_SECOND;
    /**
     * True only between onAuctionInProgress and the next pause or not-started call. The minus, add
     * and commit handlers, the speech-ban check and onIdentityChanged all read it.
     */
    private boolean isauctioning = false;
    private AuctionNow auctionNow;
    /**
     * True while a countdown chain is ticking. updateIdentity keeps the action button hidden while
     * it is set, so staff cannot start a second countdown.
     */
    boolean isInCountDown = false;
    /**
     * Last price shown on the panel. Direct price pushes only raise it, revokes and entrusted bids
     * may set any value, and a -1 from the lot response triggers getCurrentAuctioner.
     */
    private long mCurrentPrice = 0;
    private long mStartPrice = 0;
    /**
     * Server state code: STATE_RUNNING, STATE_PAUSE, or 1 or 3 while waiting. It starts at 0,
     * which equals STATE_RUNNING, so the waiting bar stays hidden until a response or push says
     * otherwise.
     */
    private int auctionState;
    /**
     * Member identity: pushes set 1 on becoming administrator and 0 on removal, values above 0 get
     * staff controls, and 2 is refused bids.
     */
    private int mIdentity;
    /**
     * Created in onCreate. It carries MSG_UPDATE_COUNT_DOWN ticks on the main thread, and any push
     * that touches the countdown needs it to exist.
     */
    private Handler countDownHandler;
    /**
     * Timestamp of the newest push applied. It is shared by every push type, so a single newer
     * push of any kind makes all older ones stale.
     */
    private int mTimestamp = 0;
    /**
     * On-site ladder: the start price followed by the server's bid levels, refilled by
     * getAuctionBidSetting. getCurrentStep, minusPrice and commitPrice all walk it as an ascending
     * list.
     */
    private List<Integer> biddingList = new ArrayList<Integer>();
    /**
     * isInBackgroud follows onStart and onStop, and isPause follows onResume and onPause. The
     * kicked-out and win branches of the push handler read them.
     */
    private boolean isInBackgroud;
    private boolean isPause;
    /**
     * True while the lot has no bid yet. In that case a bid equal to the current price is
     * accepted; once it is false, a bid must be strictly higher.
     */
    private boolean isFirstBid;
    private boolean flag = true;
    private int type;
    /**
     * Auction-wide and per-lot deposit records, replaced by each updateAuctionNow response and
     * read by btnCommitPrice and the pay dialogs.
     */
    private Deposit mAuctionDepositInfo;
    private Deposit mGoodDepositInfo;
    /**
     * Holds the last dialog from showDialog, so each positive handler can dismiss it before
     * opening another screen.
     */
    private AlertDialog setPWD_dialog;
    /**
     * Index returned by setOnMemberUpdateListener, or -1 when no listener was added. onDestroy
     * removes that listener only when the index is not negative.
     */
    private int mLinstenerLocation = -1;
    /**
     * Set by updateTeamInfo. teamDataChangedObserver ignores every update until it is non-null.
     */
    private Team team;

    /**
     * Pages the lot images. Its data is replaced by the favicon list in each lot response that
     * carries one.
     */
    private GroupChatGoingPagerAdapter groupChatGoingPagerAdapter = new GroupChatGoingPagerAdapter(
            new ArrayList<String>(), AbsMsgTeamActivity.this);
    
    /**
     * Handles every pass-through push from LocalService once onServiceBind registers it. Each
     * branch checks the push's group tid against mReceiverid, then either patches price, countdown
     * and identity in place or calls updateAuctionNow. A missing field or other exception is
     * caught at the end and that push is dropped without any partial rollback.
     */
    LocalService.OnPushMessageListener mCallback = new LocalService.OnPushMessageListener() {

        @Override
        public void onNotify(String content) {
            LogUtil.d("MessageActivity", "notification is " + content);
            try {
                JSONObject messageObject = new JSONObject(content);
                // Equal timestamps pass, so several pushes from the same second are all applied;
                // only strictly older ones are skipped.
                if (mTimestamp <= messageObject.getInt("timestamp")) {
                    // 去重，不可漏掉同一时间的消息
                    mTimestamp = messageObject.getInt("timestamp");
                    // bidder_uid may be absent, which gives an empty string that is passed on as
                    // userID.
                    String userID = messageObject.optString("bidder_uid");
                    int type = messageObject.getInt("type");
                    // The bid settings reload for a config push of any group, but the tip line
                    // only appears when the push names this group.
                    if (type == AuctionMessageManager.MESSAGE_GROUP_CONFIG_CHANGED) {
                        getAuctionBidSetting();
                        if (messageObject.getJSONObject("group").getString("tid")
                                .equals(mReceiverid)) {
                            String notify = getString(R.string.set_group_config);
                            showNotificationMessage(type, userID, notify, false);
                        }
                    } else if (type == AuctionMessageManager.MESSAGE_AUCTION_GOOD_GROUP_START) {
                        String tid = messageObject.getJSONObject("auction").getJSONObject("group")
                                .getString("tid");
                        if (mReceiverid.equals(tid)) {
                            // A meeting start triggers a reload and a start tip. The tip's type
                            // argument is the current mAuctionType rather than the push code.
                            updateAuctionNow();
                            showNotificationMessage(mAuctionType, "",
                                    getString(R.string.auction_meet_start_tip), true);
                        }
                    } else if (type == AuctionMessageManager.MESSAGE_SET_GROUP_ADMINISTRATOR) {
                        if (messageObject.getJSONObject("group").getString("tid")
                                .equals(mReceiverid)) {
                            // After setting identity, onIdentityChanged moves an ordinary member
                            // into the price panel if an auction is running; staff keep the
                            // current panel.
                            mIdentity = 1;
                            onIdentityChanged();
                            String notify = getString(R.string.set_group_manager_tip);
                            showNotificationMessage(type, userID, notify, false);
                        }
                    } else if (type == AuctionMessageManager.MESSAGE_REMOVE_GROUP_ADMINISTRATOR) {
                        if (messageObject.getJSONObject("group").getString("tid")
                                .equals(mReceiverid)) {
                            mIdentity = 0;
                            onIdentityChanged();
                            String notify = getString(R.string.cancel_group_manager_tip);
                            showNotificationMessage(type, userID, notify, false);
                        }
                    } else if (type >= 300 && type < 306) {
                        JSONObject good = messageObject.getJSONObject("auction_good");
                        String tid = good.getString("tid");
                        if (mReceiverid.equals(tid)) {
                            // A push about another lot means this screen is out of date, so the
                            // whole auction snapshot is reloaded instead of applying the push.
                            // MESSAGE_AUCTION_GOOD_START announces a new lot and comes here even
                            // when the id differs.
                            if (type != AuctionMessageManager.MESSAGE_AUCTION_GOOD_START
                                    && !good.getString("id").equals(auctionGoodId)) {
                                updateAuctionNow();
                            } else {
                                switch (type) {
                                    case AuctionMessageManager.MESSAGE_AUCTION_GOOD_START:
                                        good.getString("description");
                                        // auctionOrder, the lot number, fills the new-lot tip. The
                                        // branch then always reloads the whole lot, since the new
                                        // good's details are not applied from the push.
                                        String lot = good.getString("auctionOrder");
                                        showNotificationMessage(
                                                type,
                                                userID,
                                                getString(R.string.auction_meet_new_good_start_tip,
                                                        lot), false);
                                        updateAuctionNow();
                                        break;
                                    case AuctionMessageManager.MESSAGE_AUCTION_GOOD_UPDATE_PRICE:
                                        // Any price push means the lot has a bid, so later minus
                                        // and commit checks require beating the current price
                                        // rather than matching it.
                                        isFirstBid = false;
                                        String goodid = good.getString("id");
                                        // Pushes for another good, or with a price below the one
                                        // shown, change nothing but isFirstBid, so a late push
                                        // cannot move the price backwards.
                                        if (goodid.equals(auctionGoodId)
                                                && mCurrentPrice <= good.getLong("current_price")) {

                                            long newPrice = good.getLong("current_price");
                                            groupChatAuctionPrice.setText(StringUtil
                                                    .formatAuctionPrice(newPrice));
                                            // Bidder label: a bidder from another group gets that
                                            // group's name, the group marker and a nick name; a
                                            // bidder from this group gets the local member remark
                                            // when one is set, else the nick name.
                                            String name = "";
                                            if (!messageObject.getJSONObject("bidder")
                                                    .getString("groupId")
                                                    .equals(
                                                            messageObject.getJSONObject(
                                                                    "auction_good").getString(
                                                                    "tid"))) {
                                                name = messageObject.getJSONObject("bidder")
                                                        .getString("groupName")
                                                        + "群 "
                                                        + messageObject.getJSONObject("bidder")
                                                                .getString("nick_name");
                                            } else {
                                                GroupMember groupMember = DatabaseUtils.getGroupMember(
                                                        Account.INSTANCE.getInfo(), mReceiverid,
                                                        messageObject.getJSONObject("bidder")
                                                                .getString("accid"));
                                                if (groupMember != null && !TextUtils.isEmpty(groupMember.getRemark())) {
                                                    name = groupMember.getRemark();

                                                } else {
                                                    name = messageObject
                                                            .getJSONObject("bidder").getString("nick_name");
                                                }
                                            }
                                            // The step and the input box are only reset when the
                                            // price actually moves. The box is left alone while it
                                            // has focus, so a price being typed is not
                                            // overwritten.
                                            if (newPrice != mCurrentPrice) {
                                                mCurrentPrice = newPrice;
                                                // The step is recomputed from the new price because
                                                // both the network ranges and the ladder gaps depend
                                                // on the price.
                                                priceStep=getCurrentStep(newPrice);
                                                if(!mGroupChatPriceEdit.hasFocus()){
                                                    mGroupChatPriceEdit.setText(String.valueOf(newPrice));
                                                }
                                            }
                                            // When bidder has an accid, a line is shown only if
                                            // that bidder is this user. The named line with the
                                            // label built above is used only for pushes whose
                                            // bidder lacks accid.
                                            if ((messageObject.getJSONObject("bidder") != null)
                                                    && (messageObject.getJSONObject("bidder").has(
                                                            "accid"))) {
                                                userID = messageObject.getJSONObject("bidder")
                                                        .getString("accid");
                                                if(userID.equals(UserModel.getAccid())){
                                                    showNotificationMessage(type, userID,
                                                            getString(R.string.auction_my_price_update,
                                                                    newPrice), false);
                                                }
                                            }else {
                                                showNotificationMessage(type, userID,
                                                        getString(R.string.auction_current_price_update,
                                                                name,newPrice), false);
                                            }

                                            // Every accepted price update ends the running
                                            // countdown, and for staff the action button returns.
                                            stopCountDown(true);
                                        }
                                        break;
                                    case AuctionMessageManager.MESSAGE_AUCTION_GOOD_SUCCESS:
                                        // auction_type "0" stops the countdown, shows the winner's
                                        // nick name and takes accid as winner. Other types read
                                        // winner.name: an entrusted win from the app shows the
                                        // entrust line, a non-entrusted app win shows the VIP
                                        // line, and a floor win shows the floor line. Wins not
                                        // from the app leave winner empty.
                                        String tempType = messageObject.optString("auction_type");
                                        String winner = "";
                                        String winner_nick_name = "";
                                        boolean entrust = messageObject.getBoolean("entrust");// 是否委托拍卖
                                        if ("0".equals(tempType)) {
                                            // Only this branch stops the countdown; for other
                                            // auction types a win leaves any countdown running.
                                            stopCountDown(true);
                                            winner_nick_name = messageObject.getJSONObject("winner")
                                                    .getString("nick_name");
                                            showNotificationMessage(type, userID, winner_nick_name
                                                    + "成功拍得此拍品!", false);
                                            winner = messageObject.getJSONObject("winner")
                                                    .getString("accid");
                                        } else {
                                            winner_nick_name = messageObject.optJSONObject("winner")
                                                    .optString("name");
                                            if(entrust){
                                                if("app".equals(messageObject.getJSONObject("winner").optString("from"))){
                                                    showNotificationMessage(type, userID, "网络委托成功得标！", false);
                                                    winner = messageObject.getJSONObject("winner")
                                                            .getString("accid");
                                                }

                                            }else {
                                                if("app".equals(messageObject.getJSONObject("winner").optString("from"))){
                                                    showNotificationMessage(type, userID, winner_nick_name
                                                            + "号贵宾成功得标！", false);
                                                    winner = messageObject.getJSONObject("winner")
                                                            .getString("accid");
                                                }else {
                                                    showNotificationMessage(type, userID, "现场贵宾成功得标！", false);
                                                }
                                            }

                                        }

                                        // Exactly one of the two calls runs. An empty winner never
                                        // equals the account uid, so it is handled as someone
                                        // else's win.
                                        if (!winner.equals(Account.INSTANCE.getUid())) {
                                            handleAuctionSuccess(false, messageObject);
                                        }

                                        if (winner.equals(Account.INSTANCE.getUid())) {
                                            handleAuctionSuccess(true, messageObject);
                                        }
                                        break;
                                    case AuctionMessageManager.MESSAGE_AUCTION_GOOD_NO_BUYER:
                                        stopCountDown(true);
                                        // With auctionOrder present the lot number is named;
                                        // otherwise a generic no-sale line is shown.
                                        if (messageObject.has("auction_good")
                                                && messageObject.getJSONObject("auction_good").has(
                                                        "auctionOrder")) {
                                            showNotificationMessage(
                                                    type,
                                                    userID,
                                                    String.format(
                                                            "Lot%s拍品已流拍",
                                                            messageObject
                                                                    .getJSONObject("auction_good")
                                                                    .getString("auctionOrder")),
                                                    false);
                                        } else {
                                            showNotificationMessage(type, userID, "当前拍品已流拍",
                                                    false);
                                        }

                                        // RESULT_OK is recorded now and delivered to the caller
                                        // whenever this screen finishes.
                                        setResult(RESULT_OK, null);
                                        break;
                                    case AuctionMessageManager.MESSAGE_AUCTION_GOOD_COUNT_DOWN:
                                        // Pending ticks are removed first, so the new remain_time
                                        // does not run next to an older chain and count down twice
                                        // per second.
                                        countDownHandler.removeMessages(MSG_UPDATE_COUNT_DOWN);
                                        isInCountDown = true;
                                        // Hiding the action button during the countdown stops
                                        // staff from starting another one.
                                        if (groupChatAuctionAction.getVisibility() != View.GONE) {
                                            groupChatAuctionAction.setVisibility(View.GONE);
                                        }

                                        // remain_time is in milliseconds and the division drops
                                        // the remainder: 5000 starts the display at 5, and 999
                                        // shows 0 with no further tick.
                                        Long remain_time = messageObject
                                                .getJSONObject("auction_good").getLong(
                                                        "remain_time");
                                        updateCountDownTime((int) (remain_time / 1000));
                                        showNotificationMessage(type, userID,
                                                getString(R.string.auction_timeDown_start_tip),
                                                false);
                                        break;
                                }
                            }
                        }
                    } else if (type == AuctionMessageManager.MESSAGE_AUCTION_GOOD_GROUP_END) {
                        // Meeting end switches to the not-started layout at once; the reload that
                        // follows fetches whatever comes next.
                        String tid = messageObject.getJSONObject("auction").getJSONObject("group")
                                .getString("tid");
                        if (mReceiverid.equals(tid)) {
                            String tip = getString(R.string.auction_meet_complete_tip);
                            showNotificationMessage(type, userID, tip, false);
                            onAuctionNotStart();
                            updateAuctionNow();
                        }
                    } else if (type == AuctionMessageManager.MESSAGE_AUCTION_ADMIN_REVOKE_BID) {
                        // A revoke on another good only triggers a reload; the revoked bid's
                        // details are not shown.
                        String tid = messageObject.getJSONObject("auction_good").getString("tid");
                        if (mReceiverid.equals(tid)) {
                            if (!messageObject.getJSONObject("auction_good").getString("id")
                                    .equals(auctionGoodId)) {
                                updateAuctionNow();
                            } else {
                                // bid_source 0 is a direct bid. For network auctions the bidder's
                                // nick name and revoked price are shown and the countdown stops.
                                // For on-site auctions an app bidder is named by VIP number, and
                                // any other source shows a generic floor line. Any other
                                // bid_source is an entrusted bid.
                                int source = messageObject.getInt("bid_source");
                                if (source == 0) {
                                    if (mAuctionType == 0) {
                                        String bider = messageObject.getJSONObject("bidder")
                                                .getString("nick_name");
                                        int price = messageObject.getInt("revoke_price");
                                        showNotificationMessage(type, userID,
                                                getString(R.string.auction_admin_revoke_bid,bider,price), false);
                                        stopCountDown(true);
                                    } else if (mAuctionType == 1) {

                                        if ("app".equals(messageObject.getJSONObject("bidder").getString("source"))) {
                                            String bider = messageObject.getJSONObject("bidder")
                                                    .getString("vip_number");
                                            showNotificationMessage(type, userID,
                                                    getString(R.string.auction_admin_revoke_other_bid,bider), false);
                                        } else {
                                            messageObject.getInt("revoke_price");
                                            showNotificationMessage(type, userID,
                                                    "管理员撤销了现场出价", false);
                                        }
                                    }
                                } else {
                                    // The entrusted-revoke tip is fixed text, and the countdown
                                    // stops as with a network revoke.
                                    messageObject.getInt("revoke_price");
                                    showNotificationMessage(type, userID,
                                            getString(R.string.auction_admin_revoke_retrust_bid), false);
                                    stopCountDown(true);
                                }

                                // Unlike MESSAGE_AUCTION_GOOD_UPDATE_PRICE, a revoke takes the server
                                // price as it is, so the shown price can go down here.
                                mCurrentPrice = messageObject.getJSONObject("auction_good")
                                        .getLong("current_price");

                                // Falling back to the start price reopens the first-bid rule, so
                                // the next bid may equal the start price again. This reads
                                // auctionNow, so it expects a lot response to have arrived.
                                if (mCurrentPrice == auctionNow.getStartPrice()) {
                                    isFirstBid = true;
                                }
                                groupChatAuctionPrice.setText(StringUtil
                                        .formatAuctionPrice(mCurrentPrice));
                                // As with price pushes, the box only follows the new price while
                                // the user is not editing it.
                                if (!mGroupChatPriceEdit.hasFocus()) {
                                    mGroupChatPriceEdit.setText(String.valueOf(mCurrentPrice));
                                }
                            }

                        }
                    } else if (type == AuctionMessageManager.MESSAGE_GROUP_KICKED_OUT) {
                        // While the screen is stopped, every kicked-out push broadcasts
                        // action.remove.contact, whatever its group. The screen itself only closes
                        // when the push names this group.
                        if (isInBackgroud) {
                            Intent intent = new Intent("action.remove.contact");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                        }

                        String tid = messageObject.getJSONObject("group").getString("tid");
                        if (mReceiverid.equals(tid)) {
                            Toast.makeText(AbsMsgTeamActivity.this, R.string.auction_meet_kicked_out,
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else if (type == AuctionMessageManager.TYPE_POST_BID_FROM_ENTRUST) {
                        // Entrusted bids take current_price from the top level of the push and
                        // apply it without comparing it to the shown price, unlike the direct
                        // price pushes.
                        if (mReceiverid.equals(messageObject
                                .getJSONObject("auction_good").getString("tid"))) {
                            isFirstBid = false;
                            mCurrentPrice = messageObject.getLong("current_price");
                            groupChatAuctionPrice.setText(StringUtil
                                    .formatAuctionPrice(mCurrentPrice));
                            if(!mGroupChatPriceEdit.hasFocus()){
                                mGroupChatPriceEdit.setText(String.valueOf(mCurrentPrice));
                            }
                            priceStep=getCurrentStep(mCurrentPrice);
                            String tempString = "网络委托成功出价" + mCurrentPrice + "元！";
                            showNotificationMessage(type, userID, tempString, false);
                        }
                    } else if (type == AuctionMessageManager.MESSAGE_POST_ENTRUST_FIRST_GROUP) {
                        if (mReceiverid.equals(messageObject.getJSONObject("group").getString("tid"))) {
                            String msg = messageObject.getString("msg");
                            showNotificationMessage(type, userID, msg, false);
                        }
                    } else if (type == AuctionMessageManager.MESSAGE_AUCTION_WEB_COMMIT_PRICE
                            || type == AuctionMessageManager.MESSAGE_AUCTION_APP_COMMIT_PRICE) {

                        // isFirstBid is cleared even when the push is about another good and only
                        // leads to a reload.
                        isFirstBid = false;
                        // These commit pushes carry the good id at the top level, not inside an
                        // auction_good object, and their group tid is not checked.
                        if (!messageObject.getString("id").equals(auctionGoodId)) {
                            updateAuctionNow();
                        } else {

                            // Same up-only rule as MESSAGE_AUCTION_GOOD_UPDATE_PRICE: lower prices are
                            // ignored.
                            if (mCurrentPrice <= messageObject.getLong("current_price")) {
                                mCurrentPrice = messageObject.getLong("current_price");
                                LogUtil.i("tempTAG", "onNotify  currentPrice: " + mCurrentPrice);
                                groupChatAuctionPrice.setText(StringUtil
                                        .formatAuctionPrice(mCurrentPrice));
                                if(!mGroupChatPriceEdit.hasFocus()){
                                    mGroupChatPriceEdit.setText(String.valueOf(mCurrentPrice));
                                }

                                priceStep=getCurrentStep(mCurrentPrice);

                                // A web commit is a floor bid shown with a fixed label. An app
                                // commit names this user when bidder_uid matches, else the
                                // bidder's VIP number.
                                switch (type) {
                                    case AuctionMessageManager.MESSAGE_AUCTION_WEB_COMMIT_PRICE:
                                        /** 现场出价 */
                                       showNotificationMessage(type, userID, getString(R.string.auction_current_price_update,"现场",mCurrentPrice), false);
                                        break;
                                    case AuctionMessageManager.MESSAGE_AUCTION_APP_COMMIT_PRICE:
                                        /**
                                         * 网络出价
                                         */
                                        if (messageObject.has("bidder_uid")
                                                && TextUtils.equals(messageObject.getString("bidder_uid"),UserModel.getAccid())) {
                                            showNotificationMessage(type, userID, getString(R.string.auction_my_price_update,mCurrentPrice), false);
                                        }else {
                                            // A missing bidder_vip gives an empty number in front
                                            // of the VIP label.
                                            String name = messageObject.optString("bidder_vip", "")+"号贵宾";
                                            showNotificationMessage(type, userID, getString(R.string.auction_current_price_update,name,mCurrentPrice), false);
                                        }

                                        break;
                                }

                            }
                        }
                    } else if (type == AuctionMessageManager.MESSAGE_POST_ENTRUST_FIRST_GROUP) {
                        if (mReceiverid.equals(messageObject.getJSONObject("group").getString("tid"))) {
                            showNotificationMessage(type, userID, messageObject.getString("message"), false);
                        }
                    } else if (type == AuctionMessageManager.MESSAGE_AUCTION_GOOD_WILL_END) {
                        // The will-end push only shows a fixed hint for this group; price and
                        // countdown are untouched.
                        if (mReceiverid.equals(messageObject
                                .getJSONObject("auction_good").getString("tid"))) {
                            String tempString = "拍卖师即将落槌，请抓紧出价。";
                            showNotificationMessage(type, userID, tempString, false);
                        }
                    } else if (type == AuctionMessageManager.MESSAGE_ADMIN_RE_AUCTION_GOOD) {
                        // The admin lot-switch push only shows a tip here and does not reload the
                        // lot.
                        if (mReceiverid.equals(messageObject
                                .getJSONObject("auction_good").getString("tid"))) {
                            String tempString = "管理员切换了拍品";
                            showNotificationMessage(type, userID, tempString, false);
                        }
                    } else if (type == AuctionMessageManager.MESSAGE_AUCTION_GOOD_GROUP_GO_ON) {
                        String tid = messageObject.getJSONObject("auction").getJSONObject("group")
                                .getString("tid");
                        if (mReceiverid.equals(tid)) {
                            String tempString = getString(R.string.auction_start);
                            showNotificationMessage(type, userID, tempString, false);
                            // auctionState is set before the layout call because
                            // showWaitingTipBarIfNeed, run at the end of onAuctionInProgress and
                            // onAuctionPause, reads it.
                            auctionState = STATE_RUNNING;
                            onAuctionInProgress();
                        }
                    } else if (type == AuctionMessageManager.MESSAGE_AUCTION_GOOD_GROUP_PAUSE) {
                        String tid = messageObject.getJSONObject("auction").getJSONObject("group")
                                .getString("tid");
                        if (mReceiverid.equals(tid)) {
                            String tempString = getString(R.string.auction_pause);
                            showNotificationMessage(type, userID, tempString, false);
                            auctionState = STATE_PAUSE;
                            onAuctionPause();
                        }
                    }
                }
            } catch (Exception e) {
                // A failure in any branch lands here after earlier steps of that branch may
                // already have run; mTimestamp is already updated by then.
                e.printStackTrace();
            }
        }

        @Override
        public int interestedType() {
            return 0;
        }
    };
    private TextView tv_margin_tips;
    private ImageView iv_switch_window;



    /**
     * mKeyboardUp follows the soft keyboard through layout heights. auctionBigImageUp is true when
     * the user collapsed the image pager by hand, which stops the keyboard listener from reopening
     * it.
     */
    private boolean mKeyboardUp = false;
    private boolean auctionBigImageUp = false;


    /**
     * A root height minus content height above 500 pixels counts as the keyboard being open. With
     * a 1920 root and 1100 content the difference is 820, so the pager hides and the switch shows
     * expand; once the keyboard closes, the pager returns unless the user collapsed it.
     */
    ViewTreeObserver.OnGlobalLayoutListener keyboardListener=new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
            if (heightDiff > 500) {
                // The guard makes hiding happen once per keyboard opening, since layout passes
                // keep firing while it stays up.
                if(!mKeyboardUp) {
                    mKeyboardUp = true;
                    if (mVp_auction_image.getVisibility() == View.VISIBLE && !auctionBigImageUp) {
                        mVp_auction_image.setVisibility(View.GONE);
                        tv_margin_tips.setText("展开");
                        iv_switch_window.setImageDrawable((getResources().getDrawable(R.mipmap.group_ic_spread_press)));
                    }
                }
            }
            else {
                // This runs on every layout pass with the keyboard closed; the visibility check
                // keeps it from resetting the pager views each time.
                mKeyboardUp = false;
                if (mVp_auction_image.getVisibility() == View.GONE && !auctionBigImageUp) {
                    mVp_auction_image.setVisibility(View.VISIBLE);
                    tv_margin_tips.setText("收起");
                    iv_switch_window.setImageDrawable((getResources().getDrawable(R.mipmap.group_ic_retract_normal)));
                }
            }
        }
    };


    private LinearLayout ll_switch_window;

    private GroupInfo groupInfo;

    /**
     * Current bid step. It is 1 until settings arrive and 0 when getCurrentStep finds no range or
     * ladder level; the minus and add handlers then step by 1.
     */
    private int priceStep = 1;

    /**
     * Network step table and countdown length, null until the biddingset request succeeds.
     * getCurrentStep returns 0 while it is null.
     */
    private BidSetStructure mBidSetStructure;

    /**
     * On-site auctions open a personal-info page for a fixed account id instead of counting down.
     * Network auctions ask the server to start a countdown.
     */
    private void onAuctionActionClick() {
        if (mAuctionType == 1) {
            Launcher.startPersonalInfoActivity(context, "18e94b19cda5745c03e2dd625b537097");
        } else {
            startCountDown();
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_abs_msg_team;
    }

    @Override
    protected SessionTypeEnum getSessionTypeEnum() {
        return SessionTypeEnum.Team;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_abs_msg_team;
    }

    /**
     * Members with publish rights get the popup offering publish and settings; others go straight
     * to group settings, whose result returns through onActivityResult.
     */
    @Override
    protected void onMenuKeyPressed(int id) {
        switch (id) {
            case R.id.message_activity_menu_action:
                if (TeamUtils.hasPublishAuth(mIdentity)) {
                    showSettingMenu();
                } else {
                    Intent intent = new Intent(this, GroupSetActivity.class);
                    intent.putExtra("tid", mReceiverid);
                    startActivityForResult(intent, REQUEST_GROUP_SET);
                }
                break;
        }
    }

    @Override
    public void onListViewStartScroll() {
        super.onListViewStartScroll();
        // 滑动时软键盘消失
        messageListView.requestFocus();
    }

    @Override
    protected void onParseIntent() {
        // The group id is read first because every later step, and every push filter, depends on
        // mReceiverid.
        mReceiverid = getIntent().getStringExtra("group_id");

        // Asks LocalService to refresh this group's members; onDestroy sends the same action with
        // cancel set to true.
        updateMembers(mReceiverid,false);

        myAccid = Account.INSTANCE.getUid();

        Contact c = ContactManager.INSTANCE.getContact(Account.INSTANCE.getInfo(), mReceiverid,
                Contact.Type.GROUP);

        if (c != null && c.getName() != null) {
            mGroupName = c.getName();
        } else {
            mGroupName = getString(R.string.group_name_default);
        }

        // Status 1 means member sync is still running. Then the identity is not read here;
        // onServiceBind's completion listener reads it later. A database error leaves identity at
        // its default of 0.
        try {
            int status = DatabaseUtils.getGroupSyncStatus(Account.INSTANCE.getInfo(), mReceiverid);
            if (status != 1) {
                GroupMember mine = DatabaseUtils.getGroupMember(c, myAccid);
                if (mine != null) {
                    mIdentity = mine.getIdentity();
                    onIdentityChanged();
                    LogUtil.i("jade","onParseIntent identity = "+mIdentity);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        LogUtil.d("AbsMsgBaseActivity", "mGroupName :" + mGroupName);
        setTitle(mGroupName);

        // When started from a share, shareContentType 0 sends a contact card, 1 a preview, and 2 a
        // ranking preview addressed to a named target, where cancel closes the screen. Other
        // values send nothing, and each send waits for the user's confirmation.
        if (getIntent().getBooleanExtra("isFromShareFriends", false)) {
            int shareContentType = getIntent().getIntExtra("shareContentType", -1);
            if (shareContentType == 0) {
                final String name = getIntent().getStringExtra("name");
                final String lwt_num = getIntent().getStringExtra("lwt_account");
                final String favicon_url = getIntent().getStringExtra("favicon_url");
                final String uid = getIntent().getStringExtra("uid");

                SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context,
                        "确定分享名片？", new SimpleDialogUtils.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        sendShareMessage(mReceiverid, getSessionTypeEnum(), new CustomSharePersonAttachment(
                                        name, lwt_num, favicon_url, uid), "[名片]",
                                new CustomMessageConfig());
                    }
                });
                dialogUtils.showDialog();
            } else if (shareContentType == 1) {
                final String title = getIntent().getStringExtra("title");
                final String detail = getIntent().getStringExtra("description");
                final String detailImageURL = getIntent().getStringExtra("detailImageURL");
                final String webURL = getIntent().getStringExtra("webURL");

                SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context,
                        "确定分享预展？", new SimpleDialogUtils.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        sendShareMessage(mReceiverid, getSessionTypeEnum(),
                                new CustomSharePreviewAttachment(detailImageURL, title, detail,
                                        webURL), "[预展]", new CustomMessageConfig());
                    }
                });
                dialogUtils.showDialog();
            } else if (shareContentType == 2) {
                final String name = getIntent().getStringExtra("name");
                final String title = getIntent().getStringExtra("title");
                final String detail = getIntent().getStringExtra("description");
                final String detailImageURL = getIntent().getStringExtra("detailImageURL");
                final String webURL = getIntent().getStringExtra("webURL");

                SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context,
                        String.format("确定发送给：%s？", name), new SimpleDialogUtils.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        sendShareMessage(mReceiverid, getSessionTypeEnum(),
                                new CustomSharePreviewAttachment(detailImageURL, title, detail,
                                        webURL), "[榜上有名]", new CustomMessageConfig());
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialogUtils.showDialog();
            }
        }

    }

    /**
     * Starts LocalService with the group-member update action; isCancel is false when the screen
     * opens and true when it is destroyed.
     */
    private void updateMembers(String groupId,boolean isCancel) {
        Intent intent = new Intent(this,LocalService.class);
        intent.setAction("action.update.group.member");
        intent.putExtra("action.extra.contact_id",groupId);
        intent.putExtra("action.update.group.member.extra.cancel", isCancel);
        startService(intent);
    }

    @BindView(R.id.group_chat_tab_text1)
    public TextView groupChatTab1;
    @BindView(R.id.group_chat_tab_text2)
    public TextView groupChatTab2;
    @BindView(R.id.group_chat_tab_text3)
    public TextView groupChatTab3;
    @BindView(R.id.chat_tab1_baseline)
    public View chatTab1Baseline;
    @BindView(R.id.chat_tab2_baseline)
    public View chatTab2Baseline;
    @BindView(R.id.chat_tab3_baseline)
    public View chatTab3Baseline;
    @BindView(R.id.top_tip_bar)
    public View topTipBar;
    @BindView(R.id.fragment_container_layout)
    public View fragmentContainerLayout;
    @BindView(R.id.message_activity_list_view_container)
    public View mGroupChatMsgContainer;
    @BindView(R.id.group_chat_input_container)
    public FrameLayout groupChatInputContainer;
    @BindView(R.id.group_chat_auction_detail_layout)
    public LinearLayout groupChatAuctionDetailLayout;
    @BindView(R.id.group_chat_auction_action)
    public TextView groupChatAuctionAction;
    @BindView(R.id.group_chat_ongoing_countdown)
    public TextView groupChatAuctionCountdown;
    @BindView(R.id.ll_count_time)
    public LinearLayout groupChatAuctionCountdownLayout;
    @BindView(R.id.group_chat_ongoing_image)
    public ImageView groupChatAuctionImage;
    @BindView(R.id.group_chat_ongoing_name)
    public TextView groupChatAuctionName;
    @BindView(R.id.group_chat_ongoing_price)
    public TextView groupChatAuctionPrice;
    @BindView(R.id.group_chat_ongoing_record)
    public TextView groupChatAuctionRecord;

    /**
     * ButterKnife.bind must run before the colour reads and before initViews attaches listeners to
     * the bound tab, price and panel views.
     */
    private void findViews() {
        ButterKnife.bind(this);
        Resources r = getResources();
        mCurrentTextColor = r.getColor(R.color.color_primary);
        mOtherTextColor = r.getColor(R.color.text_primary);
        invalidTeamTipView = findViewById(R.id.invalid_team_tip);

        ll_switch_window = (LinearLayout) findViewById(R.id.ll_switch_window);
        ll_switch_window.setOnClickListener(new MySwitchWindowsListener());
        iv_switch_window = (ImageView)findViewById(R.id.iv_switch_window);
        tv_margin_tips = (TextView)findViewById(R.id.tv_margin_tips);

        mVp_auction_image = (ViewPager) findViewById(R.id.vp_auction_image);
        mVp_auction_image.setAdapter(groupChatGoingPagerAdapter);
        LayoutInflater.from(this).inflate(R.layout.auctionlist_foot_view_layout, null);

        group_chat_normal_chat_layout = (LinearLayout) findViewById(R.id.group_chat_normal_chat_layout);
        group_chat_price_chat_layout = (LinearLayout) findViewById(R.id.group_chat_price_chat_layout);
        group_chat_input_keyboard = (ImageView) findViewById(R.id.group_chat_input_keyboard);
        group_chat_price_minus = (ImageView) findViewById(R.id.group_chat_price_minus);
        mGroupChatPriceEdit = (EditText) findViewById(R.id.group_chat_price_edit);
        // The number keyboard keeps the box to digits, which minusPrice and addPrice parse with
        // Integer.valueOf. A value too large for int still throws NumberFormatException, which the
        // click handler turns into a toast.
        mGroupChatPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mGroup_chat_price_add = (ImageView) findViewById(R.id.group_chat_price_add);
        mGroupChatPriceButton = (Button) findViewById(R.id.group_chat_price_button);


    }

    /**
     * Only wires listeners. The record link, keyboard, minus, add, submit and switch views share
     * mOnClickListener, which dispatches on the view id.
     */
    private void initViews() {
        groupChatTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatTab1Click();
            }
        });
        groupChatTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatTab2Click();
            }
        });
        groupChatTab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatTab3Click();
            }
        });

        groupChatAuctionRecord.setOnClickListener(mOnClickListener);

        groupChatAuctionName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EasyAlertDialogHelper.showOneButtonDiolag(AbsMsgTeamActivity.this,
                        getString(R.string.transaction_good_des), groupChatAuctionName.getText(),
                        getString(R.string.confirm), true, null);
            }
        });
        groupChatAuctionImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> goodids = new ArrayList<>();
                goodids.add(auctionGoodId);
                Intent intent = new Intent(AbsMsgTeamActivity.this, BigImageActivity.class);
                intent.putExtra("group_id", mReceiverid);
                intent.putExtra("auctionGood", auctionGoodId);
                intent.putStringArrayListExtra("bigImageGoodIds", goodids);
                intent.putExtra("in_group", true);

                intent.putExtra("START_FROM_ABSTEAM", true);
                intent.putExtra("mIdentity", mIdentity);

                startActivity(intent);
            }
        });
        groupChatAuctionAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAuctionActionClick();
            }
        });

        mSwitchLayoutByAuction.setVisibility(View.VISIBLE);
        mSwitchLayoutByAuction.setOnClickListener(mOnClickListener);

        group_chat_input_keyboard.setOnClickListener(mOnClickListener);
        group_chat_price_minus.setOnClickListener(mOnClickListener);
        mGroup_chat_price_add.setOnClickListener(mOnClickListener);
        mGroupChatPriceButton.setOnClickListener(mOnClickListener);

    }

    /**
     * Tab 1 first hides the lot panel. updateAuctionNow then shows it again through the state
     * handlers when a good is on sale, or keeps it hidden when nothing is.
     */
    private void onChatTab1Click() {
        currentIndex = 1;
        groupChatTab1.setTextColor(mCurrentTextColor);
        groupChatTab2.setTextColor(mOtherTextColor);
        groupChatTab3.setTextColor(mOtherTextColor);
        chatTab1Baseline.setVisibility(View.VISIBLE);
        chatTab2Baseline.setVisibility(View.INVISIBLE);
        chatTab3Baseline.setVisibility(View.INVISIBLE);
        groupChatAuctionDetailLayout.setVisibility(View.GONE);

        // Reloading on every return to tab 1 also refreshes the waiting bar, which only tab 1
        // shows.
        updateAuctionNow();

        mGroupChatMsgContainer.setVisibility(View.VISIBLE);
        groupChatInputContainer.setVisibility(View.VISIBLE);
        fragmentContainerLayout.setVisibility(View.GONE);
    }

    /**
     * Tabs 2 and 3 hide the keyboard, the input, the lot panel and the tip bar before showing the
     * fragment container.
     */
    private void onChatTab2Click() {
        currentIndex = 2;
        topTipBar.setVisibility(View.GONE);
        hideInputMethod();
        groupChatInputContainer.setVisibility(View.GONE);
        groupChatAuctionDetailLayout.setVisibility(View.GONE);
        groupChatTab1.setTextColor(mOtherTextColor);
        groupChatTab2.setTextColor(mCurrentTextColor);
        groupChatTab3.setTextColor(mOtherTextColor);
        chatTab1Baseline.setVisibility(View.INVISIBLE);
        chatTab2Baseline.setVisibility(View.VISIBLE);
        chatTab3Baseline.setVisibility(View.INVISIBLE);
        mGroupChatMsgContainer.setVisibility(View.GONE);
        fragmentContainerLayout.setVisibility(View.VISIBLE);
        switchToFragment(FragmentType.Preview);
    }

    private void onChatTab3Click() {
        currentIndex = 3;
        topTipBar.setVisibility(View.GONE);
        hideInputMethod();
        groupChatInputContainer.setVisibility(View.GONE);
        groupChatAuctionDetailLayout.setVisibility(View.GONE);
        groupChatTab1.setTextColor(mOtherTextColor);
        groupChatTab2.setTextColor(mOtherTextColor);
        groupChatTab3.setTextColor(mCurrentTextColor);
        chatTab1Baseline.setVisibility(View.INVISIBLE);
        chatTab2Baseline.setVisibility(View.INVISIBLE);
        chatTab3Baseline.setVisibility(View.VISIBLE);
        mGroupChatMsgContainer.setVisibility(View.GONE);
        fragmentContainerLayout.setVisibility(View.VISIBLE);
        switchToFragment(FragmentType.Overdue);

     }

    /**
     * Minus and add do nothing unless an auction runs; a parse failure shows the price-format
     * toast. The publish and settings ids are also routed here, and submit outside an auction only
     * shows a hint.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.group_chat_input_keyboard:
                    switchToChatFromPrice();
                    break;
                case R.id.group_chat_price_minus:
                    if(isauctioning) {
                        try {
                            minusPrice();
                        } catch (NumberFormatException e) {
                            Toast.makeText(context, "请输入正确的价格", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.group_chat_price_add:
                    if(isauctioning) {
                        try {
                            addPrice();
                        } catch (NumberFormatException e) {
                            Toast.makeText(context, "请输入正确的价格", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.group_chat_price_button:
                    if (isauctioning) {
                        btnCommitPrice();
                    } else {
                        ToastUtil.showToast(context,"开拍后才可出价哦~");
                    }
                    break;

                case R.id.group_chat_ongoing_record:
                    Intent intent = new Intent(AbsMsgTeamActivity.this, PriceRecordActivity.class);
                    intent.putExtra("mIdentity", mIdentity);
                    intent.putExtra("auction_good_id", auctionGoodId);
                    intent.putExtra("auction_type", mAuctionType);
                    intent.putExtra("group_id", mReceiverid);
                    startActivity(intent);
                    break;
                case R.id.group_chat_publish_layout:
                    publishChat();
                    break;
                case R.id.group_chat_set_layout:
                    Intent intent1 = new Intent(AbsMsgTeamActivity.this, GroupSetActivity.class);
                    intent1.putExtra("tid", mReceiverid);
                    startActivityForResult(intent1, REQUEST_GROUP_SET);
                    break;
                case R.id.switchLayoutByAuction:
                    switchToPriceFromChat();
                    break;
            }
        }
    };

    /**
     * The text and buttons are looked up after show(), once the dialog has created the layout
     * given to setView. The negative button always just dismisses.
     */
    public void showDialog(String msg, View.OnClickListener onClickListener) {
        setPWD_dialog = new AlertDialog.Builder(this).setView(R.layout.dialog_simple)
                .setCancelable(true).show();

        ((TextView) setPWD_dialog.findViewById(R.id.dialog_simple_text)).setText(msg);
        setPWD_dialog.findViewById(R.id.dialog_simple_positive).setOnClickListener(onClickListener);
        setPWD_dialog.findViewById(R.id.dialog_simple_negative).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setPWD_dialog.dismiss();
                    }
                });
    }

    /**
     * The null checks let this run safely before findViews has set the two panels.
     */
    protected void switchToPriceFromChat() {
        if (group_chat_normal_chat_layout != null && group_chat_price_chat_layout != null) {
            group_chat_normal_chat_layout.setVisibility(View.GONE);
            group_chat_price_chat_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaving the price panel is refused for identity 0 while the group forbids speech during an
     * auction. Staff, or any member while no auction runs, may switch back to chat.
     */
    protected void switchToChatFromPrice() {

        if (group_chat_normal_chat_layout != null && group_chat_price_chat_layout != null) {
            if (groupInfo != null && groupInfo.isAuctionForbidSpeak() && isauctioning && mIdentity == 0) {
                ToastUtil.showToast(context, "拍卖中禁言");

            } else {
                // The bid hint popup appears at most once, tracked by a UserPreference flag, and
                // only while no auction is running.
                if(!isauctioning && !UserPreference.isAuctionBidTipShown()){
                    ViewUtils.showPopupWindowNearAnchorView(R.layout.popup_windows_background_with_down_arrow_left,
                            group_chat_normal_chat_layout, Gravity.BOTTOM |Gravity.LEFT, ScreenUtil.dip2px(5), ScreenUtil.dip2px(10));

                    UserPreference.setAuctionBidTipShown(true);
                }
                group_chat_normal_chat_layout.setVisibility(View.VISIBLE);
                group_chat_price_chat_layout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Ordinary members are forced into the price panel during an auction; staff keep whatever
     * panel is shown.
     */
    private void onIdentityChanged() {
        if(mIdentity==0 && isauctioning) {
            switchToPriceFromChat();
        }

    }

    /**
     * Publishing needs a transaction password and a phone first; then publish rights are checked,
     * with a toast when they are missing.
     */
    private void publishChat() {
        if(checkPassworkAndPhone()) {
            if (TeamUtils.hasPublishAuth(mIdentity)) {
                Intent intent = new Intent(AbsMsgTeamActivity.this, TransactionActivity.class);
                intent.putExtra("group_id", mReceiverid);
                intent.putExtra("group_name", mGroupName);
                startActivity(intent);
            } else {
                Toast.makeText(getBaseContext(), R.string.check_param_group_is_authority_limited,
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Network auctions go straight to commitPrice. On-site bids need an identity other than 2 and
     * a password and phone, then deposits decide: good state 0 bids; good state 1 with a positive
     * deposit asks for that deposit; auction state 1 with a positive ratio asks for the quota
     * deposit; anything else bids.
     */
    private void btnCommitPrice() {
        if(mAuctionType==0){
            commitPrice();
        } else if(mIdentity==2){
            Toast.makeText(context, "群主不可出价", Toast.LENGTH_SHORT).show();
        }else if(checkPassworkAndPhone()){
            // Both deposit records come from the last lot response, so the on-site path expects
            // updateAuctionNow to have succeeded first.
            if(mGoodDepositInfo.getState() == 0){
                commitPrice();
            }else {
                if(mGoodDepositInfo.getState() == 1 && mGoodDepositInfo.getDeposit()>0){
                    payDeposit("该拍品为特殊拍品，需单独缴纳特别保证金");
                }else if(mAuctionDepositInfo.getState() == 1 && mAuctionDepositInfo.getRatio() > 0){
                    payDeposit("您还未缴纳额度保证金");
                }else {
                    commitPrice();
                }
            }

        }
    }

    /**
     * Returns false and opens a dialog when no transaction password is set, or when the phone is
     * null or empty; the dialog's button leads to the matching settings screen. Only when both
     * exist does it return true, and it never waits for the user.
     */
    private boolean checkPassworkAndPhone(){
        boolean result = false;
        if (Account.INSTANCE.getUserInfo().transaction_password_state == 0) {
            showDialog("需要设置交易密码",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPWD_dialog.dismiss();
                    Intent intent = new Intent(AbsMsgTeamActivity.this,
                            MyUserinfoSetQuestionActivity.class);
                    intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                    startActivity(intent);
                }
            });
        } else {
            if(Account.INSTANCE.getPhone_num() == null || Account.INSTANCE.getPhone_num().length() == 0){
                showDialog("请先设置手机号",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPWD_dialog.dismiss();
                        Intent intent = new Intent(AbsMsgTeamActivity.this,
                                MyUserInforPhoneActivity.class);
                        intent.putExtra("type", "绑定手机号码");
                        intent.putExtra("userInfo",
                                Account.INSTANCE.getUserInfo());
                        startActivity(intent);
                    }
                });
            }else {
                result = true;
            }
        }

        return result;
    }

    //去交保证金
    private void payDeposit(String tip){
        // Confirming hands both deposit records, the lot and auction ids, the title, the group and
        // the lot order to PayDeposit; cancel does nothing.
        EasyAlertDialogHelper.createOkCancelDiolag(context, "", tip,
                "去缴纳", "取消", true, new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {

                    }

                    @Override
                    public void doOkAction() {
                        PayDeposit.pay(context,mGoodDepositInfo,mAuctionDepositInfo,auctionGoodId, auctionId,
                                auctionTitle, mReceiverid,auctionNow.getAuctionOrder());
                    }
                }).show();
    }

    //追加额度保证金
    private void askForMoreDeposit(){
        // Shown after a bid fails with code 700 and the deposit request succeeds. Confirming opens
        // the quota top-up with the auction deposit record.
        EasyAlertDialogHelper.createOkCancelDiolag(context, "",
                "你的出价已超过还能购买的额度,追加保证金后才可出价哦～",
                "去追加保证金", "取消", true, new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {

                    }

                    @Override
                    public void doOkAction() {
                        DepositPayActivity.startQuota(context,mAuctionDepositInfo,auctionId,auctionTitle,mReceiverid);
                    }
                }).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and wired before updateIdentity touches them. The team observers
        // registered here are removed in onDestroy.
        super.onCreate(savedInstanceState);
        findViews();
        initViews();
        updateIdentity(mIdentity);
        registerTeamUpdateObserver(true);
        registerKeyboardListener();

        // Every message is forwarded to onHandleMessage, so a subclass can add message codes by
        // overriding it.
        countDownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onHandleMessage(msg);
                super.handleMessage(msg);
            }
        };

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The over_date extra opens on the overdue tab; otherwise the chat tab opens, which also
        // starts the first lot load.
        boolean showOverDate = getIntent().getBooleanExtra("over_date", false);
        if(showOverDate){
            onChatTab3Click();
        } else {
            onChatTab1Click();
        }
    }

    /**
     * Rewrites or drops kick notices after members were removed in settings. Each kick notice
     * still marked transferring is marked transferred, and the comma-separated ids in its content
     * become names from removeMap: a,b,c with a and c mapped becomes nameA,nameC. A notice with no
     * mapped id is removed.
     */
    private void notifyRemoveMembers(HashMap<String, String> removeMap) {
        if (removeMap == null || removeMap.isEmpty()) {
            return;
        }
        // The walk runs from the end so removing an item does not shift the indexes still to be
        // visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            MsgListItem item = items.get(i);
            IMMessage message = item.getMessage();
            if (message.getMsgType() == MsgTypeEnum.notification
                    && message.getAttachment() instanceof NotificationAttachment
                    && message.getAttachStatus() == AttachStatusEnum.transferring) {
                message.setAttachStatus(AttachStatusEnum.transferred);

                NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
                if (attachment instanceof MemberChangeAttachment) {
                    if (attachment.getType() == NotificationType.KickMember) {
                        StringBuilder builder = new StringBuilder();
                        String[] ids = message.getContent().split(",");
                        for (String id : ids) {
                            String name = removeMap.get(id);
                            if (name != null) {
                                builder.append(name).append(",");
                            }
                        }
                        // The trailing comma is dropped before the names are written back into the
                        // message content.
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                            message.setContent(builder.toString());
                        } else {
                            items.remove(i);
                        }
                    }
                }

            }

        }

        refreshMessageList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only settings results are handled. Quit passes RESULT_GROUP_QUIT to this screen's caller
        // and closes; clear empties the list when flagged and may carry removed members;
        // remove-member reads its map directly.
        if (requestCode == REQUEST_GROUP_SET) {
            if (resultCode == RESULT_GROUP_QUIT) {
                setResult(RESULT_GROUP_QUIT);
                finish();
            } else if (resultCode == RESULT_GROUP_CLEAT_MSG) {
                if (data != null) {
                    boolean cleared = data.getBooleanExtra("clear_group_msg", false);
                    if (cleared) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    HashMap<String, String> removeMap = (HashMap<String, String>) data
                            .getSerializableExtra("remove_member");
                    notifyRemoveMembers(removeMap);
                }
            } else if (resultCode == RESULT_GROUP_REMOVE_MEMBER) {
                HashMap<String, String> removeMap = (HashMap<String, String>) data
                        .getSerializableExtra("remove_member");
                notifyRemoveMembers(removeMap);
            }

        }
        // super runs for every request code, including the settings results handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only MSG_UPDATE_COUNT_DOWN is handled, and arg1 holds the second to display next.
     */
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_COUNT_DOWN:
                updateCountDownTime(msg.arg1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The cancel request, observer removal and listener detachment undo what onParseIntent,
        // onCreate and onServiceBind set up.
        updateMembers(mReceiverid,true);

        registerTeamUpdateObserver(false);
        if (mService != null) {
            // A location of -1 means no member-update listener was added in onServiceBind.
            if (mLinstenerLocation > -1) {
                mService.removeMemberUpdateListener(mLinstenerLocation);
            }
            mService.setOnPushMessageListener(null);
            mService.setOnMemberChangedListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen refreshes the title from the local contact, falling back to
        // the default group name.
        isPause = false;
        Contact c = ContactManager.INSTANCE.getContact(Account.INSTANCE.getInfo(), mReceiverid,
                Contact.Type.GROUP);
        if (c != null && c.getName() != null) {
            mGroupName = c.getName();
        } else {
            mGroupName = getString(R.string.group_name_default);
        }
        setTitle(mGroupName);

        // Team, group settings and the current lot are refetched on every resume, so changes
        // missed while away are picked up.
        requestTeamInfo();
        requestGroupInfo();
        updateAuctionNow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isInBackgroud = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i("jade", "onPause");
        // Pausing stops the countdown so no ticks run while hidden, and isPause keeps a win from
        // opening the success screen.
        stopCountDown(true);
        isPause = true;
    }

    @Override
    protected void onStop() {
        // isInBackgroud decides whether a kicked-out push also broadcasts contact removal.
        isInBackgroud = true;
        super.onStop();
    }

    /**
     * Fetches the current lot for this group and rebuilds the panel from it. An empty good id
     * means nothing is on sale and only the waiting state is set. A failure response shows the
     * not-started layout, and an exception while building the request hides the action button and
     * shows a toast.
     */
    private void updateAuctionNow() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", mReceiverid);
            NetworkUtils.getInstance().newGetRequest(
                    null, "group/auction.now.new", params,
                    new NetworkUtils.AuctionJSONObjectHandler(AbsMsgTeamActivity.this) {

                        @Override
                        public void onResponse(JSONObject data) {

                            // Restores the message list and input that tabs 2 and 3 hid, whichever
                            // tab is selected.
                            mGroupChatMsgContainer.setVisibility(View.VISIBLE);//un block the message and input containers
                            groupChatInputContainer.setVisibility(View.VISIBLE);

                            // Deposit records are replaced even when no good is on sale, since the
                            // waiting bar reads the auction deposit too.
                            auctionNow = new Gson().fromJson(data.toString(), AuctionNow.class);
                            mAuctionDepositInfo = auctionNow.getAuctionDepositInfo();
                            mGoodDepositInfo = auctionNow.getAuctionGoodDepositInfo();

                            // Without a good id, state 3 is kept and every other state becomes 1;
                            // these are the two codes the waiting bar treats as waiting.
                            if (TextUtils.isEmpty(auctionNow.getId())) {
                                if (auctionNow.getState() == 3) {
                                    auctionState = 3;
                                } else {
                                    auctionState = 1;// not start
                                }

                                onAuctionNotStart();
                            } else {
                                auctionId = auctionNow.getAuctionId();
                                auctionGoodId = auctionNow.getId();
                                auctionTitle = auctionNow.getAuctionTitle();
                                mAuctionType = auctionNow.getType();
                                isFirstBid = auctionNow.getFirstBid() == 1;

                                mCurrentPrice = auctionNow.getCurrentPrice();
                                // -1 means the response carried no usable price;
                                // getCurrentAuctioner then loads the bid records and may fill the
                                // box.
                                if (mCurrentPrice == -1) {
                                    getCurrentAuctioner();
                                }


                                groupChatAuctionPrice.setText(StringUtil.formatAuctionPrice(mCurrentPrice));

                                // Bid settings are fetched after type, price and ids are set,
                                // since getAuctionBidSetting picks its request by mAuctionType,
                                // needs auctionId and recomputes the step from mCurrentPrice.
                                getAuctionBidSetting();
                                groupChatAuctionName.setText(getString(R.string.auction_order,
                                        auctionNow.getAuctionOrder())
                                        + auctionNow.getDescription());

                                // Only a non-empty favicon list replaces the pager data and the
                                // thumbnail, which shows the first image; otherwise the previous
                                // images stay.
                                if (auctionNow.getFaviconUrl() != null
                                        && auctionNow.getFaviconUrl().size() > 0) {
                                    groupChatGoingPagerAdapter.updateData(auctionNow.getFaviconUrl());
                                    String imageUrl = auctionNow.getFaviconUrl().get(0);
                                    ImageLoader.getInstance().displayImage(
                                            NetworkUtils.getImageUrl(imageUrl),
                                            groupChatAuctionImage);
                                }
                                // Any state other than paused or running, including 1 and 3, shows
                                // the not-started layout.
                                auctionState = auctionNow.getState();

                                if (auctionState == STATE_PAUSE) {
                                    onAuctionPause();
                                } else if (auctionState == STATE_RUNNING) {
                                    onAuctionInProgress();
                                } else {
                                    onAuctionNotStart();
                                }

                                // On-site lots always show the customer-service action and no
                                // countdown, whatever the identity.
                                if (mAuctionType == 1) {// 现场拍卖,用户不需要看倒计时
                                    groupChatAuctionCountdownLayout.setVisibility(View.GONE);
                                    groupChatAuctionAction.setVisibility(View.VISIBLE);
                                    groupChatAuctionAction.setText(R.string.contact_customer_service);
                                } else {// 网络拍卖，普通用户等待倒计时

                                    // Remaining milliseconds become whole seconds, so 12000 gives
                                    // 12. Zero means no countdown: staff see the action button to
                                    // start one, and ordinary members see the empty countdown
                                    // field.
                                    int remain_time = (int) (auctionNow.getRemainTime() / 1000 + 0.5f);

                                    if (remain_time == 0) {
                                        isInCountDown = false;
                                        groupChatAuctionCountdown.setText("- - 秒");
                                        if (mIdentity > 0) {
                                            groupChatAuctionAction.setVisibility(View.VISIBLE);
                                            groupChatAuctionCountdownLayout.setVisibility(View.GONE);
                                        } else {
                                            groupChatAuctionAction.setVisibility(View.GONE);
                                            groupChatAuctionCountdownLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else {

                                        isInCountDown = true;
                                        groupChatAuctionAction.setVisibility(View.GONE);
                                        groupChatAuctionCountdown.setText(remain_time + "秒");
                                        // Old ticks are cleared before the new chain starts, so a
                                        // reload during a countdown restarts it rather than adding
                                        // a second chain.
                                        countDownHandler.removeMessages(MSG_UPDATE_COUNT_DOWN);
                                        updateCountDownTime(remain_time);
                                    }
                                }
                            }

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Any failure, including a network error, is shown as the not-started
                            // layout with bidding closed.
                            onAuctionNotStart();
                        }
                    });
        } catch (Exception e) {
            // Reached when building the request throws; the action button is hidden so no
            // countdown can be started without data.
            e.printStackTrace();
            groupChatAuctionAction.setVisibility(View.GONE);
            Toast.makeText(this, "GP没网络", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Server state codes, also set by the MESSAGE_AUCTION_GOOD_GROUP_GO_ON and
     * MESSAGE_AUCTION_GOOD_GROUP_PAUSE pushes. 1 and 3 are the not-started codes read in
     * showWaitingTipBarIfNeed.
     */
    private static final int STATE_PAUSE = -1;
    private static final int STATE_RUNNING = 0;

    /**
     * Pause shows the lot panel and the price panel but clears isauctioning, so minus, add and
     * submit refuse to act.
     */
    private void onAuctionPause() {
        isauctioning = false;
        groupChatTab1.setText(R.string.on_going_auction);
        showGoodsInfo();
        groupChatAuctionAction.setVisibility(View.VISIBLE);

        switchToPriceFromChat();

        showWaitingTipBarIfNeed();
    }

    /**
     * Sets isauctioning before switching panels, so onIdentityChanged and the price handlers see a
     * running auction.
     */
    private void onAuctionInProgress() {
        isauctioning = true;
        groupChatTab1.setText(R.string.on_going_auction);
        showGoodsInfo();
        groupChatAuctionAction.setVisibility(View.VISIBLE);
        switchToPriceFromChat();
        showWaitingTipBarIfNeed();


    }

    /**
     * Clears isauctioning first, so switchToChatFromPrice's speech ban no longer blocks the return
     * to chat.
     */
    private void onAuctionNotStart() {
        isauctioning = false;
        groupChatTab1.setText(getString(R.string.auction_group));
        groupChatAuctionDetailLayout.setVisibility(View.GONE);
        groupChatAuctionAction.setVisibility(View.GONE);
        switchToChatFromPrice();
        showWaitingTipBarIfNeed();
    }

    /**
     * Only tab 1 shows the bar. States 1 and 3 show the upcoming auction with a plate button: type
     * 1 pays through PayDeposit, type 2 opens the quota payment, and an existing VIP number turns
     * the button into a label. Pause shows fixed text without the button; other cases hide it.
     */
    private void showWaitingTipBarIfNeed(){
        if(currentIndex != 1){

            topTipBar.setVisibility(View.GONE);
        } else {
            TextView content = (TextView)topTipBar.findViewById(R.id.top_tip_bar_content);
            // Clearing the drawables leaves the content as text only, whatever icon an earlier
            // state had set.
            content.setCompoundDrawables(null,null,null,null);
            final TextView deposit = (TextView)topTipBar.findViewById(R.id.accessory);

            // States 1 and 3 are both treated as waiting, whether they came from a response
            // without a good or from a lot's own state.
            if(auctionState == 1 || auctionState == 3) {
                topTipBar.setVisibility(View.VISIBLE);

                content.setVisibility(View.VISIBLE);
                deposit.setVisibility(View.VISIBLE);

                // This reads auctionNow, which updateAuctionNow fills before any path sets
                // auctionState to 1 or 3.
                if(auctionNow.getNoStartAuction() != null){
                    if(auctionNow.getNoStartAuction().getType() == 1){
                        content.setText("即将开拍："+auctionNow.getNoStartAuction().getAuctionTitle());
                        deposit.setVisibility(View.VISIBLE);

                        // A non-empty VIP number means a plate was already taken, so the button
                        // shows it and its click is removed.
                        if(!TextUtils.isEmpty(auctionNow.getAuctionDepositInfo().getVipNumber())){
                            //已领号牌
                            deposit.setText("您的号牌\n"+auctionNow.getAuctionDepositInfo().getVipNumber());
                            deposit.setBackground(getResources().getDrawable(R.drawable.rectangle_solid_radius_fff6a623));
                            deposit.setTextColor(getResources().getColor(R.color.white));
                            deposit.setOnClickListener(null);
                        }else {
                            deposit.setText("领号牌");
                            deposit.setBackground(getResources().getDrawable(R.drawable.rectangle_stroke_radius_fff49214));
                            deposit.setTextColor(getResources().getColor(R.color._fff49214));
                            deposit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PayDeposit.payDeposit(context,auctionNow.getAuctionDepositInfo(),false,String.valueOf(auctionNow.getNoStartAuction().getAuctionId()),
                                            auctionNow.getNoStartAuction().getAuctionTitle(),mReceiverid);
                                }
                            });
                        }
                    }else if(auctionNow.getNoStartAuction().getType() == 2){
                        content.setText("现场准备中，拍卖会即将开始，耐心等待哦～");

                        deposit.setVisibility(View.VISIBLE);
                        if(!TextUtils.isEmpty(auctionNow.getAuctionDepositInfo().getVipNumber())){
                            //已领号牌
                            deposit.setText("您的号牌\n"+auctionNow.getAuctionDepositInfo().getVipNumber());
                            deposit.setBackground(getResources().getDrawable(R.drawable.rectangle_solid_radius_fff6a623));
                            deposit.setTextColor(getResources().getColor(R.color.white));
                            deposit.setOnClickListener(null);
                        }else {
                            deposit.setText("领号牌");
                            deposit.setBackground(getResources().getDrawable(R.drawable.rectangle_stroke_radius_fff49214));
                            deposit.setTextColor(getResources().getColor(R.color._fff49214));
                            deposit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DepositPayActivity.startQuota(context,auctionNow.getAuctionDepositInfo(),String.valueOf(auctionNow.
                                            getNoStartAuction().getAuctionId()),auctionNow.getNoStartAuction().getAuctionTitle(),mReceiverid);
                                }
                            });
                        }
                    }
                }else {
                    // Without an upcoming auction there is nothing to show, even in a waiting
                    // state.
                    topTipBar.setVisibility(View.GONE);
                }
            } else if (auctionState == STATE_PAUSE){
                // Pause shows only the content text; the plate button is hidden.
                topTipBar.setVisibility(View.VISIBLE);
                 content.setText("拍卖会暂停中");
                deposit.setVisibility(View.GONE);
            } else {
                topTipBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skipped while paused, so a win arriving in the background opens no screen. The whole push
     * goes to the success screen as a JSON string.
     */
    private void handleAuctionSuccess(boolean isBuyer, JSONObject message) throws JSONException {
        if (!isPause) {
            LogUtil.d("MessageActivity", "handleAuctionSuccess,is buyer " + isBuyer);
            Intent intent = new Intent(this, AuctionSuccessActivity.class);
            intent.putExtra("isBuyer", isBuyer);
            intent.putExtra("auction_good", message.toString());
            intent.putExtra("auction_id", auctionId);
            intent.putExtra("auction_title", auctionTitle);
            startActivity(intent);
        }
    }

    /**
     * Register and unregister are symmetric, so onCreate and onDestroy must pass true and false
     * once each.
     */
    private void registerTeamUpdateObserver(boolean register) {
        if (register) {
            TeamDataCache.getInstance().registerTeamDataChangedObserver(teamDataChangedObserver);
            TeamDataCache.getInstance().registerTeamMemberDataChangedObserver(
                    teamMemberDataChangedObserver);
        } else {
            TeamDataCache.getInstance().unregisterTeamDataChangedObserver(teamDataChangedObserver);
            TeamDataCache.getInstance().unregisterTeamMemberDataChangedObserver(
                    teamMemberDataChangedObserver);
        }
    }

    /**
     * Only the team shown here is applied, matched by id, and only after updateTeamInfo has set
     * team.
     */
    TeamDataCache.TeamDataChangedObserver teamDataChangedObserver = new TeamDataCache.TeamDataChangedObserver() {
        @Override
        public void onUpdateTeams(List<Team> teams) {
            if (team == null) {
                return;
            }

            for (Team t : teams) {
                if (t.getId().equals(team.getId())) {
                    updateTeamInfo(t);
                    break;
                }
            }
        }

        @Override
        public void onRemoveTeam(Team team) {
        }
    };

    /**
     * Member updates redraw the message list. A removed member is also deleted from the local
     * database, and a database error is only logged.
     */
    TeamDataCache.TeamMemberDataChangedObserver teamMemberDataChangedObserver = new TeamDataCache.TeamMemberDataChangedObserver() {
        @Override
        public void onUpdateTeamMember(List<TeamMember> members) {
            refreshMessageList();
        }

        @Override
        public void onRemoveTeamMember(TeamMember member) {
            
            // Deleting by this group's id and the member's account keeps other groups' rows
            // untouched.
            try {
                DatabaseUtils.deleteGroupMember(Account.INSTANCE.getInfo(), mReceiverid,
                        member.getAccount());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Uses the cached team when present. Otherwise it asks the IM SDK, caches the result and
     * applies it; a null team, a failure code or an exception all end in onRequestTeamInfoFailed,
     * which closes the screen.
     */
    private void requestTeamInfo() {
        Team t = TeamDataCache.getInstance().getTeamById(mReceiverid);
        if (t != null) {
            updateTeamInfo(t);
        } else {
            NIMClient.getService(TeamService.class).queryTeam(mReceiverid)
                    .setCallback(new RequestCallback<Team>() {
                        @Override
                        public void onSuccess(Team team) {
                            if (team != null) {
                                TeamDataCache.getInstance().addOrUpdateTeam(team);
                                LogUtil.d("MessageActivity", "put the request into the sql");
                                updateTeamInfo(team);
                            } else {
                                onRequestTeamInfoFailed();
                                LogUtil.e("MessageActivity", "request team info failed, team is null");
                            }
                        }

                        @Override
                        public void onFailed(int code) {
                            onRequestTeamInfoFailed();
                            LogUtil.e("MessageActivity", "request team info failed, error code =" + code);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            onRequestTeamInfoFailed();
                        }
                    });
        }
    }

    /**
     * groupInfo stays null until this returns; switchToChatFromPrice and the on-site ladder check
     * in commitPrice skip their rules while it is null.
     */
    private void requestGroupInfo() {
        GroupInfoProtocol protocol = new GroupInfoProtocol(this, null, mReceiverid,
                new GetProtocol.GetProtocolHandler<GroupInfo>(this) {
                    @Override
                    public void onSuccess(GroupInfo data) {
                        super.onSuccess(data);
                        groupInfo = data;
                    }
                });
        protocol.invoke();
    }

    private void onRequestTeamInfoFailed() {
        Toast.makeText(this, "获取群信息失败!", Toast.LENGTH_SHORT).show();
        // RESULT_OK is set before finish so the caller receives a result.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A null team is ignored and the previous team and title stay.
     */
    private void updateTeamInfo(Team d) {
        if (d == null) {
            return;
        }

        team = d;
        setTitle(team == null ? mReceiverid : team.getName());

        // The invalid-team tip shows whenever the team reports that the user is not a member.
        invalidTeamTipView.setVisibility(team.isMyTeam() ? View.GONE : View.VISIBLE);
    }

    /**
     * Only messages addressed to this session may be sent; any other gets a toast and false.
     */
    @Override
    protected boolean isAllowSendMessage(final IMMessage message) {
        if (!message.getSessionId().equals(mReceiverid)) {
            Toast.makeText(this, R.string.team_send_message_not_allow, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Restyles the tabs as if tab 1 were selected and shows the lot panel, without changing
     * currentIndex.
     */
    private void showGoodsInfo() {

        groupChatTab1.setTextColor(mCurrentTextColor);
        groupChatTab2.setTextColor(mOtherTextColor);
        groupChatTab3.setTextColor(mOtherTextColor);
        chatTab1Baseline.setVisibility(View.VISIBLE);
        chatTab2Baseline.setVisibility(View.INVISIBLE);
        chatTab3Baseline.setVisibility(View.INVISIBLE);
        mGroupChatMsgContainer.setVisibility(View.VISIBLE);
        fragmentContainerLayout.setVisibility(View.GONE);

        groupChatAuctionDetailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 1 is chat, 2 preview and 3 overdue; it is 0 until onPostCreate picks a tab, so the waiting
     * bar stays hidden before then.
     */
    private int currentIndex = 0;

    /**
     * Shows the fragment of the requested class and hides every other one, each in its own
     * committed transaction. When none matches, one is built by reflection with the team id in its
     * arguments and added to the container; a reflection error is logged and nothing new is shown.
     */
    private void switchToFragment(FragmentType fragmentTag) {

            boolean isFound = false;

            Class clazz = fragmentTag.getFragmentClass();
                // The null check covers a fragment manager that reports no fragment list yet.
                if(getSupportFragmentManager().getFragments() != null ){
                    for(Fragment fragment : getSupportFragmentManager().getFragments()){
                        if(clazz.isInstance(fragment)){
                            isFound = true;
                            getSupportFragmentManager().beginTransaction()
                                    .show(fragment)
                                    .commit();
                        } else {
                            getSupportFragmentManager().beginTransaction()
                                    .hide(fragment)
                                    .commit();
                        }
                }
            }

                // Creation only happens the first time a tab is opened; later visits reuse the
                // hidden instance and keep its state.
                if (!isFound) {
                    Fragment fragment = null;
                    try {
                        fragment = (Fragment) clazz.newInstance();
                        if(fragment == null){
                            return;
                        }
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Each new fragment gets the team id under "tid".
                    Bundle b = new Bundle();
                    b.putString("tid",mReceiverid);
                    fragment.setArguments(b);

                    getSupportFragmentManager().beginTransaction()
                          .add(R.id.fragment_container_layout,fragment)
                          .commit();
            }

    }

    /**
     * Loads the bid records of the current good. If the first record's name equals this user's
     * member name, its price goes into the box, and the list is also handed to the record adapter
     * when one exists.
     */
    private void getCurrentAuctioner() {
        Map<String, String> params1 = new HashMap<String, String>();
        params1.put("id", auctionGoodId);
        NetworkUtils.getInstance().newGetRequest(
                null,"group/auction.bid.record", params1,
                new NetworkUtils.AuctionJSONArrayHandler(this) {
                    @Override
                    public void onResponse(JSONArray list) {
                        // An empty record list changes neither the box nor the adapter.
                        if (list.length() > 0) {
                            try {
                                JSONObject record = list.getJSONObject(0);
                                String name = record.getString("name");

                                Contact group = ContactManager.INSTANCE.getContact(
                                        Account.INSTANCE.getInfo(), mReceiverid,
                                        Contact.Type.GROUP);
                                GroupMember member = DatabaseUtils.getGroupMember(group, myAccid);
                                // The match is by display name against this user's member row, so
                                // a missing row leaves the box unchanged.
                                if (member != null && name.equals(member.getName())) {
                                    int price = record.getInt("price");
                                    mGroupChatPriceEdit.setText(String.valueOf(price));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            if (mRecordAdapter != null) {
                                mRecordAdapter.resetRecords(list, mIdentity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }

    /**
     * On-site: walks the ladder from the top for the highest level below the box value; with
     * ladder 100, 150, 200 and 200 in the box it picks 150. A result below the current price is
     * refused, and a box at or under the lowest level leaves newPrice 0, checked the same way. An
     * empty box does nothing.
     */
    private void minusPrice() {
        if (!TextUtils.isEmpty(mGroupChatPriceEdit.getText().toString())) {
            int price = Integer.valueOf(mGroupChatPriceEdit.getText().toString());
            int newPrice = 0;
            if (mAuctionType != 0) {
                for (int i = biddingList.size() - 1; i >= 0; i--) {
                    if (biddingList.get(i) < price) {
                        newPrice = biddingList.get(i);
                        break;
                    }
                }
                if(newPrice < mCurrentPrice){
                    Toast.makeText(this, "出价不能少于当前价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // Network: 600 with step 50 gives 550. It is refused unless above the current
                // price, or at least equal to it on a first bid.
                if (priceStep > 0) {
                    newPrice = price - priceStep;
                } else {
                    newPrice = price - 1;
                }

                if (isFirstBid) {
                    if (newPrice < mCurrentPrice) {
                        Toast.makeText(this, R.string.auction_munis_price_failed_too_low, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (newPrice <= mCurrentPrice) {
                    Toast.makeText(this, R.string.auction_munis_price_failed_too_low, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            mGroupChatPriceEdit.setText("" + newPrice);
        }

    }

    /**
     * Network: the step comes from the current price, not the box, so with current 500, step 50
     * and 600 typed the result is 650; results above MAX_PRICE are refused. On-site: the step is
     * the gap from the box value to the next ladder level, so 150 on 100, 150, 200 gives 200.
     */
    private void addPrice() {
        if (!TextUtils.isEmpty(mGroupChatPriceEdit.getText().toString())) {
            int price = Integer.valueOf(mGroupChatPriceEdit.getText().toString());
            int newPrice = 0;
            if (mAuctionType == 0) {

                priceStep = getCurrentStep(mCurrentPrice);
                if (priceStep > 0) {
                    newPrice = price + priceStep;
                } else {
                    newPrice = price + 1;
                }

                // The network cap of MAX_PRICE is checked after stepping.
                if(newPrice > MAX_PRICE){
                    Toast.makeText(this, R.string.auction_add_price_failed_too_heigh, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // On-site checks the box value itself against MAX_PRICE before stepping. At the
                // top ladder level the step is 0, so the box stays unchanged.
                if(price >= MAX_PRICE){
                    Toast.makeText(this, R.string.auction_add_price_failed_too_heigh, Toast.LENGTH_SHORT).show();
                    return;
                }

                newPrice = price + getCurrentStep(price);
            }

            mGroupChatPriceEdit.setText(String.valueOf(newPrice));
        }
    }

    /**
     * Identity 2 may not bid. On-site checks are zero, an unchanged price after the first bid,
     * MAX_PRICE and, when the group follows the ladder, a snap to a ladder level. Network checks
     * are zero, the minimum and MAX_PRICE.
     */
    private void commitPrice() {
        if (mIdentity == 2) {
            ToastUtil.showToast(this, R.string.commit_price_permisson_limit);
            return;
        }
        final String priceStr = mGroupChatPriceEdit.getText().toString();
        try {
            // Parsed as a long, so an empty or non-numeric box lands in the NumberFormatException
            // toast.
            long wantPrice = Long.valueOf(priceStr);

            if (mAuctionType == 1) {// 现场拍卖
                if (wantPrice == 0) {
                    ToastUtil.showToast(AbsMsgTeamActivity.this, "出价不能为0");
                    return;
                }
                // After the first bid, repeating the current price is refused; on a first bid it
                // is allowed.
                if((!isFirstBid && wantPrice == mCurrentPrice)) {
                    ToastUtil.showToast(AbsMsgTeamActivity.this, "请加价再出");
                    return;
                }

                if (wantPrice > MAX_PRICE) {
                    ToastUtil.showToast(AbsMsgTeamActivity.this, getString(R.string.auction_commit_price_failed_too_high,MAX_PRICE));
                    return;
                }
                // With current 500, next level 600 and ladder 500, 600, 700, 900: 550 asks to bid
                // 600; 700 matches a level and asks to confirm the jump; 800 asks to bid 700, the
                // last level below it; 1000 is past every level and is refused. Exactly 600 passes
                // both tests and is sent directly.
                if(groupInfo!=null&&!groupInfo.isIgnoreBidLadder()){
                    if(!isFirstBid && wantPrice < mCurrentPrice + getCurrentStep(mCurrentPrice)){
                        EasyAlertDialogHelper.createOkCancelDiolag(this,"" ,
                                String.format("已自动调整价格至竞价阶梯上，是否确认出价%d元？",mCurrentPrice + getCurrentStep(mCurrentPrice)), false,
                                new EasyAlertDialogHelper.OnDialogActionListener() {
                                    @Override
                                    public void doCancelAction() {

                                    }

                                    @Override
                                    public void doOkAction() {
                                        requestGroupBid(String.valueOf(mCurrentPrice + getCurrentStep(mCurrentPrice)));
                                    }
                                }).show();
                        return;
                    }else if(!isFirstBid && wantPrice > mCurrentPrice + getCurrentStep(mCurrentPrice)){
                        // last holds the highest level passed so far, so the first level above the
                        // wanted price proposes the one before it.
                        Integer last = 0;
                        for (int i = 0; i < biddingList.size(); i++) {
                            if (wantPrice < biddingList.get(i)) {
                                final String lastPriceString = String.valueOf(last);
                                EasyAlertDialogHelper.createOkCancelDiolag(this,"" ,
                                        String.format("已自动调整价格至竞价阶梯上，是否确认出价%d元？",last), false,
                                        new EasyAlertDialogHelper.OnDialogActionListener() {
                                            @Override
                                            public void doCancelAction() {

                                            }

                                            @Override
                                            public void doOkAction() {
                                                requestGroupBid(lastPriceString);
                                            }
                                        }).show();

                                return;
                            }else if(wantPrice == biddingList.get(i)){
                                EasyAlertDialogHelper.createOkCancelDiolag(this,"" ,
                                        String.format("跨阶梯出价，请确认价格：%d元？",wantPrice), false,
                                        new EasyAlertDialogHelper.OnDialogActionListener() {
                                            @Override
                                            public void doCancelAction() {

                                            }

                                            @Override
                                            public void doOkAction() {
                                                requestGroupBid(priceStr);
                                            }
                                        }).show();
                                return;
                            }
                            last = biddingList.get(i);
                        }
                        // Reached when the wanted price is above every ladder level.
                        Toast.makeText(this, "请输入正确的价格", Toast.LENGTH_LONG).show();
                        return;
                    }}


            } else {// 网络拍卖
                if (wantPrice == 0) {
                    ToastUtil.showToast(AbsMsgTeamActivity.this, "出价不能为0");
                    return;
                }
                // A first network bid may equal the current price. Later bids need at least
                // current plus step: current 500 with step 50 needs 550. Either way the cap is
                // MAX_PRICE.
                if (isFirstBid) {
                    if (wantPrice < mCurrentPrice) {
                        // The too-low toast shows priceStep, the amount a bid must exceed the
                        // current price by.
                        ToastUtil.showToast(AbsMsgTeamActivity.this, getString(R.string.auction_commit_price_failed_too_low,priceStep));
                        return;
                    }
                    if (wantPrice > MAX_PRICE) {
                        ToastUtil.showToast(AbsMsgTeamActivity.this, getString(R.string.auction_commit_price_failed_too_high,MAX_PRICE));
                        return;
                    }
                } else {
                    if (wantPrice < mCurrentPrice + priceStep) {
                        ToastUtil.showToast(AbsMsgTeamActivity.this,  getString(R.string.auction_commit_price_failed_too_low,priceStep));
                        return;
                    }
                    if (wantPrice > MAX_PRICE) {
                        ToastUtil.showToast(AbsMsgTeamActivity.this, getString(R.string.auction_commit_price_failed_too_high,MAX_PRICE));
                        return;
                    }

                }
            }


            // Every path that passes its checks reaches this single request.
            requestGroupBid(priceStr);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this, "请输入正确的价格", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The submit button stays disabled until a response arrives, which blocks double submits.
     */
    private void requestGroupBid(final String priceStr) {
        try {
            mGroupChatPriceButton.setEnabled(false);
            JSONObject params = new JSONObject().put("auction_good_id", auctionGoodId)
                    .put("price", priceStr).put("group_id", mReceiverid);
            NetworkUtils.getInstance()
                    .newPostRequest(null, "group/bid", params,
                            new NetworkUtils.AuctionJSONObjectHandler(AbsMsgTeamActivity.this) {
                                @Override
                                public void onResponse(JSONObject data) {
                                    Toast.makeText(AbsMsgTeamActivity.this,
                                            getString(R.string.auction_commit_price_success),
                                            Toast.LENGTH_SHORT).show();

                                    String curPrice = "0";

                                    try {
                                        // The price comes from the response when it has one, else
                                        // from the string that was sent.
                                        if (data.has("price")) {
                                            curPrice = data.getString("price");
                                        } else {
                                            curPrice = priceStr;
                                        }
                                        groupChatAuctionPrice.setText(StringUtil
                                                .formatAuctionPrice(Long.valueOf(curPrice)));
                                        // Success stops the countdown without bringing back the
                                        // staff action button, since the flag is false.
                                        stopCountDown(false);

                                        mGroupChatPriceButton.setEnabled(true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    LogUtil.i("jade", "TeamActivity code = " + code);
                                    // 430 and 423 get their own toasts, and other codes besides
                                    // 700 go to the default handling.
                                    if (code == 430) {
                                        Toast.makeText(AbsMsgTeamActivity.this, "出价非法", Toast.LENGTH_SHORT)
                                                .show();

                                    } else if (code == 423) {
                                        Toast.makeText(AbsMsgTeamActivity.this, "拍卖会暂停，请稍后出价",
                                                Toast.LENGTH_SHORT).show();

                                    }else if(code == 700){
                                        // Code 700 first fetches this auction's deposit and only
                                        // asks for a top-up when that request succeeds.
                                        Map<String, String> para = new HashMap<>();
                                        para.put("id",auctionId);
                                        para.put("type", "0");
                                        NetworkUtils.getInstance().newGetRequest(null,"auction/deposit", para,
                                                new NetworkUtils.AuctionJSONObjectHandler(AbsMsgTeamActivity.this.context) {
                                                    @Override
                                                    public void onResponse(JSONObject data) throws JSONException {
                                                        askForMoreDeposit();
                                                    }
                                                });
                                    }
                                    else{
                                        super.onFailure(code,msg);
                                    }
                                    // The button is enabled again on every failure code.
                                    mGroupChatPriceButton.setEnabled(true);
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns true for team-update notices and for member-change notices of kick, invite or leave
     * type, or whose targets are empty once this user's id is removed; every other message returns
     * false.
     */
    @Override
    protected boolean handleNotificationMessage(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.notification
                && message.getAttachment() instanceof NotificationAttachment) {
            NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
            if (attachment instanceof MemberChangeAttachment) {
                ArrayList<String> targets = ((MemberChangeAttachment) attachment).getTargets();
                // This user's id is removed from the targets list before the empty check, so a
                // notice naming only this user counts as empty.
                if (targets.contains(myAccid)) {
                    targets.remove(myAccid);
                }

                if (targets.isEmpty()) {
                    return true;
                }

                // remove if member change
                if (attachment.getType() == NotificationType.KickMember
                        || attachment.getType() == NotificationType.InviteMember
                        || attachment.getType() == NotificationType.LeaveTeam) {
                    return true;
                }
            }
            // Team-update notices return true whether or not they are member changes.
            if (attachment.getType() == NotificationType.UpdateTeam) {
                return true;
            }
        }

        return false;
    }

    /**
     * Network: returns the step for the price's range in mBidSetStructure; 250 uses
     * between_100_300 and 100000 or more uses above_10w. Without settings it returns 0. On-site:
     * the gap to the first ladder level above the price; 150 on 100, 150, 200 gives 50, and at or
     * above the top level it returns 0.
     */
    private int getCurrentStep(long goodPrice) {
        int step = 0;
        if (mAuctionType != 0) {
            for (int i = 0; i < biddingList.size(); i++) {
                if (biddingList.get(i) > goodPrice) {
                    step = biddingList.get(i) - Integer.parseInt(goodPrice + "");
                    break;
                }
            }
        } else{
            // Ranges are lower-inclusive and upper-exclusive, so 300 already takes the
            // between_300_1k step.
            if(mBidSetStructure != null){
                if(goodPrice < 100){
                    step = mBidSetStructure.lower_100;
                }else if(100<=goodPrice && goodPrice < 300){
                    step = mBidSetStructure.between_100_300;
                }else if(300<=goodPrice && goodPrice < 1000){
                    step = mBidSetStructure.between_300_1k;
                }else if(1000<=goodPrice && goodPrice < 3000){
                    step = mBidSetStructure.between_1k_3k;
                }else if(3000<=goodPrice && goodPrice < 5000){
                    step = mBidSetStructure.between_3k_7k;
                }else if(5000<=goodPrice && goodPrice < 7000){
                    step = mBidSetStructure.between_5k_7k;
                }else if(7000<=goodPrice && goodPrice < 10000){
                    step = mBidSetStructure.between_7k_10k;
                }else if(10000<=goodPrice && goodPrice < 50000){
                    step = mBidSetStructure.above_10k;
                }else if(50000<=goodPrice && goodPrice < 100000){
                    step = mBidSetStructure.between_5w_10w;
                }else if(100000<=goodPrice){
                    step = mBidSetStructure.above_10w;
                }
            }

        }
        return step;
    }

    /**
     * 获取拍卖出价设置
     */
    private void getAuctionBidSetting() {
        // Network: loads the step table and countdown length, then fills the box with current
        // price plus step. On-site: loads the ladder for auctionId, puts the start price first,
        // and fills the box with the start price on a first bid when positive, else current plus
        // step. Code 412 toasts that the user left the group.
        if (mAuctionType == 0) {
            Map<String, String> getBidSetParam = new HashMap<>();
            getBidSetParam.put("group_id", mReceiverid);
            NetworkUtils.getInstance().newGetRequest(
                    null, "biddingset", getBidSetParam, new NetworkUtils.AuctionJSONObjectHandler(
                            this) {
                        @Override
                        public void onResponse(JSONObject data) {
                            // The step is recomputed right after the table is parsed, so priceStep
                            // and the box follow the new ranges.
                            mBidSetStructure = new Gson().fromJson(data.toString(),
                                    BidSetStructure.class);
                            priceStep = getCurrentStep(mCurrentPrice);
                            countDownSecond = mBidSetStructure.auction_duration_time;
                            // Unlike the price pushes, this overwrites the box even while it has
                            // focus.
                            mGroupChatPriceEdit.setText(String.valueOf(mCurrentPrice + priceStep));
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (code == 412) {
                                Toast.makeText(AbsMsgTeamActivity.this, "您已不在该群！",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                super.onFailure(code, msg);
                            }
                        }
                    });
        } else {
            // Setting the auction id before invoke is required, since the protocol needs it for
            // its request.
            BiddingListProtocol biddingListProtocol = new BiddingListProtocol(
                    context, null,
                    new GetProtocol.GetProtocolHandler<int[]>(context) {
                        @Override
                        public void onSuccess(int[] data) {
                            super.onSuccess(data);
                            biddingList.clear();
                            // This branch reads auctionNow, so it expects updateAuctionNow to have
                            // set it; the start price is always the ladder's first level.
                            biddingList.add(auctionNow.getStartPrice());
                            for (int bid : data) {
                                biddingList.add(bid);

                            }

                            priceStep = getCurrentStep(mCurrentPrice);
                            // On a first bid the box starts at the start price, since a first bid
                            // may equal it.
                            if (isFirstBid) {
                                if (auctionNow.getStartPrice() > 0) {
                                    mGroupChatPriceEdit.setText(String.valueOf(auctionNow.getStartPrice()));
                                } else {
                                    mGroupChatPriceEdit.setText(String.valueOf(mCurrentPrice + priceStep));
                                }
                            } else {
                                mGroupChatPriceEdit.setText(String.valueOf(mCurrentPrice + priceStep));
                            }

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (code == 412) {
                                Toast.makeText(AbsMsgTeamActivity.this, "您已不在该群！", Toast.LENGTH_SHORT).show();
                            } else {
                                super.onFailure(code, msg);
                            }
                        }
                    });
            // The ladder belongs to the auction, not the lot, so auctionId comes from the last lot
            // response.
            biddingListProtocol.setAuctionId(auctionId);
            biddingListProtocol.invoke();
        }
    }

    /**
     * Sets the identity and the action and countdown area. On-site always shows customer service;
     * network staff get the action button unless it already shows or a countdown runs; ordinary
     * members never see it.
     */
    private void updateIdentity(int identity) {
        mIdentity = identity;
        onIdentityChanged();
        LogUtil.i("jade","updateIdentity identity = "+mIdentity);
        if (mAuctionType == 1) {// 现场拍卖
            groupChatAuctionCountdownLayout.setVisibility(View.GONE);
            groupChatAuctionAction.setVisibility(View.VISIBLE);
            groupChatAuctionAction.setText(R.string.contact_customer_service);
        } else {// 网络拍卖
            if (mIdentity > 0) {
                // A running countdown keeps the button hidden, so staff cannot interrupt it by
                // changing identity.
                if(groupChatAuctionAction.getVisibility() != View.VISIBLE && !isInCountDown){
                    groupChatAuctionCountdownLayout.setVisibility(View.GONE);
                    groupChatAuctionAction.setVisibility(View.VISIBLE);
                }
            } else {
                if(groupChatAuctionAction.getVisibility() != View.GONE) {
                    groupChatAuctionAction.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows remain_time and schedules itself one second later with one less. A start of 3 shows 3,
     * 2, 1 and 0 over three seconds and stops after 0. MSG_UPDATE_COUNT_DOWN is the only
     * message code onHandleMessage handles.
     */
    private void updateCountDownTime(int remain_time) {
        LogUtil.i("jade", "remain time = " + remain_time);
        groupChatAuctionCountdown.setText(remain_time + " 秒");
        if (groupChatAuctionCountdownLayout.getVisibility() != View.VISIBLE) {
            groupChatAuctionCountdownLayout.setVisibility(View.VISIBLE);
        }
        if (groupChatAuctionCountdown.getVisibility() != View.VISIBLE) {
            groupChatAuctionCountdown.setVisibility(View.VISIBLE);
        }

        int i = remain_time - 1;
        if (i >= 0) {
            Message msg = Message.obtain();
            msg.what = MSG_UPDATE_COUNT_DOWN;
            msg.arg1 = i;
            countDownHandler.sendMessageDelayed(msg, MSG_UPDATE_COUNT_DOWN_DELAY);
        }

    }

    /**
     * Clears the ticks and shows the empty placeholder. With showCountDown and identity above 0,
     * the action button replaces the countdown; network ordinary members always lose the action
     * button.
     */
    private void stopCountDown(boolean showCountDown){
        isInCountDown = false;
        countDownHandler.removeMessages(MSG_UPDATE_COUNT_DOWN);
        groupChatAuctionCountdown.setText("- - 秒");
        // The button is made clickable again whenever a countdown ends, whatever stopped it.
        groupChatAuctionAction.setClickable(true);                               //stop count down,but set can click
        if (showCountDown && mIdentity>0) {
            if(groupChatAuctionAction.getVisibility() != View.VISIBLE){
                groupChatAuctionAction.setVisibility(View.VISIBLE);
            }
            groupChatAuctionCountdownLayout.setVisibility(View.GONE);
        }
        // Ordinary network members keep the countdown area and never get the start button.
        if (mAuctionType == 0 && mIdentity == 0) {
            if (groupChatAuctionCountdownLayout.getVisibility() == View.VISIBLE) {
                groupChatAuctionCountdownLayout.setVisibility(View.VISIBLE);
            }
            groupChatAuctionAction.setVisibility(View.GONE);
        }
    }

    /**
     * The button is hidden and the countdown area shown before the request goes out. The response
     * body is ignored because the ticks arrive by the MESSAGE_AUCTION_GOOD_COUNT_DOWN push. On
     * failure the button comes back.
     */
    private void startCountDown(){

        try {
            if(groupChatAuctionAction.getVisibility() != View.GONE){
                groupChatAuctionAction.setVisibility(View.GONE);
                groupChatAuctionCountdown.setText("");
            }

            groupChatAuctionCountdownLayout.setVisibility(View.VISIBLE);

            // The request names the lot and the group; the server decides whether a countdown may
            // start.
            JSONObject params = new JSONObject().put("auction_good_id", auctionGoodId).put("tid",
                    mReceiverid);

            NetworkUtils.getInstance()
                    .newPostRequest(null, "auction/countdown", params,
                            new NetworkUtils.AuctionJSONObjectHandler(AbsMsgTeamActivity.this) {
                                @Override
                                public void onResponse(JSONObject data) {

                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    super.onFailure(code,msg);

                                    // The button only comes back when it is hidden, and then the
                                    // countdown area goes away with it.
                                    if(groupChatAuctionAction.getVisibility() != View.VISIBLE){
                                        groupChatAuctionAction.setVisibility(View.VISIBLE);
                                        groupChatAuctionCountdownLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Popup with publish and settings entries, anchored to the top-right of rootView.
     */
    private void showSettingMenu() {
        // 设置PopupWindow的View
        View contentView = LayoutInflater.from(this).inflate(R.layout.group_chat_setting_menu_layout,
                null);
        final PopupWindow mMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable and focus let the popup take the keys and close when touched
        // outside.
        mMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mMenu.setFocusable(true);

        View group_chat_publish_layout = contentView.findViewById(R.id.group_chat_publish_layout);
        View group_chat_set = contentView.findViewById(R.id.group_chat_set_layout);

        group_chat_publish_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Publish rights are checked again at tap time, since identity can change while
                // the popup is open.
                if (TeamUtils.hasPublishAuth(mIdentity)) {
                    mMenu.dismiss();
                    Intent intent = new Intent(AbsMsgTeamActivity.this, TransactionActivity.class);
                    intent.putExtra("group_id", mReceiverid);
                    intent.putExtra("group_name", mGroupName);
                    startActivity(intent);
                } else {
                    Toast.makeText(getBaseContext(), R.string.check_param_group_is_authority_limited,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        group_chat_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMenu.dismiss();
                Intent intent = new Intent(AbsMsgTeamActivity.this, GroupSetActivity.class);
                intent.putExtra("tid", mReceiverid);
                startActivityForResult(intent, REQUEST_GROUP_SET);
            }
        });

        // The offsets come from dimension resources and count from the top-right corner.
        int x = getResources().getDimensionPixelSize(R.dimen.menu_pop_x);
        int y = getResources().getDimensionPixelSize(R.dimen.menu_pop_y);

        mMenu.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, x, y);
    }

    @Override
    public void onBackPressed() {
        // Going back always reports RESULT_OK to the caller.
        setResult(RESULT_OK, null);
        super.onBackPressed();
    }

    /**
     * REQUEST_GROUP_SET tags both settings launches, and onActivityResult recognises these three
     * result codes.
     */
    public static final int REQUEST_GROUP_SET = 100;
    public static final int RESULT_GROUP_QUIT = 101;
    public static final int RESULT_GROUP_CLEAT_MSG = 102;
    public static final int RESULT_GROUP_REMOVE_MEMBER = 103;

    /**
     * Each member-change message is appended to the list and the adapter refreshed, even for
     * another session.
     */
    private LocalService.OnGroupMemberChangedListener mGroupMemberChangedListener = new LocalService.OnGroupMemberChangedListener() {
        @Override
        public void onGroupMemberChanged(IMMessage message) {
            MsgListItem item = new MsgListItem(message);
            LogUtil.i("jade", " massage content:" + message.getContent());
            items.add(item);
            adapter.notifyDataSetChanged();
            // The incoming-message tip only appears when the message belongs to this group.
            if (message.getSessionId().equals(mReceiverid)) {
                showIncomingMessageTip(message, true);
            }
        }

        @Override
        public String getGroupId() {
            return mReceiverid;
        }
    };

    /**
     * Registers the push and member listeners. While this group's member sync is running, status
     * 1, it also adds a listener that reloads this user's identity when sync ends and reapplies
     * the layout.
     */
    @Override
    protected void onServiceBind(LocalService service) {
        // 注册服务的透传消息监听器
        service.setOnPushMessageListener(getListener());
        service.setOnMemberChangedListener(mGroupMemberChangedListener); // 群成员变化监听

        // Reset on each bind, so a bind without sync leaves nothing for onDestroy to remove.
        mLinstenerLocation = -1;
        try {
            LogUtil.i("jade", "onServiceBind.......");
            int status = DatabaseUtils.getGroupSyncStatus(Account.INSTANCE.getInfo(), mReceiverid);
            if (status == 1) {
                // 同步中监听群成员信息更新
                mLinstenerLocation = service.setOnMemberUpdateListener(new LocalService.OnMemberUpdateCompleteListener() {

                    @Override
                    public void onUpdateComplete() {
                        int neeRefresh = 0;
                        GroupMember mine = null;
                        try {
                            mine = DatabaseUtils.getGroupMember(Account.INSTANCE.getInfo(),
                                    mReceiverid, Account.INSTANCE.getUid());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // Only a found row changes the identity; a missing row or database error
                        // leaves the current one.
                        if (mine != null) {
                            mIdentity = mine.getIdentity();
                            onIdentityChanged();
                            updateIdentity(mIdentity);
                        }
                        for (int i = items.size() - 1; i >= 0; i--) {
                            MsgListItem item = items.get(i);
                            IMMessage message = item.getMessage();
                            LogUtil.i("jade", "msg:" + message.getFromAccount());
                            if (message.getMsgType() == MsgTypeEnum.notification) {
                            }
                        }

                        if (neeRefresh > 0) {
                            refreshMessageList();
                        }
                    }

                    @Override
                    public String getGroupId() {
                        return mReceiverid;
                    }
                });
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onServiceUnbind() {
    }

    /**
     * The push listener is obtained through this method, so a subclass can supply a different one.
     */
    protected LocalService.OnPushMessageListener getListener() {
        return mCallback;
    }

    /**
     * shrink hides the image pager and sets auctionBigImageUp, so the keyboard listener leaves it
     * collapsed. false shows the pager and clears the flag.
     */
    @Override
    protected void autionImageSwitch(boolean shrink) {
        if(shrink) {
            mVp_auction_image.setVisibility(View.GONE);
            iv_switch_window.setImageDrawable((getResources().getDrawable(R.mipmap.group_ic_spread_press)));
            tv_margin_tips.setText("展开");
            auctionBigImageUp = true;
        }
        else {
            mVp_auction_image.setVisibility(View.VISIBLE);
            iv_switch_window.setImageDrawable((getResources().getDrawable(R.mipmap.group_ic_retract_normal)));
            tv_margin_tips.setText("收起");
            auctionBigImageUp = false;
        }
    }

    /**
     * Attaches keyboardListener to the content view's tree, so it runs on every layout pass.
     */
    private void registerKeyboardListener(){
        final View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    /**
     * A visible pager collapses; a hidden one only expands while the keyboard is down.
     */
    public class MySwitchWindowsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(mVp_auction_image.getVisibility() == View.VISIBLE) {
                autionImageSwitch(true);
            }
            else if(mVp_auction_image.getVisibility()==View.GONE&&!mKeyboardUp) {
                autionImageSwitch(false);
            }
        }

    }

}
