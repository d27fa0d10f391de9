/*
 * Lets the user set or change an entrust price for an auction good. The good, deposit, optional
 * previous entrust and start price all arrive as intent extras. Each edit of the price field is
 * checked by EntrustUtils.checkInput against the start price, which enables the confirm button or
 * shows a tip bar. Confirming parses the number and calls addEntrust. That sends entrust/add when
 * there is no previous entrust and entrust/update otherwise. Success opens EntrustSuccessActivity,
 * posts an EntrustEvent and finishes; failure codes map to toasts, a deposit prompt or a retry
 * dialog with a server-supplied price.
 */
package com.jalteno.auction.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.event.EntrustEvent;
import com.jalteno.auction.event.EventCenter;
import com.jalteno.auction.helper.PayDeposit;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.model.Entrust;
import com.jalteno.auction.model.GoodDetail;
import com.jalteno.auction.utils.AuctionConstants;
import com.jalteno.auction.utils.EntrustUtils;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.ViewUtils;
import com.jalteno.im.ui.EasyAlertDialogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特卖会，委托价格
 * 
 */
public class EntrustPriceActivity extends TActivity {

	/**
	 * Extra keys shared by start and onCreate; the title uses the literal "auction_title", which
	 * is read back only when the 607 failure code arrives.
	 */
	private static final String EXTRA_GOOD_DETAIL = "good_detail";
	private static final String EXTRA_DEPOSIT = "deposit";
	private static final String EXTRA_LAST_ENTRUST = "last_Entrust";
	private static final String EXTRA_START_PRICE = "start_price";

	private EditText entrustPriceInput;
	private View entrustPriceConfirm;
	/**
	 * Lower bound passed to EntrustUtils.checkInput; it is 0 when the extra is missing.
	 */
	private double startPrice;
	private View topTipBar;
	private Deposit deposit;
	private GoodDetail goodDetail;
	/**
	 * Null means a new entrust, so addEntrust calls entrust/add; non-null means its id is sent to
	 * entrust/update.
	 */
	private Entrust lastEntrust;

	/**
	 * Passes a null previous entrust, so this path always creates a new entrust.
	 */
	public static void start(Context context, GoodDetail goodDetail, String title, Deposit deposit,
			double startPrice) {
		start(context, goodDetail, title, deposit, startPrice, null);
	}

	public static void start(Context context, GoodDetail goodDetail, String title, Deposit deposit,
			double startPrice, Entrust lastEntrust) {
		Intent intent = new Intent(context, EntrustPriceActivity.class);
		intent.putExtra(EXTRA_GOOD_DETAIL, goodDetail);
		intent.putExtra("auction_title", title);
		intent.putExtra(EXTRA_DEPOSIT, deposit);
		intent.putExtra(EXTRA_LAST_ENTRUST, lastEntrust);
		intent.putExtra(EXTRA_START_PRICE, startPrice);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrust_price);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		topTipBar = findViewById(R.id.top_tip_bar);
		goodDetail = (GoodDetail) getIntent().getSerializableExtra(EXTRA_GOOD_DETAIL);
		deposit = (Deposit) getIntent().getSerializableExtra(EXTRA_DEPOSIT);
		lastEntrust = (Entrust) getIntent().getSerializableExtra(EXTRA_LAST_ENTRUST);
		// getDoubleExtra falls back to 0 when the caller set no start price.
		startPrice = getIntent().getDoubleExtra(EXTRA_START_PRICE, 0);
		entrustPriceInput = (EditText) findViewById(R.id.special_auction_entrust_price_input);
		// Digits only, so the later Double.parseDouble gets plain digits once checkInput has
		// accepted the text.
		entrustPriceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		entrustPriceInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkInput();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		entrustPriceConfirm = findViewById(R.id.special_auction_entrust_price_confirm);
		// Stays disabled until checkInput first accepts the text, so an empty field cannot be
		// confirmed.
		entrustPriceConfirm.setEnabled(false);
		entrustPriceConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收起软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(entrustPriceInput, InputMethodManager.SHOW_FORCED);
				imm.hideSoftInputFromWindow(entrustPriceInput.getWindowToken(), 0);

