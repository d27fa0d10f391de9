/*
 * The delegate names a holder class for each position, and getItemViewType numbers those classes
 * in the order they are first seen. getView reuses a recycled view when its tag holder matches
 * that class. Otherwise it builds the holder with the no-argument constructor, wires in the
 * context and adapter, inflates it and tags the view. The holder then gets the position and
 * refresh with the item.
 */
package com.jalteno.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalteno.auction.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter whose rows are TViewHolder objects; the delegate names the holder class of each
 * position. A position without a holder class gets an empty view.
 */
public class TAdapter extends BaseAdapter {

    protected final Context context;

    /**
     * Held, not copied, so changes show after notifyDataSetChanged.
     */
    private final List<?> items;

    private final TAdapterDelegate delegate;

    private final LayoutInflater inflater;

    /**
     * Numbers 0, 1, 2 … go to classes as first seen; they must stay below the delegate's type
     * count.
     */
    private final Map<Class<?>, Integer> viewTypes = new HashMap<Class<?>, Integer>();

    public TAdapter(Context context, List<?> items, TAdapterDelegate delegate) {
        this.context = context;
        this.items = items;
        this.delegate = delegate;
        this.inflater = LayoutInflater.from(context);
    }

    public List<?> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return delegate.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> clazz = delegate.viewHolderAtPosition(position);
        if (clazz == null) {
            // Keeps such rows out of view recycling.
            return IGNORE_ITEM_VIEW_TYPE;
        }
        Integer type = viewTypes.get(clazz);
        if (type == null) {
            // The first class gets 0, the second 1.
            type = viewTypes.size();
            viewTypes.put(clazz, type);
        }
        return type;
    }

    @Override
    public boolean isEnabled(int position) {
        return delegate.enabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Class<? extends TViewHolder> clazz = delegate.viewHolderAtPosition(position);
        if (clazz == null) {
            return new View(context);
        }
        TViewHolder holder;
        View view = convertView;
        // isInstance also accepts a subclass of the needed holder.
        if (view != null && clazz.isInstance(view.getTag())) {
            holder = (TViewHolder) view.getTag();
            holder.reclaim();
        } else {
            try {
                // Needs an accessible no-argument constructor; on failure the row gets an empty
                // view.
                holder = clazz.newInstance();
            } catch (Exception e) {
                LogUtil.e("TAdapter", "cannot create view holder " + clazz.getName(), e);
                return new View(context);
            }
            holder.context = context;
            holder.adapter = this;
            view = holder.getView(inflater);
            view.setTag(holder);
        }
        // Set before refresh so refresh can read it.
        holder.position = position;
        holder.refresh(getItem(position));
        return view;
    }
}
