/*
 * Lists friends under letter headers, each with a checkbox for picking group members. A map
 * holding "imageUrl" is a friend row (view type 1) with an avatar, a name and a checkbox; any
 * other map is a header row (type 0) that shows its "index" text. Choices are kept as row
 * positions in selectedFriendsIndex. Each checkbox click adds or removes its position there and
 * reports the change to an optional OnFriendsSeletListener. getView reads the same list to redraw
 * checkboxes on recycled rows, and getSelectedFriendsIndex returns it. The SectionIndexer methods
 * map "#" and A–Z to the first row whose "index" matches, for fast scrolling.
 */
package com.jalteno.auction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewGroupFriendsListAdapter extends BaseAdapter implements SectionIndexer {
    private List<Map<String, Object>> mData = new ArrayList<>();
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private Context context;
    private OnFriendsSeletListener onFriendsSeletListener;
    /**
     * Stores row positions, not the maps themselves, so entries stay meaningful only while mData
     * keeps its order.
     */
    private List<Integer> selectedFriendsIndex = new ArrayList<>();

    /**
     * The caller's list is kept by reference; later changes to it show once the adapter rebinds.
     */
    public NewGroupFriendsListAdapter(Context context, List<Map<String, Object>> mData) {
        this.context = context;
        this.mData = mData;
        selectedFriendsIndex.clear();
    }

    public void setOnFriendsSeletListener(OnFriendsSeletListener onFriendsSeletListener) {
        this.onFriendsSeletListener = onFriendsSeletListener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types keep header and friend layouts in separate recycling pools, so the reused
        // view always matches its branch.
        if (mData.get(position).containsKey("imageUrl")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {
        int type = getItemViewType(index);
        final Map<String, Object> cur = mData.get(index);
        if (type == 0) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_index, viewGroup, false);
                holder = new ViewHolder();
                holder.adapter_index_text = (TextView) view.findViewById(R.id.adapter_index_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.adapter_index_text.setText((String) cur.get("index"));
            view.setTag(holder);
        } else {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_new_group_friends_list, viewGroup, false);
                holder = new ViewHolder();
                holder.adapter_new_group_friends_list_avatar = (CircleImageView) view.findViewById(R.id.adapter_new_group_friends_list_avatar);
                holder.adapter_new_group_friends_list_name = (TextView) view.findViewById(R.id.adapter_new_group_friends_list_name);
                holder.adapter_new_group_friends_list_checkbox = (CheckBox) view.findViewById(R.id.adapter_new_group_friends_list_checkbox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String imageUrl = (String) cur.get("imageUrl");
            // Valid URLs are passed through NetworkUtils.getImageUrl before loading. Otherwise the
            // default drawable is set explicitly, which also replaces any avatar left on a
            // recycled row.
            if (Utils.isImgUrlValid(imageUrl)) {
                ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(imageUrl), holder.adapter_new_group_friends_list_avatar, ImageLoadConfig.INSTANCE.getPersonImageOptions());
            } else {
                holder.adapter_new_group_friends_list_avatar.setImageResource(R.drawable.default_user);
            }
            holder.adapter_new_group_friends_list_name.setText((String) cur.get("name"));
            // The checkbox state is restored from the list on every bind because views are
            // recycled. For example, with [3, 7] selected, row 7 is checked and row 4 is
            // unchecked, even if its view was checked for another row.
            if (selectedFriendsIndex.contains(index)) {
                holder.adapter_new_group_friends_list_checkbox.setChecked(true);
            } else {
                holder.adapter_new_group_friends_list_checkbox.setChecked(false);
            }
            // The CheckBox toggles its own checked state on click, and this handler mirrors that
            // change into selectedFriendsIndex.
            holder.adapter_new_group_friends_list_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedFriendsIndex.contains(index)) {
                        // Boxing makes this List.remove(Object), which removes the value. For
                        // example, index 2 in [5, 2] removes the 2, whereas remove(int) would try
                        // position 2 and throw.
                        selectedFriendsIndex.remove(Integer.valueOf(index));
                        // The listener is optional; without one, only the internal list changes.
                        if (onFriendsSeletListener != null) {
                            onFriendsSeletListener.onUnSelected(index);
                        }
                    } else {
                        selectedFriendsIndex.add(Integer.valueOf(index));
                        if (onFriendsSeletListener != null) {
                            onFriendsSeletListener.onSelected(index);
                        }
                    }
                }
            });
        }
        return view;
    }

    /**
     * Walks from the requested section back toward "#". For each letter it returns the first row
     * whose "index" equals it, ignoring case, and returns 0 if none match. For example, section 1
     * ("A") with only "#" rows returns the first "#" row. Rows scanned must carry a String
     * "index", and section must be below 27.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (((String) mData.get(j).get("index")).equalsIgnoreCase(String.valueOf(mSections.charAt(i)))) {
                    return j;
                }
            }
        }
        return 0;
    }

    /**
     * Every position maps to section 0, the "#" entry.
     */
    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    private class ViewHolder {
        TextView adapter_index_text;
        CircleImageView adapter_new_group_friends_list_avatar;
        TextView adapter_new_group_friends_list_name;
        CheckBox adapter_new_group_friends_list_checkbox;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller affect which
     * checkboxes are drawn checked.
     */
    public List<Integer> getSelectedFriendsIndex() {
        return selectedFriendsIndex;
    }

    /**
     * Both callbacks receive the row position, in the same form stored in selectedFriendsIndex.
     */
    public interface OnFriendsSeletListener {
        void onSelected(final int index);

        void onUnSelected(final int index);
    }
}
