/*
 * Shows one auction's deposit details and lets the user pay, top up or refund the deposit. start()
 * packs the auction id, Deposit and preview info into the Intent, and onCreate reads them back,
 * binds the views and calls getDepositInfo. getDepositInfo parses the server reply into a
 * DepositInfo and hands it to setDepositInfo, which fills the quota and special sections, sets up
 * the pay and refund buttons by state, and separately loads the paid goods into auctionGoods for
 * the refund dialog. A successful refund calls getDepositInfo again, so the whole page is redrawn
 * from fresh data.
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
import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.model.AuctionPreviewInfo;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.model.DepositInfo;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ProtocolUtils;
import com.jalteno.auction.utils.TimeUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.im.ui.CustomAlertDialog;
import com.jalteno.im.ui.EasyAlertDialogHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositDetailActivity extends TitleCenterActivity {
    /**
     * Fields are package-private so the generated DepositDetailActivity_ViewBinding in this
     * package can assign and clear them.
     */
    @BindView(R.id.auction_vip_num)
    TextView vipNumber;
    @BindView(R.id.quota_deposit_layout)
    View quotaDepositLayout;
    @BindView(R.id.quota_deposit)
    TextView quotaDeposit;
    @BindView(R.id.quota_ratio)
    TextView quotaRatio;
    @BindView(R.id.quota_remain)
    TextView quotaSummary;
    @BindView(R.id.quota_used)
    TextView quotaUsed;
    @BindView(R.id.show_used_quota_goods)
    TextView showUsedQuotaGoods;
    @BindView(R.id.special_deposit)
    TextView specialDeposit;
    @BindView(R.id.special_deposit_layout)
    View specialDepositLayout;
    @BindView(R.id.show_has_pay_special_goods)
    TextView showHasPayGoods;
    @BindView(R.id.deposit_summary)
    TextView depositSummary;
    @BindView(R.id.pay_quota_deposit)
    TextView payQuotaDeposit;
    @BindView(R.id.refund_quota_deposit)
    TextView refundQuotaDeposit;
    /**
     * Kept for the toast in the quota refund callback.
     */
    private Context context;
    /**
     * Must hold a whole number, because setDepositInfo passes it through Integer.parseInt.
     */
    private String auctionId;
    private Deposit deposit;
    private AuctionPreviewInfo auctionPreviewInfo;
    /**
     * Stays null until the paid-goods list response arrives; while it is null, the refund dialog
     * offers no special-deposit items.
     */
    private List<AuctionGood> auctionGoods;

    /**
     * The extra keys here must match the ones onCreate reads. deposit and auctionPreviewInfo are
     * read back with getSerializableExtra.
     */
    public static void start(Context context, String auctionId, Deposit deposit, AuctionPreviewInfo auctionPreviewInfo) {
        Intent intent = new Intent(context, DepositDetailActivity.class);
        intent.putExtra("auction_id", auctionId);
        intent.putExtra("deposit", deposit);
        intent.putExtra("preview_auction_info", auctionPreviewInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_detail);
        //noinspection ConstantConditions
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
        // Must run after setContentView, since it looks the @BindView views up in the inflated
        // layout; the listeners below need those fields set.
        ButterKnife.bind(this);

        auctionId = getIntent().getStringExtra("auction_id");
        deposit = (Deposit) getIntent().getSerializableExtra("deposit");
        // Click handlers and setDepositInfo dereference auctionPreviewInfo, so a missing extra
        // fails only later, on use.
        auctionPreviewInfo = (AuctionPreviewInfo) getIntent().getSerializableExtra("preview_auction_info");

        showUsedQuotaGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both links open HasPayDepositActivity for the same auction and group. Only the
                // last argument differs: TYPE_QUOTA here, TYPE_SPECIAL below.
                HasPayDepositActivity.start(DepositDetailActivity.this, auctionId, auctionPreviewInfo.getGroup_id(), DepositConstants.TYPE_QUOTA);
            }
        });
        showHasPayGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HasPayDepositActivity.start(DepositDetailActivity.this, auctionId, auctionPreviewInfo.getGroup_id(), DepositConstants.TYPE_SPECIAL);
            }
        });
        getDepositInfo();
    }

    //查看保证金接口
    private void getDepositInfo() {
        // The reply arrives asynchronously, and setDepositInfo runs from the handler. Each call of
        // this method issues a new request.
        ProtocolUtils.getDepositInfo(this, auctionId, new NetworkUtils.AuctionJSONObjectHandler(this) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                final DepositInfo depositInfo = new Gson().fromJson(data.toString(), DepositInfo.class);
                setDepositInfo(depositInfo);
            }
        });
    }

    /**
     * Can run more than once, after each refund. Every run rebinds the listeners and sends another
     * paid-goods request. Views that a branch does not touch keep their earlier state.
     */
    private void setDepositInfo(final DepositInfo depositInfo) {
        vipNumber.setText(getString(R.string.your_vip_number_prefix) + depositInfo.getVipNumber());
        depositSummary.setText(String.format("￥%s", depositInfo.getSumDeposit()));
        //额度保证金
        if (depositInfo.getAuctionQuota() == null || depositInfo.getAuctionQuota().getDeposit() <= 0) {
            // The section is hidden both when there is no quota object and when its deposit is
            // zero or negative.
            quotaDepositLayout.setVisibility(View.GONE);
        } else {
            quotaDepositLayout.setVisibility(View.VISIBLE);

            quotaDeposit.setText(String.format("￥%.2f", depositInfo.getAuctionQuota().getDeposit()));
            // %d needs an integral ratio; a floating value would throw
            // IllegalFormatConversionException.
            quotaRatio.setText(String.format("1：%d", depositInfo.getAuctionQuota().getRatio()));
            quotaSummary.setText(String.format("￥%.2f", depositInfo.getAuctionQuota().getQuota()));
            // The used amount is the full credit (deposit times ratio) minus what remains.
            // Example: deposit 1000, ratio 5, remaining 3200 gives 5000 - 3200 = 1800, so the link
            // below shows; with 5000 remaining, used is 0 and the link is hidden.
            double used = depositInfo.getAuctionQuota().getDeposit() * depositInfo.getAuctionQuota().getRatio() - depositInfo.getAuctionQuota().getQuota();
            quotaUsed.setText(String.format("￥%.2f", used));
            if (used <= 0) {
                showUsedQuotaGoods.setVisibility(View.GONE);
            } else {
                showUsedQuotaGoods.setVisibility(View.VISIBLE);
            }
        }
        //特殊保证金
        if (depositInfo.getAuctionGoodsQuota() == null) {
            specialDepositLayout.setVisibility(View.GONE);
        } else {
            // Shown whenever the goods-quota object exists, even if its total is zero.
            specialDepositLayout.setVisibility(View.VISIBLE);
            specialDeposit.setText(String.format("￥%.2f", depositInfo.getAuctionGoodsQuota().getTotalDeposit()));
        }
        //按钮
        if (depositInfo.getState() != -1 &&
                depositInfo.getState() != 0 &&
                depositInfo.getState() != 1) {
            //已缴纳
            if (depositInfo.getState() == 2) {
                payQuotaDeposit.setVisibility(View.GONE);
            }
        } else {
            payQuotaDeposit.setVisibility(View.VISIBLE);
            // The label reads "pay" when there is no positive quota deposit yet and "append"
            // otherwise. Both labels open the same quota payment screen.
            if (depositInfo.getAuctionQuota() == null || depositInfo.getAuctionQuota().getDeposit() <= 0) {
                payQuotaDeposit.setText(R.string.quota_deposit_pay);
            } else {
                payQuotaDeposit.setText(R.string.quota_deposit_append);
            }
            payQuotaDeposit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DepositPayActivity.startQuota(DepositDetailActivity.this, deposit,
                            auctionId, auctionPreviewInfo.getAuction_title(), auctionPreviewInfo.getGroup_id());
                }
            });
        }
        // Integer.parseInt throws NumberFormatException if auctionId is not numeric. The list is
        // stored when it arrives and is read only when the refund dialog opens.
        ProtocolUtils.hasPayDepositList(this, Integer.parseInt(auctionId), 0, Integer.MAX_VALUE,
                new NetworkUtils.AuctionJSONArrayHandler(this) {
                    @Override
                    public void onResponse(JSONArray list) {
                        auctionGoods = AuctionGood.fromJsonArray(list);
                    }
                });

        //开拍前半小时内只提示无法退回
        if (depositInfo.getState() == -1 ||
                depositInfo.getState() == 0 ||
                (depositInfo.getState() == 1
                        && auctionPreviewInfo.getStart_time() - TimeUtils.getCurrentDateMills() <= 1000 * 60 * 30)) {
            // The button stays enabled, but in this branch it only shows the one-button notice
            // that refunds are closed.
            refundQuotaDeposit.setEnabled(true);
            refundQuotaDeposit.setText("退回保证金");
            refundQuotaDeposit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EasyAlertDialogHelper.showOneButtonDiolag(DepositDetailActivity.this, "", "开拍前半小时至结束期间无法退回保证金", getString(R.string.confirm), true, null);
                }
            });
        } else if (depositInfo.getState() == 1
                && auctionPreviewInfo.getStart_time() - TimeUtils.getCurrentDateMills() > 1000 * 60 * 30) {
            refundQuotaDeposit.setEnabled(true);
            refundQuotaDeposit.setText("退回保证金");
            refundQuotaDeposit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The options are built at click time, so they use the auctionGoods present at
                    // that moment.
                    final CustomAlertDialog dialog = new CustomAlertDialog(DepositDetailActivity.this);
                    dialog.setTitle("选择需退回的保证金：");
                    // The quota option appears only when a positive quota deposit exists.
                    if (depositInfo.getAuctionQuota() != null && depositInfo.getAuctionQuota().getDeposit() > 0) {
                        dialog.addItem("全部额度保证金", new CustomAlertDialog.onSeparateItemClickListener() {
                            @Override
                            public void onClick() {
                                ProtocolUtils.refundQuotaDeposit(DepositDetailActivity.this, auctionId,
                                        new NetworkUtils.AuctionJSONObjectHandler(DepositDetailActivity.this) {
                                            @Override
                                            public void onResponse(JSONObject data) throws JSONException {
                                                ToastUtil.showToast(context, "保证金退回成功");
                                                // Re-fetching redraws the whole page, including the
                                                // buttons, from the server's new state.
                                                getDepositInfo();
                                            }

                                            @Override
                                            public void onFailure(int errorNo, String strMsg) {
                                                // The base handling runs first. Codes 701 and 702
                                                // then get fixed messages (the half-hour window, and
                                                // proxy bids that must be deleted first), and any
                                                // other code shows the server's message.
                                                super.onFailure(errorNo, strMsg);

                                                if (errorNo == 701) {
                                                    ToastUtil.showToast(DepositDetailActivity.this, "开拍前半小时至结束期间无法退回保证金");
                                                } else if (errorNo == 702) {
                                                    ToastUtil.showToast(DepositDetailActivity.this, "您有拍品设置了委托出价，需删除委托后才可退回保证金");
                                                } else {
                                                    ToastUtil.showToast(DepositDetailActivity.this, strMsg);
                                                }
                                            }
                                        });
                            }
                        });
                    }
                    if (auctionGoods != null) {
                        for (final AuctionGood good : auctionGoods) {
                            // good is final, so each item's listener refunds its own good id.
                            dialog.addItem("特别保证金-" + good.getName(), new CustomAlertDialog.onSeparateItemClickListener() {
                                @Override
                                public void onClick() {
                                    ProtocolUtils.refundSpecialDeposit(DepositDetailActivity.this, String.valueOf(good.getGoodId()),
                                            new NetworkUtils.AuctionJSONObjectHandler(DepositDetailActivity.this) {
                                                @Override
                                                public void onResponse(JSONObject data) throws JSONException {
                                                    // A successful special refund shows no toast and
                                                    // only re-fetches.
                                                    getDepositInfo();
                                                }

                                                @Override
                                                public void onFailure(int errorNo, String strMsg) {
                                                    super.onFailure(errorNo, strMsg);
                                                    ToastUtil.showToast(DepositDetailActivity.this, strMsg);
                                                }
                                            });
                                }
                            });
                        }
                    }

                    // With no quota deposit and no goods, the dialog shows just its title.
                    dialog.show();
                }
            });
        } else if (depositInfo.getState() == 2) {
            if (depositInfo.getDepositState() == 0) {
                refundQuotaDeposit.setEnabled(false);
                refundQuotaDeposit.setText("未中拍，保证金已退回账户余额");
            } else if (depositInfo.getDepositState() == 1) {
                refundQuotaDeposit.setEnabled(false);
                refundQuotaDeposit.setText("已中拍，保证金将在支付时抵扣货款");
            }
        }

    }
}
