/*
 * Lists the user's groups with avatar and name, reusing row views through a ViewHolder. The list
 * can be replaced through dataSetChanged or shortened in place through remove, and both redraw the
 * list.
 */
package com.jalteno.auction.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of "我的群组": group avatar and name; the name view carries the group id as its tag,
 * which ContactMygroupActivity reads on a tap.
 */
public class ContactMyGroupAdapter extends BaseAdapter {
    private List<Contact> mGroups;

    public ContactMyGroupAdapter(List<Contact> groups) {
        mGroups = groups;
    }

    public void dataSetChanged(List<Contact> groups) {
        mGroups = groups;
        notifyDataSetChanged();
    }

    /**
     * Removes from the list instance the adapter holds, which is the caller's own list, so the
     * caller sees the removal too; position must lie between 0 and getCount() - 1.
     */
    public void remove(int position) {
        mGroups.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_contact_my_group, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.adapter_contact_group_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.adapter_contact_group_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Contact group = mGroups.get(position);
        holder.name.setText(group.getName());
        // Set on every bind, so a recycled row carries the uid of the group it now shows, not the
        // one it showed before.
        holder.name.setTag(group.getUid());
        // Uses the group image options after expanding the stored path to a full URL.
        ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(group.getImageUrl()), holder.avatar,
                ImageLoadConfig.INSTANCE.getGroupImageOptions());
        return convertView;
    }

    static class ViewHolder {
        ImageView avatar;
        TextView name;
    }
}
