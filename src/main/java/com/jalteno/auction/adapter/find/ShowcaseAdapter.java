/*
 * Binds showcase entries to rows of image, title and group name, caching each row's views in a
 * ViewHolder. The adapter reads the caller's list at each call, so the count and rows follow
 * whatever that list holds when the list view asks. A refill therefore needs a
 * notifyDataSetChanged call to redraw.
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
import com.jalteno.auction.model.ShowcaseStruct;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Showcase rows of the discovery screen: the showcase image, its title and the auction group it
 * comes from. Keeps the caller's list instance, which the caller refills in place.
 */
public class ShowcaseAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShowcaseStruct> mData;

    public ShowcaseAdapter(Context context, List<ShowcaseStruct> data) {
        mContext = context;
        mData = data;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_showcase, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.showcase_image);
            holder.title = (TextView) convertView.findViewById(R.id.showcase_title);
            holder.groupName = (TextView) convertView.findViewById(R.id.showcase_group_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShowcaseStruct struct = mData.get(position);
        // imageUrl is expanded to a full URL and loaded with the default goods image options.
        ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(struct.imageUrl), holder.image,
                ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
        // The title line shows the struct's description field.
        holder.title.setText(struct.description);
        holder.groupName.setText(struct.group_name);
        return convertView;
    }

    /**
     * Private and static, so it holds no reference to the adapter and is used only here.
     */
    private static class ViewHolder {
        ImageView image;
        TextView title;
        TextView groupName;
    }
}
