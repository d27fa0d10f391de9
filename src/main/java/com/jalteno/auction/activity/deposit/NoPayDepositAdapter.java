/*
 * Fills the rows of a paged lot list from the base adapter's goodsList. It reuses the normal
 * special-auction row layout but puts each lot's deposit in the state line. Later pages arrive
 * through onMoreGoodsLoaded.
 */
package com.jalteno.auction.activity.deposit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.adapter.special.SpecialAuctionGoodBaseAdapter;
import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Lots of the auction whose deposit is not yet paid (quota mode), page by page: image, lot
 * number, name, start price and the deposit each one asks for.
 */
public class NoPayDepositAdapter extends SpecialAuctionGoodBaseAdapter {

    public void onMoreGoodsLoaded(List<AuctionGood> auctionGoods) {
        // New pages go to the base class's appendList instead of replacing the list.
        appendList(auctionGoods);
    }

    @Override
    public View getCurView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to reuse. Every field below is set on each
        // call, so a recycled row never keeps the previous lot's text or image.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_special_auction_goodlist_normal_item, parent, false);
        }
        // The position indexes goodsList directly. The state line shows the deposit with two
        // decimals, so a deposit of 500 reads 保证金 ￥500.00.
        AuctionGood good = goodsList.get(position);
        ImageLoader.getInstance().displayImage(good.getFirstImage(),
                (ImageView) convertView.findViewById(R.id.special_auction_good_item_imag),
                ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
        ((TextView) convertView.findViewById(R.id.special_auction_good_item_num)).setText(
                parent.getResources().getString(R.string.auction_order, good.getOrder()));
        ((TextView) convertView.findViewById(R.id.special_auction_good_item_name)).setText(good.getName());
        ((TextView) convertView.findViewById(R.id.special_auction_good_start_price)).setText(
                parent.getResources().getString(R.string.special_auction_good_start_price, good.getStartPrice()));
        ((TextView) convertView.findViewById(R.id.special_auction_current_state)).setText(
                String.format("保证金 ￥%.2f", good.getDeposit()));
        return convertView;
    }
}
