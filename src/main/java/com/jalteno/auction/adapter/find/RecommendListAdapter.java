/*
 * Adapts recommendation entries for a plain list, with no placeholder row, using the list-style
 * RecommendViewHolder. It shares the countdown pattern of the index adapter: a softly held manager
 * and a base time passed to each holder. setCountDownManager must be called before resetCountDown
 * or getView, because the reference field starts as null.
 */
package com.jalteno.auction.adapter.find;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalteno.auction.R;
import com.jalteno.auction.adapter.delay.CountDownManager;
import com.jalteno.auction.model.Recommend;

import java.lang.ref.SoftReference;
import java.util.List;

public class RecommendListAdapter extends BaseAdapter {

    private Context context;
    private List<Recommend> recommends;
    /**
     * Soft reference, so the manager may be cleared and null passed on to the holders.
     */
    private SoftReference<CountDownManager> countDownManagerSoftReference;
    private long now;

    public RecommendListAdapter(Context context, List<Recommend> recommends) {
        this.context = context;
        this.recommends = recommends;
    }

    public void setCountDownManager(CountDownManager countDownManager) {
        this.countDownManagerSoftReference = new SoftReference<CountDownManager>(countDownManager);
    }

    public void resetCountDown(long now){
        this.now = now;
        // Stores the base time first, then zeroes the manager's counter if the manager is still
        // reachable.
        if(countDownManagerSoftReference.get() != null){
            countDownManagerSoftReference.get().resetCountDown();
        }
    }

    @Override
    public int getCount() {
        return recommends.size();
    }

    @Override
    public Object getItem(int position) {
        return recommends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RecommendViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.find_recommend_list_item, parent, false);
            holder = RecommendViewHolder.createListViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }
        Recommend item = recommends.get(position);
        // Every row rebinds with the current base time, so calling notifyDataSetChanged after
        // resetCountDown refreshes all the countdowns.
        holder.refreshHolder(item, countDownManagerSoftReference.get(), now);
        return convertView;
    }
}
