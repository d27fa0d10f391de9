/*
 * Drives the quota-deposit payment screen for a whole auction through DepositPayContract. It feeds
 * display text to the view and starts ConfirmIdentityActivity when the user pays. The constructor
 * fixes the wording once, depending on whether a deposit already exists. Amount changes add a
 * preview scaled by the deposit's ratio. Paging through the auction's goods without a paid deposit
 * uses a counter kept across calls.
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
import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ProtocolUtils;

import java.util.List;

import org.json.JSONArray;

public class QuotaDepositePayPresenter implements DepositPayContract.Presenter {
    private Context context;
    private DepositPayContract.View view;
    private Deposit deposit;
    private String auctionId;
    private String auctionTitle;
    private String groupId;
    /**
     * These are computed once in the constructor, so later changes to the Deposit object do not
     * reach the texts the view receives.
     */
    private final String title;
    private final String sectionTitle;
    private final String status;

    /**
     * This is the zero-based page index sent with each request. It advances only inside
     * onResponse, so the next call asks for the following page.
     */
    private int loadPage = 0;

    public QuotaDepositePayPresenter(Context context, DepositPayContract.View view, Deposit deposit, String auctionId, String auctionTitle, String groupId) {
        this.context = context;
        this.view = view;
        this.deposit = deposit;
        this.auctionId = auctionId;
        this.auctionTitle = auctionTitle;
        this.groupId = groupId;
        // These three lines branch on the same test. A positive existing deposit gives append
        // wording and shows the remaining quota; zero or below gives first-payment wording with an
        // empty status.
        title = deposit.getDeposit() > 0 ? context.getString(R.string.quota_deposit_append) : context.getString(R.string.quota_deposit_pay);
        sectionTitle = deposit.getDeposit() > 0 ? context.getString(R.string.quota_deposit_append) : context.getString(R.string.quota_deposit);
        status = deposit.getDeposit() > 0 ? context.getString(R.string.deposit_remain_format, deposit.getRemainQuota()) : "";

    }

    @Override
    public void start() {
        // The info format is given the ratio for both of its arguments. The amount detail starts
        // empty until onAmountChaned receives a positive amount.
        view.setDepositInfo(title, sectionTitle, Html.fromHtml(context.getString(R.string.quota_deposit_info, deposit.getRatio(), deposit.getRatio())), status, "");
    }

    @Override
    public void confirmToPay(double price) {
        Intent it = new Intent(context, ConfirmIdentityActivity.class);
        // TYPE_QUOTA marks a quota deposit, whose target is the auction id rather than a good.
        it.putExtra("deposit_type", DepositConstants.TYPE_QUOTA);
        it.putExtra("deposit_target_id", auctionId);
        it.putExtra("deposit_amount", price);
        it.putExtra("deposit", deposit);
        Bundle b = new Bundle();
        b.putString("auction_id", auctionId);
        b.putString("group_id", groupId);
        b.putString("auction_title", auctionTitle);
        it.putExtra(DepositConstants.EXTRA_BUNDLE_PAY_INFO, b);
        context.startActivity(it);
    }

    @Override
    public void onAmountChaned(double amount) {
        Spanned amountDetail;
        // Zero or negative amounts clear the detail. Otherwise the second format argument is ratio
        // times amount: ratio 5 and amount 200 give 1000. The append or pay wording is chosen by
        // the same existing-deposit test as the constructor.
        if (amount > 0) {
            if (deposit.getDeposit() > 0)
                amountDetail = Html.fromHtml(context.getString(R.string.deposit_append_format, amount, deposit.getRatio() * amount));
            else {
                amountDetail = Html.fromHtml(context.getString(R.string.deposit_pay_format, amount, deposit.getRatio() * amount));
            }
            view.setDepositInfo(title, sectionTitle, Html.fromHtml(context.getString(R.string.quota_deposit_info, deposit.getRatio(), deposit.getRatio())), status, amountDetail);
        } else {
            view.setDepositInfo(title, sectionTitle, Html.fromHtml(context.getString(R.string.quota_deposit_info, deposit.getRatio(), deposit.getRatio())), status, "");
        }
    }

    @Override
    public void loadMoreNoPayDepositGoods() {
        ProtocolUtils.noPayDepositList(context, auctionId, loadPage, DepositConstants.LOAD_COUNT, new NetworkUtils.AuctionJSONArrayHandler(context) {
            @Override
            public void onResponse(JSONArray json) {
                List<AuctionGood> auctionGoods = AuctionGood.fromJsonArray(json);
                loadPage++;
                // The flag reports more pages when the page comes back full.
                view.onMoreGoodsLoaded(auctionGoods, auctionGoods.size() >= DepositConstants.LOAD_COUNT);
            }
        });
    }
}
