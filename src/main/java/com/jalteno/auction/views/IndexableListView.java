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
     * Turns jumping by the letter bar on or off; the bar is redrawn for the adapter's sections.
     */
    public void setFastScrollEnabled(boolean enabled, IndexScroller scroller) {
        scroller.setEnabled(enabled);
        scroller.invalidate();
    }
}
