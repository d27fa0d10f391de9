/*
 * Drives an expandable chooser for target groups, where group 0 picks one child and group 1 picks
 * up to five. The adapter also acts as the child-click listener: onChildClick updates the single
 * index or the multi list, clears the other mode, then redraws. getGroupView and getChildView
 * render the current selection from that state. Callers read the result through getSingleChoosed
 * and getMultiChoosed.
 */
package com.jalteno.auction.adapter.transaction;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TransactionPublisModelAdapter extends BaseExpandableListAdapter
		implements
			ExpandableListView.OnChildClickListener {
	private List<List<String>> mGroupNameList = new ArrayList<List<String>>();
	private List<String> modelList = new ArrayList<String>();

	private Context context;
	/**
	 * Selected child index in group 0, or -1 when nothing is single-selected.
	 */
	private int singlePostion = -1;
	private int MAX_CHOOSE = 5;
	private List<Integer> multiPostionList = new ArrayList<Integer>();

	/**
	 * Keeps the given lists by reference; header i of modelList owns the children in mGroupList at
	 * index i.
	 */
	public TransactionPublisModelAdapter(List<List<String>> mGroupList,
			List<String> modelList, Context context) {
		this.mGroupNameList = mGroupList;
		this.modelList = modelList;
		this.context = context;
	}
	@Override
	public int getGroupCount() {
		// Group count comes from modelList, so mGroupNameList needs at least as many entries.
		return modelList.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {

		return mGroupNameList.get(groupPosition).size();
	}
	@Override
	public Object getGroup(int groupPosition) {
		return modelList.get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupNameList.get(groupPosition).get(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.transaction_group_choose_item, null);
			holder = new ViewHolder();
			holder.modelView = (TextView) convertView.findViewById(R.id.group_select_item_model_textview);
			holder.modelView.setTextColor(context.getResources().getColor(
					R.color.background_material_dark));
			holder.rightImageView = (ImageView) convertView.findViewById(R.id.group_select_item_model_imageview);
			holder.multiHelpImageView = (ImageView) convertView.findViewById(R.id.group_select_item_multi_help);
			holder.groupView = (TextView) convertView.findViewById(R.id.group_select_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.modelView.setText(modelList.get(groupPosition));

		// The multi-choice header shows a help icon that opens the explanation dialog instead of a
		// selected name.
		if(groupPosition == 1){
			holder.groupView.setVisibility(View.INVISIBLE);
			holder.multiHelpImageView.setVisibility(View.VISIBLE);
			holder.multiHelpImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDialog(context);
				}
			});
		}
		else{
			holder.multiHelpImageView.setVisibility(View.GONE);
			// Other headers show the name of the single-selected child, looked up in this group's
			// own child list.
			if(singlePostion != -1){
				holder.groupView.setVisibility(View.VISIBLE);
				holder.groupView.setText(mGroupNameList.get(groupPosition).get(singlePostion));
			}
			else{
				holder.groupView.setVisibility(View.INVISIBLE);
			}
		}


		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.transaction_group_choose_item, null);
			holder = new ViewHolder();
			holder.singleModelView = (ImageView) convertView.findViewById(R.id.group_select_item_single_choose);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.group_select_item_multi_choose);
			holder.modelView = (TextView) convertView.findViewById(R.id.group_select_item_model_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Group 0 rows show a mark on the selected child; group 1 rows show a checkbox drawn
		// checked when the child is in the multi list.
		if(groupPosition == 0){
			holder.checkBox.setVisibility(View.GONE);
			if(childPosition == singlePostion){
				holder.singleModelView.setVisibility(View.VISIBLE);
			}
			else{
				holder.singleModelView.setVisibility(View.INVISIBLE);
			}
		}
		else if(groupPosition == 1){
			holder.singleModelView.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			if(multiPostionList.contains(new Integer(childPosition))){
				holder.checkBox.setImageResource(R.drawable.checkbox_pressed);
			}
			else{
				holder.checkBox.setImageResource(R.drawable.checkbox_unpressed);
			}
		}
		holder.modelView.setText(mGroupNameList.get(groupPosition).get(
				childPosition));

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Choosing in one group clears the other: a single pick empties the multi list, and any
		// multi toggle resets the single pick to -1.
		if(groupPosition == 0){
			singlePostion = childPosition;
			multiPostionList.clear();
		}
		else if(groupPosition == 1){
			singlePostion = -1;
			// Boxed so remove(Object) removes by value; remove(int) would remove by index instead.
			Integer postion = new Integer(childPosition);
			if(multiPostionList.contains(postion)){
				multiPostionList.remove(postion);
			}
			else{
				// With five already chosen, a sixth tap shows a toast and is not added, while
				// tapping a chosen one still removes it.
				if(multiPostionList.size() >= MAX_CHOOSE){
					ToastUtil.showToast(context, "最多只能选5个群");
				}
				else{
					multiPostionList.add(postion);
				}
			}
		}
		notifyDataSetChanged();
		// Returning true tells the list the click was handled.
		return true;
	}
	
	public int getSingleChoosed(){
		return singlePostion;
	}
	
	/**
	 * Returns the adapter's own list of child positions, or null when there are none, rather than
	 * an empty list.
	 */
	public List<Integer> getMultiChoosed(){
		return multiPostionList.isEmpty() ? null : multiPostionList;
	}
	
	private class ViewHolder{
		ImageView rightImageView;
		ImageView checkBox;
		ImageView singleModelView;
		ImageView multiHelpImageView;
		TextView modelView;
		TextView groupView;
	}
	
	/**
	 * Shows a cancelable dialog with the layer_show layout, used by the group 1 help icon.
	 */
	public void showDialog(Context context){
		new AlertDialog.Builder(context,R.style.my_dialog)
			.setView(R.layout.layer_show)
			.setCancelable(true).show();
	}
}
