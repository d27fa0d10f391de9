package com.jalteno.auction.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose fast scrolling is done by a separate {@link IndexScroller} letter bar; the
 * adapter gives the sections as a SectionIndexer.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the letter bar and ties it to this list, or hides it.
     */
    public void setFastScrollEnabled(boolean enabled, IndexScroller scroller) {
        scroller.setListView(this);
        scroller.setVisibility(enabled ? VISIBLE : GONE);
    }
}
