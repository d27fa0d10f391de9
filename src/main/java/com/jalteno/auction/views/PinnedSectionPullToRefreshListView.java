/*
 * Pull-to-refresh list whose inner list is created as a PinnedSectionListView, combining
 * pull-to-refresh with pinned section headers; each constructor only delegates to the parent.
 */
package com.jalteno.auction.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.halfbit.pinnedsection.PinnedSectionListView;

public class PinnedSectionPullToRefreshListView extends PullToRefreshListView {
	
	public PinnedSectionPullToRefreshListView(Context context) {
		super(context);
	}

	public PinnedSectionPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionPullToRefreshListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public PinnedSectionPullToRefreshListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	/**
	 * Called by the pull-to-refresh base to build its wrapped list, so this override alone swaps
	 * in the pinned-section list.
	 */
	@Override
	protected ListView createListView(Context context, AttributeSet attrs) {
		return new PinnedSectionListView(context, attrs);
	}

}
