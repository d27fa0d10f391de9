/*
 * Shows the delay-limit quota deposit account and lets the user top it up or get it refunded. The
 * figures are fetched again on every resume and parsed with Gson. A ratio of -1 is shown as an
 * unlimited quota with the pay and refund buttons hidden. Otherwise the amounts are shown to two
 * decimals and both buttons are wired. Pay opens DepositPayActivity with a Deposit built from the
 * quota. Refund asks for confirmation, sends the refundable amount, and fetches the figures again
 * on success.
 */
package com.jalteno.auction.activity.deposit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TitleCenterActivity;
import com.jalteno.auction.constants.DepositConstants;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.model.DepositInfo;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ProtocolUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.im.ui.EasyAlertDialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顺延起拍价交易保证金
 *
 */
public class DelayDepositDetailActivity extends TitleCenterActivity {

    @BindView(R.id.quota_deposit)
    TextView quotaDeposit;
    @BindView(R.id.quota_ratio)
    TextView quotaRatio;
    @BindView(R.id.quota_remain)
    TextView quotaSummary;
    @BindView(R.id.deposit_used)
    TextView depositUsed;
    @BindView(R.id.deposit_remain)
    TextView depositRemain;
    @BindView(R.id.pay_quota_deposit)
    TextView payQuotaDeposit;
    @BindView(R.id.refund_quota_deposit)
    TextView refundQuotaDeposit;
    @BindView(R.id.show_has_used_quota_goods)
    TextView showHasUsedQuotaGoods;

    /**
     * Set to this activity in onCreate; the click and network callbacks use it to start screens,
     * show dialogs and show toasts.
     */
    private Context context;

    public static void start(Context context) {
        Intent intent = new Intent(context, DelayDepositDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delay_deposit_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_deposit_detail);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        context = this;
        // Binding must come before the click listener below, because showHasUsedQuotaGoods is null
        // until Butter Knife fills it.
        ButterKnife.bind(this);
        showHasUsedQuotaGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty strings are passed for both ids, so the list is chosen only by the
                // TYPE_DELAY_LIMIT deposit type.
                HasPayDepositActivity.start(DelayDepositDetailActivity.this, "", "", DepositConstants.TYPE_DELAY_LIMIT);
            }
        });
    }

    /**
     * The fetch runs in onResume rather than onCreate, so coming back from the pay screen shows
     * the updated figures.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDepositInfo();
    }

    private void getDepositInfo() {
        ProtocolUtils.getDelayDepositInfo(this, new NetworkUtils.AuctionJSONObjectHandler(this) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                // Gson maps the JSON response directly onto DepositInfo; the quota fields read
                // below come from its delay auction quota.
                final DepositInfo depositInfo = new Gson().fromJson(data.toString(), DepositInfo.class);
                setDepositInfo(depositInfo);
            }
        });
    }

    private void setDepositInfo(final DepositInfo depositInfo) {
        // A ratio of -1 marks an unlimited quota: fixed texts are shown and no pay or refund
        // action is offered.
        if (depositInfo.getDelayAuctionQuota().getRatio() == -1) {
            quotaDeposit.setText("￥0");
            quotaRatio.setText("无");
            quotaSummary.setText("无限");
            depositUsed.setText("￥0");
            depositRemain.setText("无限");
            payQuotaDeposit.setVisibility(View.GONE);
            refundQuotaDeposit.setVisibility(View.GONE);
        } else {
            quotaDeposit.setText(String.format("￥%.2f", depositInfo.getDelayAuctionQuota().getDeposit()));
            // The ratio is shown as an integer, so a ratio of 5 is displayed as "1：5".
            quotaRatio.setText(String.format("1：%d", depositInfo.getDelayAuctionQuota().getRatio()));
            quotaSummary.setText(String.format("￥%.2f", depositInfo.getDelayAuctionQuota().getQuota()));
            // The used amount is not sent by the server; it is the total quota minus the remaining
            // quota. For example, a quota of 5000 with 1200 remaining shows ￥3800.00.
            double used = depositInfo.getDelayAuctionQuota().getQuota() - depositInfo.getDelayAuctionQuota().getRemainQuota();
            depositUsed.setText(String.format("￥%.2f", used));
            depositRemain.setText(String.format("￥%.2f", depositInfo.getDelayAuctionQuota().getRemainQuota()));
            // A positive remaining quota labels the button as a top-up; zero or less labels it as
            // a first payment.
            if (depositInfo.getDelayAuctionQuota().getRemainQuota() > 0) {
                payQuotaDeposit.setText(R.string.delay_deposit_append);
            } else {
                payQuotaDeposit.setText(R.string.delay_deposit_pay);
            }
            payQuotaDeposit.setVisibility(View.VISIBLE);
            // Listeners are set again on every render, so each click uses the DepositInfo from the
            // latest fetch.
            payQuotaDeposit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Deposit deposit = Deposit.fromDelayAuctionQuota(depositInfo.getDelayAuctionQuota());
                    DepositPayActivity.startDelay(context, deposit, "");
                }
            });
            refundQuotaDeposit.setVisibility(View.VISIBLE);
            // The refund button stays visible but can only be pressed when the refundable amount
            // is above zero.
            if (depositInfo.getDelayAuctionQuota().getRefundDeposit() > 0) {
                refundQuotaDeposit.setEnabled(true);
            } else {
                refundQuotaDeposit.setEnabled(false);
            }
            refundQuotaDeposit.setText("退回保证金");
            refundQuotaDeposit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EasyAlertDialogHelper.createOkCancelDiolag(context, "", String.format("当前可退回保证金：%.2f元", depositInfo.getDelayAuctionQuota().getRefundDeposit()), "确认退回", getString(R.string.cancel),
                            false, new EasyAlertDialogHelper.OnDialogActionListener() {
                                @Override
                                public void doCancelAction() {
                                }

                                @Override
                                public void doOkAction() {
                                    // The request always asks for the full refundable amount; the
                                    // user cannot choose a partial refund.
                                    ProtocolUtils.refundDelayDeposit(context, depositInfo.getDelayAuctionQuota().getRefundDeposit(), new NetworkUtils.AuctionJSONObjectHandler(context) {
                                        @Override
                                        public void onResponse(JSONObject data) throws JSONException {
                                            // Fetching again on success updates the figures and
                                            // the refund button's enabled state.
                                            getDepositInfo();
                                        }

                                        @Override
                                        public void onFailure(int code, String msg) {
                                            // The base handler runs first. Then codes 701 and 702
                                            // get their own messages, and any other code shows the
                                            // server's message.
                                            super.onFailure(code, msg);
                                            if (code == 701) {
                                                ToastUtil.showToast(context, "开拍前半小时至结束期间无法退回保证金");
                                            } else if (code == 702) {
                                                ToastUtil.showToast(context, "您有拍品设置了委托出价，需删除委托后才可退回保证金");
                                            } else {
                                                ToastUtil.showToast(context, msg);
                                            }
                                        }
                                    });
                                }
                            }).show();
                }
            });
        }
    }
}
