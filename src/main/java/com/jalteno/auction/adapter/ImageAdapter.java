/*
 * Displays one image per AuctionGoodGroupChat in a RecyclerView. Each bound ImageView carries the
 * item's id and auction_order as tags under R.id.tag_first and R.id.postion, so the single click
 * listener set through setOnClickListener can tell which item was tapped without knowing its
 * adapter position. updateData replaces the whole list and redraws it.
 */
package com.jalteno.auction.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.AuctionGoodGroupChat;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private List<AuctionGoodGroupChat> mUrls;
    private View.OnClickListener listener;
    private int auctionPostion;

    public ImageAdapter(List<AuctionGoodGroupChat> data) {
        super();
        this.mUrls = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.preview_image, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // Only the first favicon_url is shown, so each item must hold at least one url.
        AuctionGoodGroupChat pair = mUrls.get(i);
        viewHolder.mImageView.setTag(R.id.tag_first, Integer.valueOf(pair.id));
        viewHolder.mImageView.setTag(R.id.postion, Integer.valueOf(pair.auction_order));
        ImageLoader.getInstance().displayImage(NetworkUtils.buildURL(pair.favicon_url.get(0), null), viewHolder.mImageView,
                ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
        // The listener is attached only when it is already set, so views bound earlier get it only
        // after they are bound again.
        if (listener != null) {
            viewHolder.mImageView.setOnClickListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mUrls == null ? 0 : mUrls.size();
    }

    /**
     * Swaps in the new list by reference rather than merging it, then redraws every row.
     */
    public void updateData(List<AuctionGoodGroupChat> data, int postion) {
        this.mUrls = data;
        this.auctionPostion = postion;
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener l) {
        this.listener = l;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;

        public ViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.preview_img);
        }
    }
}
