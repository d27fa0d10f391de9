/*
 * Binds a list view to auction goods held as untyped maps, one map per row. Each row view is
 * inflated once and keeps a ViewHolder in its tag, so a recycled view skips the child lookups.
 * getView reads the keys "good_image", "order", "name", "erollNumbers" and "watchNumbers" from the
 * map at the row's position. updateList replaces the whole backing list and then asks the list
 * view to rebind.
 */
package com.jalteno.auction.adapter.special;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class SpecialAuctionGoodAdapter extends BaseAdapter {
    /**
     * Both the constructor and updateList point this field at the caller's own list, so later
     * edits the caller makes to it only appear after notifyDataSetChanged is called.
     */
    ArrayList<Map> goodsList = new ArrayList<>();

    public SpecialAuctionGoodAdapter(ArrayList<Map> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * Swaps the list reference rather than copying the contents, then notifies so that the visible
     * rows are redrawn from the new list.
     */
    public void updateList(ArrayList<Map> goodsList) {
        this.goodsList = goodsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so a row's id changes whenever rows before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse. The row is inflated without
        // a parent, so layout parameters on the item layout's root are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_special_auction_goodlist_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Values come out of the map by key and are cast. "order" and "watchNumbers" must hold
        // Integer values, because a missing key fails on unboxing and a value of another type
        // fails on the cast.
        Map good = goodsList.get(position);
        String url = (String) good.get("good_image");
        ImageLoader.getInstance().displayImage(url, holder.specialAuctionGoodItemImag, ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
        holder.specialAuctionGoodItemNum.setText(parent.getResources().getString(R.string.auction_order, (int) good.get("order")));
        holder.specialAuctionGoodItemName.setText((String) good.get("name"));
        // "erollNumbers" is passed uncast, so its type only has to match the format specifier in
        // the string resource.
        holder.special_auction_good_item_enroll.setText(
                parent.getResources().getString(R.string.special_auction_good_commistion, good.get("erollNumbers")));
        holder.specialAuctionGoodItemWatchers.setText(
                parent.getResources().getString(R.string.special_auction_good_watchers, (int) good.get("watchNumbers")));
        return convertView;
    }

    /**
     * Caches the child views of one inflated row, so a rebind only sets text and images.
     */
    static class ViewHolder {
        ImageView specialAuctionGoodItemImag;
        TextView specialAuctionGoodItemNum;
        TextView specialAuctionGoodItemName;
        TextView special_auction_good_item_enroll;
        TextView specialAuctionGoodItemWatchers;

        ViewHolder(View view) {
            specialAuctionGoodItemImag = (ImageView) view.findViewById(R.id.special_auction_good_item_imag);
            specialAuctionGoodItemNum = (TextView) view.findViewById(R.id.special_auction_good_item_num);
            specialAuctionGoodItemName = (TextView) view.findViewById(R.id.special_auction_good_item_name);
            special_auction_good_item_enroll = (TextView) view.findViewById(R.id.special_auction_good_item_enroll);
            specialAuctionGoodItemWatchers = (TextView) view.findViewById(R.id.special_auction_good_item_watchers);
        }
    }
}
