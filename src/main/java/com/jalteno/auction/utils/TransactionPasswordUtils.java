/*
 * Shows a non-cancelable dialog that asks for the transaction password to pay a transaction from
 * the account balance. The positive button checks the input and posts the transaction id with the
 * encoded password. Only a successful response closes the dialog and calls onSuccess, while the
 * negative button closes it and calls onFailure. A forgot-password link opens the
 * security-question screen that matches the user's state.
 */
package com.jalteno.auction.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.myuserinfo.MyUserinfoAnswerQuestionActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserinfoSetQuestionActivity;
import com.jalteno.auction.model.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionPasswordUtils {

	public interface OnPasswordFinished {
		void onFailure();

		void onSuccess();
	}

	// 交易密码输入框
	public static void showTransactionPasswordDialog(final Context context, final String transactionId, String price,
			String des, final OnPasswordFinished onPasswordFinished) {

		// Views are looked up only after show(), because a dialog built with setView(layoutResId)
		// inflates its content when it is first shown.
		final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(R.layout.dialog_password)
				.setCancelable(false).show();
		// 忘记密码弹框转跳提问页面。
		alertDialog.findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// State 0 opens the screen that sets security questions and state 1 the screen
				// that answers them. For any other value the intent gets no target class.
				if (Account.INSTANCE.getUserInfo().transaction_password_state == 0) {
					intent.setClass(context, MyUserinfoSetQuestionActivity.class);
				} else if (Account.INSTANCE.getUserInfo().transaction_password_state == 1) {
					intent.setClass(context, MyUserinfoAnswerQuestionActivity.class);
				}
				intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
				context.startActivity(intent);
			}
		});

		alertDialog.findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String password = ((EditText) alertDialog.findViewById(R.id.transaction_password)).getText().toString();
				// Checks run in order: network first, then an empty password, and only then the
				// request.
				if (!NetworkUtils.isNetAvailable(context)) {
					ToastUtil.showToast(context, "网络未连接，请检查网络");
				} else if (password.length() == 0) {
					ToastUtil.showToast(context, "请输入交易密码");
				} else {
					try {
						JSONObject data = new JSONObject().put("transaction_id", transactionId).put("transaction_password",
								NetworkUtils.encodePassword(password));

						NetworkUtils.getInstance().newPostRequest(null, "transaction/pay/balance", data,
								new NetworkUtils.AuctionJSONObjectHandler(context) {
									@Override
									public void onResponse(JSONObject response) {
										alertDialog.dismiss();
										onPasswordFinished.onSuccess();
									}

									@Override
									public void onFailure(int statusCode, String errorString) {
										// On failure the dialog stays open. 417 means a wrong
										// password, 418 too little balance and 423 already paid,
										// and any other code shows no toast here.
										if (statusCode == 417)
											ToastUtil.showToast(context, "交易密码错误");
										if (statusCode == 418)
											ToastUtil.showToast(context, "账户余额不足");
										if (statusCode == 423)
											ToastUtil.showToast(context, "您已成功支款");
									}
								});

					} catch (JSONException e) {
						// put with string values is not expected to fail, so any JSONException is
						// rethrown unchecked.
						throw new RuntimeException(e);
					}
				}
			}
		});
		((TextView) alertDialog.findViewById(R.id.good_price)).setText(price
				+ context.getString(R.string.money_unit));
		((TextView) alertDialog.findViewById(R.id.good_name)).setText(des);

		alertDialog.findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				onPasswordFinished.onFailure();
			}
		});

	}
}
