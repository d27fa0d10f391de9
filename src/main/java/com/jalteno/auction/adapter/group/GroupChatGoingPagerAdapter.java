/*
 * Pages through image URLs in a ViewPager, creating one ImageView per page when the pager asks and
 * removing it when the page is destroyed. The view itself is the page key. updateData swaps the
 * URL list and makes every page rebuild.
 */
package com.jalteno.auction.adapter.group;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pages the images of the lot now being auctioned in a group chat, one full-size image a page.
 */
public class GroupChatGoingPagerAdapter extends PagerAdapter {
    private List<String> mUrls;
    private Context mContext;

    public GroupChatGoingPagerAdapter(List<String> urls, Context context) {
        mUrls = urls;
        mContext = context;
    }

    /**
     * Replaces the list reference; a null list gives zero pages because getCount treats null as
     * empty.
     */
    public void updateData(List<String> urls) {
        mUrls = urls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUrls == null ? 0 : mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view that instantiateItem returns, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page gets a new ImageView; nothing is recycled between pages.
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(mUrls.get(position)), imageView,
                ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
        // The view is added to the container before it is returned, since the pager only shows
        // views placed in it.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // Pages are rebuilt when the lot changes, so a new image list shows at once.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
