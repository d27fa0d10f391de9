/*
 * createRefreshableView builds the inner grid that the library's pull-to-refresh base wraps.
 * InternalGridView routes setEmptyView to the wrapper and gives the wrapper the plain grid call
 * through EmptyViewMethodAccessor. It also reports every over-scroll to the library's
 * OverscrollHelper.
 */
package com.jalteno.auction.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.jalteno.auction.R;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * Pull-to-refresh around a GridViewWithHeaderAndFooter, made the way the library's
 * PullToRefreshGridView wraps a plain GridView.
 */
public class PullToRefreshGridViewWithHeaderAndFooter extends PullToRefreshAdapterViewBase<GridViewWithHeaderAndFooter> {

    public PullToRefreshGridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        // Only vertical pulls start a refresh.
        return Orientation.VERTICAL;
    }

    @Override
    protected final GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        GridViewWithHeaderAndFooter gv = new InternalGridView(context, attrs);
        // Fixed id for the inner grid.
        gv.setId(R.id.gridview);
        return gv;
    }

    class InternalGridView extends GridViewWithHeaderAndFooter implements EmptyViewMethodAccessor {

        public InternalGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Sends the empty view to the wrapper, which places it through setEmptyViewInternal.
            PullToRefreshGridViewWithHeaderAndFooter.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Calls the grid's own empty-view handling, not the wrapper's redirect.
            super.setEmptyView(emptyView);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                       int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // The grid's result is returned unchanged; the helper call only adds the
            // pull-to-refresh reaction.
            boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            OverscrollHelper.overScrollBy(PullToRefreshGridViewWithHeaderAndFooter.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
            return returnValue;
        }
    }
}
