package com.jalteno.auction.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * A GridView that lies inside a (pull-to-refresh) scroll view: it is as tall as all its rows, so
 * the outer scroll view does the scrolling, and a new adapter takes the outer view back to the top.
 */
public class InnerGridView extends GridView {

    private PullToRefreshScrollView scrollView;

    public InnerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(PullToRefreshScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (scrollView != null) {
            scrollView.getRefreshableView().scrollTo(0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
