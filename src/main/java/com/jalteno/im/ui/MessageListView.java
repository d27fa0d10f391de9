/*
 * Extends AutoRefreshListView by forwarding four kinds of event to one OnListViewEventListener,
 * each only while a listener is set. Every touch goes through a GestureDetector before the list
 * handles it, so double taps are caught without taking scrolling away. Scroll-state, scroll and
 * size callbacks run the super class's handling first and then notify the listener.
 */
package com.jalteno.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AbsListView;

/**
 * Chat message list. Besides loading older messages at the top it reports when the user starts
 * scrolling, double-taps on empty space, resizes, or reaches the last row.
 */
public class MessageListView extends AutoRefreshListView {

    public interface OnListViewEventListener {
        void onListViewStartScroll();

        void onListViewBlankDoubleClick();

        void onListViewSizeChanged(int width, int height, int oldw, int oldh);

        void onListViewScrollToBottom();
    }

    /**
     * Null until setListViewEventListener; every callback checks it, so events are dropped while
     * none is set.
     */
    private OnListViewEventListener listener;

    private GestureDetector gestureDetector;

    public MessageListView(Context context) {
        super(context);
        init(context);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // pointToPosition gives INVALID_POSITION when the tap hit no row, such as the
                // empty area below the last message.
                if (listener != null && pointToPosition((int) e.getX(), (int) e.getY()) == INVALID_POSITION) {
                    listener.onListViewBlankDoubleClick();
                }
                // The result has no effect, since onTouchEvent ignores what the detector returns.
                return false;
            }
        });
    }

    public void setListViewEventListener(OnListViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector only watches; the event always goes on to the list, so scrolling and row
        // clicks keep working.
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Only a finger drag starts this state, so a fling that carries on by itself does not
        // report a new start.
        if (listener != null && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            listener.onListViewStartScroll();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Fires on every scroll callback while the last row is visible, not once: with first 8,
        // visible 5 and total 13 it fires. An empty list, total 0, never counts as at the bottom.
        if (listener != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            listener.onListViewScrollToBottom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onListViewSizeChanged(w, h, oldw, oldh);
        }
    }
}
