/*
 * Feeds a list of category labels from one of two sources chosen at construction: SelectStruct
 * items with a type and count, or plain strings. The type field picks the source in getCount,
 * getItem and getView, and picks the row layout; only the list that matches the constructor is
 * set.
 */
package com.jalteno.auction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.SelectStruct;

import java.lang.ref.WeakReference;
import java.util.List;

public class BaikeSelectAdapter extends BaseAdapter {
	private List<SelectStruct> list;
	private List<String> stringList;
	/**
	 * Held weakly; wk.get() is read in getView to inflate rows.
	 */
	private WeakReference<Context> wk;
	private int type = 1;
	int id = 0;

	public BaikeSelectAdapter(Context context, int id, List<SelectStruct> list) {
		this.wk = new WeakReference<Context>(context);
		this.id = id;
		this.list = list;
	}

	public BaikeSelectAdapter(Context context, int id, List<String> stringList, int type) {
		this.wk = new WeakReference<Context>(context);
		this.id = id;
		this.stringList = stringList;
		this.type = type;
	}

	@Override
	public int getCount() {
		return type == 2 ? stringList.size() : list.size();
	}

	@Override
	public Object getItem(int position) {
		return type == 2 ? stringList.get(position) : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A layout is inflated only when no recycled view is passed in; the text view is looked up
		// on every call.
		if (convertView == null) {
			if (type == 2) {
				convertView = LayoutInflater.from(wk.get()).inflate(R.layout.fragment_paper_money_type_items2, null);
			} else {
				convertView = LayoutInflater.from(wk.get()).inflate(R.layout.fragment_paper_mony_type_items, null);
			}

		}
		TextView textView = (TextView) convertView.findViewById(R.id.fragment_paper_type_item_tv);
		if (type == 2) {
			textView.setText(stringList.get(position));
		} else {
			// The first SelectStruct row shows only its type; later rows append the count, so type
			// "A" with count 12 shows "A(12)".
			if (position == 0) {
				textView.setText(list.get(position).type);
			} else {
				textView.setText(list.get(position).type + "(" + list.get(position).count + ")");
			}
		}


		return convertView;
	}

}
