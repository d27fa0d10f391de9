/*
 * Pages of a banner view, one full-size image per entry. Each page is created on demand and
 * removed when the pager discards it. Each image URL has its host prefix swapped and a width hint
 * equal to the screen width added. Tapping a page opens the detail screen with the entry's link
 * and title.
 */
package com.jalteno.auction.adapter.find;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalteno.auction.activity.find.FindBannerDetailActivity;
import com.jalteno.auction.model.BannerStruct;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.im.sys.ScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BannerAdapter extends PagerAdapter {
    private List<BannerStruct> mData;
    private Context mContext;

    public BannerAdapter(Context context,  List<BannerStruct> mData) {
        this.mContext = context;
        this.mData = mData;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the ImageView itself, so removing it from the container is all the
        // cleanup needed.
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerStruct item = mData.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Swaps one host prefix for another before the URL is finished by
        // NetworkUtils.getImageUrl.
        String url = item.imageUrl
                .replace("http://storage.example/",
                        "http://images.example/");
        // Adds "@<screen width>w" so the image is fetched at the display width, such as "@1080w"
        // on a 1080-pixel-wide screen.
        ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(url + "@" + ScreenUtil.getDisplayWidth() + "w"), imageView, ImageLoadConfig.INSTANCE.getBannerOption());
        /* 点击跳转到连接 */
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindBannerDetailActivity.startActivity(mContext, item.url, item.title);
            }
        });
        // Both -1 values mean MATCH_PARENT, so the image fills the page.
        container.addView(imageView, -1, -1);
        return imageView;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Correct only because instantiateItem returns the very view it adds.
        return view == object;
    }
}
