/*
 * Shows the total for an auction transaction and lets the user pick one of four payment rows, then
 * hands the choice to PayUtils. onCreate reads the price, transaction id, address index,
 * description and seller details from the launching intent before initView wires the rows and the
 * next button. onClickToPay builds a PayUtils, registers this activity as its onFinishPay
 * listener, and passes the type code of whichever radio button is checked. Results come back
 * either through onSuccess/onFail or through onActivityResult carrying a "pay_result" extra. A
 * zero total skips user input: balance is selected and payment starts straight from onCreate.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.Servers;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.transaction.TransactionGoodActivity;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.AuctionMessageManager;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.AuctionConstants;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.PayUtils;
import com.jalteno.auction.utils.SwitchToggle;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

public class PayAnsChargeSelectActivity extends TActivity implements AuctionConstants, PayUtils.onFinishPay {

	private RadioGroup rg_pay_select;
	private RelativeLayout rl_wechat, rl_alipay, rl_account, rl_unionpay;
	private RadioButton rb_wechat, rb_alipay, rb_account, rb_unionpay;
	private Button btn_next;
	private TextView tx_balance, price_hint_tx;

	/**
	 * Set to true only on the zero-total path in onCreate; onBackPressed then also calls finish
	 * after the default back handling.
	 */
	private boolean cancelToFinish=false;
	/**
	 * Payment type codes handed to confirmPayType as its second argument, one per radio button.
	 */
	private static final int PAYMENT_TYPE_WEIXIN = 0;
	private static final int PAYMENT_TYPE_ALIPAY = 1;
	private static final int PAYMENT_TYPE_BALANCE = 2;
	private static final int PAYMENT_TYPE_UP = 3;

	private String mTransactionId;
	private int addressSelectIndex;
	/**
	 * Created anew on each onClickToPay call and kept so onActivityResult can call checkUpResult
	 * on the same instance.
	 */
	private PayUtils pay;
	private String mTotalPrice;
	private String mDisplayTotalPrice;
	private String des;
	private boolean mIsMergePay;	//竞拍是否是连起来拍的多个宝贝
	private String mSellerStrName;
	private String mSellerPhotoUri;
	private String mSellerID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_select);
		initTitle();
		//获取连拍标志位
		mIsMergePay = getIntent().getBooleanExtra("is_merge_pay",false);
		mTotalPrice = getIntent().getStringExtra("mTotalPrice");
		if (!TextUtils.isEmpty(mTotalPrice)) {
			// Only the display copy is formatted; the raw string in mTotalPrice is what goes to
			// PayUtils and to the balance subtraction in onSuccess.
			mDisplayTotalPrice = Utils.formatFloatNumber(Double.valueOf(mTotalPrice));
		}
		mTransactionId = getIntent().getStringExtra("mTransactionId");
		// -1 when the caller gives no address index.
		addressSelectIndex = getIntent().getIntExtra("addressSelectIndex", -1);
		des = getIntent().getStringExtra("des");

		mSellerStrName = getIntent().getStringExtra("mSellerStrName");
		mSellerPhotoUri = getIntent().getStringExtra("mSellerPhotoUri");
		mSellerID = getIntent().getStringExtra("mSellerID");
		// Must run before the zero check below, because onBalancePaySelected and onClickToPay read
		// the radio button fields that initView assigns.
		initView();
		// For example, "0" or "0.00" parses to 0.0, so the balance row is checked and
		// confirmPayType runs with PAYMENT_TYPE_BALANCE without the user tapping next.
		if(Double.parseDouble(mTotalPrice)==0){
			cancelToFinish=true;
			onBalancePaySelected();
			onClickToPay();
		 }

		TextView payAmountLimitTip = (TextView) findViewById(R.id.pay_amount_limit_tip);
		// The string resource holds markup, so Html.fromHtml is used to render it; tapping the tip
		// opens the remit-money page in WebViewActivity.
		payAmountLimitTip.setText(Html.fromHtml(getResources().getString(R.string.pay_amount_limit_tip)));
		payAmountLimitTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = NetworkUtils.getQueryString(Servers.remitMoney());
				WebViewActivity.start(PayAnsChargeSelectActivity.this,url);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(cancelToFinish){
			finish();
		}
	}

	private void initTitle() {
		CommonTitle title = new CommonTitle(this);
		title.setTitle("支付");
		title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayAnsChargeSelectActivity.this.finish();
			}

		});
	}

	private void initView() {
		findViewById(R.id.price_charge_ll).setVisibility(View.GONE);
		findViewById(R.id.price_pay_ll).setVisibility(View.VISIBLE);
		tx_balance = (TextView) findViewById(R.id.price_count_tx);
		tx_balance.setText(mDisplayTotalPrice);
		tx_balance.setEnabled(false);
		price_hint_tx = (TextView) findViewById(R.id.price_hint_tx);
		price_hint_tx.setText("支付金额");
		rg_pay_select = (RadioGroup) findViewById(R.id.rg_pay_select);
		btn_next = (Button) findViewById(R.id.btn_next);

		rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
		rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
		rl_account = (RelativeLayout) findViewById(R.id.rl_account);
		rl_unionpay = (RelativeLayout) findViewById(R.id.rl_unionpay);

		// Rows are hidden by the SwitchToggle flags; the balance row is never hidden here, so at
		// least one option stays visible.
		if (!SwitchToggle.isWxPayAble)
			rl_wechat.setVisibility(View.GONE);
		if (!SwitchToggle.isZfbPayAble)
			rl_alipay.setVisibility(View.GONE);
		if (!SwitchToggle.isUPayAble) {
			rl_unionpay.setVisibility(View.GONE);
		}

		rb_wechat = (RadioButton) findViewById(R.id.rb_wechat);
		rb_alipay = (RadioButton) findViewById(R.id.rb_alipay);
		rb_unionpay = (RadioButton) findViewById(R.id.rb_unionpay);
		rb_account = (RadioButton) findViewById(R.id.rb_account);

		// Each row sets all four radio buttons by hand, so after any row tap exactly one of them
		// is checked.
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
				onBalancePaySelected();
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
		//optional 银联支付
		rl_unionpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rb_wechat.setChecked(false);
				rb_alipay.setChecked(false);
				rb_unionpay.setChecked(true);
				rb_account.setChecked(false);
			}
		});
		btn_next.setOnClickListener(mOnClickListener);
	}
	/**
	 * Shared by the balance row's click handler and the zero-total path in onCreate.
	 */
	public void onBalancePaySelected(){
		rb_wechat.setChecked(false);
		rb_alipay.setChecked(false);
		rb_unionpay.setChecked(false);
		rb_account.setChecked(true);
	}
	/**
	 * If no radio button is checked, nothing is sent. Only the balance type passes des; the other
	 * three pass an empty string in that slot.
	 */
	private void onClickToPay() {
		pay = new PayUtils(PayAnsChargeSelectActivity.this);
		pay.setResult_pay(PayAnsChargeSelectActivity.this);
		if (rb_wechat.isChecked()) {
			pay.confirmPayType(addressSelectIndex, PAYMENT_TYPE_WEIXIN, mTransactionId, mTotalPrice, "", mSellerStrName, mSellerPhotoUri, mSellerID);
		} else if (rb_alipay.isChecked()) {
			pay.confirmPayType(addressSelectIndex, PAYMENT_TYPE_ALIPAY, mTransactionId, mTotalPrice, "", mSellerStrName, mSellerPhotoUri, mSellerID);
		} else if (rb_unionpay.isChecked()) {
			pay.confirmPayType(addressSelectIndex, PAYMENT_TYPE_UP, mTransactionId, mTotalPrice, "", mSellerStrName, mSellerPhotoUri, mSellerID);
		} else if (rb_account.isChecked()) {
			pay.confirmPayType(addressSelectIndex, PAYMENT_TYPE_BALANCE, mTransactionId, mTotalPrice, des, mSellerStrName, mSellerPhotoUri, mSellerID);
		} 
	}

	/**
	 * Attached only to btn_next, so the switch on the view id has one live case.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_next:
				onClickToPay();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles a "pay_result" extra: "success" checks the result for a non-empty transaction id and
	 * leaves for the transaction screen, while "fail" and "cancel" set the toast text. A result
	 * with no data is ignored.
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
				if(!TextUtils.isEmpty(mTransactionId)){
					pay.checkUpResult(mTransactionId);
				}
				Intent intent = new Intent(this,TransactionGoodActivity.class);
				// Order status 2 and transaction type 0 are the same extras onSuccess sends, so
				// both success paths open the transaction screen the same way.
				intent.putExtra("action_order_status",2);
				intent.putExtra("transaction_type",0);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				setResult(RESULT_OK);
				overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
				finish();
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			ToastUtil.showToast(PayAnsChargeSelectActivity.this, msg);
		}
	}
	@Override
	public void onSuccess(String vip_number) {
		ToastUtil.showToast(PayAnsChargeSelectActivity.this, "支付成功");

		// Only a balance payment starts LocalService and lowers the cached Account balance
		// locally. For example, a balance of 100 with a total of "30.5" leaves 69.5.
		if (rb_account.isChecked()) {
			Intent intent = new Intent(this, LocalService.class);
			intent.setAction("action.auction.pay.success");
			startService(intent);
			Account.INSTANCE.setBalance(Account.INSTANCE.getBalance() - Double.parseDouble(mTotalPrice));
		}

		//设置拍品为已支付状态
		try {
			AuctionMessageManager.INSTANCE.changeMessageStateToPayed(mTransactionId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Local broadcast asking transaction lists to reload, with session type 104 and the paid
		// transaction id.
		Intent intent = new Intent(new Intent("ACTION_TRANSACTION_LIST_RELOAD"));
		intent.putExtra("session_type", 104);
		intent.putExtra("transaction_id", mTransactionId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		Intent intent1 = new Intent(this,TransactionGoodActivity.class);
		intent1.putExtra("action_order_status",2);
		intent1.putExtra("transaction_type",0);
		// CLEAR_TOP brings back an existing TransactionGoodActivity instance and clears the
		// screens above it instead of stacking a second copy.
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent1);
		setResult(RESULT_OK);
		overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
		finish();//关闭选择支付方式界面
	}

	/**
	 * Only a toast; the screen stays open so the user can pick a method and try again.
	 */
	@Override
	public void onFail() {
		ToastUtil.showToast(PayAnsChargeSelectActivity.this, "支付失败");
	}

}
