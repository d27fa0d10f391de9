/*
 * Drives the special-deposit payment screen for a single good through DepositPayContract. The
 * amount is fixed to the Deposit's own value rather than entered by the user. There is no goods
 * list to page through and amount changes are ignored, so the only outward action is launching
 * ConfirmIdentityActivity with the good, auction and lot details.
 */
package com.jalteno.auction.activity.deposit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.ConfirmIdentityActivity;
import com.jalteno.auction.constants.DepositConstants;
import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.model.Deposit;

import java.util.ArrayList;
import java.util.List;

public class SpecialDepositPayPresenter implements DepositPayContract.Presenter {
    private Context context;
    private DepositPayContract.View view;
    private Deposit deposit;
    private String goodId;
    private String auctionId;
    private String auctionTitle;
    private String groupId;
    private int lotNumber;

    public SpecialDepositPayPresenter(Context context, DepositPayContract.View view, Deposit deposit, String goodId, String auctionId, String auctionTitle, String groupId, int lotNumber) {
        this.context = context;
        this.view = view;
        this.deposit = deposit;
        this.goodId = goodId;
        this.auctionId = auctionId;
        this.auctionTitle = auctionTitle;
        this.groupId = groupId;
        this.lotNumber = lotNumber;
    }

    @Override
    public void start() {
        view.setDepositInfo(context.getString(R.string.special_deposit_pay), context.getString(R.string.special_deposit), context.getString(R.string.special_deposit_info), "", "");
        // Locks the price input to the stored deposit amount. With the price fixed, onAmountChaned
        // has nothing to preview.
        view.setPriceFixed(deposit.getDeposit());
    }

    @Override
    public void loadMoreNoPayDepositGoods() {
        // Answers every load request at once with an empty list and a false more-pages flag,
        // without any network call.
        List<AuctionGood> emptyGoods = new ArrayList<>(0);
        view.onMoreGoodsLoaded(emptyGoods, false);
    }

    @Override
    public void confirmToPay(double price) {
        Intent it = new Intent(context, ConfirmIdentityActivity.class);
        // TYPE_SPECIAL marks a special deposit, targeted at the good id. The bundle also carries
        // the good id and lot number for the next screen.
        it.putExtra("deposit_type", DepositConstants.TYPE_SPECIAL);
        it.putExtra("deposit_target_id", goodId);
        it.putExtra("deposit_amount", price);
        it.putExtra("deposit", deposit);
        Bundle b = new Bundle();
        b.putString("good_id", goodId);
        b.putString("auction_id", auctionId);
        b.putString("auction_title", auctionTitle);
        b.putString("group_id", groupId);
        b.putInt("lot_number", lotNumber);
        it.putExtra(DepositConstants.EXTRA_BUNDLE_PAY_INFO, b);
        context.startActivity(it);
    }

    /**
     * Does nothing, because the price is fixed in start.
     */
    @Override
    public void onAmountChaned(double amount) {

    }
}
