/*
 * Pairs the auction detail screen with the object that loads its data: the View interface receives
 * status text, the reminder switch, deposit details, progress changes and loaded goods lists, and
 * the Presenter interface exposes the loads and actions the screen can trigger.
 */
package com.jalteno.auction.activity.auctiondetail;

import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.model.AuctionPreviewInfo;
import com.jalteno.auction.model.Deposit;

import java.util.List;

public class AuctionDetailContract {

    interface View {
        void intView(AuctionPreviewInfo auctionGroup);

        void showAuctionState(String auctionState);

        void showAuctionRemind(boolean show,boolean remind);

        void showProgress();

        void hideProgress();

        /**
         * Three separate goods callbacks let the view tell apart older pages, following pages and
         * a jump to a chosen page.
         */
        void onOlderGoodsLoaded(List<AuctionGood> goods);

        void onMoreGoodsLoaded(List<AuctionGood> goods);

        void onGoodsLoaded(List<AuctionGood> goods);
        void setAuctionDepositType(int type);

        void showAuctionDeposit(Deposit deposit,int type);
    }

    interface Presenter {
        void loadAuctionInfo();

        void loadMoreGoods();
        void loadOlderGoods();

        void loadGoods(int page);

        void setAuctionRemind();

        void checkIfPayDeposit();

        void requestJoinGroup(String groupId,boolean auto);

    }
}
