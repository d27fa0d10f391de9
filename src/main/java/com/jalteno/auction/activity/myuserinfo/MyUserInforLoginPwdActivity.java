/*
 * Lets the user change the login password. The title bar's save button checks the two text fields
 * and then calls chagePassword. chagePassword posts a body built by getLoginPwdParam to the "mine"
 * endpoint. That body is the profile from the "userInfo" extra, serialized with Gson, with its
 * district key renamed and both passwords added after NetworkUtils.encodePassword. A successful
 * response shows a toast and closes the screen.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置登陆密码
 */
public class MyUserInforLoginPwdActivity extends TActivity {
	private EditText mTradePwdEdit;
	private EditText mTradePwdConfirm;


	private UserInformationStructure mUserInfoStruct;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_user_infor_login_pwd);
		// getLoginPwdParam reads district_id from this object, so the launching intent has to
		// supply the "userInfo" extra.
		mUserInfoStruct = (UserInformationStructure) getIntent().getSerializableExtra("userInfo");
		mTradePwdEdit = (EditText)findViewById(R.id.fragment_my_user_infor_login_pwd_edit);
		mTradePwdConfirm = (EditText)findViewById(R.id.fragment_my_user_infor_login_pwd_confirm);
		CommonTitle title = new CommonTitle(this);
		title.setTitle("设置登陆密码");
		title.setRightText("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPwd = mTradePwdEdit.getText().toString();
				String newPwd = mTradePwdConfirm.getText().toString();
				// The checks run in order, so an empty field is reported before length. Only the
				// second field is length-checked: "abc" with "12345" fails with 密码长度不符 because 5 <
				// 6, and a 13-character second entry fails because 13 > 12.
				if (oldPwd.length() == 0 ||
						newPwd.length() == 0 ) {
					ToastUtil.showToast(MyUserInforLoginPwdActivity.this, "输入信息不完整");
				}
				else if (newPwd.length() < 6 || newPwd.length() > 12 ) {
					ToastUtil.showToast(MyUserInforLoginPwdActivity.this, "密码长度不符");
				}
				else {
					chagePassword(oldPwd, newPwd);
				}
			}
		});
		title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}

	private void chagePassword(String oldPwd, String newPwd) {
		JSONObject editPwdParam = getLoginPwdParam(oldPwd, newPwd);
		// Null means building the JSON threw, so nothing is posted and no message is shown.
		if (editPwdParam == null) {
			return;
		}
		NetworkUtils.getInstance().newPostRequest(null, "mine", editPwdParam, new NetworkUtils.AuctionJSONObjectHandler(this) {
			@Override
			public void onResponse(JSONObject response) {
				ToastUtil.showToast(MyUserInforLoginPwdActivity.this, "修改成功");
				// The screen closes only on success. Failures go to the handler's default
				// onFailure and leave the screen open.
				finish();
			}
		});
	}

	private JSONObject getLoginPwdParam(String oldPassword, String newPassword) {
		JSONObject params = null;
		try {
			Gson gson = new Gson();
			params = new JSONObject(gson.toJson(mUserInfoStruct));
			// The server takes the district id under "district", not "district_id", so the
			// serialized key is removed and the value re-added under the new name.
			params.remove("district_id");
			params.put("district", mUserInfoStruct.district_id);
			// 加密
			params.put("old_login_password", NetworkUtils.encodePassword(oldPassword));
			params.put("new_login_password", NetworkUtils.encodePassword(newPassword));
		} catch (JSONException e) {
			e.printStackTrace();
			params = null;
		}
		return params;
	}
}
