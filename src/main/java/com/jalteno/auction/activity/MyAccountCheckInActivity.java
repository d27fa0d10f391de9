/*
 * Tops up the balance in two steps. onConfirm checks the amount and channel and posts them to open
 * a recharge order. The reply's transaction id then goes, with the amount, to a new PayUtils for
 * the chosen channel. The outcome comes back through the onFinishPay callbacks, or for UnionPay
 * through onActivityResult. Both success paths end in onSuccess, which adds the amount to the
 * cached balance and closes with RESULT_OK. mAmount and mTransactionId carry state from the
 * request to those later callbacks.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.PayUtils;
import com.jalteno.auction.utils.SwitchToggle;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tops up the account balance: the user enters an amount and picks WeChat, Alipay or UnionPay
 * (extra "my.account.check.in.pay.type" 0/1/2 preselects one); the server opens a recharge order
 * ("mine/recharge") which PayUtils then pays through the chosen channel.
 */
public class MyAccountCheckInActivity extends TActivity implements PayUtils.onFinishPay {
    // The channel codes PayUtils.confirmPayType takes (as in PayAnsChargeSelectActivity).
    private static final int PAYMENT_TYPE_WEIXIN = 0;
    private static final int PAYMENT_TYPE_ALIPAY = 1;
    /**
     * The extra's 0/1/2 in onCreate only pick a radio button. These codes are what the server and
     * PayUtils receive, so UnionPay is preselected by 2 but sent as 3.
     */
    private static final int PAYMENT_TYPE_UP = 3;

    private EditText mAmountEdit;
    private RadioGroup mPayTypeGroup;
    private PayUtils mPay;
    /**
     * Set from the recharge reply and read again when the UnionPay result arrives.
     */
    private String mTransactionId;
    /**
     * Amount of the last confirmed request, kept for the payment call and for the balance update
     * in onSuccess.
     */
    private double mAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_check_in);
        CommonTitle title = new CommonTitle(this);
        title.setTitle("充值");
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.check_in_balance)).setText(
                "当前余额：￥" + Utils.formatFloatNumber(Account.INSTANCE.getBalance()));
        mAmountEdit = (EditText) findViewById(R.id.check_in_amount);
        mAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mPayTypeGroup = (RadioGroup) findViewById(R.id.check_in_pay_type);
        RadioButton wechat = (RadioButton) findViewById(R.id.check_in_wechat);
        RadioButton alipay = (RadioButton) findViewById(R.id.check_in_alipay);
        RadioButton unionpay = (RadioButton) findViewById(R.id.check_in_unionpay);
        // Channels switched off by the server are hidden.
        wechat.setVisibility(SwitchToggle.isWxPayAble ? View.VISIBLE : View.GONE);
        alipay.setVisibility(SwitchToggle.isZfbPayAble ? View.VISIBLE : View.GONE);
        unionpay.setVisibility(SwitchToggle.isUPayAble ? View.VISIBLE : View.GONE);
        // The value is -1 when the extra is absent, which falls to default and checks nothing
        // here.
        switch (getIntent().getIntExtra("my.account.check.in.pay.type", -1)) {
            case 0:
                wechat.setChecked(true);
                break;
            case 1:
                alipay.setChecked(true);
                break;
            case 2:
                unionpay.setChecked(true);
                break;
            default:
                break;
        }

        ((Button) findViewById(R.id.check_in_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    private void onConfirm() {
        String amountText = mAmountEdit.getText().toString();
        double amount = 0;
        try {
            // Empty or unparsable text becomes 0, and 0 or any negative is refused below. For
            // example, "12.5" gives 12.5, while "abc" or "." gives 0.
            amount = TextUtils.isEmpty(amountText) ? 0 : Double.parseDouble(amountText);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            ToastUtil.showToast(this, "请输入充值金额");
            return;
        }
        // With no button checked the id is -1, which matches none of the three ids and ends in the
        // toast.
        int checkedId = mPayTypeGroup.getCheckedRadioButtonId();
        final int payType;
        if (checkedId == R.id.check_in_wechat) {
            payType = PAYMENT_TYPE_WEIXIN;
        } else if (checkedId == R.id.check_in_alipay) {
            payType = PAYMENT_TYPE_ALIPAY;
        } else if (checkedId == R.id.check_in_unionpay) {
            payType = PAYMENT_TYPE_UP;
        } else {
            ToastUtil.showToast(this, "请选择充值方式");
            return;
        }
        // Stored only after validation, so the callbacks see the amount that was actually sent.
        mAmount = amount;
        JSONObject param = new JSONObject();
        try {
            param.put("amount", amount);
            param.put("type", payType);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Nothing is paid before the server answers. The same type code goes to both the order
        // request and the payment call.
        NetworkUtils.getInstance().newPostRequest(null, "mine/recharge", param, new NetworkUtils.AuctionJSONObjectHandler(this) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                mTransactionId = data.getString("transaction_id");
                LogUtil.i("MyAccountCheckIn", "recharge order " + mTransactionId);
                mPay = new PayUtils(MyAccountCheckInActivity.this);
                // Registers this activity for onSuccess and onFail before the payment starts.
                mPay.setResult_pay(MyAccountCheckInActivity.this);
                // No address (-1) and no seller: a recharge pays the platform.
                mPay.confirmPayType(-1, payType, mTransactionId, String.valueOf(mAmount), "账户充值", null, null, null);
            }
        });
    }

    /**
     * The UnionPay result comes back here as "pay_result", as in PayAnsChargeSelectActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no extras is ignored.
        if (data == null || data.getExtras() == null) {
            return;
        }
        String result = data.getExtras().getString("pay_result");
        // The literal comes first in each comparison, so a missing pay_result (null) falls through
        // every branch without a message. Matching ignores case.
        if ("success".equalsIgnoreCase(result)) {
            // Asks PayUtils to check the order by its transaction id, then calls onSuccess at
            // once.
            mPay.checkUpResult(mTransactionId);
            onSuccess(null);
        } else if ("fail".equalsIgnoreCase(result)) {
            ToastUtil.showToast(this, "充值失败！");
        } else if ("cancel".equalsIgnoreCase(result)) {
            ToastUtil.showToast(this, "用户取消了充值");
        }
    }

    @Override
    public void onSuccess(String vip_number) {
        ToastUtil.showToast(this, "充值成功");
        // Adds to the balance cached on the device. For example, a balance of 20 and a top-up of
        // 12.5 now show 32.5.
        Account.INSTANCE.setBalance(Account.INSTANCE.getBalance() + mAmount);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFail() {
        // The screen stays open so the user can try again.
        ToastUtil.showToast(this, "充值失败");
    }
}
