/*
 * Pairs a presenter interface, which derives the starting bid and the price floor from goods
 * detail, with a view interface that has no members.
 */
package com.jalteno.auction.activity.delay;

import com.jalteno.auction.model.GoodDetail;

public class DelayAuctionGoodsDetailContract {
    public interface GoodDetailPresenter {
        double getBidPrice(GoodDetail goodDetail, double minPrice);
        double getMinPrice(GoodDetail goodDetail, int[] biddingList);
    }

    public interface GoodDetailView {

    }
}
