/*
 * Presenter for the pay screen used to pay or top up the delay-limit quota deposit. The
 * constructor fixes the titles and the status text once, based on whether the existing deposit is
 * above zero. start and onAmountChaned push these to the view together with an HTML info line
 * built from the ratio. For a positive amount, onAmountChaned also adds a line with the amount and
 * amount × ratio. confirmToPay moves on to identity confirmation with the payment extras.
 */
package com.jalteno.auction.activity.deposit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.ConfirmIdentityActivity;
import com.jalteno.auction.constants.DepositConstants;
import com.jalteno.auction.model.Deposit;

import java.util.ArrayList;

public class DelayDepositPayPresenter implements DepositPayContract.Presenter {
    private Context context;
    private DepositPayContract.View view;
    private String auctionId;
    private Deposit deposit;

    private final String title;
    private final String sectionTitle;
    private final String status;

    public DelayDepositPayPresenter(Context context, DepositPayContract.View view, Deposit deposit, String auctionId) {
        this.context = context;
        this.view = view;
        this.deposit = deposit;
        this.auctionId = auctionId;
        // All three texts are chosen from the deposit held now, so they do not change while this
        // screen is open. For example, a deposit of 0 gives the pay title and an empty status.
        this.title = deposit.getDeposit() > 0 ? context.getString(R.string.quota_deposit_append) : context.getString(R.string.quota_deposit_pay);
        this.sectionTitle = deposit.getDeposit() > 0 ? context.getString(R.string.quota_deposit_append) : context.getString(R.string.quota_deposit);
        this.status = deposit.getDeposit() > 0 ? context.getString(R.string.deposit_remain_format, deposit.getRemainQuota()) : "";
    }

    @Override
    public void start() {
        view.setDepositInfo(title, sectionTitle,
                Html.fromHtml(context.getString(R.string.delay_deposit_info, deposit.getRatio(), deposit.getRatio())), status, "");
    }

    @Override
    public void confirmToPay(double price) {
        Intent intent = new Intent(context, ConfirmIdentityActivity.class);
        // Passes deposit type TYPE_DELAY_LIMIT, the auction id as the target, the amount and the
        // Deposit, plus a bundle holding the auction id.
        intent.putExtra("deposit_type", DepositConstants.TYPE_DELAY_LIMIT);
        intent.putExtra("deposit_target_id", auctionId);
        intent.putExtra("deposit_amount", price);
        intent.putExtra("deposit", deposit);
        Bundle bundle = new Bundle();
        bundle.putString("auction_id", auctionId);
        intent.putExtra(DepositConstants.EXTRA_BUNDLE_PAY_INFO, bundle);
        context.startActivity(intent);
    }


    @Override
    public void onAmountChaned(double amount) {
        if (amount > 0) {
            Spanned append = null;
            if (deposit.getDeposit() > 0) {
                // The second value is the quota the amount buys. For example, paying 200 at a
                // ratio of 5 shows 1000. An existing deposit selects the top-up wording, otherwise
                // the first-payment wording is used.
                append = Html.fromHtml(context.getString(R.string.deposit_append_format, amount, deposit.getRatio() * amount));
            } else {
                append = Html.fromHtml(context.getString(R.string.deposit_pay_format, amount, deposit.getRatio() * amount));
            }
            view.setDepositInfo(title, sectionTitle,
                    Html.fromHtml(context.getString(R.string.delay_deposit_info, deposit.getRatio(), deposit.getRatio())), status, append);
        } else {
            // Zero or negative amounts clear the summary line so no stale figure stays on screen.
            view.setDepositInfo(title, sectionTitle,
                    Html.fromHtml(context.getString(R.string.delay_deposit_info, deposit.getRatio(), deposit.getRatio())), status, "");
        }
    }

    @Override
    public void loadMoreNoPayDepositGoods() {
        // This flow has no goods list: it always reports an empty batch, with false passed as the
        // flag.
        view.onMoreGoodsLoaded(new ArrayList<>(0), false);
    }
}
