package com.jalteno.im.adapter;

/**
 * Tells a TAdapter how many row kinds there are, which holder class draws a row and whether a row
 * is selectable.
 */
public interface TAdapterDelegate {

    int getViewTypeCount();

    Class<? extends TViewHolder> viewHolderAtPosition(int position);

    boolean enabled(int position);
}
