/*
 * Lays out views made by a GroupSetMemberGidAdapter in two LinearLayout rows inside an inflated
 * container and forwards taps on them. setAdapter stores the adapter and calls refresh(), which
 * rebuilds every child from scratch and records them in items. setOnItemClickListener attaches
 * click handlers to whatever is in items at that moment. The adapter must be set before refresh()
 * runs, and the click listener must be set again after each refresh, because the new views carry
 * no handler.
 */
package com.jalteno.auction.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jalteno.auction.R;
import com.jalteno.auction.adapter.group.GroupSetMemberGidAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以两行显示适配器条目的布局：前 columns 个放第一行，其余放第二行
 */


public class CustomWrapContentGridView extends LinearLayout {

    private ViewGroup mainView;
    private LinearLayout layout1;
    private LinearLayout layout2;

    private GroupSetMemberGidAdapter adapter;
    private List<View> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * Number of items placed in the first row; every item beyond it goes to the second row, with
     * no limit there.
     */
    private int columns = 3;


    public CustomWrapContentGridView(Context context) {
        super(context);
        init(context);
    }

    public CustomWrapContentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomWrapContentGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        mainView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_custom_wrap_content_height_gridview, this, true);
        layout1 = (LinearLayout) mainView.findViewById(R.id.view_custom_wrap_content_height_gridview_layout1);
        layout2 = (LinearLayout) mainView.findViewById(R.id.view_custom_wrap_content_height_gridview_layout2);
    }

    public void refresh() {
        items.clear();
        layout1.removeAllViews();
        layout2.removeAllViews();
        // With eight items and columns of 3, indices 0 to 2 go to layout1 and 3 to 7 go to
        // layout2. Passing null as the view to reuse means the adapter recycles no old view.
        for (int i = 0; i < adapter.getCount(); i++) {
            final View view;
            if (i < columns) {
                view = adapter.getView(i, null, layout1);
                addCustomView(layout1, view);
            } else {
                view = adapter.getView(i, null, layout2);
                addCustomView(layout2, view);
            }
            items.add(view);
        }
    }

    public void setAdapter(GroupSetMemberGidAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            items.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CustomWrapContentGridView.this.onItemClickListener != null) {
                        // The parent argument is always null and the id always 0; only the view
                        // and position carry information.
                        CustomWrapContentGridView.this.onItemClickListener.onItemClick(null, items.get(position), position, 0L);
                    }
                }
            });
        }
    }

    private void addCustomView(LinearLayout layout, View view) {
        layout.addView(view);
        // The cast holds because a LinearLayout gives each added child LinearLayout.LayoutParams.
        // An equal weight of 1 on every item lets them share the row's space evenly.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.weight = 1;
        params.width = LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
