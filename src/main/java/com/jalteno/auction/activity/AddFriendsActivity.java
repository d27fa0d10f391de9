/*
 * Lets the user look up another user by phone or username and open their profile, and also offers
 * shortcuts: share an invite link via shareToWx, open AddFriendsContactsActivity, or open
 * QrCodeActivity from the title. A search starts from the button or from the keyboard's done
 * action, and both reject empty text. searchByPhone sends a GET to "friend" and shows a result
 * overlay. When the state equals EXIST, a tappable card with the avatar opens the profile by
 * accid; otherwise only a "not registered" note appears. The static inviteFriend posts an invite
 * for a phone number and needs no instance.
 */
package com.jalteno.auction.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.contract.Launcher;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ShareUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.auction.views.DetectIMERelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsActivity extends TActivity {
    /**
     * Also used by the mask tap to hide the keyboard after a search.
     */
    private InputMethodManager mIMM;
    private DetectIMERelativeLayout add_friends_root;
    private EditText add_friends_edit;
    private Button add_friends_button;
    private RelativeLayout add_friends_qq_layout;
    private RelativeLayout add_friends_wechat_layout;
    private RelativeLayout add_friends_contacts_layout;
    private RelativeLayout add_friends_result_layout;
    private ImageView add_friends_result_image;
    private TextView add_friends_result_text;
    private TextView add_friends_result_describe;
    private View add_friends_result_mask;

    /**
     * Size passed to displayCircularBitmap for the result avatar.
     */
    private static final int AVATAR_WIDTH = 30;

    /**
     * Values of the "state" string in the search response; searchByPhone compares only against
     * EXIST, and every other value takes the not-registered branch.
     */
    public static final String WRONG_NUM = "-1";
    public static final String NOT_REGISTERED = "0";
    public static final String EXIST = "1";
    /**
     * Values sent as "state" in a POST to "friend"; inviteFriend sends INVITE.
     */
    public static final int INVITE = 0;
    public static final int ADD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_friends);

        mIMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        add_friends_root = (DetectIMERelativeLayout) findViewById(R.id.add_friends_root);
        add_friends_edit = (EditText) findViewById(R.id.add_friends_edit);
        add_friends_button = (Button) findViewById(R.id.add_friends_button);
        add_friends_wechat_layout = (RelativeLayout) findViewById(R.id.add_friends_wechat_layout);
        add_friends_qq_layout = (RelativeLayout) findViewById(R.id.add_friends_qq_layout);
        add_friends_contacts_layout = (RelativeLayout) findViewById(R.id.add_friends_contacts_layout);
        add_friends_result_layout = (RelativeLayout) findViewById(R.id.add_friends_result_layout);
        add_friends_result_image = (ImageView) findViewById(R.id.add_friends_result_image);
        add_friends_result_text = (TextView) findViewById(R.id.add_friends_result_text);
        add_friends_result_mask = findViewById(R.id.add_friends_result_mask);

        add_friends_result_describe = (TextView) findViewById(R.id.add_friends_result_describe);
        // Tapping the dimmed mask closes the whole result overlay: the mask, the result card, the
        // description and the keyboard.
        add_friends_result_mask.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                add_friends_result_mask.setVisibility(View.GONE);
                mIMM.hideSoftInputFromWindow(add_friends_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                add_friends_result_layout.setVisibility(View.GONE);
                add_friends_result_describe.setVisibility(View.GONE);
            }

        });
        initTitle();

        initViews();
    }

    private void initTitle()
    {

        CommonTitle mTitle = new CommonTitle(this);
        mTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AddFriendsActivity.this.finish();
            }
        });

        mTitle.setRightText("扫一扫", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AddFriendsActivity.this, QrCodeActivity.class);
                AddFriendsActivity.this.startActivity(intent);
            }
        });

        mTitle.setTitle("添加好友");
    }

    private void initViews()
    {
        // The overlay starts hidden and appears only after a search response arrives.
        add_friends_result_layout.setVisibility(View.GONE);
        add_friends_result_mask.setVisibility(View.GONE);

        // Search when the IME "done" action is pressed
        add_friends_edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the done action is consumed (true). Other actions return false, so the
                // framework still handles them.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String phone = add_friends_edit.getText().toString();
                    if(phone.length() != 0)
                        searchByPhone(phone);
                    else
                        ToastUtil.showToast(AddFriendsActivity.this, "搜索内容不能为空");
                    return true;
                }

                return false;
            }
        });

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch(v.getId())
                {
                    case R.id.add_friends_button:
                        {
                            String phone = add_friends_edit.getText().toString();
                            if(phone.length() != 0)
                            {
                                // Clears the previous "not registered" note before a new search
                                // from the button.
                                add_friends_result_describe.setVisibility(View.GONE);
                                searchByPhone(phone);
                            }
                            else
                            {
                                ToastUtil.showToast(AddFriendsActivity.this, "搜索内容不能为空");
                            }
                        }
                        break;

                    case R.id.add_friends_wechat_layout:
                        {
                            // The share link carries the current user's uid as friend_accid.
                            String url = "https://www.share-host.example/share/toFriends.html?friend_accid=" + Account.INSTANCE.getUid();
                            ShareUtils.shareToWx(AddFriendsActivity.this, 0, url);
                        }
                        break;

                    case R.id.add_friends_contacts_layout:
                        {
                            Intent intent = new Intent(AddFriendsActivity.this, AddFriendsContactsActivity.class);
                            AddFriendsActivity.this.startActivity(intent);
                        }
                        break;

                }
            }
        };

        add_friends_button.setOnClickListener(listener);
        add_friends_wechat_layout.setOnClickListener(listener);
        add_friends_qq_layout.setOnClickListener(listener);
        add_friends_contacts_layout.setOnClickListener(listener);
    }

    private void searchByPhone(final String phone)
    {
        // One parameter carries the text, whether it is a phone number or a username.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phoneOrUsername", phone);
        // The progress indicator shown here is hidden in both onResponse and onFailure, so it does
        // not stay up when a request fails.
        ActivityProgressUtils.showProgress(this);
        NetworkUtils.getInstance().newGetRequest(null, "friend", params, new NetworkUtils.AuctionJSONObjectHandler(this) {
            @Override
            public void onResponse(final JSONObject data) {
                LogUtil.v("Kite", "AddFriendsActivity search friends data is " + data);
                ActivityProgressUtils.hideProgress(AddFriendsActivity.this);
                try {
                    // The overlay is shown before branching; the not-registered branch then hides
                    // the card again, leaving the mask and the description visible.
                    add_friends_result_layout.setVisibility(View.VISIBLE);
                    add_friends_result_mask.setVisibility(View.VISIBLE);
                    add_friends_result_text.setText(phone);

                    // getString throws if "state" or "favicon_url" is missing. The catch below
                    // only logs it, leaving the overlay as far as it was set.
                    if(data.getString("state").equals(EXIST)) {
                        String imageUrl = data.getString("favicon_url");
                        // An avatar URL that fails isImgUrlValid falls back to the default image;
                        // otherwise it is resolved through getImageUrl and drawn as a circle.
                        if(!Utils.isImgUrlValid(imageUrl))
                            add_friends_result_image.setImageResource(R.drawable.default_user);
                        else
                            BitmapUtils.displayCircularBitmap(NetworkUtils.getImageUrl(data.getString("favicon_url")), add_friends_result_image, AVATAR_WIDTH);

                        add_friends_result_describe.setVisibility(View.VISIBLE);
                        add_friends_result_describe.setText("");
                        add_friends_result_layout.setClickable(true);
                        add_friends_result_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                add_friends_result_mask.setVisibility(View.GONE);
                                add_friends_result_layout.setVisibility(View.GONE);
                                // The search field is cleared and the overlay closed before the
                                // profile opens, so returning shows an empty form.
                                add_friends_edit.setText("");
                                Launcher.startPersonalInfoActivity(AddFriendsActivity.this, data.optString("accid"));
                            }
                        });
                    }else{
                        add_friends_result_layout.setVisibility(View.GONE);
                        add_friends_result_describe.setVisibility(View.VISIBLE);
                        add_friends_result_describe.setText("该用户尚未注册");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg){
                super.onFailure(code, msg);
                ActivityProgressUtils.hideProgress(AddFriendsActivity.this);
            }
        });
    }

    /**
     * Sends a POST to "friend" with method "1", state INVITE and the phone number, and shows a
     * toast when the server accepts it. Failures go only to the base handler's onFailure, because
     * none is overridden here. The given context serves both the handler and the toast.
     */
    public static void inviteFriend(final Context context, String phone)
    {
        JSONObject param = new JSONObject();
        try {
            param.put("method", "1");
            param.put("state", INVITE);
            param.put("phone", phone);
            LogUtil.v("Kite", "phone number is " + phone);
            // The null argument is cast to BaseFragment so the call matches the fragment form of
            // newPostRequest.
            NetworkUtils.getInstance().newPostRequest((BaseFragment)null, "friend", param, new NetworkUtils.AuctionJSONObjectHandler(context) {
                @Override
                public void onResponse(JSONObject data) {
                    String content = "邀请成功";
                    ToastUtil.showToast(context, content);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
