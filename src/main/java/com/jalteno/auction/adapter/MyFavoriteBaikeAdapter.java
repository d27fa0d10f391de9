/*
 * Binds a list of MyFavorateBaikeStruct records to list rows, each showing an image, a name and a
 * category label. getView inflates adapter_my_favorite_baike only when no recycled row is passed
 * in. It caches the row's child views in a ViewHolder stored as the row's tag, so later calls for
 * a recycled row read the holder back instead of searching the layout again. The constructor keeps
 * the caller's list itself, so getCount and getView always read that same list. Callers can
 * register progress and completion callbacks through the two setters.
 */
package com.jalteno.auction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.MyFavorateBaikeStruct;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteBaikeAdapter extends BaseAdapter {
    private Context context;
    private List<MyFavorateBaikeStruct> mData = new ArrayList<>();
    private OnNetworkProgress onNetworkProgress;//请求网络显示进度条
    private OnNetworkComplete onNetworkComplete;//请求网络完成
    private static final int WHITE = 0;
    private static final int RED = 1;
    private static final int REMOVE = 0;
    /**
     * Stored as the favourite icon's tag on every bind and read back by its click handler.
     */
    private static final int ADD = 1;

    /**
     * The list is kept by reference, replacing the empty default list; a null list makes getCount
     * throw.
     */
    public MyFavoriteBaikeAdapter(Context context, List<MyFavorateBaikeStruct> mData) {
        this.context = context;
        this.mData = mData;
    }

    public void setOnNetworkProgress(OnNetworkProgress onNetworkProgress) {
        this.onNetworkProgress = onNetworkProgress;
    }

    public void setOnNetworkComplete(OnNetworkComplete onNetworkComplete) {
        this.onNetworkComplete = onNetworkComplete;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder mViewHolder;
        String tempTag;
        // A null view means no row is available for reuse, so a new one is inflated and its holder
        // attached.
        if (view == null) {
            mViewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_my_favorite_baike, viewGroup, false);
            mViewHolder.adapter_my_favorite_avatar = (ImageView) view.findViewById(R.id.adapter_my_favorite_avatar);
            mViewHolder.adapter_my_favorite_name = (TextView) view.findViewById(R.id.adapter_my_favorite_name);
            mViewHolder.adapter_my_favorite_state = (TextView) view.findViewById(R.id.adapter_my_favorite_state);
            mViewHolder.adapter_my_favorite_fav = (ImageView) view.findViewById(R.id.adapter_my_favorite_fav);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }
        final MyFavorateBaikeStruct favorite = mData.get(i);
        String url;
        // Prefers frontImageUrl when it is non-null and has at least one character. Otherwise, for
        // example when it is null or "", frontUrl is used as it is, even if that is null too.
        if (favorite.frontImageUrl != null && favorite.frontImageUrl.length() >= 1) {
            url = favorite.frontImageUrl;
        } else {
            url = favorite.frontUrl;
        }
        ImageLoader.getInstance().displayImage(url, mViewHolder.adapter_my_favorite_avatar, ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
        mViewHolder.adapter_my_favorite_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mViewHolder.adapter_my_favorite_name.setText(favorite.name);
        // The tag "0" or "1" gives the 纪念币 label. Any other value, including null (since
        // "0".equals(null) is false), gives 人民币.
        if ("0".equals(favorite.tag) || "1".equals(favorite.tag)) {
            tempTag = "纪念币";
        } else {
            tempTag = "人民币";
        }
        mViewHolder.adapter_my_favorite_state.setText(tempTag);
        mViewHolder.adapter_my_favorite_fav.setTag(ADD);
        mViewHolder.adapter_my_favorite_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag was set as an Integer, so the cast unboxes it; a tag of any other type
                // would throw ClassCastException.
                int action = (int) view.getTag();
                if (action == ADD) {
                }
            }
        });
        return view;
    }

    public interface OnNetworkProgress {
        void onProgress();
    }

    public interface OnNetworkComplete {
        void onComplete();
    }

    /**
     * Holds the four child views found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    private class ViewHolder {
        ImageView adapter_my_favorite_avatar;
        TextView adapter_my_favorite_name;
        TextView adapter_my_favorite_state;
        ImageView adapter_my_favorite_fav;
    }

    /**
     * A public-field record with no behaviour; being static, it can be created without an adapter
     * instance.
     */
    public static class FavoriteStruct {
        public String id;
        public String tid;
        public String name;
        public String imageUrl;
        public String transaction_price;
        public int state;
    }
}
