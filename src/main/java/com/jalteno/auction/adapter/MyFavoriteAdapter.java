/*
 * Shows favourited auction goods, each with an image, a "Lot n: name" title or a description, a
 * state line and a favourite icon. Tapping the icon calls addOrRemoveFavorite. That method fires
 * OnNetworkProgress, posts to "good/collect", and then calls OnNetworkComplete on every outcome,
 * so callers can use the pair to show and hide progress UI. A successful removal deletes the row
 * from the shared list and redraws it.
 */
package com.jalteno.auction.adapter;

import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteAdapter extends BaseAdapter {
    private static final int RED = 1;
    private static final int WHITE = 0;
    /**
     * ADD and REMOVE are the is_favorite values sent to the server (1 adds, 0 removes), and ADD is
     * also used as the icon's view tag.
     */
    private static final int ADD = 1;
    private static final int REMOVE = 0;
    private List<FavoriteStruct> mData = new ArrayList<>();
    private SimpleDateFormat startFormat = new SimpleDateFormat("开拍时间: yyyy-MM-dd HH:mm");
    private ActionBarActivity mActivity;
    private OnNetworkProgress onNetworkProgress;
    private OnNetworkComplete onNetworkComplete;

    public MyFavoriteAdapter(ActionBarActivity activity, List<FavoriteStruct> data) {
        this.mActivity = activity;
        this.mData = data;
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
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with false applies the parent's layout params without attaching the
            // view, which the list does itself.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_my_favorite_list, parent, false);
            holder.adapter_my_favorite_avatar = (ImageView) convertView.findViewById(R.id.adapter_my_favorite_avatar);
            holder.adapter_my_favorite_name = (TextView) convertView.findViewById(R.id.adapter_my_favorite_name);
            holder.adapter_my_favorite_state = (TextView) convertView.findViewById(R.id.adapter_my_favorite_state);
            holder.adapter_my_favorite_fav = (ImageView) convertView.findViewById(R.id.adapter_my_favorite_fav);
            // Unlike the other list adapters, the holder is tagged only once, when the view is
            // created.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FavoriteStruct favorite = mData.get(position);
        String imageUrl = favorite.imageUrl;
        // Only the literal text "null" is skipped; in that case the avatar keeps whatever image
        // the recycled view last showed.
        if (!imageUrl.equals("null")) {
            ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(imageUrl), holder.adapter_my_favorite_avatar, ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
        }
        // An auction_order of "3" with a good_name of "Vase" gives "Lot 3: Vase"; if either is
        // empty the description is used, and otherwise the text is cleared so recycled text does
        // not remain.
        if (!TextUtils.isEmpty(favorite.auction_order) && !TextUtils.isEmpty(favorite.good_name)) {
            String name = "Lot " + favorite.auction_order + ": " + favorite.good_name;
            holder.adapter_my_favorite_name.setText(name);
        } else if (!TextUtils.isEmpty(favorite.description)) {
            holder.adapter_my_favorite_name.setText(favorite.description);
        } else {
            holder.adapter_my_favorite_name.setText("");
        }
        // State 0 is "auctioning now", 1 upcoming, 2 "auction ended" and 3 "withdrawn"; any other
        // value leaves the previous row's text.
        switch (favorite.state) {
            case 0:
                holder.adapter_my_favorite_state.setText("正在拍卖中");
                break;
            case 1:
                // A start time of 0 means none is known, so the generic coming-soon string is
                // shown instead of a date.
                if (favorite.startTime != 0) {
                    SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // startTime is a long in seconds, so multiplying it by 1000 gives milliseconds
                    // without overflow.
                    String startTime = startFormat.format(new Date(favorite.startTime * 1000));
                    holder.adapter_my_favorite_state.setText("开拍时间：" + startTime);
                } else {
                    holder.adapter_my_favorite_state.setText(R.string.coming_soon_auction);
                }
                break;
            case 2:
                holder.adapter_my_favorite_state.setText("拍卖结束");
                break;
            case 3:
                holder.adapter_my_favorite_state.setText("已撤拍");
                break;
        }

        // The tag is reset to ADD on every bind, so a click always takes the ADD branch and sends
        // REMOVE.
        holder.adapter_my_favorite_fav.setTag(ADD);
        holder.adapter_my_favorite_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                if (tag == ADD) {
                    addOrRemoveFavorite(position, REMOVE);
                } else {
                    addOrRemoveFavorite(position, ADD);
                }
            }
        });
        return convertView;
    }

    // 1, 收藏
    // 0, 取消收藏
    private void addOrRemoveFavorite(final int position, final int action) {
        // onProgress fires before the body is built, and every path after it (server failure,
        // response or JSON error) ends with onComplete, so a progress display is closed once.
        try {
            if (onNetworkProgress != null) {
                onNetworkProgress.onProgress();
            }
            String auction_good_id = mData.get(position).id;
            JSONObject favoriteObject = new JSONObject();
            favoriteObject.put("is_favorite", action);
            favoriteObject.put("auction_good_id", auction_good_id);
            NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "good/collect", favoriteObject, new NetworkUtils.AuctionJSONObjectHandler(mActivity) {
                @Override
                public void onFailure(int errno, String errmsg) {
                    // super.onFailure keeps the handler's default failure handling before the
                    // progress display is closed.
                    super.onFailure(errno, errmsg);
                    if (onNetworkComplete != null) {
                        onNetworkComplete.onComplete();
                    }
                }

                @Override
                public void onResponse(JSONObject data) {
                    if (action == REMOVE) {
                        ToastUtil.showToast(mActivity, "取消收藏成功");
                        // The index is the position captured at bind time; removing it shifts
                        // later rows up by one before the redraw.
                        mData.remove(position);
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(mActivity, "添加收藏成功");
                    }
                    if (onNetworkComplete != null) {
                        onNetworkComplete.onComplete();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (onNetworkComplete != null) {
                onNetworkComplete.onComplete();
            }
        }
    }

    public interface OnNetworkProgress {
        void onProgress();
    }

    public interface OnNetworkComplete {
        void onComplete();
    }

    /**
     * One favourite row. getView reads imageUrl, auction_order, good_name, description, state and
     * startTime, and addOrRemoveFavorite reads id.
     */
    public static class FavoriteStruct {
        public String id;
        public String imageUrl;
        public String vipNumber;
        public String description;
        public String auction_id;// 拍卖会ID
        public String auction_order;// 拍品顺序
        public String tid;// 群id
        public String transaction_price; // 成交价
        public int state;
        public long startTime;
        public double deposit;
        public Deposit goodDepositInfo;
        public Deposit auctionDepositInfo;
        public int deposit_state;
        public int type;
        public String good_name; // 拍品名称
    }

    private class ViewHolder {
        ImageView adapter_my_favorite_avatar;
        TextView adapter_my_favorite_name;
        TextView adapter_my_favorite_state;
        ImageView adapter_my_favorite_fav;
    }
}
