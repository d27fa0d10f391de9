/*
 * Shows preview entries as rows with an image, a title and two text lines whose content depends on
 * the auction type. Rows are reused through a ViewHolder kept as the row tag. Type 0 shows a group
 * name and a formatted start time, and type 1 shows the enrollment and watcher counts.
 */
package com.jalteno.auction.adapter.find;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.DiscoveryPreviewStruct;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PreviewAdapter extends BaseAdapter {
    private Context mContext;
    private List<DiscoveryPreviewStruct> mData;
    /**
     * The pattern includes the literal suffix 开拍, so the output is the start time followed by that
     * word. It is one shared instance used from getView.
     */
    private final SimpleDateFormat startTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm 开拍");

    public PreviewAdapter(Context context, List<DiscoveryPreviewStruct> mdata) {
        this.mContext = context;
        this.mData = mdata;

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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.find_lv_item, parent, false);
            holder = new ViewHolder();
            holder.iv_image = (ImageView) convertView
                    .findViewById(R.id.iv_image);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_signup_number = (TextView) convertView
                    .findViewById(R.id.tv_signup_number);
            holder.tv_watch_number = (TextView) convertView
                    .findViewById(R.id.tv_watch_number);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DiscoveryPreviewStruct struct = mData.get(position);
        ImageLoader.getInstance().displayImage
                (NetworkUtils.getImageUrl(struct.url), holder.iv_image, ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
        holder.tv_name.setText(struct.auction.auctionTitle);
        // Types other than 0 and 1 leave both text lines untouched.
        if (struct.auction.type == 0) {
            holder.tv_signup_number.setText(struct.group_name);
            // start_time is a string of seconds and is multiplied by 1000 for Date. A value that
            // is not numeric makes parseLong throw NumberFormatException.
            holder.tv_watch_number.setText(startTimeFormat.format(new Date(Long.parseLong(struct.start_time) * 1000)));
        } else if (struct.auction.type == 1) {
            holder.tv_signup_number.setText("报名数:" + struct.enrollNumbers + "人");
            holder.tv_watch_number.setText("围观数:" + struct.watchNumbers + "人");
        }
        // Setting the tag on every call lets the else branch above find the holder when the row is
        // reused.
        convertView.setTag(holder);
        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_image;
        TextView tv_name;
        TextView tv_signup_number;
        TextView tv_watch_number;

    }

}
