/*
 * Backs a ListView of group members, inflating each row once and reusing its views through a
 * ViewHolder; the whole list can be swapped for a new one through dataSetChanged.
 */
package com.jalteno.auction.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Group members to reply to, in the order ChooseMemberReplayActivity holds them: avatar and the
 * member's remark, or name when there is no remark.
 */
public class ChooseMembersReplayAdapter extends BaseAdapter {
    private List<GroupMember> mMembers;

    public ChooseMembersReplayAdapter(List<GroupMember> members) {
        mMembers = members;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws; passing null leaves an
     * empty list because getCount treats null as zero.
     */
    public void dataSetChanged(List<GroupMember> members) {
        mMembers = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMembers == null ? 0 : mMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row looks up its views once and keeps them in its tag; recycled rows reuse them.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_choose_members_replay, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.choose_member_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.choose_member_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupMember member = mMembers.get(position);
        // TextUtils.isEmpty treats both null and "" as no remark, so either falls back to the
        // name.
        holder.name.setText(TextUtils.isEmpty(member.getRemark()) ? member.getName() : member.getRemark());
        // The avatar path is expanded to a full URL and loaded with the person image options.
        ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(member.getFavicon_url()), holder.avatar,
                ImageLoadConfig.INSTANCE.getPersonImageOptions());
        return convertView;
    }

    static class ViewHolder {
        ImageView avatar;
        TextView name;
    }
}
