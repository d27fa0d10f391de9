package com.jalteno.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One row of a TAdapter. The adapter creates the holder with its no-argument constructor, inflates
 * getResId(), calls inflate() once and refresh() for each item the row shows.
 */
public abstract class TViewHolder {

    protected Context context;

    protected TAdapter adapter;

    protected View view;

    protected int position;

    protected abstract int getResId();

    protected abstract void inflate();

    protected abstract void refresh(Object item);

    /**
     * Called when the row is about to show another item.
     */
    public void reclaim() {
    }

    final View getView(LayoutInflater inflater) {
        view = inflater.inflate(getResId(), null);
        inflate();
        return view;
    }
}