				// Safe to parse only because the button is enabled just after checkInput returned
				// true for the current text.
				double entrustPrice = Double.parseDouble(entrustPriceInput.getText().toString());
				addEntrust(entrustPrice);
			}
		});
		TextView vipNumber = (TextView) findViewById(R.id.special_auction_vip_num);
		// deposit is dereferenced here, so every caller must pass a non-null Deposit.
		vipNumber.setText("贵宾号："+ deposit.getVipNumber());
	}

	/**
	 * result.first decides the button state; on rejection an empty result.second hides the tip bar
	 * rather than showing a blank message.
	 */
	private void checkInput() {
		Pair<Boolean, String> result = EntrustUtils.checkInput(entrustPriceInput.getText()
				.toString(), startPrice);
		if (result.first) {
			entrustPriceConfirm.setEnabled(true);
			topTipBar.setVisibility(View.GONE);

		} else {
			entrustPriceConfirm.setEnabled(false);
			if (TextUtils.isEmpty(result.second)) {
				topTipBar.setVisibility(View.GONE);

			} else {
				ViewUtils.setTopTipBarContent(topTipBar, result.second);
			}
		}
	}

	private void addEntrust(final double entrustPrice) {
		// The progress dialog is dismissed first in both onResponse and onFailure, so it never
		// outlives the request.
		final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.waiting), null);
		NetworkUtils.AuctionJSONObjectHandler handler = new NetworkUtils.AuctionJSONObjectHandler(this) {
			@Override
			public void onResponse(JSONObject response) throws JSONException {
				dialog.dismiss();
				// The response is parsed again with fastjson into an Entrust, which is handed both
				// to the success screen and to the event.
				Entrust entrust = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), Entrust.class);
				EntrustSuccessActivity.start(EntrustPriceActivity.this, entrust, lastEntrust,
						deposit);
				EventCenter.getInstance().post(new EntrustEvent(entrust));
				finish();
			}

			@Override
			public void onFailure(int statusCode, String errorMsg) {
				dialog.dismiss();
				if (statusCode == AuctionConstants.ENTRUST_CODE.ENTRUST_NO_TIME) {
					ToastUtil.showToast(EntrustPriceActivity.this, R.string.entrust_time_error);
				} else if (statusCode == AuctionConstants.ENTRUST_CODE.ENTRUST_BID_FIRST) {
					ToastUtil.showToast(EntrustPriceActivity.this, "委托优先，请加价再出！");
				} else if (statusCode == AuctionConstants.ENTRUST_CODE.ENTRUST_NOT_MODIFY) {
					ToastUtil.showToast(EntrustPriceActivity.this, "价格与当前设置的委托相同，请修改价格！");
				} else if (statusCode == 607) {
					String title = getIntent().getStringExtra("auction_title");
					PayDeposit.askForMoreQuotaDeposit(EntrustPriceActivity.this, deposit,
							goodDetail.auction_id, title, goodDetail.groupId);
				} else if (statusCode == 608) {
					// For 608, errorMsg carries the price the server will accept. For example
					// "1050" is shown as 1050 and, on OK, re-enters addEntrust with 1050, taking
					// the same add/update branch again.
					final double newPrice=Double.parseDouble(errorMsg);
					EasyAlertDialogHelper.createOkCancelDiolag(
							EntrustPriceActivity.this, "",
							String.format("委托价格需在竞价阶梯上,确定委托%d元?", (int)newPrice), true,
							new EasyAlertDialogHelper.OnDialogActionListener() {

								@Override
								public void doOkAction() {
									addEntrust(newPrice);
								}

								@Override
								public void doCancelAction() {

								}
							}).show();
				} else if (TextUtils.isEmpty(errorMsg)) {
					ToastUtil.showToast(EntrustPriceActivity.this, "对不起，委托出价出错");
				} else {
					ToastUtil.showToast(EntrustPriceActivity.this, errorMsg);
				}
			}
		};
		if (lastEntrust == null) {
			Map<String, String> params = new HashMap<>();
			params.put("goodid", String.valueOf(goodDetail.auction_good_id));
			params.put("groupid", goodDetail.groupId);
			// A new entrust sends the price cast to int, so 1999.0 becomes "1999"; the update
			// branch sends String.valueOf(double), giving "1999.0".
			params.put("price", String.valueOf((int) entrustPrice));
			NetworkUtils.getInstance().newGetRequest(null, "entrust/add", params, handler);
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("entrustid", String.valueOf(lastEntrust.getId()));
			params.put("price", String.valueOf(entrustPrice));
			NetworkUtils.getInstance().newGetRequest(null, "entrust/update", params, handler);
		}
	}
}
