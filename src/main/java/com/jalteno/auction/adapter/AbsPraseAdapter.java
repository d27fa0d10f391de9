/*
 * Shows each element of a raw ArrayList as one text row, using its toString() in the tv_prase view
 * of item_list_prase. A Holder kept in the row's tag lets recycled rows skip findViewById, so the
 * lookup runs once per inflated row.
 */
package com.jalteno.auction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalteno.auction.R;

import java.util.ArrayList;

public class AbsPraseAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	ArrayList list_prase;
	
	public AbsPraseAdapter(ArrayList prase, Context layout){
		list_prase = prase;
		mInflater = LayoutInflater.from(layout);
	}
	
	@Override
	public int getCount() {
		return list_prase.size();
	}

	@Override
	public Object getItem(int position) {
		return list_prase.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_prase,
					null);
			holder = new Holder();
			holder.tv_parse = (TextView) convertView.findViewById(R.id.tv_prase);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Any element type works since only toString() is used; a null element throws a
		// NullPointerException here.
		String test = list_prase.get(position).toString();
		holder.tv_parse.setText(test);
		return convertView;
	}

	static class Holder {
		   TextView tv_parse;
	}
	
}
