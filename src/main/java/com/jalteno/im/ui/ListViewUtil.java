package com.jalteno.im.ui;

import android.view.View;
import android.widget.ListView;

/**
 * Helpers for chat lists whose adapter rows keep their view holder as the view tag. Indexes are
 * item indexes, header rows not counted.
 */
public class ListViewUtil {

    public static void scrollToBottom(ListView listView) {
        int last = listView.getCount() - 1 - listView.getFooterViewsCount();
        if (last >= 0) {
            listView.setSelection(last);
        }
    }

    public static boolean isLastMessageVisible(ListView listView) {
        return listView.getLastVisiblePosition() >= listView.getCount() - 1 - listView.getFooterViewsCount();
    }

    /**
     * The tag of the row showing item index, or null when that row is not on screen.
     */
    public static Object getViewHolderByIndex(ListView listView, int index) {
        int position = index + listView.getHeaderViewsCount();
        int first = listView.getFirstVisiblePosition();
        if (position < first || position > listView.getLastVisiblePosition()) {
            return null;
        }
        View view = listView.getChildAt(position - first);
        return view == null ? null : view.getTag();
    }
}
