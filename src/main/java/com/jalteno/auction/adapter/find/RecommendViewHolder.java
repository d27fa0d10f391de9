/*
 * Binds one recommended auction's data onto a reusable item view in one of two visual styles. The
 * private constructor only looks up the child views. The two static factories then fill in the
 * style fields: the image options, the label backgrounds and the type icons. A caller creates the
 * holder through a factory and then calls refreshHolder each time an item is bound, passing the
 * data, an optional countdown timer and the current time. refreshHolder loads the image and sets
 * the title, time status, counters, type label, owner name and status label from the auction's
 * type and state.
 */
package com.jalteno.auction.adapter.find;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.adapter.delay.CountDownManager;
import com.jalteno.auction.model.Recommend;
import com.jalteno.auction.utils.AuctionUtils;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 推荐拍品 ViewHolder
 */
public final class RecommendViewHolder {

    /**
     * Container view given to the factory; the child views are looked up inside it, and getView
     * returns it.
     */
    private View view;

    private Context context;

    private ImageView auctionImage;

    private TextView auctionTitle;

    private TextView auctionOwnerName;

    private TextView auctionEnrollNumber;

    private TextView auctionTypeText;

    private TextView auctionStatus;

    /**
     * Image options picked by the factory, so home and list rows load pictures differently through
     * the same refreshHolder code.
     */
    private DisplayImageOptions displayImageOptions;

    /**
     * Status label background used when the auction state is anything other than 1 or 2.
     */
    private int labelResIdEnabled;

    /**
     * Status label background used when the auction state is 1 or 2.
     */
    private int labelResIdDisabled;

    private int onlineTypeIcon;

    private int syncTypeIcon;

    /**
     * Type 3 also uses this icon, so types 2 and 3 share one icon and differ only in their label
     * text.
     */
    private int delayTypeIcon;


    /**
     * 创建首页使用的ViewHolder
     *
     * @param view 拍品容器View
     * @return RecommendViewHolder实例
     */
    public static RecommendViewHolder createIndexViewHolder(View view) {
        // Only the factories set the style fields; a holder built with the constructor alone would
        // keep them at 0, meaning no drawable.
        RecommendViewHolder holder = new RecommendViewHolder(view);
        holder.displayImageOptions = ImageLoadConfig.INSTANCE.getRadiusGoodOptions();
        holder.labelResIdEnabled = R.drawable.label_green_left;
        holder.labelResIdDisabled = R.drawable.label_gray_left;
        holder.onlineTypeIcon = R.drawable.auction_type_icon_online_white;
        holder.syncTypeIcon = R.drawable.auction_type_icon_sync_white;
        holder.delayTypeIcon = R.drawable.auction_type_icon_delay_white;
        return holder;
    }

    /**
     * 创建拍品列表使用的ViewHolder
     *
     * @param view 拍品容器View
     * @return RecommendViewHolder 实例
     */
    public static RecommendViewHolder createListViewHolder(View view) {
        RecommendViewHolder holder = new RecommendViewHolder(view);
        holder.displayImageOptions = ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions();
        holder.labelResIdEnabled = R.drawable.label_green_top;
        holder.labelResIdDisabled = R.drawable.label_gray_top;
        holder.onlineTypeIcon = R.drawable.auction_type_icon_online_grey;
        holder.syncTypeIcon = R.drawable.auction_type_icon_sync_grey;
        holder.delayTypeIcon = R.drawable.auction_type_icon_delay_grey;
        return holder;
    }

    /**
     * 私有化构造函数
     *
     * @param view 拍品容器View
     */
    private RecommendViewHolder(View view) {
        this.view = view;
        this.context = view.getContext();
        // Each cast assumes the layout has a view of that id and type; a missing id leaves the
        // field null and refreshHolder would fail on it.
        this.auctionImage = (ImageView) view.findViewById(R.id.recommend_auction_image);
        this.auctionTitle = (TextView) view.findViewById(R.id.recommend_auction_title);
        this.auctionOwnerName = (TextView) view.findViewById(R.id.recommend_auction_owner_name);
        this.auctionEnrollNumber = (TextView) view.findViewById(R.id.recommend_auction_enroll_number);
        this.auctionTypeText = (TextView) view.findViewById(R.id.recommend_auction_type_text);
        this.auctionStatus = (TextView) view.findViewById(R.id.recommend_auction_status);
    }

    /**
     * 获取拍品容器View
     *
     * @return 拍品容器View
     */
    public View getView() {
        return view;
    }

    /**
     * 获取推荐拍品图片View
     *
     * @return 推荐拍品图片View
     */
    public ImageView getAuctionImage() {
        return auctionImage;
    }

    /**
     * 获取推荐拍品标题View
     *
     * @return 推荐拍品标题View
     */
    public TextView getAuctionTitle() {
        return auctionTitle;
    }

    /**
     * 获取推荐拍品商家View
     *
     * @return 推荐拍品商家View
     */
    public TextView getAuctionOwnerName() {
        return auctionOwnerName;
    }

    /**
     * 获取推荐拍品报名数量、围观数量View
     *
     * @return 推荐拍品报名数量、围观数量View
     */
    public TextView getAuctionEnrollNumber() {
        return auctionEnrollNumber;
    }

