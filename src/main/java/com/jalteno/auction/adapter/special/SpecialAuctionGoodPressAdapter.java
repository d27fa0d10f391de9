/*
 * Draws each AuctionGood as a row showing its first image, lot order, name, enrollment count and
 * watcher count. The goods list comes from SpecialAuctionGoodBaseAdapter. Each row view is
 * inflated once and reused through a ViewHolder in its tag. The countdown view in the layout is
 * hidden on every bind.
 */
package com.jalteno.auction.adapter.special;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SpecialAuctionGoodPressAdapter extends SpecialAuctionGoodBaseAdapter {
    /**
     * Public with public fields so code outside the adapter can reach a row's views through the
     * view tag. The constructor is package-private, so only classes in this package can create
     * holders.
     */
    public static class ViewHolder {
        public ImageView specialAuctionGoodItemImag;
        public TextView specialAuctionGoodItemNum;
        public TextView specialAuctionGoodItemName;
        public TextView special_auction_good_item_enroll;
        public TextView specialAuctionGoodItemWatchers;
        public TextView countDown;

        ViewHolder(View view) {
            specialAuctionGoodItemImag = (ImageView) view.findViewById(R.id.special_auction_good_item_imag);
            specialAuctionGoodItemNum = (TextView) view.findViewById(R.id.special_auction_good_item_num);
            specialAuctionGoodItemName = (TextView) view.findViewById(R.id.special_auction_good_item_name);
            special_auction_good_item_enroll = (TextView) view.findViewById(R.id.special_auction_good_item_enroll);
            specialAuctionGoodItemWatchers = (TextView) view.findViewById(R.id.special_auction_good_item_watchers);
            // count_down is looked up here, but this adapter only ever hides it.
            countDown = (TextView) view.findViewById(R.id.count_down);
        }
    }

    @Override
    public View getCurView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent when no recycled row is available, and the holder is
            // stored in the tag for reuse.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_special_auction_goodlist_press_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AuctionGood good = goodsList.get(position);
        String url = good.getFirstImage();
        ImageLoader.getInstance().displayImage(url, holder.specialAuctionGoodItemImag, ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
        holder.specialAuctionGoodItemNum.setText(parent.getResources().getString(R.string.auction_order, good.getOrder()));
        holder.specialAuctionGoodItemName.setText(good.getName());
        // Enrollment and watcher counts come from typed getters and fill the string resources'
        // format specifiers.
        holder.special_auction_good_item_enroll.setText(
                parent.getResources().getString(R.string.special_auction_good_commistion, good.getErollNumbers()));
        holder.specialAuctionGoodItemWatchers.setText(
                parent.getResources().getString(R.string.special_auction_good_watchers, good.getWatchNumbers()));
        // 隐藏倒计时
        holder.countDown.setVisibility(View.GONE);
        return convertView;
    }
}
