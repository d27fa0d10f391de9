package com.jalteno.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks for more rows when the user scrolls to its start (or end, by mode). A
 * spinner shows while a load runs; onRefreshComplete ends it. A load that returns fewer rows than
 * requested means there is nothing more on that side.
 */
public class AutoRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public enum Mode {
        START, END, BOTH
    }

    public interface OnRefreshListener {
        void onRefreshFromStart();

        void onRefreshFromEnd();
    }

    private Mode mode = Mode.START;

    private OnRefreshListener refreshListener;

    private boolean refreshing;

    private boolean refreshingStart;

    private boolean hasMoreStart = true;

    private boolean hasMoreEnd = true;

    private int scrollState = SCROLL_STATE_IDLE;

    private ProgressBar startProgress;

    private ProgressBar endProgress;

    public AutoRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        startProgress = addProgress(context, true);
        endProgress = addProgress(context, false);
        super.setOnScrollListener(this);
    }

    private ProgressBar addProgress(Context context, boolean header) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        layout.addView(progress);
        // Marked selectable so the list counts every row as selectable: setSelection then reaches
        // any row even out of touch mode, though the adapter may disable its rows.
        if (header) {
            addHeaderView(layout, null, true);
        } else {
            addFooterView(layout, null, true);
        }
        return progress;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Ends a load of count rows out of requestCount. With needOffset the rows just added at the
     * start are kept above the screen, so the row that was on top stays there.
     */
    public void onRefreshComplete(int count, int requestCount, boolean needOffset) {
        boolean start = !refreshing || refreshingStart;
        refreshing = false;
        startProgress.setVisibility(GONE);
        endProgress.setVisibility(GONE);
        if (start) {
            hasMoreStart = count >= requestCount;
            if (needOffset && count > 0) {
                setSelection(Math.min(count + getHeaderViewsCount(), getCount() - 1));
            }
        } else {
            hasMoreEnd = count >= requestCount;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (refreshing || refreshListener == null || scrollState == SCROLL_STATE_IDLE) {
            return;
        }
        if (firstVisibleItem == 0 && mode != Mode.END && hasMoreStart) {
            refreshing = true;
            refreshingStart = true;
            startProgress.setVisibility(VISIBLE);
            refreshListener.onRefreshFromStart();
        } else if (firstVisibleItem + visibleItemCount >= totalItemCount && mode != Mode.START && hasMoreEnd) {
            refreshing = true;
            refreshingStart = false;
            endProgress.setVisibility(VISIBLE);
            refreshListener.onRefreshFromEnd();
        }
    }
}
