/*
 * Collects a deposit payment: the deposit type, target id and amount come from the launching
 * intent and are shown above four payment rows. Tapping a row checks its radio button and clears
 * the rest; the next button creates a PayUtils, registers this activity as its onFinishPay
 * listener, and calls the deposit method for the checked row. Success reported through onSuccess
 * opens PaySuccessfulActivity, while a "pay_result" extra in onActivityResult either closes the
 * screen or shows a failure or cancel message.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.Servers;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.constants.DepositConstants;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.PayUtils;
import com.jalteno.auction.utils.SwitchToggle;
import com.jalteno.auction.utils.ToastUtil;

public class PaySelectActivity extends BaseActivity implements PayUtils.onFinishPay {

	private RadioGroup rg_pay_select;
	private RelativeLayout rl_wechat, rl_alipay, rl_account,rl_unionpay;
	private RadioButton rb_wechat, rb_alipay, rb_account,rb_unionpay;
	private Button btn_next;
	private TextView tx_balance, price_hint_tx;

	/**
	 * Read from "deposit_amount", falling back to 0, and passed unchanged to every PayUtils
	 * deposit method.
	 */
	private double deposit;
	/**
	 * Stays TYPE_INVALID when the caller gives no deposit_type; deposit_amount falls back to 0 in
	 * the same way.
	 */
	private int type=DepositConstants.TYPE_INVALID;
	/**
	 * Deposit target id from "deposit_target_id"; it is null when the caller gives none.
	 */
	private String id;
	private PayUtils mPayUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_select);
		initTitle();
		// The extras are read before initView because initView puts the deposit amount into the
		// price text right away.
		type = getIntent().getIntExtra("deposit_type",DepositConstants.TYPE_INVALID);
		id = getIntent().getStringExtra("deposit_target_id");
		deposit = getIntent().getDoubleExtra("deposit_amount",0);
		initView();
	}

	private void initTitle() {
		CommonTitle title = new CommonTitle(this);
		title.setTitle("支付");
		title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PaySelectActivity.this.finish();
			}

		});
	}

	private void initView() {
		tx_balance = (TextView) findViewById(R.id.price_count_tx);
		// Shown unformatted, so an amount of 50 appears as "50.0".
		tx_balance.setText(String.valueOf(deposit));
		price_hint_tx = (TextView) findViewById(R.id.price_hint_tx);
		price_hint_tx.setText("保证金");
		rg_pay_select = (RadioGroup) findViewById(R.id.rg_pay_select);
		btn_next = (Button) findViewById(R.id.btn_next);

		rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
		rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
		rl_account = (RelativeLayout) findViewById(R.id.rl_account);
		rl_unionpay = (RelativeLayout)findViewById(R.id.rl_unionpay);

		// Rows are hidden by the SwitchToggle flags; the balance row always stays visible.
		if (!SwitchToggle.isWxPayAble)
			rl_wechat.setVisibility(View.GONE);
		if (!SwitchToggle.isZfbPayAble)
			rl_alipay.setVisibility(View.GONE);
		if(!SwitchToggle.isUPayAble) {
			rl_unionpay.setVisibility(View.GONE);
		}
			
		rb_wechat = (RadioButton) findViewById(R.id.rb_wechat);
		rb_alipay = (RadioButton) findViewById(R.id.rb_alipay);
		rb_unionpay = (RadioButton)findViewById(R.id.rb_unionpay);
		rb_account = (RadioButton) findViewById(R.id.rb_account);

		// Every row handler sets all four radio buttons by hand, so exactly one is checked after a
		// tap.
		rl_wechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rb_wechat.setChecked(true);
				rb_alipay.setChecked(false);
				rb_unionpay.setChecked(false);
				rb_account.setChecked(false);
			}
		});
		rl_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rb_wechat.setChecked(false);
				rb_alipay.setChecked(false);
				rb_unionpay.setChecked(false);
				rb_account.setChecked(true);
			}
		});
		rl_alipay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rb_wechat.setChecked(false);
				rb_alipay.setChecked(true);
				rb_unionpay.setChecked(false);
				rb_account.setChecked(false);
			}
		});
		rl_unionpay .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rb_wechat.setChecked(false);
				rb_alipay.setChecked(false);
				rb_unionpay.setChecked(true);
				rb_account.setChecked(false);
			}
		});
		// A new PayUtils is built on each tap. If no row has been chosen yet, no branch matches
		// and nothing is paid.
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPayUtils = new PayUtils(PaySelectActivity.this);
				mPayUtils.setResult_pay(PaySelectActivity.this);
				if(rb_wechat.isChecked()){
					mPayUtils.payDeposiByWX(deposit, type,id);
				}else if(rb_alipay.isChecked()){
					mPayUtils.payDepositByZfb(deposit, type, id);
				}else if(rb_unionpay.isChecked()){
					mPayUtils.payDepositByUp(deposit, type, id);
				}else if(rb_account.isChecked()){
					mPayUtils.payDepositByBalance(deposit, type, id);
				}
			}
		});

		TextView payAmountLimitTip = (TextView) findViewById(R.id.pay_amount_limit_tip);
		payAmountLimitTip.setText(Html.fromHtml(getResources().getString(R.string.pay_amount_limit_tip)));
		payAmountLimitTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = NetworkUtils.getQueryString(Servers.remitMoney());
				WebViewActivity.start(PaySelectActivity.this,url);
			}
		});
	}
	/**
	 * Unlike onSuccess, a "success" here only closes this screen without opening
	 * PaySuccessfulActivity; "fail" and "cancel" set the toast text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i("jzrf", "resultCode---" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("TransactionActivity", "onActivityResult:unionpay");
		if (data == null) {
			return;
		}
		String msg = "";
		String str = data.getExtras().getString("pay_result");
		if (str != null) {
			if (str.equalsIgnoreCase("success")) {
				finish();
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			ToastUtil.showToast(PaySelectActivity.this, msg);
		}
	}
	@Override
	public void onSuccess(String vip_number) {
		ToastUtil.showToast(PaySelectActivity.this, "支付成功");
		// Copying the launching intent carries the deposit type, target id and amount over to
		// PaySuccessfulActivity along with the returned vip number.
		Intent intent = new Intent(getIntent());
		intent.setClass(this,PaySuccessfulActivity.class);
		intent.putExtra("auction_vip_number",vip_number);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		setResult(RESULT_OK);
		overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
		finish();
	}

	/**
	 * Only a toast; the user stays on this screen and can retry.
	 */
	@Override
	public void onFail() {
		ToastUtil.showToast(PaySelectActivity.this, "支付失败");
	}
}
