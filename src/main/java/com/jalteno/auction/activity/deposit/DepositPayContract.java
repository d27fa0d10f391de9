/*
 * Declares the two sides of the deposit-pay screen: the Presenter gets lifecycle, amount, confirm
 * and paging calls, and the View gets deposit text, a fixed price and pages of goods.
 */
package com.jalteno.auction.activity.deposit;

import com.jalteno.auction.model.AuctionGood;

import java.util.List;

public interface DepositPayContract {
    interface Presenter {
        void start();

        void confirmToPay(double amount);

        void onAmountChaned(double amount);

        void loadMoreNoPayDepositGoods();
    }

    interface View {
        void setDepositInfo(CharSequence payTitle, CharSequence depositType, CharSequence depositDes, CharSequence status, CharSequence deposit);

        void setPriceFixed(double price);

        void onMoreGoodsLoaded(List<AuctionGood> auctionGoodList, boolean hasMore);
    }
}
