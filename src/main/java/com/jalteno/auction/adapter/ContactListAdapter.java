/*
 * Shows phone contacts mixed with letter header rows and supports fast-scroll jumps by section. A
 * Person is a header when its phone number is null and a contact otherwise. getItemViewType
 * reports this so each kind is recycled only into its own layout, and getView binds the matching
 * ViewHolder fields. Contact rows pick their right-hand label from the isLwtUser and isFriend
 * flags. Sections come from the fixed string "#A..Z".
 */
package com.jalteno.auction.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.Person;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<Person> mData = new ArrayList<>();
	/**
	 * Index 0 is "#" and 1 to 26 are A to Z; getSections and getPositionForSection both index into
	 * this string.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public ContactListAdapter(Context context,List<Person> mData) {
		this.context = context;
		this.mData = mData;
	}

	@Override
	public int getItemViewType(int position) {
		Person person = mData.get(position);
		// Both view type values must stay below getViewTypeCount(), which is 2.
		return (person.getPhoneNumber() != null) ? 1 : 0;//联系人为1，索引为0
	}

	@Override
	public int getViewTypeCount() {
		return 2;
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
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		int type = getItemViewType(index);
		Person person = mData.get(index);
		// convertView only comes back for the same view type, so a reused header view always has a
		// header holder in its tag.
		if (type == 0) {//索引项
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_index, viewGroup, false);
				holder = new ViewHolder();
				holder.adapter_index_text = (TextView) convertView.findViewById(R.id.adapter_index_text);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.adapter_index_text.setText(person.getIndex());
			convertView.setTag(holder);
		} else {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contact_list, viewGroup, false);
				holder = new ViewHolder();
				holder.contact_friends_list_avatar = (ImageView) convertView.findViewById(R.id.contact_friends_list_avatar);
				holder.contact_friends_list_name = (TextView) convertView.findViewById(R.id.contact_friends_list_name);
				holder.contact_friends_list_phone = (TextView) convertView.findViewById(R.id.contact_friends_list_phone);
				holder.contact_item_right_text = (TextView) convertView.findViewById(R.id.contact_item_right_text);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// isLwtUser "0" gives the orange label; otherwise isFriend "0" gives the blue label,
			// and anything else gives the grey label.
			if (person.getIsLwtUser().equals("0")) {
				holder.contact_friends_list_name.setText(person.getName());
				holder.contact_friends_list_phone.setText(person.getPhoneNumber());
				holder.contact_item_right_text.setTextColor(Color.parseColor("#ED8E31"));
				holder.contact_item_right_text.setText("邀请");
			} else {
				if (person.getIsFriend().equals("0")) {
					holder.contact_friends_list_name.setText(person.getName());
					holder.contact_friends_list_phone.setText(person.getPhoneNumber());
					holder.contact_item_right_text.setTextColor(Color.parseColor("#2697E6"));
					holder.contact_item_right_text.setText("添加");
				} else {
					holder.contact_friends_list_name.setText(person.getName());
					holder.contact_friends_list_phone.setText(person.getPhoneNumber());
					holder.contact_item_right_text.setTextColor(Color.parseColor("#9B9B9B"));
					holder.contact_item_right_text.setText("已添加");
				}
			}
			ImageView contact_friends_list_avatar = holder.contact_friends_list_avatar;
			// The avatar is always reset to the default drawable; no per-contact image is loaded.
			holder.contact_friends_list_avatar.setImageResource(R.drawable.default_user);
			convertView.setTag(holder);
		}

		return convertView;
	}

	/**
	 * Scans from the requested section back toward "#", returning the first row whose index
	 * matches that letter, ignoring case. For example, section 3 ("C") with no C rows but some B
	 * rows returns the first B row; if nothing matches down to "#", it returns 0. The cost is
	 * sections times rows.
	 */
	@Override
	public int getPositionForSection(int section) {
		//从所选分组向前查找第一个存在的分组项
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (mData.get(j).getIndex().equalsIgnoreCase(String.valueOf(mSections.charAt(i)))) {
					return j;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Builds one single-character string per letter, 27 sections in all.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	/**
	 * Shared by both row kinds; a header row fills only adapter_index_text, and a contact row
	 * fills only the other four fields.
	 */
	private class ViewHolder {
		TextView adapter_index_text;
		ImageView contact_friends_list_avatar;
		TextView contact_friends_list_name;
		TextView contact_friends_list_phone;
		TextView contact_item_right_text;
	}
}
