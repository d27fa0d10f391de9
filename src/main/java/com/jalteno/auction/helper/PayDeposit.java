/*
 * Decides which deposit-payment screen to open and shows deposit and payment amounts in the
 * auction UI. pay and payDeposit route to DepositPayActivity's special, quota or delay entry
 * points. Before that, payDeposit makes the user set a trade password, then a phone number,
 * through the simple dialog that showDialog builds. parsePayInfo reads a JSON payment summary into
 * views found by id and returns the amount still to pay. showAuctionDeposit labels a deposit
 * container and wires its click to payDeposit. All methods are static, and the only shared state
 * they read is the Account singleton.
 */
package com.jalteno.auction.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.deposit.DepositPayActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforPhoneActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserinfoSetQuestionActivity;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.AuctionPreviewInfo;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.utils.AuctionUtils;
import com.jalteno.auction.utils.Utils;
import com.jalteno.im.ui.EasyAlertDialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDeposit {
    /**
     * The special deposit comes first: it is used when its state is 1 and its amount is positive.
     * Otherwise the quota deposit is used when its state is 1 and its ratio is not -1, and when
     * neither holds nothing is started. orderId and auction_type reach only the special path.
     */
    public static void pay(Context context, Deposit special, Deposit quota, String orderId, String auctionID, String merchandiseName, String merchantID, int auction_type) {
        if (special.getState() == 1 && special.getDeposit() > 0) {
            DepositPayActivity.startSpecial(context, special, orderId, auctionID, merchandiseName, merchantID, auction_type);
        } else if (quota.getState() == 1 && quota.getRatio() != -1) {
            DepositPayActivity.startQuota(context, quota, auctionID, merchandiseName, merchantID);
        }
    }

    /**
     * Shows an OK/cancel prompt saying the bid exceeds the remaining deposit quota. Only OK opens
     * the quota payment screen; cancel just closes the dialog.
     */
    public static void askForMoreQuotaDeposit(final Context context, final Deposit deposit, final String auctionID, final String title, final String merchantID) {
        EasyAlertDialogHelper.createOkCancelDiolag(context, "",
                "你的委托价格已超过保证金剩余额度,追加保证金后才可委托出价哦～",
                "去追加保证金", "取消", true,
                new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {
                    }

                    @Override
                    public void doOkAction() {
                        DepositPayActivity.startQuota(context, deposit, auctionID, title, merchantID);
                    }
                }).show();
    }

    /**
     * Fills the payment views from info and returns the amount payable as a decimal string. It
     * returns "0" if a required JSON key is missing or mistyped, and views set before the failing
     * read keep their new values. sumDeposit is read only when special is true and the deduction
     * is non-zero.
     */
    public static String parsePayInfo(final View view, JSONObject info, boolean special) {
        try {
            double total = info.getDouble("sumAmount");
            double total_pay = total;
            if (special) {
                double deduction = info.getDouble("deductionAmount");
                int auctionState=info.getInt("auctionState");
                // The payable amount never goes negative: sumAmount 500 with deductionAmount 200
                // pays 300, while deductionAmount 600 pays 0.
                if (total > deduction) {
                    total_pay = total - deduction;
                } else {
                    total_pay = 0;
                }
                // The tip bar is shown on every special call and hides itself when tapped.
                view.findViewById(R.id.top_tip_bar_content).setVisibility(View.VISIBLE);
                view.findViewById(R.id.top_tip_bar_content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        view.findViewById(R.id.top_tip_bar_content).setVisibility(View.GONE);
                    }
                });
                // With no deduction the breakdown is hidden, and the tip text depends on whether
                // AuctionUtils reports auctionState as finished.
                if (deduction == 0) {
                    view.findViewById(R.id.deposit_info).setVisibility(View.GONE);
                    if(AuctionUtils.isAuctionFinish(auctionState))
                        ((TextView) view.findViewById(R.id.top_tip_bar_content)).setText("您还有其他未支付的得标拍品，当前订单不进行保证金抵扣");
                    else
                        ((TextView) view.findViewById(R.id.top_tip_bar_content)).setText("拍卖会结束前付款，保证金将不会自动抵扣货款");
                } else {
                    ((TextView) view.findViewById(R.id.top_tip_bar_content)).setText("该笔支付将进行保证金抵扣，多余会退回余额");
                    double sumDeposit = info.getDouble("sumDeposit");
                    // The refund is what is left of the total deposit after the deduction; for
                    // example sumDeposit 250 and deduction 200 shows 50 refunded.
                    double refund = sumDeposit - deduction;
                    String totalS = "拍品总额\n￥";
                    String depSum = "保证金抵扣\n￥";
                    String refundS = "退回\n￥";
                    view.findViewById(R.id.deposit_info).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.transation_total_amount)).setText(totalS + Utils.formatFloatNumber(total));
                    ((TextView) view.findViewById(R.id.deposit_deduction_amount)).setText(depSum + Utils.formatFloatNumber(deduction));
                    ((TextView) view.findViewById(R.id.deposit_refund_amount)).setText(refundS + Utils.formatFloatNumber(refund));
                }
            } else {
                view.findViewById(R.id.top_tip_bar_content).setVisibility(View.GONE);
                view.findViewById(R.id.deposit_info).setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.total_pay_count_value)).setText("￥" + Utils.formatFloatNumber(total_pay));
            // String.valueOf of a double, so a payable amount of 300 comes back as "300.0".
            return String.valueOf(total_pay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Sets the label of the deposit entry and makes tapping it start payDeposit. Branches are
     * checked in order: finished auction, then free deposit, then delayType 2, then the quota
     * case.
     */
    public static void showAuctionDeposit(final AuctionPreviewInfo auctionPreviewInfo, final Deposit deposit,
                                          int delayType, View auction_deposit_container) {
        final Context context = auction_deposit_container.getContext();
        // A preview state of 2 counts as ended. Deposit state 0 selects the append label with the
        // remaining quota shown; any other state selects the pay label with the amount hidden.
        boolean auction_finish = auctionPreviewInfo.getState() == 2;
        boolean pay_deposit = deposit.getState() == 0;
        boolean free_deposit = deposit.getRatio() == -1;

        // Re-enabled on every call so that a container disabled by an earlier free-deposit call
        // becomes clickable again. The click listener is also replaced each time.
        auction_deposit_container.setEnabled(true);
        auction_deposit_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDeposit(auctionPreviewInfo, context, deposit);
            }
        });
        TextView deposit_name = (TextView) auction_deposit_container.findViewById(R.id.tv_deposit_name);
        TextView deposit_amount = (TextView) auction_deposit_container.findViewById(R.id.tv_deposit_amount);

        if (auction_finish) {
            deposit_name.setText(R.string.auction_already_end);
            deposit_amount.setVisibility(View.GONE);
        } else if (free_deposit) {
            deposit_name.setText(R.string.quota_deposit_free);
            deposit_amount.setVisibility(View.GONE);
            auction_deposit_container.setEnabled(false);
        } else if (delayType==2) {
            if (pay_deposit) {
                deposit_name.setText(R.string.delay_deposit_append);
                deposit_amount.setVisibility(View.VISIBLE);
                deposit_amount.setText(context.getString(R.string.deposit_remain_format, deposit.getRemainQuota()));
            } else {
                deposit_name.setText(R.string.delay_deposit_pay);
                deposit_amount.setVisibility(View.GONE);
            }
        } else {
            if (pay_deposit) {
                deposit_name.setText(R.string.quota_deposit_append);
                deposit_amount.setVisibility(View.VISIBLE);
                deposit_amount.setText(context.getString(R.string.deposit_remain_format, deposit.getRemainQuota()));
            } else {
                deposit_name.setText(R.string.quota_deposit_pay);
                deposit_amount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The positive button opens MyUserinfoSetQuestionActivity for setting the trade password and
     * passes the current user info.
     */
    public static void showSetPasswordDialog(final Context context) {
        showDialog(context, "需要设置交易密码", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyUserinfoSetQuestionActivity.class);
                intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                context.startActivity(intent);
            }
        });
    }

    /**
     * The positive button opens the phone screen with a "type" extra and the current user info.
     */
    public static void showSetPhoneNumberDialog(final Context context) {
        showDialog(context, "请先设置手机号", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyUserInforPhoneActivity.class);
                intent.putExtra("type", "绑定手机号码");
                intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Builds, shows and returns a cancelable dialog that uses the dialog_simple layout. The dialog
     * is shown before its views are looked up, because an AlertDialog only installs its content
     * view once shown. Both buttons dismiss it, and only the positive one then calls listener,
     * which may be null.
     */
    public static AlertDialog showDialog(Context context, String text, final View.OnClickListener listener) {
        final AlertDialog setPwdDialog = new AlertDialog.Builder(context).setView(R.layout.dialog_simple).setCancelable(true).show();
        ((TextView) setPwdDialog.findViewById(R.id.dialog_simple_text)).setText(text);
        setPwdDialog.findViewById(R.id.dialog_simple_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPwdDialog.dismiss();
                if (listener != null)
                    listener.onClick(view);
            }
        });
        setPwdDialog.findViewById(R.id.dialog_simple_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPwdDialog.dismiss();
            }
        });
        return setPwdDialog;
    }

    /**
     * Adapts a preview to the full payDeposit: auction types 2 and 3 count as delay-or-limit, and
     * the numeric auction id is passed as the order id.
     */
    public static void payDeposit(AuctionPreviewInfo auctionPreviewInfo, Context context, Deposit deposit) {
        int delayType=auctionPreviewInfo.getAuction_type();
        int auction_id = auctionPreviewInfo.getAuction_id();
        String group_id = auctionPreviewInfo.getGroup_id();
        String auction_title = auctionPreviewInfo.getAuction_title();
        payDeposit(context, deposit, delayType==2||delayType==3,String.valueOf(auction_id),group_id, auction_title);
    }

    /**
     * Gates payment on account setup. A trade password state of 0 opens the password prompt; next,
     * a null or empty phone number opens the phone prompt. A payment screen starts only when both
     * checks pass. Account must hold user info, since getUserInfo() is dereferenced directly.
     */
    public static void payDeposit(Context context, Deposit deposit, boolean isDelayOrLimit, String orderId, String group_id, String auction_title) {
        if (Account.INSTANCE.getUserInfo().transaction_password_state == 0) {
            showSetPasswordDialog(context);
        } else if (Account.INSTANCE.getPhone_num() == null ||
                Account.INSTANCE.getPhone_num().length() == 0) {
            showSetPhoneNumberDialog(context);
        } else {
            // Delay-or-limit payments go to startDelay with only the order id. Otherwise
            // startQuota gets orderId, the title and group_id in the positions pay uses for
            // auction id, merchandise name and merchant id.
            if (isDelayOrLimit)
                DepositPayActivity.startDelay(context, deposit, String.valueOf(orderId));
            else
                DepositPayActivity.startQuota(context, deposit, orderId, auction_title, group_id);
        }
    }
}
