/*
 * Binds a new phone number in three network steps. The verify button asks "register/status"
 * whether the number is free; if so, getCaptcha requests a code and starts a 60-second countdown
 * on the button. The save button posts number and code to "register/captcha.auth", and on success
 * savePhoneNum posts the profile with the new phone to "mine". The mSaveView overlay marks a save
 * in progress: while it is visible the back key and further saves are ignored, a free-number
 * answer requests no new code, and the inputs are not focusable. The countdown is a chain of
 * delayed mHandler messages that finish and failures cut short.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置手机号码
 */
public class MyUserInforPhoneActivity extends TActivity {
	/**
	 * 鉴权成功可以登陆
	 */
	public final static int REQUEST_SET_PHONE_FOR_LOGIN = 1;
	/**
	 * A loading overlay inflated from a ViewStub in initTitle. Its visibility serves as the
	 * save-in-progress flag read by onKeyDown, the save button and the status callback.
	 */
	private View mSaveView;
	private EditText mPhoneEdit;
	private ImageView fragment_my_user_infor_phone_delete;
	private TextView saveButton;
	private EditText mVerifyEdit;
	private TextView mVerifyButton;
	

	private UserInformationStructure mUserInfoStruct;
	/**
	 * From the "login" extra. It only changes the wording of the "number already registered"
	 * toast.
	 */
	private boolean login;

