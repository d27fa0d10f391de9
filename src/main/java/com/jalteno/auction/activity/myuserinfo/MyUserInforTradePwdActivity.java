/*
 * Collects a new password, or an old and a new one, and posts it to the server, for either the
 * login password or the transaction password depending on an intent flag. onCreate reads the user
 * info and the mode. initTitle then picks the flow from the matching password state and wires the
 * next button, and initView sets the field hints for that same flow. Valid input goes to
 * setPassword or chagePassword, which build the request body through the two param builders from
 * the serialized user info and finish the screen on a successful response.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUserInforTradePwdActivity extends TActivity {

	private EditText mTradePwdEdit;
	private EditText mTradePwdConfirm;
	private EditText mConfirmAgain;
	/**
	 * Required: initTitle and initView read its password state fields without a null check, so the
	 * launching intent must carry a "userInfo" extra.
	 */
	private UserInformationStructure mUserInfoStruct;
	/**
	 * True when the intent carries the login-success flag. It is false when the extra is absent,
	 * which selects transaction-password handling.
	 */
	private boolean isLoginMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_user_infor_trade_pwd);

		mUserInfoStruct = (UserInformationStructure) getIntent().getSerializableExtra("userInfo");
		isLoginMode = getIntent().getBooleanExtra("action.auction.login.success", false);
		mTradePwdEdit = (EditText) findViewById(R.id.fragment_my_user_infor_trade_pwd_edit);
		mTradePwdConfirm = (EditText) findViewById(R.id.fragment_my_user_infor_trade_pwd_confirm);
		mConfirmAgain = (EditText) findViewById(R.id.fragment_my_user_infor_trade_pwd_confirm_again);

		initTitle();
		initView();
	}

	private void initTitle() {
		CommonTitle commonTitle = new CommonTitle(this);

		commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A state of 0 takes the "set" flow; any other value takes the modify flow in login mode
		// or the reset flow in transaction mode.
		int passState;
		if (isLoginMode) {
			passState = mUserInfoStruct.login_password_state;
		} else {
			passState = mUserInfoStruct.transaction_password_state;
		}
		if (isLoginMode) {
			commonTitle.setTitle(getString(R.string.set_login_password));
			if (passState == 0) {
				commonTitle.setRightButton(0, null);
				findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String pwd1 = mTradePwdEdit.getText().toString();
						String pwd2 = mTradePwdConfirm.getText().toString();
						// The checks run in order and stop at the first failure, so only one toast
						// is shown. Only the first entry is format-checked, because the equality
						// check after it covers the second.
						if (pwd1.length() == 0) {
							ToastUtil.showToast(MyUserInforTradePwdActivity.this, "请输入密码");
						} else if (pwd2.length() == 0) {
							ToastUtil.showToast(MyUserInforTradePwdActivity.this, "请再次输入密码确认");
						} else if (!Utils.isPWDValid(pwd1)) {
							ToastUtil.showToast(MyUserInforTradePwdActivity.this, "密码格式不正确");
						} else if (!pwd1.equals(pwd2)) {
							ToastUtil.showToast(MyUserInforTradePwdActivity.this, "两次输入的密码不一致");
						} else {
							setPassword(pwd1);
						}
					}
				});
			} else {
				// This replaces the title set just above. The branch also reveals the third field
				// and its divider, so here the three fields mean old, new and confirm-new.
				commonTitle.setTitle(getString(R.string.modify_login_password));
				findViewById(R.id.user_infor_pwd_confirm_again_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.pwd_confirm_again_divider).setVisibility(View.VISIBLE);
				commonTitle.setRightButton(0, null);
				findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String oldPwd = mTradePwdEdit.getText().toString();
						String newPwd = mTradePwdConfirm.getText().toString();
						String newConfirm = mConfirmAgain.getText().toString();
						if (oldPwd.length() == 0) {
							ToastUtil.showToast(MyUserInforTradePwdActivity.this, "请输入原登录密码");
						} else if (newPwd.length() == 0) {
							ToastUtil.showToast(MyUserInforTradePwdActivity.this, "请输入新登录密码");
						} else if (newConfirm.length() == 0) {
							ToastUtil.showToast(MyUserInforTradePwdActivity.this, "请再次输入新登录密码确认");
						} else if (!Utils.isPWDValid(newPwd)) {
							ToastUtil.showToast(MyUserInforTradePwdActivity.this, "新密码格式不正确");
						} else if (!newPwd.equals(newConfirm)) {
							ToastUtil.showToast(MyUserInforTradePwdActivity.this, "两次输入的新密码不一致");
						} else {
							chagePassword(oldPwd, newPwd);
						}
					}
				});
			}
		} else {
			// Transaction mode uses two fields in both flows, and both flows send only the new
			// password through setPassword.
			if (passState == 0) {
				commonTitle.setTitle(getString(R.string.set_transaction_password));
			} else {
				commonTitle.setTitle("重置交易密码");
			}
			commonTitle.setRightButton(0, null);
			findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String pwd1 = mTradePwdEdit.getText().toString();
					String pwd2 = mTradePwdConfirm.getText().toString();
					if (pwd1.length() == 0) {
						ToastUtil.showToast(MyUserInforTradePwdActivity.this, "请输入交易密码");
					} else if (pwd2.length() == 0) {
						ToastUtil.showToast(MyUserInforTradePwdActivity.this, "请再次输入交易密码确认");
					} else if (!Utils.isPWDValid(pwd1)) {
						ToastUtil.showToast(MyUserInforTradePwdActivity.this, "交易密码格式不正确");
					} else if (!pwd1.equals(pwd2)) {
						ToastUtil.showToast(MyUserInforTradePwdActivity.this, "两次输入的交易密码不一致");
					} else {
						setPassword(pwd1);
					}
				}
			});
		}
	}

	private void initView() {
		int passState;
		if (isLoginMode) {
			passState = mUserInfoStruct.login_password_state;
		} else {
			passState = mUserInfoStruct.transaction_password_state;
		}
		// The hints mirror initTitle's choice of flow. In login modify mode the first field holds
		// the old password, while in transaction reset mode the first field is already the new
		// one.
		if (passState == 0) {
			mTradePwdEdit.setHint(R.string.input_password_des);
			mTradePwdConfirm.setHint(R.string.input_password_confirm_des);
		} else {
			if (isLoginMode) {
				mTradePwdEdit.setHint(R.string.input_old_password_des);
				mTradePwdConfirm.setHint("输入新密码(6至12位英文或者数字组合)");
				mConfirmAgain.setHint(R.string.input_password_confirm_des);
			} else {
				mTradePwdEdit.setHint("输入新密码(6至12位英文或者数字组合)");
				mTradePwdConfirm.setHint(R.string.input_password_confirm_des);
			}
		}
	}

	/**
	 * Called from the login modify handler. It posts to the "mine" endpoint and, on success,
	 * reports RESULT_OK to the caller before finishing.
	 */
	private void chagePassword(String oldPwd, String newPwd) {
		JSONObject params = getChangeTradePwdParam(oldPwd, newPwd);
		// A null body means the JSON building failed; the request is then skipped with no message
		// to the user.
		if (params != null) {
			NetworkUtils.getInstance().newPostRequest(null, "mine", params, new NetworkUtils.AuctionJSONObjectHandler(MyUserInforTradePwdActivity.this) {
				@Override
				public void onResponse(JSONObject jsonObject) {
					ToastUtil.showToast(MyUserInforTradePwdActivity.this, R.string.modify_password_success);
					setResult(Activity.RESULT_OK);
					finish();
				}
			});
		}
	}

	/**
	 * Login mode posts to "mine" and finishes without a result code. Transaction mode posts to
	 * "mine/transaction_password", sets the shared account's trade-password state to 1 and returns
	 * RESULT_OK.
	 */
	private void setPassword(String password) {
		JSONObject params = getSetTradePwdParam(password);
		if (params != null) {
			if (isLoginMode) {
				NetworkUtils.getInstance().newPostRequest(null, "mine", params, new NetworkUtils.AuctionJSONObjectHandler(MyUserInforTradePwdActivity.this) {
					@Override
					public void onResponse(JSONObject jsonObject) {
						ToastUtil.showToast(MyUserInforTradePwdActivity.this, "密码设置成功");
						finish();
					}
				});
			} else {
				NetworkUtils.getInstance().newPostRequest(null, "mine/transaction_password", params, new NetworkUtils.AuctionJSONObjectHandler(MyUserInforTradePwdActivity.this) {
					@Override
					public void onResponse(JSONObject jsonObject) {
						ToastUtil.showToast(MyUserInforTradePwdActivity.this, "密码设置成功");
						Account.INSTANCE.setTradePwdState(1);
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
			}
		}
	}

	/**
	 * Starts from the whole user info serialized by Gson, so every field of the struct is sent
	 * along with the password fields, with district_id renamed to district. Any JSONException
	 * yields null.
	 */
	private JSONObject getChangeTradePwdParam(String oldPwd, String newPwd) {
		JSONObject params = null;
		try {
			params = new JSONObject(new Gson().toJson(mUserInfoStruct));
			params.remove("district_id");
			params.put("district", mUserInfoStruct.district_id);
			if (isLoginMode) {
				params.put("old_login_password", NetworkUtils.encodePassword(oldPwd));
				params.put("new_login_password", NetworkUtils.encodePassword(newPwd));
			} else {
				params.put("old_transaction_password", oldPwd);
				params.put("new_transaction_password", NetworkUtils.encodePassword(newPwd));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			params = null;
		}
		return params;
	}

	private JSONObject getSetTradePwdParam(String password) {
		JSONObject param = null;
		try {
			param = new JSONObject(new Gson().toJson(mUserInfoStruct));
			param.remove("district_id");
			param.put("district", mUserInfoStruct.district_id);
			if (isLoginMode) {
				// The set-login request carries an encoded empty string as the old password, so it
				// keeps the same pair of fields as the modify request.
				param.put("old_login_password", NetworkUtils.encodePassword(""));
				param.put("new_login_password", NetworkUtils.encodePassword(password));
			} else {
				param.put("new_transaction_password", NetworkUtils.encodePassword(password));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			param = null;
		}
		return param;
	}
}
