/*
 * Shows a numbered list of entrust prices from a list fixed at construction; the rank is the row
 * position plus one.
 */
package com.jalteno.auction.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.Entrust;

import java.util.List;

/**
 * All entrusts (proxy bids) of one lot, in the order the server lists them: rank and price.
 */
public class EntrustAdapter extends BaseAdapter {
    private List<Entrust> mEntrusts;

    public EntrustAdapter(List<Entrust> entrusts) {
        mEntrusts = entrusts;
    }

    @Override
    public int getCount() {
        return mEntrusts.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntrusts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows have no ViewHolder; both text views are found again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_entrust, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.entrust_order)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.entrust_price)).setText(
                String.format("委托价 ￥%.2f", mEntrusts.get(position).getPrice()));
        return convertView;
    }
}
