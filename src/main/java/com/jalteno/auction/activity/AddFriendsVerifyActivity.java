/*
 * Sends a friend request for the user passed in the accid extra, with an editable verification
 * message prefilled with "我是" and the account's nickname. Pressing send shows a reusable sending
 * popup and posts the text to the friend endpoint. On success it shows a toast and closes. On
 * failure it shows the server message and keeps the screen open for another try.
 */
package com.jalteno.auction.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsVerifyActivity extends TActivity {

	private String uid;
	private EditText add_friends_verify_edit;
	private String verifyInfo;
	private PopupWindow mPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends_verify);

		// The id arrives under the key "accid" and is sent as the uid field.
		uid = getIntent().getStringExtra("accid");

		initTitle();
		initViews();

		add_friends_verify_edit.setText("我是" + Account.INSTANCE.getNick_name());
		// Puts the cursor after the prefilled text so typing appends to it.
		add_friends_verify_edit.setSelection(add_friends_verify_edit.getText().length());
		add_friends_verify_edit.requestFocus();
	}

	private void initTitle() {
		CommonTitle commonTitle = new CommonTitle(this);
		commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commonTitle.setRightText("发送", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the popup is kept and made visible again once dismissed
				if (mPop != null) {
					mPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
				// After a dismissal the same popup is shown again on later sends.
				verifyInfo = add_friends_verify_edit.getText().toString();
				addFriend(uid, verifyInfo);
			}
		});
		commonTitle.setTitle("朋友验证");
	}

	private void initViews() {
		add_friends_verify_edit = (EditText) findViewById(R.id.add_friends_verify_edit);
		View content = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
		// The popup is outside-touchable and focusable, so the user can dismiss it while the
		// request is still running. The callbacks therefore check isShowing before dismissing.
		mPop = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		((TextView) content.findViewById(R.id.loading_text)).setText("正在发送");
		mPop.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the GONE set by the callbacks before dismiss, so the next show displays
				// the sending text again.
				mPop.getContentView().setVisibility(View.VISIBLE);
			}
		});
	}

	private void addFriend(String uid, String verifyInfo) {
		JSONObject param = new JSONObject();
		try {
			param.put("method", "2");
			param.put("uid", uid);
			param.put("verifyInfo", verifyInfo);

			NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "friend", param, new NetworkUtils.AuctionJSONObjectHandler(this) {
				@Override
				public void onResponse(JSONObject data) {
					// The content is hidden, then the popup dismissed, only if it is still up.
					if (mPop != null && mPop.isShowing()) {
						mPop.getContentView().setVisibility(View.GONE);
						mPop.dismiss();
					}
					ToastUtil.showToast(AddFriendsVerifyActivity.this, R.string.ask_for_add_friend);
					finish();
				}

				@Override
				public void onFailure(int code, String msg) {
					if (mPop != null && mPop.isShowing()) {
						mPop.getContentView().setVisibility(View.GONE);
						mPop.dismiss();
					}
					// The server message and the failure string are joined with a comma. The
					// screen stays open so send can be pressed again.
					String content = msg + "," + AddFriendsVerifyActivity.this.getString(R.string.ask_for_add_friend_failed);
					ToastUtil.showToast(AddFriendsVerifyActivity.this, content);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
