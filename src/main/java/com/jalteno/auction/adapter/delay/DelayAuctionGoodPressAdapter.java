/*
 * Extends the special-auction list adapter with a live countdown on each row. A CountDownManager
 * created in the constructor redraws the list every second. Whenever goods are appended or
 * replaced, the first good's server time is stored as the base time and the elapsed counter goes
 * back to zero. Each row's time label is built from that base time plus the elapsed time, and the
 * price label depends on auction type and state.
 */
package com.jalteno.auction.adapter.delay;

import android.view.View;
import android.view.ViewGroup;

import com.jalteno.auction.R;
import com.jalteno.auction.adapter.special.SpecialAuctionGoodPressAdapter;
import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.utils.AuctionUtils;

import java.util.List;

/**
 * 延时拍列表适配器
 */
public class DelayAuctionGoodPressAdapter extends SpecialAuctionGoodPressAdapter implements CountDownManager.CountDownListener {

    /**
     * Created once, in the constructor; after reset stops it, the per-second redraws stop.
     */
    private CountDownManager countDownManager;
    private long now;

    public DelayAuctionGoodPressAdapter() {
        countDownManager = new CountDownManager(this);
    }

    @Override
    public void onCountDown() {
        // Rebuilds every visible row once a second, so each row's countdown text is computed again
        // from the elapsed counter.
        notifyDataSetChanged();
    }

    public void resetCountDown(long now) {
        // The base time and the zeroed counter together give the current time as now plus
        // countDownManager.getCountDown().
        this.now = now;
        countDownManager.resetCountDown();
    }

    @Override
    public void reset() {
        super.reset();
        countDownManager.stop();
    }

    @Override
    public void appendOlderList(List<AuctionGood> goodsList) {
        super.appendOlderList(goodsList);
        if (!goodsList.isEmpty()) {
            // Only a non-empty batch moves the base time; an empty batch keeps the old base time
            // and the old elapsed count.
            resetCountDown(goodsList.get(0).getNowTime());
        }
    }

    @Override
    public void appendList(List<AuctionGood> goodsList) {
        super.appendList(goodsList);
        if (!goodsList.isEmpty()) {
            resetCountDown(goodsList.get(0).getNowTime());
        }
    }

    @Override
    public void updateList(List<AuctionGood> goodsList) {
        super.updateList(goodsList);
        if (!goodsList.isEmpty()) {
            resetCountDown(goodsList.get(0).getNowTime());
        }
    }


    @Override
    public View getCurView(int position, View convertView, ViewGroup parent) {
        View view = super.getCurView(position, convertView, parent);
        AuctionGood good = goodsList.get(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // Type 2 shows a price label chosen by state: states -1 and 0 show the current price, 1
        // shows the start price, 2 shows 流拍 or the final price depending on end state, and 3 shows
        // 已撤拍. Any other state leaves the text from the parent view.
        if (good.getAuctionType() == 2) {
            switch (good.getState()) {
                case -1:
                case 0:
                    holder.special_auction_good_item_enroll.setText(parent.getResources()
                            .getString(R.string.special_auction_good_current_price,
                                    good.getCurrentPriceForDisplay()));
                    break;
                case 1:
                    holder.special_auction_good_item_enroll.setText(parent.getResources()
                            .getString(R.string.special_auction_good_start_price,
                                    good.getStartPrice()));
                    break;
                case 2:
                    if (good.getEndState() == 0) //流拍
                        holder.special_auction_good_item_enroll.setText("流拍");
                    else {
                        holder.special_auction_good_item_enroll.setText(parent.getResources()
                                .getString(R.string.special_auction_good_transaction_price,
                                        good.getTransactionPrice()));
                    }
                    break;
                case 3:
                    //已撤拍
                    holder.special_auction_good_item_enroll.setText("已撤拍");
                    break;
                default:
                    break;
            }
        } else if (good.getAuctionType() == 3) {
            holder.special_auction_good_item_enroll.setText(parent.getResources()
                    .getString(R.string.special_auction_good_watchers,
                            good.getWatchNumbers()));
        }
        holder.specialAuctionGoodItemWatchers.setTextColor(parent.getContext().getResources().getColor(R.color._ffbd2636));
        holder.specialAuctionGoodItemWatchers.setText(parent.getResources()
                .getString(R.string.special_auction_good_bid_count,
                        good.getBidTimes()));
        // 倒数计时
        holder.countDown.setVisibility(View.VISIBLE);
        // All times are converted from milliseconds to whole seconds by integer division. For
        // example, a base time of 1,000,000 ms with 5,400 ms elapsed passes 1000 and 5.
        String timeStatus = AuctionUtils
                .getDelayDetailTimeStatus(good.getState(), good.getStartTime() / 1000,
                        good.getEndTime() / 1000, now / 1000,
                        countDownManager.getCountDown() / 1000);
        holder.countDown.setText(timeStatus);
        return view;
    }
}
