/*
 * Shows another user's profile and keeps the local contact row in step with it. onCreate binds the
 * views, starts the user/user_info request and wires the avatar to a full-screen zoom view. On
 * success, the response is parsed twice by Gson, once into UserInformationStructure and once into
 * RemarkStructure. If the user is a local contact, the contact row is updated, and then initTitle
 * and initView build the title bar and the action button from the relation state. On failure,
 * initLocal falls back to the cached person info when a contact row exists. A RemarkActivity
 * result re-runs initTitle and initView with the returned remark, and finish reports the field
 * result back to the caller.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.message.AbsMsgP2PActivity;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.RemarkStructure;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.im.ui.ImageGestureListener;
import com.jalteno.im.ui.MultiTouchZoomableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen that is started with the uid, group_id and contact_id extras. It returns the uid
 * and contact_id to its caller.
 */
public class PersonalInfoActivity extends TActivity {

    private ImageView personal_info_avatar;
    private TextView personal_info_name;
    private TextView personal_info_nick_name;
    private TextView personal_info_lwt_account;
    private TextView personal_info_describe;
    private TextView personal_info_gender;
    private TextView personal_info_location;
    private TextView personal_info_recommend;
    private ImageView personal_info_tag;
    private Button personal_info_option;
    /**
     * Holds the option button's visibility while the zoom view covers it. A single tap, a downward
     * fling or a key press puts it back.
     */
    private int optionVisibility = View.VISIBLE;
    private String uid;
    private String imageUrl;
    /**
     * Filled from the server response, or from the person-info table on the offline path. initView
     * and the click handlers read it.
     */
    private UserInformationStructure userInfo;
    /**
     * Holds the relation state and friend remark. initTitle and initView branch on its state
     * field, and RemarkActivity may replace it.
     */
    private RemarkStructure remarkStructure;
    private MultiTouchZoomableImageView transaction_confirm_zoomimage;
    private Gson mGson = new Gson();
    private static final int AVATAR_WIDTH_DP = 50;
    /**
     * Result sent back in finish: 0 when nothing changed, 2 when the contact row got a new avatar
     * or name, or the 2 or 3 returned by RemarkActivity.
     */
    private int result;
    private String group_id;

