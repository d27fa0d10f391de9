/*
 * Confirms a web sign-in started by scanning a QR code. onResume takes the scanned text from the
 * intent, extracts the QR code id from it and wires the confirm button. Tapping the button posts
 * that id, together with whether the user logged in through WeChat, to "login/qr_code". A progress
 * indicator runs until the reply, and the screen closes only on success.
 */
package com.jalteno.auction.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLoginActivity extends TActivity {
	private String uuid;
	private Button confirm_btn;
	private View.OnClickListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_login_confirm);
		confirm_btn = (Button) findViewById(R.id.web_login_button);
		initTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the id is re-read and the listener rebuilt each time the
		// screen returns. It assumes the "qrResultString" extra is present.
		String qrResult = getIntent().getStringExtra("qrResultString");
		// the QR code id is the last path segment of the scanned text
		uuid = qrResult.substring(qrResult.lastIndexOf("/") + 1, qrResult.length());
		LogUtil.i("WebLogin", uuid);
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login_to_web(uuid);
			}
		};
		confirm_btn.setOnClickListener(listener);
	}

	private void initTitle() {
		CommonTitle commonTitle = new CommonTitle(this);
		commonTitle.setTitle("web端登录");
		commonTitle.setLeftButton(R.drawable.title_icon_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						WebLoginActivity.this.finish();
					}
				});
	}

	private void login_to_web(String uuid) {
		ActivityProgressUtils.showProgress(this);
		JSONObject parms = new JSONObject();
		// The saved login flag is sent as isWechatUser, with true as 1 and false as 0.
		boolean isWxLogin = UserModel.getLoginFlage(this);
		try {
			parms.put("qr_code_id", uuid);
			if (isWxLogin) {
				parms.put("isWechatUser", 1);
			} else {
				parms.put("isWechatUser", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The progress indicator shown above is hidden in both callbacks, so every reply path
		// clears it.
		NetworkUtils.getInstance().newPostRequest("weblogin", "login/qr_code",
				parms, new NetworkUtils.AuctionJSONObjectHandler(this) {
					@Override
					public void onResponse(JSONObject data)
							throws JSONException {

						ActivityProgressUtils.hideProgress(WebLoginActivity.this);
						ToastUtil.showToast(WebLoginActivity.this, "wed端登录成功");
						WebLoginActivity.this.finish();
					}
					
					@Override
					public void onFailure(int reason_code, String failure_reason) {
						ActivityProgressUtils.hideProgress(WebLoginActivity.this);
						ToastUtil.showToast(WebLoginActivity.this, "wed端登录失败");
					}
				});
	}

}
