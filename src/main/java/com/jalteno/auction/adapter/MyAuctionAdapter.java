/*
 * Lists the user's auctions, each with a thumbnail of its first good, its group name or group
 * count, and a state line. Tapping the thumbnail opens BigImageActivity for that good and the
 * auction's first group. For upcoming auctions the state line shows the start time and an edit
 * button appears. That button reports the row position through OnEditClickListener.onEidtClick.
 */
package com.jalteno.auction.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.BigImageActivity;
import com.jalteno.auction.model.AuctionStruct;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyAuctionAdapter extends BaseAdapter {
    /**
     * These are the values of AuctionStruct.state that getView switches on.
     */
    public static final int ONGOING = 0;
    public static final int WILL = 1;
    public static final int END = 2;
    private Context context;
    private List<AuctionStruct> mData = new ArrayList<>();
    private OnEditClickListener onEditClickListener;
    /**
     * The Chinese "auction start time:" prefix is copied into the output as is, because only ASCII
     * letters are treated as pattern letters.
     */
    private SimpleDateFormat startFormat = new SimpleDateFormat("开拍时间: yyyy-MM-dd HH:mm");

    public MyAuctionAdapter(Context context, List<AuctionStruct> data) {
        this.context = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_auction_list, null);
            holder = new ViewHolder();
            holder.adapter_my_auction_avatar = (ImageView) convertView.findViewById(R.id.adapter_my_auction_avatar);
            holder.adapter_my_auction_name = (TextView) convertView.findViewById(R.id.adapter_my_auction_name);
            holder.adapter_my_auction_state = (TextView) convertView.findViewById(R.id.adapter_my_auction_state);
            holder.adapter_my_auction_button = (Button) convertView.findViewById(R.id.adapter_my_auction_button);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AuctionStruct auction = mData.get(position);
        // Any failure here is caught, and a missing good or an unusable url leaves the avatar
        // empty.
        ImageLoader.getInstance().cancelDisplayTask(holder.adapter_my_auction_avatar);
        // Together with the cancel above, this keeps a recycled row from showing, or later
        // receiving, the image of the row it displayed before.
        holder.adapter_my_auction_avatar.setImageDrawable(null);
        try {
            String imageUrl = auction.auction_goods[0].favicon_url;
            if (Utils.isImgUrlValid(imageUrl)) {
                ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(imageUrl), holder.adapter_my_auction_avatar,
                        ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the image load above, this click handler has no try block, so opening the viewer
        // needs at least one good and one group on the auction.
        holder.adapter_my_auction_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BigImageActivity.class);
                intent.putExtra("auctionGood", auction.auction_goods[0].id);
                intent.putExtra("group_id", auction.groups.get(0).tid);
                context.startActivity(intent);
            }
        });
        // With three groups where the first is named A, the text reads "A等3个群" ("A and 3 groups");
        // with exactly one group only its name is shown.
        if (auction.groups.size() > 1) {
            holder.adapter_my_auction_name.setText(auction.groups.get(0).name + "等" + auction.groups.size() + "个群");
        } else {
            holder.adapter_my_auction_name.setText(auction.groups.get(0).name);
        }
        switch (auction.state) {
            case WILL:
                // startTime is in seconds; multiplying by the long 1000L gives milliseconds and
                // keeps the product from overflowing even if startTime is an int.
                holder.adapter_my_auction_state.setText(startFormat.format(new Date(auction.startTime * 1000L)));
                holder.adapter_my_auction_button.setVisibility(View.VISIBLE);
                break;
            case END:
                holder.adapter_my_auction_state.setText(R.string.outdate_auction);
                holder.adapter_my_auction_button.setVisibility(View.GONE);
                break;
            case ONGOING:
                holder.adapter_my_auction_state.setText("正在拍卖中");
                holder.adapter_my_auction_button.setVisibility(View.GONE);
                break;
        }
        // The listener is set on every row, but the button is visible only for WILL rows.
        holder.adapter_my_auction_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEditClickListener != null) {
                    onEditClickListener.onEidtClick(position);
                }
            }
        });
        // The tag is set again on every bind, which also covers newly inflated views.
        convertView.setTag(holder);
        return convertView;
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    public interface OnEditClickListener {
        void onEidtClick(int position);
    }

    private class ViewHolder {
        ImageView adapter_my_auction_avatar;
        TextView adapter_my_auction_name;
        TextView adapter_my_auction_state;
        Button adapter_my_auction_button;
    }
}
