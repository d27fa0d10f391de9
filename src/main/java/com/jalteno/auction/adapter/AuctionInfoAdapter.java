/*
 * Displays AccountMessage entries as rows with a title, a content text passed through
 * SpanUtil.parseUrlSpan, a relative time, an icon and an unread marker. currentDate, fixed at
 * construction, is the reference instant given to TimeUtils.getShowTime for every row, and
 * updateDataSet swaps the list and refreshes the view. A null list counts as empty.
 */
package com.jalteno.auction.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.database.AccountMessage;
import com.jalteno.auction.span.SpanUtil;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.TimeUtils;
import com.jalteno.auction.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AuctionInfoAdapter extends BaseAdapter {

    private List<AccountMessage> mDataList;
    private long currentDate;

    public AuctionInfoAdapter(List<AccountMessage> list, long current){
        this.currentDate = current;
        this.mDataList = list;
    }

    /**
     * Replaces the list reference rather than copying its contents; notifyDataSetChanged makes the
     * attached view query getCount and getView again.
     */
    public void updateDataSet(List<AccountMessage> list) {
        mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A ViewHolder is created once per inflated row and stored in the tag, so recycled rows
        // skip the findViewById lookups.
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.auction_info_item_layout, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.auction_info_title);
            holder.content = (TextView) convertView.findViewById(R.id.auction_info_content);
            holder.time = (TextView) convertView.findViewById(R.id.auction_info_time);
            holder.icon = (ImageView) convertView.findViewById(R.id.auction_info_icon);
            holder.unread = convertView.findViewById(R.id.info_unread_tip);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }



        AccountMessage message = (AccountMessage) getItem(position);

        holder.title.setText(message.getTitle());
        holder.content.setText(message.getContent());
        // Called after setText, so it works on the content text just set.
        SpanUtil.parseUrlSpan(holder.content);
        holder.time.setText(TimeUtils.getShowTime(currentDate, message.getTime(), parent.getContext()));

        // A null image gives the default drawable; a default-image message holds a resource id as
        // a string parsed with Integer.valueOf; otherwise a valid image URL is built with
        // NetworkUtils.buildURL and loaded through ImageLoader, and an invalid one also falls back
        // to the default drawable.
        if(message.getImage() != null){
            if (message.isDefaultImg()) {
                holder.icon.setImageResource(Integer.valueOf(message.getImage()));
            } else if(Utils.isImgUrlValid(message.getImage())){
                ImageLoader.getInstance().displayImage(NetworkUtils.buildURL(message.getImage(), null), holder.icon,
                        ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
            }else{
                holder.icon.setImageResource(R.drawable.common_default_message_img);
            }
        } else {
            holder.icon.setImageResource(R.drawable.common_default_message_img);
        }

        // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows lay out
        // identically.
        holder.unread.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);

        return convertView;
    }

    private static class ViewHolder {
        TextView content;

        TextView time;

        TextView title;

        ImageView icon;

        View unread;
    }
}
