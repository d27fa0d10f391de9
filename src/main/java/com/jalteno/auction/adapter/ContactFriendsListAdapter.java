/*
 * Backs a sectioned contact list with two row kinds, letter headers and contacts, and answers
 * letter jumps through SectionIndexer. The row kind depends only on whether a contact has a uid.
 * Header rows are disabled for taps and use a plain layout, while contact rows use a ViewHolder. A
 * letter jump scans the rows for the first one whose index matches.
 */
package com.jalteno.auction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Friends (or groups) with letter header rows: a contact without uid is a header showing its
 * index letter. Keeps the caller's list instance, so the caller refills it and notifies.
 */
public class ContactFriendsListAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<Contact> mData;
    /**
     * 27 sections, "#" at 0 and A to Z at 1 to 26; section numbers given to the indexer are
     * indexes into this string.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public ContactFriendsListAdapter(Context context, List<Contact> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types make ListView hand back only a recycled view of the same kind, so casting
        // a contact row's tag to ViewHolder stays valid.
        return mData.get(position).getUid() == null ? 0 : 1;//索引为0，联系人为1
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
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
    public boolean isEnabled(int position) {
        // Only contact rows respond to taps; header rows are not selectable.
        return getItemViewType(position) == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Contact contact = mData.get(position);
        // Header rows keep no holder and look up their text view on each bind.
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_index, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.adapter_index_text)).setText(contact.getIndex());
            return convertView;
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_contact_friends_list, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.contact_friends_list_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.contact_friends_list_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(contact.getName());
        // Groups and people get different image options; the path is expanded to a full URL first.
        ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(contact.getImageUrl()), holder.avatar,
                contact.getType() == Contact.Type.GROUP ? ImageLoadConfig.INSTANCE.getGroupImageOptions()
                        : ImageLoadConfig.INSTANCE.getPersonImageOptions());
        return convertView;
    }

    /**
     * First row of the chosen letter, or of the nearest earlier letter that has rows; 0 if none.
     */
    @Override
    public int getPositionForSection(int section) {
        // Walks back from the chosen letter: with rows indexed A and B only, section 3 ("C")
        // matches nothing and the first row indexed B is returned. The first row of either kind
        // whose index equals the letter, ignoring case, wins, so up to 27 passes over the list are
        // made.
        for (int i = section; i >= 0; i--) {
            String letter = String.valueOf(mSections.charAt(i));
            for (int j = 0; j < getCount(); j++) {
                if (letter.equalsIgnoreCase(mData.get(j).getIndex())) {
                    return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always 0; only letter-to-row lookups are supported.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Builds a fresh array of one-letter strings on each call, in the same order as mSections.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    static class ViewHolder {
        ImageView avatar;
        TextView name;
    }
}
