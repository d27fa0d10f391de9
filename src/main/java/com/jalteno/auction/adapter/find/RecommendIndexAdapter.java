/*
 * Adapts recommendation entries for an index list and shows one transparent placeholder row when
 * the list is empty. It has two view types, so placeholder and item rows are never reused for each
 * other. Item rows are filled by RecommendViewHolder, which gets the countdown manager and a base
 * time. setCountDownManager must be called before resetCountDown or before any item row is drawn,
 * because the reference field starts as null.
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

public class RecommendIndexAdapter extends BaseAdapter {

    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    private List<Recommend> recommends;
    /**
     * Soft, so the manager may be cleared. refreshHolder can then receive null, and resetCountDown
     * skips the reset.
     */
    private SoftReference<CountDownManager> countDownManagerSoftReference;
    private long now;

    public RecommendIndexAdapter(Context context, List<Recommend> recommends) {
        this.context = context;
        this.recommends = recommends;
    }

    public void setCountDownManager(CountDownManager countDownManager) {
        this.countDownManagerSoftReference = new SoftReference<CountDownManager>(countDownManager);
    }

    public void resetCountDown(long now) {
        this.now = now;
        // get() is called twice; the null check keeps an already cleared manager from being used.
        if (countDownManagerSoftReference.get() != null) {
            countDownManagerSoftReference.get().resetCountDown();
        }
    }

    @Override
    public int getCount() {
        // Reports one row for an empty list so the placeholder can be drawn; getItem returns null
        // for that row.
        return recommends.size() == 0 ? 1 : recommends.size();
    }

    @Override
    public Object getItem(int position) {
        return recommends.size() == 0 ? null : recommends.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return recommends.size() == 0 ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching TYPE_EMPTY and TYPE_ITEM, so the list keeps a separate reuse pool
        // for each.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            if (convertView == null) {
                // A bare view with a transparent background; the reuse pool for TYPE_EMPTY only
                // ever hands back views made here.
                convertView = new View(parent.getContext());
                convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.transparent));
            }
        } else {
            RecommendViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.find_recommend_index_item, parent, false);
                holder = RecommendViewHolder.createIndexViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecommendViewHolder) convertView.getTag();
            }
            Recommend item = recommends.get(position);
            // Passes the manager, or null if it was cleared, along with the base time so the
            // holder can show time relative to it.
            holder.refreshHolder(item, countDownManagerSoftReference.get(), now);
        }
        return convertView;
    }
}