    /**
     * 获取推荐拍品拍品类型View
     *
     * @return 推荐拍品拍品类型View
     */
    public TextView getAuctionTypeText() {
        return auctionTypeText;
    }

    /**
     * 获取推荐拍品拍品状态View
     *
     * @return 推荐拍品拍品状态View
     */
    public TextView getAuctionStatus() {
        return auctionStatus;
    }

    /**
     * 刷新ViewHolder
     *
     * @param recommend 推荐拍品数据
     * @param timer     倒计时定时器
     * @param now       当前时间
     */
    public void refreshHolder(Recommend recommend, CountDownManager timer, long now) {
        ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(recommend.getImg()), getAuctionImage(), this.displayImageOptions);

        // Assumes getAuction() is non-null; every later branch in this method reads it as well.
        getAuctionTitle().setText(recommend.getAuction().getAuctionTitle());

        String timeStatusText;
        // Only types 2 and 3 use the timer. Its value is in milliseconds and is cut to whole
        // seconds, e.g. 90500 ms becomes 90. A null timer passes 0 instead.
        if (recommend.getAuction().getType() == 2 || recommend.getAuction().getType() == 3) {
            if (timer != null) {
                timeStatusText = AuctionUtils.getIndexTimeStatus(recommend.getAuction().getType(), recommend.getAuctionState(), now, recommend.getStarttime(), recommend.getEndTime(), timer.getCountDown() / 1000L);
            } else {
                timeStatusText = AuctionUtils.getIndexTimeStatus(recommend.getAuction().getType(), recommend.getAuctionState(), now, recommend.getStarttime(), recommend.getEndTime(), 0L);
            }
            // These types show only the watch count, with no enroll count.
            getAuctionEnrollNumber().setText(recommend.getWatchNumber() + "围观");
        } else {
            timeStatusText = AuctionUtils.getIndexTimeStatus(recommend.getAuction().getType(), recommend.getAuctionState(), now, recommend.getStarttime(), recommend.getEndTime(), 0L);
            // Other types show both counts through %d, e.g. enroll 12 and watch 340 give "12报名 |
            // 340围观".
            getAuctionEnrollNumber().setText(String.format("%d报名 | %d围观", recommend.getEnrollNumber(), recommend.getWatchNumber()));
        }
        getAuctionStatus().setText(timeStatusText);

        // Type text, icon and owner name are set only for types 0 to 3. For any other type a
        // recycled view keeps the values from its previous item. Types 0 and 1 read the owner's
        // nick name, so getOwner() must be non-null for them; types 2 and 3 show fixed text and
        // never read the owner.
        if (recommend.getAuction().getType() == 0) {
            getAuctionTypeText().setText(R.string.auction_online);
            getAuctionTypeText().setCompoundDrawablesWithIntrinsicBounds(this.onlineTypeIcon, 0, 0, 0);
            getAuctionOwnerName().setText(recommend.getOwner().getNick_name());
        } else if (recommend.getAuction().getType() == 1) {
            getAuctionTypeText().setText(R.string.auction_sync);
            getAuctionTypeText().setCompoundDrawablesWithIntrinsicBounds(this.syncTypeIcon, 0, 0, 0);
            getAuctionOwnerName().setText(recommend.getOwner().getNick_name());
        } else if (recommend.getAuction().getType() == 2) {
            getAuctionTypeText().setText(R.string.auction_delay);
            getAuctionTypeText().setCompoundDrawablesWithIntrinsicBounds(this.delayTypeIcon, 0, 0, 0);
            getAuctionOwnerName().setText("示例拍行");
        }else if (recommend.getAuction().getType() == 3) {
            getAuctionTypeText().setText(R.string.auction_limit);
            getAuctionTypeText().setCompoundDrawablesWithIntrinsicBounds(this.delayTypeIcon, 0, 0, 0);
            getAuctionOwnerName().setText("示例拍行");
        }


        int labelResId;

        int statusIcon;
        // States 1 and 2 both get the disabled label and the time icon, whatever the type.
        if (recommend.getAuctionState() == 1L) {
            labelResId = this.labelResIdDisabled;
            statusIcon = R.drawable.list_icon_time;
        } else if (recommend.getAuctionState() == 2L) {
            labelResId = this.labelResIdDisabled;
            statusIcon = R.drawable.list_icon_time;
        } else {
            labelResId = this.labelResIdEnabled;
            // For all other states the icon depends on the type: the auction icon for 0 and 1, the
            // time icon for 2 and 3. An unknown type gets 0, which clears the icon.
            if (recommend.getAuction().getType() == 0 || recommend.getAuction().getType() == 1) {
                //网拍和同步拍
                statusIcon = R.drawable.list_icon_auction;
            } else if (recommend.getAuction().getType() == 2||recommend.getAuction().getType() == 3) {
                //延时及限时竞拍
                statusIcon = R.drawable.list_icon_time;
            } else {
                statusIcon = 0;
            }
            getAuctionStatus().setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_icon_auction, 0, 0, 0);
        }
        // Applied after the branches, so every call resets the background and the left drawable
        // and nothing carries over from a recycled item.
        getAuctionStatus().setBackgroundResource(labelResId);
        getAuctionStatus().setCompoundDrawablesWithIntrinsicBounds(statusIcon, 0, 0, 0);
    }
}