    private static final int EDIT_REMARK = 0; //修改好友备注

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        init();
        uid = getIntent().getStringExtra("uid");
        group_id = getIntent().getStringExtra("group_id");
        // The request is asynchronous, so its callbacks run only after onCreate has finished
        // wiring the zoom view and the avatar click.
        getUserInfo(uid);
        transaction_confirm_zoomimage = (MultiTouchZoomableImageView) findViewById(R.id.transaction_confirm_zoomimage);
        transaction_confirm_zoomimage.setImageGestureListener(new ImageGestureListener() {
            @Override
            public void onImageGestureSingleTapConfirmed() {
                transaction_confirm_zoomimage.setVisibility(View.GONE);
                personal_info_option.setVisibility(optionVisibility);
            }

            @Override
            public void onImageGestureLongPress() {
            }

            @Override
            public void onImageGestureFlingDown() {
                transaction_confirm_zoomimage.setVisibility(View.GONE);
                personal_info_option.setVisibility(optionVisibility);
            }

            @Override
            public void onImageGestureFlingLeft() {
            }

            @Override
            public void onImageGestureFlingRight() {
            }
        });
        personal_info_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // imageUrl stays null until a profile has been shown, so taps before then do
                // nothing.
                if (imageUrl != null) {
                    // The visibility is captured only when the zoom view is not already showing. A
                    // second tap would otherwise record GONE and lose the button's real state.
                    if (transaction_confirm_zoomimage.getVisibility() != View.VISIBLE) {
                        optionVisibility = personal_info_option.getVisibility();
                    }
                    personal_info_option.setVisibility(View.GONE);
                    showBigImage(transaction_confirm_zoomimage, imageUrl);
                }
            }
        });
    }

    @Override
    public void finish() {
        // result only takes the values 0, 2 and 3, so the caller gets the uid and contact_id with
        // the code last stored.
        if (result > -1) {
            Intent _result = new Intent();
            _result.putExtra("uid", uid);
            _result.putExtra("contact_id", getIntent().getIntExtra("contact_id", -1));
            setResult(result, _result);
        }
        super.finish();
    }

    private void init() {
        personal_info_avatar = (ImageView) findViewById(R.id.personal_info_avatar);
        personal_info_name = (TextView) findViewById(R.id.personal_info_name);
        personal_info_lwt_account = (TextView) findViewById(R.id.personal_info_lwt_account);
        personal_info_nick_name = (TextView) findViewById(R.id.personal_info_nickname);
        personal_info_describe = (TextView) findViewById(R.id.personal_info_sign);
        personal_info_tag = (ImageView) findViewById(R.id.personal_info_tag);
        personal_info_tag.setVisibility(View.GONE);
        personal_info_gender = (TextView) findViewById(R.id.personal_info_gender);
        personal_info_location = (TextView) findViewById(R.id.personal_info_location);
        personal_info_recommend = (TextView) findViewById(R.id.personal_info_recommend);
        personal_info_recommend.setVisibility(View.GONE);
        personal_info_option = (Button) findViewById(R.id.personal_info_option);
    }

    /**
     * Starts the progress indicator and posts the uid as accid. The progress is hidden in both
     * callbacks.
     */
    private void getUserInfo(final String uid) {
        ActivityProgressUtils.showProgress(this);
        // Reset before each fetch, so a later change in onResponse or onActivityResult is the only
        // thing that raises it.
        result = 0;
        JSONObject body = new JSONObject();
        try {
            body.put("accid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkUtils.getInstance().newPostRequest(null, "user/user_info", body, new NetworkUtils.AuctionJSONObjectHandler(this) {
            @Override
            public void onResponse(JSONObject response) {
                ActivityProgressUtils.hideProgress(PersonalInfoActivity.this);
                // The same JSON feeds both models: profile fields go into userInfo, and relation
                // state and remark go into remarkStructure.
                userInfo = mGson.fromJson(response.toString(), UserInformationStructure.class);
                remarkStructure = mGson.fromJson(response.toString(), RemarkStructure.class);
                try {
                    // userInfo.uid is set from the accid key of the response, because the Gson
                    // mapping alone does not fill it here.
                    userInfo.uid = response.getString("accid");
                    // Only a user who is already a local contact has a row to update. For other
                    // users the contact block is skipped, but the screen is still built in
                    // finally.
                    Contact contact =
                            DatabaseUtils.getContact(uid, Contact.Type.PERSON, Account.INSTANCE.getInfo());
                    if (contact != null) {
                        // The avatar is overwritten only when the server sends a non-null URL that
                        // differs from the stored one.
                        if (userInfo.favicon_url != null && !userInfo.favicon_url.equals(contact.getImageUrl())) {
                            contact.setImageUrl(userInfo.favicon_url);
                            result = 2;
                        }
                        // A remark counts as absent when it is null, the text "null" or empty. In
                        // that case the nickname replaces the stored name only if it differs. A
                        // present remark always overwrites the name and sets result to 2.
                        if (remarkStructure.friend_remark == null || remarkStructure.friend_remark.equals("null") || remarkStructure.friend_remark.length() == 0) {
                            if (userInfo.nick_name != null && !userInfo.nick_name.equals(contact.getName())) {
                                contact.setName(userInfo.nick_name);
                                result = 2;
                            }
                        } else {
                            contact.setName(remarkStructure.friend_remark);
                            result = 2;
                        }
                        // Sync status is the number of whole seconds since
                        // LocalService.UPDATE_FRIEND_DATUM_LINE. For example, 90,500 ms after that
                        // point gives (90500 / 1000) = 90.
                        int syncTime = (int) ((System.currentTimeMillis() - LocalService.UPDATE_FRIEND_DATUM_LINE) / 1000);
                        contact.setSyncStatus(syncTime);
                        // A person-info row is created only when none exists, and an existing row
                        // is left as it is. initLocal later reads this table on the offline path.
                        if (DatabaseUtils.getPersonInfo(userInfo.uid) == null) {
                            DatabaseUtils.createPersonInfo(userInfo);
                        }
                        DatabaseUtils.updateContact(contact);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the title and view are still built after a database or JSON
                    // error. Both need remarkStructure, which was parsed before the try.
                    initTitle();
                    initView();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Without a network answer, a local contact row decides between the cached profile
                // and an error toast. The error path gets a title with just a back button.
                Contact contact = null;
                try {
                    contact = DatabaseUtils.getContact(uid, Contact.Type.PERSON, Account.INSTANCE.getInfo());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (contact != null) {
                    initLocal(uid);
                } else {
                    ToastUtil.showToast(PersonalInfoActivity.this, "网络连接有误，请检查网络");
                    CommonTitle commonTitle = new CommonTitle(PersonalInfoActivity.this);
                    commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PersonalInfoActivity.this.finish();
                        }
                    });
                    commonTitle.setTitle(getString(R.string.personal_info));
                }
                ActivityProgressUtils.hideProgress(PersonalInfoActivity.this);
            }
        });
    }

    /**
     * Offline fallback. It builds a back-only title and fills the views from the stored person
     * info. The button always offers private chat here, whatever the relation. If no row is
     * stored, it hides the button and shows the network error toast.
     */
    private void initLocal(String uid) {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalInfoActivity.this.finish();
            }
        });
        commonTitle.setTitle(getString(R.string.personal_info));
        try {
            userInfo = DatabaseUtils.getPersonInfo(uid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (userInfo != null) {
            personal_info_option.setText("私聊");
            personal_info_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PersonalInfoActivity.this, AbsMsgP2PActivity.class);
                    intent.putExtra("accid", userInfo.uid);
                    PersonalInfoActivity.this.startActivity(intent);
                }
            });
            imageUrl = userInfo.favicon_url;
            if (Utils.isImgUrlValid(imageUrl)) {
                BitmapUtils.displayCircularBitmap(imageUrl, personal_info_avatar, AVATAR_WIDTH_DP);
            } else {
                personal_info_avatar.setImageResource(R.drawable.default_user);
            }
            // Unlike initView, this uses the stored remark field and treats only null or "" as
            // empty. The nickname line is set only when a remark is shown.
            if (userInfo.remark == null || userInfo.remark.equals("")) {
                personal_info_name.setText(userInfo.nick_name);
            } else {
                personal_info_name.setText(userInfo.remark);
                personal_info_nick_name.setText("昵称：" + userInfo.nick_name);
            }
            personal_info_lwt_account.setText("老玩铜号：" + userInfo.lwt_account);
            // Gender 0 shows 女 (female), and any other value shows 男 (male).
            if (userInfo.gender == 0) {
                personal_info_gender.setText("女");
            } else {
                personal_info_gender.setText("男");
            }
            personal_info_location.setText(userInfo.district);
            // Only a null description falls back to the placeholder string, so an empty
            // description shows as blank.
            if (userInfo.description == null) {
                personal_info_describe.setText(R.string.persion_info_description_empty);
            } else {
                personal_info_describe.setText(userInfo.description);
            }
        } else {
            personal_info_option.setVisibility(View.GONE);
            ToastUtil.showToast(PersonalInfoActivity.this, "网络连接有误，请检查网络");
        }
    }

    /**
     * Builds the title bar with a back button. It depends on remarkStructure and runs both after
     * the first response and after each RemarkActivity result.
     */
    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalInfoActivity.this.finish();
            }
        });
        commonTitle.setTitle(getString(R.string.personal_info));
        // States 0, 1 and 2 (a blocked friend) get a menu to RemarkActivity, except on the user's
        // own profile. Any other state gets a "设置" button whose click does nothing.
        if (remarkStructure.state == 1 || remarkStructure.state == 0 || remarkStructure.state == RemarkStructure.BLOCK) {
            // The menu is left off when the profile uid matches the signed-in account, so users
            // cannot open remark settings on themselves.
            if (!Account.INSTANCE.getUid().equals(uid)) {
                commonTitle.setRightButton(R.drawable.ic_dots_horizontal, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current remark structure goes to RemarkActivity, and
                        // onActivityResult reads the updated one back from the "remark" extra.
                        Intent intent = new Intent(PersonalInfoActivity.this, RemarkActivity.class);
                        intent.putExtra("uid", userInfo.uid);
                        intent.putExtra("group_id", group_id);
                        intent.putExtra("nick_name", userInfo.nick_name);
                        intent.putExtra("remark", remarkStructure);
                        intent.putExtra("favicon_url", imageUrl);
                        intent.putExtra("lwt_account", userInfo.lwt_account);
                        startActivityForResult(intent, EDIT_REMARK);
                    }
                });
            }
        } else {
            commonTitle.setRightText("设置", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Fills the profile views from userInfo and remarkStructure and sets up the option button. Any
     * state outside 0, 1 and 2 takes the "mine" request path instead.
     */
    private void initView() {
        // State 0 offers to add a friend, except on the user's own profile. State 1 and a blocked
        // friend (2) offer private chat. Any other state loads the current user's own profile from
        // "mine" instead.
        if (remarkStructure.state == 0 || remarkStructure.state == 1 || remarkStructure.state == RemarkStructure.BLOCK) {
            if (remarkStructure.state == 0) {
                // Compares against the uid taken from the response, which is the same value as the
                // uid extra because the request was sent with it.
                if (userInfo.uid.equals(Account.INSTANCE.getUid())) {
                    personal_info_option.setVisibility(View.GONE);
                } else {
                    personal_info_option.setText("加好友");
                    personal_info_option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(PersonalInfoActivity.this, AddFriendsVerifyActivity.class);
                            intent.putExtra("accid", userInfo.uid);
                            PersonalInfoActivity.this.startActivity(intent);
                        }
                    });
                }

            } else {
                personal_info_option.setText("私聊");
                personal_info_option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PersonalInfoActivity.this, AbsMsgP2PActivity.class);
                        intent.putExtra("accid", userInfo.uid);
                        PersonalInfoActivity.this.startActivity(intent);
                    }
                });
            }
            imageUrl = userInfo.favicon_url;
            if (Utils.isImgUrlValid(imageUrl)) {
                BitmapUtils.displayCircularBitmap(imageUrl, personal_info_avatar, AVATAR_WIDTH_DP);
            } else {
                personal_info_avatar.setImageResource(R.drawable.default_user);
            }
            // Same empty-remark rule as in onResponse. The nickname line is cleared here, so a
            // remark that was removed in RemarkActivity leaves no stale "昵称" line after the
            // re-run.
            if (remarkStructure.friend_remark == null || remarkStructure.friend_remark.equals("null") || remarkStructure.friend_remark.length() == 0) {
                personal_info_name.setText(userInfo.nick_name);
                personal_info_nick_name.setText("");
            } else {
                personal_info_name.setText(remarkStructure.friend_remark);
                personal_info_nick_name.setText("昵称：" + userInfo.nick_name);
            }
            personal_info_lwt_account.setText("老玩铜号：" + userInfo.lwt_account);
            if (userInfo.gender == 0) {
                personal_info_gender.setText("女");
            } else {
                personal_info_gender.setText("男");
            }
            personal_info_location.setText(userInfo.district);
            if (userInfo.description == null) {
                personal_info_describe.setText(R.string.persion_info_description_empty);
            } else {
                personal_info_describe.setText(userInfo.description);
            }
        } else {
            ActivityProgressUtils.showProgress(this);
            // The "mine" request reads each field with getString, which throws on a missing key.
            // The catch then stops the fill partway, and fields not yet set keep their old text.
            NetworkUtils.getInstance().newGetRequest(null, "mine", null, new NetworkUtils.AuctionJSONObjectHandler(this) {
                @Override
                public void onResponse(JSONObject response) {
                    ActivityProgressUtils.hideProgress(PersonalInfoActivity.this);
                    try {
                        String favicon_url = response.getString("favicon_url");
                        String nick_name = response.getString("nick_name");
                        String lwt_account = response.getString("lwt_account");
                        response.getString("uid");
                        String gender = response.getString("gender");
                        String district = response.getString("district");
                        String personalized_signature = response.getString("personalized_signature");
                        // The avatar keeps whatever it showed until the image finishes loading. A
                        // failed load leaves it unchanged.
                        ImageLoader.getInstance().loadImage(NetworkUtils.getImageUrl(favicon_url), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                personal_info_avatar.setImageBitmap(loadedImage);
                            }
                        });
                        personal_info_name.setText(nick_name);
                        personal_info_lwt_account.setText("老玩铜号：" + lwt_account);
                        // Gender arrives as a string here, so "0" shows female and any other text
                        // shows male.
                        if (gender.equals("0")) {
                            personal_info_gender.setText("女");
                        } else {
                            personal_info_gender.setText("男");
                        }
                        personal_info_location.setText(district);
                        // The check uses isNull instead of the string read above, because
                        // getString returns a JSON null as the text "null".
                        if (response.isNull("personalized_signature")) {
                            personal_info_describe.setText(R.string.persion_info_description_empty);
                        } else {
                            personal_info_describe.setText(personalized_signature);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    // A failed "mine" request closes the screen, which sends the current result
                    // through finish.
                    super.onFailure(code, message);
                    ActivityProgressUtils.hideProgress(PersonalInfoActivity.this);
                    PersonalInfoActivity.this.finish();
                }
            });
        }
    }

    /**
     * Shows the zoom view at once on the default background, then swaps in the bitmap and a white
     * background when the load completes. A failed or cancelled load keeps the default drawable.
     */
    private void showBigImage(final MultiTouchZoomableImageView imageView, String avatar) {
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().loadImage(NetworkUtils.buildURL(avatar, null), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.auction_good_default));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.auction_good_default));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                imageView.setBackgroundColor(getResources().getColor(R.color.mdtp_white));
                imageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.auction_good_default));
            }
        });
    }

    /**
     * Only EDIT_REMARK results with code 2 or 3 are acted on. They carry a new remark, rebuild the
     * title and view, and become this screen's own result. Any other code leaves everything as it
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case EDIT_REMARK:
                if (resultCode == 2 || resultCode == 3) {
                    remarkStructure = (RemarkStructure) intent.getSerializableExtra("remark");
                    initTitle();
                    initView();
                    result = resultCode;
                }
        }
    }

    /**
     * While the zoom view is visible, any key closes it and restores the option button instead of
     * going to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (transaction_confirm_zoomimage.getVisibility() == View.VISIBLE) {
            transaction_confirm_zoomimage.setVisibility(View.GONE);
            personal_info_option.setVisibility(optionVisibility);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
