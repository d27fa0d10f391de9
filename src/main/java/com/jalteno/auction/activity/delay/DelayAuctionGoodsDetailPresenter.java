/*
 * Derives the price floor and the starting bid from goods detail by auctionType. Type 2 uses
 * getPrice and falls back to start_price when that is zero; type 3 uses myCurrentPrice. A null
 * detail or any other type yields 0 before the floor and the ladder are applied.
 */
package com.jalteno.auction.activity.delay;

import com.jalteno.auction.model.GoodDetail;

public class DelayAuctionGoodsDetailPresenter implements DelayAuctionGoodsDetailContract.GoodDetailPresenter {

    @Override
    public double getBidPrice(GoodDetail goodDetail, double minPrice) {
        double initialPrice = 0;
        if (goodDetail != null) {
            if (goodDetail.auctionType == 2) {
                if (goodDetail.getPrice() != 0) {
                    initialPrice = goodDetail.getPrice();
                } else {
                    initialPrice = goodDetail.start_price;
                }
            } else if (goodDetail.auctionType == 3) {
                initialPrice = goodDetail.myCurrentPrice;
            }
        }

        // The starting bid is never below the floor: type 3 with myCurrentPrice 0 and a floor of
        // 50 gives 50.
        if (initialPrice < minPrice) {
            initialPrice = minPrice;
        }

        return initialPrice;
    }

    @Override
    public double getMinPrice(GoodDetail goodDetail, int[] biddingList) {
        double minPrice = 0;
        if (goodDetail != null) {
            if (goodDetail.auctionType == 2) {
                if (goodDetail.getPrice() == 0) {
                    minPrice = goodDetail.start_price;
                } else {
                    minPrice = goodDetail.getPrice();
                }
            } else if (goodDetail.auctionType == 3) {
                // Unlike getBidPrice, type 3 falls back to start_price here when myCurrentPrice is
                // 0.
                if (goodDetail.myCurrentPrice == 0) {
                    minPrice = goodDetail.start_price;
                } else {
                    minPrice = goodDetail.myCurrentPrice;
                }
            }
        }

        // A floor still at 0 takes the first ladder rung: for type 2 with price and start_price
        // both 0 and a ladder of {100, 110}, the floor is 100.
        if (minPrice == 0 && biddingList != null && biddingList.length >= 1) {
            minPrice = biddingList[0];
        }

        return minPrice;
    }
}
