/*
 * Backs a letter-indexed friend list in which the user picks group admins by checkbox. Each row is
 * a map: rows with an "imageUrl" key are friend rows, and all others are header rows showing their
 * "index" letter. The constructor records rows whose "identity" is 1 as the original admins and
 * seeds the working selection with them. getView, checkbox clicks and setSelectAll then edit that
 * selection, and callers compare it with the original through getAddedMemberIndex and
 * getRemovedMemberIndex. Both lists hold positions in mData, so they only match the right rows
 * while that list keeps its order.
 */
package com.jalteno.auction.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupSetManagerListAdapter extends BaseAdapter implements
		SectionIndexer {
	private Context context;
	/**
	 * The constructor replaces this with the caller's own list object, so later changes the caller
	 * makes to that list are seen here.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Section labels for fast scrolling: getSections splits this into 27 one-character strings,
	 * and getPositionForSection uses the same offsets.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Every add is guarded by contains or comes from a distinct loop index, so a position appears
	 * at most once.
	 */
	private List<Integer> selectedFriendsIndex = new ArrayList<Integer>(); // 选中的好友列表
	/**
	 * Filled only in the constructor and never changed afterwards; both diff methods compare
	 * against it.
	 */
	private List<Integer> originalSelectedFriendIndex = new ArrayList<Integer>(); // 原有管理员选中的好友列表
	private boolean selectAll = false; // 是否全选

	public GroupSetManagerListAdapter(Context context,
			List<Map<String, Object>> mData) {
		this.context = context;
		this.mData = mData;
		selectedFriendsIndex.clear();
		// Entries whose "identity" is 1 are the current admins, and that value must be an Integer
		// or the cast throws. selectedFriendsIndex starts with these admins selected.
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).containsKey("identity")) {
				if ((Integer) mData.get(i).get("identity") == 1) {
					originalSelectedFriendIndex.add(i);
					selectedFriendsIndex.add(i);
					LogUtil.v("Kite", "GroupSetManagerListAdapter originalSelectedIndex is " + i);
				}
			}
		}
	}

	public boolean getSelectAll() {
		return selectAll;
	}

	// 当selectAll数值改变时，更改所有item的状态
	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
		// Turning select-all on marks every friend row as selected.
		// Turning it off resets the selection to the original admins.
		if (selectAll) {
			for (int i = 0; i < mData.size(); i++) {
				// The type check keeps header rows out of the selection, so select-all only marks
				// friends.
				if (getItemViewType(i) == 1 && !selectedFriendsIndex.contains(i)) {
					selectedFriendsIndex.add(i);
				}
			}
		}
		if (!selectAll) {
			selectedFriendsIndex.clear();
			for (int index : originalSelectedFriendIndex) {
				selectedFriendsIndex.add(index);
			}
		}
		notifyDataSetChanged();
	}

	// 取消选中某个item时回调，用于取消全选状态
	public interface OnUnselectListener {
		public void onUnselect();
	}

	private OnUnselectListener onUnselectListener;

	public void setOnUnselectListener(OnUnselectListener onUnselectListener) {
		this.onUnselectListener = onUnselectListener;
	}

	private class ViewHolder {
		ImageView adapter_new_group_friends_list_avatar;
		TextView adapter_new_group_friends_list_name;
		CheckBox adapter_new_group_friends_list_checkbox;
		TextView adapter_index_text;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the presence of the key decides the type, so a friend row whose imageUrl value is
		// null is still type 1.
		if (mData.get(position).containsKey("imageUrl"))
			return 1;
		return 0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		int type = getItemViewType(index);
		Map<String, Object> cur = mData.get(index);
		// getViewTypeCount returns 2, so a recycled convertView comes from the same type and its
		// tagged holder has the fields this branch uses.
		if (type == 0) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.adapter_index, parent, false);
				holder = new ViewHolder();
				holder.adapter_index_text = (TextView) convertView
						.findViewById(R.id.adapter_index_text);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.adapter_index_text.setText((String) cur.get("index"));
			convertView.setTag(holder);
		} else {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(
							R.layout.adapter_new_group_friends_list, parent, false);
				holder = new ViewHolder();
				holder.adapter_new_group_friends_list_avatar = (ImageView) convertView
							.findViewById(R.id.adapter_new_group_friends_list_avatar);
				holder.adapter_new_group_friends_list_name = (TextView) convertView
							.findViewById(R.id.adapter_new_group_friends_list_name);
				holder.adapter_new_group_friends_list_checkbox = (CheckBox) convertView
							.findViewById(R.id.adapter_new_group_friends_list_checkbox);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String imageUrl = (String) cur.get("imageUrl");

			if (Utils.isImgUrlValid(imageUrl)) {
				ImageLoader.getInstance().displayImage(
						NetworkUtils.getImageUrl(imageUrl),
						holder.adapter_new_group_friends_list_avatar);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(
						holder.adapter_new_group_friends_list_avatar);
				holder.adapter_new_group_friends_list_avatar.setImageDrawable(null);
			}
			holder.adapter_new_group_friends_list_name.setText((String) cur
					.get("name")); // 设置name
			// Drawing a row also updates selectedFriendsIndex: a row shown checked is added and a
			// row shown unchecked is removed.
			if (selectAll || selectedFriendsIndex.contains(index)) { // 如果全选或者index在已选列表中，设置checkout
				holder.adapter_new_group_friends_list_checkbox.setChecked(true);
				if (!selectedFriendsIndex.contains(index)) { // 如果index不在已选列表中就加入已选列表
					selectedFriendsIndex.add(index);
				}
			} else {
				holder.adapter_new_group_friends_list_checkbox
						.setChecked(false); // 如果未全选并且index不在已选列表中，设置未check
				if (selectedFriendsIndex.contains(index)) { // 如果index在已选列表中就删除
					selectedFriendsIndex.remove((Integer) index);
				}
			}
			// A new listener is set on every bind, so a recycled checkbox reports the row it now
			// shows through the captured index. The CheckBox toggles its own checked state, and
			// the handler mirrors that into the list. For example, clicking an original admin at
			// row 5 removes 5, turns selectAll off and fires onUnselect.
			holder.adapter_new_group_friends_list_checkbox
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (selectedFriendsIndex.contains(index)) { // 如果index在已选列表中，点击后取消以提醒全选按钮
								selectedFriendsIndex.remove((Integer) index);
								// Without clearing selectAll, the next getView of this row would
								// take the select-all branch and add the row back.
								selectAll = false;
								if (onUnselectListener != null) {
									onUnselectListener.onUnselect();
								}
							} else { // 如果index不在已选列表中，点击后checked就加入已选列表
								selectedFriendsIndex.add(index);
							}
						}
					});
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the requested letter back toward "#" and returns the first row whose "index"
		// matches, ignoring case, so a missing letter falls back to the nearest earlier one. For
		// example, section 3 ("C") with no C row but a B header at row 4 returns 4. Every row's
		// map needs a String under "index", and section must be within 0 to 26.
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (((String) mData.get(j).get("index")).equalsIgnoreCase(String
						.valueOf(mSections.charAt(i)))) {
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
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		return sections;
	}

	// 找到新增加的已选中的好友并加入到addedMemberIndex中并返回
	public List<Integer> getAddedMemberIndex() {
		List<Integer> addedMemberIndex = new ArrayList<Integer>();
		for (int i = 0; i < selectedFriendsIndex.size(); i++) {
			int curIndex = selectedFriendsIndex.get(i);
			if (!originalSelectedFriendIndex.contains(curIndex)) {
				addedMemberIndex.add(curIndex);
			}
		}
		return addedMemberIndex;
	}
	
	//获取设置管理员的数目
	public int getSetManagerNum() {
		// Counts the whole selection, including original admins that are still checked.
		return selectedFriendsIndex.size();
	}

	// 找到移除的好友并加入到removedMemberIndex中并返回
	public List<Integer> getRemovedMemberIndex() {
		List<Integer> removedMemberIndex = new ArrayList<Integer>();
		for (int i = 0; i < originalSelectedFriendIndex.size(); i++) {
			int curIndex = originalSelectedFriendIndex.get(i);
			if (!selectedFriendsIndex.contains(curIndex)) {
				removedMemberIndex.add(curIndex);
			}
		}
		return removedMemberIndex;
	}
}
