/*
 * Verifies the user through two security questions before opening the transaction-password screen.
 * onCreate builds the views, shows a loading overlay through the window manager and fetches the
 * questions. The first answer is picked with a date picker and the second is typed. Once both
 * answers are present they are posted for validation. A successful response opens
 * MyUserInforTradePwdActivity for a result, and this screen passes that result on to its own
 * caller.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ProtocolUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUserinfoAnswerQuestionActivity extends TActivity {
	private TextView question1;
	private TextView question2;
	private EditText answer1;
	private EditText answer2;
	/**
	 * Request code for the password screen; onActivityResult acts only on this code combined with
	 * RESULT_OK.
	 */
	private static final int REQUEST_TRADE_PASSWORD = 10;
	private View btn_next;
	private DatePickerDialog.OnDateSetListener dateSetListener;
	private View loadingView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_user_infor_question_verify);
		question1 = (TextView) findViewById(R.id.verify_question1_text);
		question2 = (TextView) findViewById(R.id.verify_question2_text);
		answer1 = (EditText) findViewById(R.id.verify_answer1_input);
		// TYPE_NULL keeps the soft keyboard from opening, so the first answer comes from the date
		// picker.
		answer1.setInputType(InputType.TYPE_NULL);
		answer2 = (EditText) findViewById(R.id.verify_answer2_input);
		dateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based like Calendar.MONTH, so it is set directly. The MM
				// pattern prints it one-based, so month index 0 appears as 01.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				answer1.setText(sdf.format(new Date(c.getTimeInMillis())));
			}
		};
		View.OnClickListener dataClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the current day each time, not on the answer chosen earlier.
				Calendar now = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(MyUserinfoAnswerQuestionActivity.this,
						dateSetListener,
						now.get(Calendar.YEAR),
						now.get(Calendar.MONTH),
						now.get(Calendar.DAY_OF_MONTH));
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		};
		// Both the surrounding row and the field itself open the picker, so a tap anywhere on the
		// row works.
		findViewById(R.id.verify_answer1_layout).setOnClickListener(dataClickListener);
		answer1.setOnClickListener(dataClickListener);
		btn_next = findViewById(R.id.verify_question_net_button);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; the server decides whether the answers are
				// correct, and this code adds no failure handling of its own.
				if (answer1.length() > 0 && answer2.length() > 0) {
					try {
						JSONObject param = new JSONObject().put("answerOne", answer1.getText().toString()).put("answerTwo", answer2.getText().toString());
						NetworkUtils.getInstance().newPostRequest(this, "mine/validate_password", param, new NetworkUtils.AuctionJSONObjectHandler(MyUserinfoAnswerQuestionActivity.this) {
							@Override
							public void onResponse(JSONObject jsonObject) {
								// The intent carries no login flag, so the password screen opens
								// in transaction-password mode. The user info is forwarded
								// unchanged from this screen's own intent.
								Intent intent = new Intent(MyUserinfoAnswerQuestionActivity.this, MyUserInforTradePwdActivity.class);
								intent.putExtra("userInfo", getIntent().getSerializableExtra("userInfo"));
								MyUserinfoAnswerQuestionActivity.this.startActivityForResult(intent, REQUEST_TRADE_PASSWORD);

							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast(MyUserinfoAnswerQuestionActivity.this,"请输入密保问题答案");
				}
			}
		});
		// The loading overlay is added directly to the window manager, so each outcome of
		// getQuestions must remove it. onResponse, onFailure and onDestroy do so.
		loadingView = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
		((TextView) loadingView.findViewById(R.id.loading_text)).setText("加载中");
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// WRAP_CONTENT in both directions keeps the overlay only as large as its inflated layout.
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		windowManager.addView(loadingView, layoutParams);

		initTitle();
		getQuestions();
	}

	private void getQuestions() {
		ProtocolUtils.mineGetPassword(new NetworkUtils.AuctionJSONObjectHandler(this) {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					// The overlay is removed before the fields are read, so it disappears even
					// when a question key is missing and getString throws.
					if (loadingView.getParent() != null) {
						windowManager.removeViewImmediate(loadingView);
					}
					question1.setText(jsonObject.getString("pwdProtectionOne"));
					question2.setText(jsonObject.getString("pwdProtectionTwo"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int code, String msg) {
				super.onFailure(code, msg);
				if (loadingView.getParent() != null) {
					windowManager.removeViewImmediate(loadingView);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// The parent check avoids removing the overlay a second time after a response has already
		// removed it.
		if (loadingView != null && loadingView.getParent() != null) {
			windowManager.removeViewImmediate(loadingView);
		}
		super.onDestroy();
	}
	private void initTitle() {
		CommonTitle mTitleView = new CommonTitle(this);
		mTitleView.setTitle("身份验证");
		mTitleView.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleView.setRightButton(0, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the password screen is passed back, so the caller sees success only after
		// the whole verify-then-set sequence completes.
		if (resultCode == Activity.RESULT_OK) {
			if (REQUEST_TRADE_PASSWORD == requestCode) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}
}