	private final static int MSG_SHOW_REMAIN = 1;
	private final static int MSG_STOP_REMAIN = 2;
	/**
	 * Starting value of the countdown. The button shows 60 down to 0, which is 61 ticks one second
	 * apart, before it is re-enabled.
	 */
	private final static int DEFAULT_REMAIN_SECOND = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_user_infor_phone);
		mPhoneEdit = (EditText) findViewById(R.id.fragment_my_user_infor_phone_edit);
		fragment_my_user_infor_phone_delete = (ImageView) findViewById(R.id.fragment_my_user_infor_phone_delete);
		saveButton = (TextView) findViewById(R.id.fragment_my_user_info_phone_save_btn);
		mUserInfoStruct = (UserInformationStructure) getIntent().getSerializableExtra("userInfo");
		login = getIntent().getBooleanExtra("login", false);
		initView();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_REMAIN: {
				// Each tick shows arg1 and schedules the next tick with arg1 − 1 after 1000 ms.
				// When the value reaches 0 the button is reset and no further tick is posted.
				int sec = msg.arg1;
				mVerifyButton.setText(getString(R.string.phone_verify_remain, sec));
				if (sec > 0) {
					sec--;
					Message message = Message.obtain();
					message.what = MSG_SHOW_REMAIN;
					message.arg1 = sec;
					sendMessageDelayed(message, 1000);
				} else {
					resetVerifyButton();
				}
				break;
			}
			case MSG_STOP_REMAIN: {
				// Dropping the queued tick ends the chain at once instead of letting it run down
				// to 0.
				removeMessages(MSG_SHOW_REMAIN);
				resetVerifyButton();
				break;
			}
			default:
				break;
			}
		}

	};

	@Override
	public void finish() {
		// Queued ticks are removed so the handler stops updating the button once the activity is
		// closing.
		mHandler.removeMessages(MSG_SHOW_REMAIN);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the overlay is shown the back key is consumed, so the screen cannot be left in the
		// middle of a save.
		if (KeyEvent.KEYCODE_BACK == keyCode && mSaveView != null && mSaveView.getVisibility() == View.VISIBLE)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		fragment_my_user_infor_phone_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPhoneEdit.setText("");
				mPhoneEdit.requestFocus();
			}
		});
		initTitle();
	}

	private void initTitle() {
		CommonTitle title = new CommonTitle(this);
		title.setTitle("设置手机号码");
		title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving needs no save already running, a valid phone and a non-empty code. The
				// overlay is shown before the first request is sent.
				if (mSaveView.getVisibility() != View.VISIBLE && checkPhoneValid() && checkVerifyValid()) {
					inSaving();
					verifyPhoneNum();
				}
			}
		});
		
		mVerifyButton = (TextView) findViewById(R.id.button_get_auth_code);
		mVerifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", mPhoneEdit.getText().toString());
				NetworkUtils.getInstance().newGetRequest(null, "register/status", params, new NetworkUtils.AuctionJSONObjectHandler(MyUserInforPhoneActivity.this) {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Any non-zero status counts as already taken. A JSONException is only
							// printed, and no code is requested.
							int status = response.getInt("status");
							if (status == 0) {
								// 手机号码从未注册过
								if (mSaveView.getVisibility() != View.VISIBLE) {
									getCaptcha();
								}
							} else {
								// 手机号码已注册
								if (login)
									ToastUtil.showToast(MyUserInforPhoneActivity.this, "该手机号已注册，请直接用此号码登录");
								else {
									ToastUtil.showToast(MyUserInforPhoneActivity.this, "该手机号已被注册或绑定");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
		});
		mVerifyEdit = (EditText) findViewById(R.id.edit_authcode);
		// The stub is inflated once, before any click can arrive, and is kept INVISIBLE until
		// inSaving shows it.
		ViewStub stub = (ViewStub) findViewById(R.id.phone_save_layout);
		mSaveView = stub.inflate();
		((TextView) mSaveView.findViewById(R.id.loading_text)).setText(R.string.phone_in_saving);
		mSaveView.setVisibility(View.INVISIBLE);
	}
	
	private boolean checkPhoneValid() {
		if (mPhoneEdit.getText().length() == 0) {
			ToastUtil.showToast(this, R.string.phone_number_is_empty);
			return false;
		} else if (!Utils.isMobileNo(mPhoneEdit.getText().toString())) {
			ToastUtil.showToast(this, R.string.phone_number_invalid);
			return false;
		} else
			return true;
	}

	private boolean checkVerifyValid() {
		if (mVerifyEdit.getText().length() == 0) {
			ToastUtil.showToast(this, "请输入验证码");
			return false;
		} else
			return true;
	}

	private void inSaving() {
		mSaveView.setVisibility(View.VISIBLE);
		mVerifyEdit.setFocusable(false);
		// setFocusable(false) also clears focusable-in-touch-mode, which is why cancleSaving
		// restores both flags.
		mPhoneEdit.setFocusable(false);
		fragment_my_user_infor_phone_delete.setVisibility(View.GONE);
	}

	private void cancleSaving() {
		mSaveView.setVisibility(View.INVISIBLE);
		mVerifyEdit.setFocusable(true);
		mVerifyEdit.setFocusableInTouchMode(true);
		mPhoneEdit.setFocusable(true);
		mPhoneEdit.setFocusableInTouchMode(true);
		fragment_my_user_infor_phone_delete.setVisibility(View.VISIBLE);
	}

	private void getCaptcha() {
		// If the number is invalid, a toast is shown and neither the request nor the countdown
		// starts.
		if (checkPhoneValid()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", mPhoneEdit.getText().toString());
			NetworkUtils.getInstance().newGetRequest(null, "register/captcha", params, new NetworkUtils.AuctionJSONObjectHandler(this) {

				@Override
				public void onResponse(JSONObject response) {}

				@Override
				public void onFailure(int statusCode, String content) {
					super.onFailure(statusCode, content);
					mHandler.sendEmptyMessage(MSG_STOP_REMAIN);
				}
			});
			// The countdown starts at once without waiting for the reply. A failed reply posts
			// MSG_STOP_REMAIN, which cancels the pending tick and re-enables the button.
			mVerifyButton.setEnabled(false);
			Message msg = Message.obtain();
			msg.what = MSG_SHOW_REMAIN;
			msg.arg1 = DEFAULT_REMAIN_SECOND;
			mHandler.sendMessage(msg);
		}
	}

	private void verifyPhoneNum() {
		try {
			JSONObject params = new JSONObject().put("phone_number", mPhoneEdit.getText().toString()).put("captcha_value",
					mVerifyEdit.getText().toString());
			// On success the overlay stays up while savePhoneNum runs. On failure the overlay is
			// removed, and status 406 also clears the code field for re-entry.
			NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "register/captcha.auth", params, new NetworkUtils.AuctionJSONObjectHandler(this) {

				@Override
				public void onResponse(JSONObject response) {
					savePhoneNum();
				}

				@Override
				public void onFailure(int statusCode, String content) {
					super.onFailure(statusCode, content);
					cancleSaving();
					if (statusCode == 406) {
						mVerifyEdit.setText("");
						mVerifyEdit.requestFocus();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void savePhoneNum() {
		final String phone = mPhoneEdit.getText().toString();
		NetworkUtils.getInstance().newPostRequest(null, "mine", getEditPhoneParam(phone), new NetworkUtils.AuctionJSONObjectHandler(this) {

			@Override
			public void onResponse(JSONObject response) {
				// Success hides the overlay, returns the number under "phone" and finishes.
				ToastUtil.showToast(MyUserInforPhoneActivity.this, "手机号码设置成功");
				cancleSaving();
				Intent data = new Intent();
				data.putExtra("phone", phone);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onFailure(int statusCode, String content) {
				// Status 459 gets the same "already registered" toast as a non-zero
				// register/status; other codes use the default handling. Either way the overlay is
				// hidden, the countdown stops and the code is cleared, so a new code must be
				// requested.
				if (statusCode == 459) {
					if (login)
						ToastUtil.showToast(MyUserInforPhoneActivity.this, "该手机号已注册，请直接用此号码登录");
					else {
						ToastUtil.showToast(MyUserInforPhoneActivity.this, "该手机号已被注册或绑定");
					}
				} else {
					super.onFailure(statusCode, content);
				}
				cancleSaving();
				Message msg = Message.obtain();
				msg.what = MSG_STOP_REMAIN;
				mHandler.sendMessage(msg);
				mVerifyEdit.setText("");
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}

	private JSONObject getEditPhoneParam(String phone) {
		JSONObject params = null;
		// At a WeChat login the IM login may answer before GET mine, so the profile is read here.
		if (mUserInfoStruct == null) {
			mUserInfoStruct = Account.INSTANCE.getUserInfo();
		}
		try {
			Gson gson = new Gson();
			params = new JSONObject(gson.toJson(mUserInfoStruct));
			params.remove("district_id");
			params.put("district", mUserInfoStruct.district_id);
			// phone_num is replaced by "phone" with the new number, and district_id by "district".
			// All other profile fields are sent as serialized.
			params.remove("phone_num");
			params.put("phone", phone);
			LogUtil.v("Kite","MyUserInfoPhoneActivity editPhoneParam is " + params);
		} catch (JSONException e) {
			e.printStackTrace();
			params = null;
		}
		return params;
	}

	private void resetVerifyButton() {
		// Re-enables the button disabled in getCaptcha and restores its label from
		// R.string.auth_btn_text.
		mVerifyButton.setEnabled(true);
		mVerifyButton.setText(getResources().getText(R.string.auth_btn_text));
	}
}
