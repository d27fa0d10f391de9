/*
 * Shows a swipeable pager of banknote encyclopedia entries, each page with a two-image front/back
 * banner, descriptive fields, sharing and a favorite toggle. Entries come either as a list
 * serialized into the launching intent or, when an "Id" extra is present, as one entry fetched
 * from the "rmb/banknote" endpoint. initIntent fills dataList and the paired imageUrls list,
 * initView binds MyAdapter, and each MyAdapter page builds its own BaikeDetailBannerAdapter for
 * that entry's two images. Views are reached through static holder fields that each page inflation
 * overwrites and onDestroy clears, while bannerPosition tracks the selected outer page so image
 * taps open the full-size viewer at the right picture.
 */
package com.jalteno.auction.activity.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.PaperMoneyWatchPictureActivity;
import com.jalteno.auction.activity.ReadMoreActivity;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.EncyclopediasStruct;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ShareUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the outer pager; the adapters and listeners below are inner classes that read dataList,
 * imageUrls and bannerPosition from this instance.
 */
public class BaikeRMBItemDetailActivity extends TActivity {


    /**
     * Outer pager with one page per entry in dataList.
     */
    private ViewPager vp_detail;
    private MyAdapter adapter;//藏品描述适配器
    /**
     * Entry type taken from the "encyclopedia_entry_type" extra in the list path; stays 0 when the
     * activity is started with an Id.
     */
    public int type = 0;
    /**
     * Backing data for every page: index i here is page i of vp_detail. In the list path this
     * field is replaced by the list carried in the intent.
     */
    private List<EncyclopediasStruct> dataList = new ArrayList<>();
    /**
     * Flattened image list in front/back pairs: entry k's front URL sits at index 2k and its back
     * URL at 2k+1, which the full-size viewer index relies on.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Index of the currently selected outer page; seeded from the intent, then kept current by
     * onPageSelected.
     */
    private int bannerPosition = 0;
    /**
     * Records the position of the most recently instantiated outer page.
     */
    private int bannerPosition2 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baike_rmbitem_detail);
        // Requests a full-screen window, hiding the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Order matters: initIntent sets bannerPosition before initView passes it to
        // setCurrentItem, and initView creates the adapter that the Id request's callback
        // notifies.
        initIntent();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Static fields would keep the inflated views, and through them this activity, reachable
        // after it is gone; clearing each one releases those references.
        BaikeViewHoler.vp_image = null;
        BaikeViewHoler.tv_title = null;
        BaikeViewHoler.tv_number = null;
        BaikeViewHoler.tv_denomination = null;
        BaikeViewHoler.tv_year = null;
        BaikeViewHoler.tv_diameter = null;
        BaikeViewHoler.tv_basic_info_more = null;
        BaikeViewHoler.ll_collect = null;
        BaikeViewHoler.iv_collect = null;
        BaikeViewHoler.tv_paper = null;
        BaikeViewHoler.tv_paper_detail_more = null;
        BaikeViewHoler.rl_interger_introduce = null;
        BaikeViewHoler.tv_rmb_name = null;
        BaikeViewHoler.iv_share = null;
        BaikeViewHoler.iv_back = null;
        BaikeBannerViewPager.iv_image1 = null;
        BaikeBannerViewPager.iv_image2 = null;
        BaikeBannerViewPager.iv_dot1 = null;
        BaikeBannerViewPager.iv_dot2 = null;
    }

    private void initIntent() {
        // A non-empty Id selects the network path; otherwise the entries must come from the intent
        // extras.
        String Id = getIntent().getStringExtra("Id");
        if (Id != null && Id.length() > 0) {
            Map<String, String> param = new HashMap<>();
            param.put("Id", Id);

            // Requests one entry with the Id as its only parameter; the response handler is bound
            // to this activity.
            NetworkUtils.getInstance().newGetRequest(null, "rmb/banknote", param, new NetworkUtils.AuctionJSONObjectHandler(this) {
                @Override
                public void onResponse(JSONObject data) throws JSONException {
                    // Gson maps the whole JSON response onto one EncyclopediasStruct, which is
                    // appended as the only page.
                    EncyclopediasStruct encyclopediasStruct = new Gson().fromJson(data.toString(), EncyclopediasStruct.class);
                    dataList.add(encyclopediasStruct);
                    // Rebuilds the pair list from dataList; with one entry this adds exactly two
                    // URLs, front at 0 and back at 1.
                    for (int i = 0; i < dataList.size(); i++) {
                        imageUrls.add(dataList.get(i).frontUrl);
                        imageUrls.add(dataList.get(i).backUrl);
                    }
                    // Uses the adapter built in initView, so this callback must run after
                    // initView; the notify makes the pager pick up the new page count.
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // Unchecked cast of the serialized extra; this list object replaces the empty list
            // created at field initialization.
            dataList = (List<EncyclopediasStruct>) getIntent().getSerializableExtra("encyclopedia_detail_arry");
            for (int i = 0; i < dataList.size(); i++) {
                imageUrls.add(dataList.get(i).frontUrl);
                imageUrls.add(dataList.get(i).backUrl);
            }

            // Starting page, 0 if the extra is absent; for example an index of 3 opens the fourth
            // entry.
            bannerPosition = getIntent().getIntExtra("encyclopedia_detail_index", 0);
            type = getIntent().getIntExtra("encyclopedia_entry_type", 0);

        }
    }

    private void initView() {
        vp_detail = (ViewPager) findViewById(R.id.vp_detail);
        adapter = new MyAdapter();
        vp_detail.setAdapter(adapter);

        // Shows the starting page chosen in initIntent; on the Id path this remains 0.
        vp_detail.setCurrentItem(bannerPosition);
        vp_detail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping bannerPosition current lets bannerOnClickListener compute the flat image
                // index for whichever page is visible.
                bannerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * 藏品描述适配器
     */
    class MyAdapter extends PagerAdapter {

        /**
         * Number of POSITION_NONE answers still owed since the last notifyDataSetChanged.
         */
        private int mChildCount = 0;

        @Override
        public void notifyDataSetChanged() {
            // Snapshots the page count before the base notify, which then queries getItemPosition
            // for the pages it holds.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // For the next mChildCount calls each page object is reported as POSITION_NONE, so the
            // pager destroys and reinstantiates it and its views are rebound from dataList; with 3
            // entries the first 3 queries return POSITION_NONE and later ones fall back to the
            // default.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page keys are the inflated root views themselves, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            bannerPosition2 = position;
            LogUtil.i("testposition", "instantiateItem: " + position);

            // Inflated without a parent; the view is attached explicitly by container.addView at
            // the end of this method.
            View view = LayoutInflater.from(BaikeRMBItemDetailActivity.this).inflate(R.layout.baike_item_detail_rmb, null);

            //图片轮播
            BaikeViewHoler.vp_image = (ViewPager) view.findViewById(R.id.vp_image);


            //图片轮播Adapter
            BaikeDetailBannerAdapter baikeDetailBannerAdapter = new BaikeDetailBannerAdapter(dataList.get(position).frontUrl, dataList.get(position).backUrl);
            // Each outer page gets its own two-page image banner holding this entry's front and
            // back URLs.
            BaikeViewHoler.vp_image.setAdapter(baikeDetailBannerAdapter);
            //标题
            BaikeViewHoler.tv_title = (TextView) view.findViewById(R.id.tv_title);
            //收藏
            BaikeViewHoler.ll_collect = (LinearLayout) view.findViewById(R.id.ll_collect);
            // The static holder fields now point at this page's views, so all bindings and
            // listeners must be set here before another page inflation overwrites them.
            BaikeViewHoler.iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
            //编号
            BaikeViewHoler.tv_number = (TextView) view.findViewById(R.id.tv_number);
            //面额
            BaikeViewHoler.tv_denomination = (TextView) view.findViewById(R.id.tv_denomination);
            //年份
            BaikeViewHoler.tv_year = (TextView) view.findViewById(R.id.tv_year);
            //冠号
            BaikeViewHoler.tv_diameter = (TextView) view.findViewById(R.id.tv_diameter);
            //基本信息-更多
            BaikeViewHoler.tv_basic_info_more = (TextView) view.findViewById(R.id.tv_basic_info_more);
            //纸币详情
            BaikeViewHoler.tv_paper = (TextView) view.findViewById(R.id.tv_paper);
            //纸币详情-更多
            BaikeViewHoler.tv_paper_detail_more = (TextView) view.findViewById(R.id.tv_paper_detail_more);

            // Row for the full-sheet or joined-note introduction, shown only when that text
            // exists.
            BaikeViewHoler.rl_interger_introduce = (RelativeLayout) view.findViewById(R.id.rl_interger_introduce);
            BaikeViewHoler.tv_rmb_name = (TextView) view.findViewById(R.id.tv_rmb_name);

            BaikeViewHoler.tv_title.setText(dataList.get(position).name);
            //返回键
            BaikeViewHoler.iv_back = (ImageView) view.findViewById(R.id.iv_back);
            // The back arrow on every page finishes the activity.
            BaikeViewHoler.iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaikeRMBItemDetailActivity.this.finish();
                }
            });


            // Captured as final so the "more" click handler below opens exactly this entry's text.
            final String tempString = dataList.get(position).singleBackgroundInfo;
            // Null or empty text counts as no detail: a placeholder is centered, the "more" link
            // hidden and the text view fixed at 180 pixels tall; otherwise the full text is
            // left-aligned with the link visible.
            if (tempString != null && tempString.length() > 0) {
                BaikeViewHoler.tv_paper.setText(tempString);
                BaikeViewHoler.tv_paper.setGravity(Gravity.LEFT);
                BaikeViewHoler.tv_paper_detail_more.setVisibility(View.VISIBLE);
            } else {
                BaikeViewHoler.tv_paper.setText("暂无详情");
                BaikeViewHoler.tv_paper.setGravity(Gravity.CENTER);
                BaikeViewHoler.tv_paper_detail_more.setVisibility(View.GONE);
                BaikeViewHoler.tv_paper.setHeight(180);
            }
            // The listener is attached in both cases; when there is no detail the link is GONE and
            // cannot be tapped.
            BaikeViewHoler.tv_paper_detail_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BaikeRMBItemDetailActivity.this, ReadMoreActivity.class);
                    intent.putExtra("title", "纸币详情");
                    intent.putExtra("content", tempString);
                    BaikeRMBItemDetailActivity.this.startActivity(intent);
                }
            });
        //整版或连体介绍
            final String tempString2 = dataList.get(position).allBackgroundInfo;
            // The introduction row appears only when allBackgroundInfo is non-empty; its label is
            // rmbType followed by the introduction suffix, and the same label becomes the
            // read-more screen's title.
            if(tempString2 != null && tempString2.length() > 0){
                BaikeViewHoler.rl_interger_introduce.setVisibility(View.VISIBLE);
                BaikeViewHoler.tv_rmb_name.setText(dataList.get(position).rmbType + "介绍");
            }else {
                BaikeViewHoler.rl_interger_introduce.setVisibility(View.GONE);
            }
            BaikeViewHoler.rl_interger_introduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BaikeRMBItemDetailActivity.this, ReadMoreActivity.class);
                    intent.putExtra("title", dataList.get(position).rmbType + "介绍");
                    intent.putExtra("content", tempString2);
                    BaikeRMBItemDetailActivity.this.startActivity(intent);
                }
            });

            //分享
            BaikeViewHoler.iv_share = (ImageView) view.findViewById(R.id.iv_share);
            // Sharing needs a bitmap, so a tap first loads the entry's front image through
            // ImageLoader, and the choice dialog is built only in onLoadingComplete.
            BaikeViewHoler.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageLoader.getInstance().loadImage(dataList.get(position).frontUrl, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        // A failed or cancelled load leaves these callbacks empty, so no dialog
                        // appears and nothing is shared.
                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, final Bitmap bitmap) {


                            // Item index maps straight to the share target: which 0 passes scene 0
                            // and which 1 passes scene 1 to ShareUtils.shareToWx.
                            final String items[] = {"分享到微信好友", "分享到朋友圈"};
                            final AlertDialog.Builder builder = new AlertDialog.Builder(BaikeRMBItemDetailActivity.this);
                            builder.setTitle("提示");
                            builder.setIcon(R.drawable.app);
                            builder.setItems(items, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The share link carries the entry's goodId as coinId with
                                    // both type parameters fixed at 0; the entry name becomes the
                                    // description and the loaded bitmap the thumbnail.
                                    String url = "http://dev.collect-share.example/share/encycToWechat.html?" + "coinId=" + dataList.get(position).goodId + "&encyclopedia_type=0&mental_type=0";
                                    String description = dataList.get(position).name;
                                    if (which == 0) {
                                        ShareUtils.shareToWx(BaikeRMBItemDetailActivity.this, 0, url, "钱币百科全书", description, bitmap);
                                    } else if (which == 1) {
                                        ShareUtils.shareToWx(BaikeRMBItemDetailActivity.this, 1, url, "钱币百科全书", description, bitmap);
                                    }

                                }
                            });
                            // The positive button only closes the dialog without sharing.
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog shareDialog = builder.create();
                            shareDialog.show();

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

                }
            });
            //收藏
            BaikeViewHoler.ll_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // isFavorite equal to "1" means collected and shows the pressed icon; any other value,
            // including null, shows the normal icon.
            if ("1".equals(dataList.get(position).isFavorite)) {
                BaikeViewHoler.iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.details_btn_collect_press));
            } else {
                BaikeViewHoler.iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.details_btn_collect_normal));
            }
            BaikeViewHoler.iv_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The request asks for the opposite of the current state: a stored "1"
                        // sends is_favorite "0", anything else sends "1"; good_type is fixed at
                        // "0".
                        Map<String, String> param = new HashMap<>();
                        param.put("good_id", dataList.get(position).goodId);
                        param.put("good_type", "0");
                        if ("1".equals(dataList.get(position).isFavorite)) {
                            param.put("is_favorite", "0");
                        } else {
                            param.put("is_favorite", "1");
                        }
                        NetworkUtils.getInstance().newGetRequest(null, "encyclopedia/mentalcoin/collect", param, new NetworkUtils.AuctionJSONObjectHandler(BaikeRMBItemDetailActivity.this) {
                            @Override
                            public void onResponse(JSONObject data) throws JSONException {
                                // The local flag flips only after the server replies, then
                                // notifyDataSetChanged rebuilds the pages so the icon is redrawn
                                // from dataList; for example "0" becomes "1" and the pressed icon
                                // shows.
                                if ("1".equals(dataList.get(position).isFavorite)) {
                                    dataList.get(position).isFavorite = "0";
                                    adapter.notifyDataSetChanged();
                                } else {
                                    dataList.get(position).isFavorite = "1";
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // On failure the flag is left unchanged, a short retry-later toast
                                // is shown, and the base handler still runs.
                                Toast.makeText(BaikeRMBItemDetailActivity.this, "请稍后再试...", Toast.LENGTH_SHORT).show();
                                super.onFailure(code, msg);

                            }
                        });
                    } catch (Exception e) {
                        // Any exception while building or sending the request is only printed,
                        // leaving the favorite state untouched.
                        e.printStackTrace();
                    }
                }
            });




            // The basic fields come straight from the entry; tv_diameter displays the prefix
            // value.
            BaikeViewHoler.tv_number.setText(dataList.get(position).banknoteId);
            BaikeViewHoler.tv_denomination.setText(dataList.get(position).denomination);
            BaikeViewHoler.tv_year.setText(dataList.get(position).Year);
            BaikeViewHoler.tv_diameter.setText(dataList.get(position).prefix);
            BaikeViewHoler.tv_basic_info_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaikeRMBItemDetailActivity.this, BaikeRMBBasicInfoActivity.class);
                    intent.putExtra("title", "基本信息");
                    // Passes the whole entry through the intent as Serializable to the basic info
                    // screen.
                    intent.putExtra("EncyclopediasStruct", (Serializable) dataList.get(position));
                    BaikeRMBItemDetailActivity.this.startActivity(intent);
                }
            });
            // Attaches the page and returns its root view as the key, matching isViewFromObject.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page view; the holder statics may still point at it until another page
            // is inflated or onDestroy runs.
            container.removeView((View) object);
        }
    }

    /*图片点击放大显示*/
    class bannerOnClickListener implements View.OnClickListener {

        /**
         * Index within the two-image banner: 0 for the front picture, 1 for the back.
         */
        int position;

        public bannerOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(BaikeRMBItemDetailActivity.this, PaperMoneyWatchPictureActivity.class);
            intent.putStringArrayListExtra("paperMoneyImageUrls", (ArrayList<String>) imageUrls);
            // Maps the tap to the flat imageUrls index as outer page times two plus banner
            // position; tapping the back image (1) on outer page 3 opens index 3*2+1=7, the back
            // of entry 3.
            intent.putExtra("encyclopedia_big_image_in_index", bannerPosition * 2 + position);
            // Started for a result with request code 710.
            BaikeRMBItemDetailActivity.this.startActivityForResult(intent, 710);

        }
    }

    /**
     * 图片轮播适配器
     */
    class BaikeDetailBannerAdapter extends PagerAdapter {

        /**
         * Front and back image URLs of one entry, chosen by page position.
         */
        String frontUrl;
        String backUrl;

        public BaikeDetailBannerAdapter(String frontUrl, String backUrl) {
            this.frontUrl = frontUrl;
            this.backUrl = backUrl;
        }

        @Override
        public int getCount() {
            // Exactly two pages: front and back.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View v = LayoutInflater.from(BaikeRMBItemDetailActivity.this).inflate(R.layout.baike_banner_viewpager, null);
            //轮播图片
            BaikeBannerViewPager.iv_image1 = (ImageView) v.findViewById(R.id.iv_image1);
            // Only iv_image2 receives the loaded picture, scaled to fit inside its bounds; both
            // image views get the click handler.
            BaikeBannerViewPager.iv_image2 = (ImageView) v.findViewById(R.id.iv_image2);
            BaikeBannerViewPager.iv_image2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            //轮播下的圆点
            BaikeBannerViewPager.iv_dot1 = v.findViewById(R.id.iv_dot1);
            // Each banner page has its own pair of dots; the enabled one marks whether this page
            // is the front or the back.
            BaikeBannerViewPager.iv_dot2 = v.findViewById(R.id.iv_dot2);

            String url;
            // Built per page: the square placeholder stands in while loading, for an empty URI and
            // on failure; images are cached in memory and on disk and EXIF orientation is applied.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.baike_default_square)
                    .showImageForEmptyUri(R.mipmap.baike_default_square)    /**没有图片资源将会使用这张占位图片**/
                    .showImageOnFail(R.mipmap.baike_default_square)         /**真正加载失败会使用这张占位的图片**/
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(false)
                    .considerExifParams(true)
                    .build();

            // Both image views open the full-size viewer at this banner position.
            BaikeBannerViewPager.iv_image1.setOnClickListener(new bannerOnClickListener(position));
            BaikeBannerViewPager.iv_image2.setOnClickListener(new bannerOnClickListener(position));


            // Position 0 shows the front URL with the first dot enabled; any other position shows
            // the back URL with the second dot enabled.
            if (position == 0) {
                url = frontUrl;
                BaikeBannerViewPager.iv_dot1.setEnabled(true);
                BaikeBannerViewPager.iv_dot2.setEnabled(false);
            } else
            {
                url = backUrl;
                BaikeBannerViewPager.iv_dot1.setEnabled(false);
                BaikeBannerViewPager.iv_dot2.setEnabled(true);
            }

            String imgUrl = url;

            // Loads the chosen URL asynchronously into iv_image2 with the options above.
            ImageLoader.getInstance().displayImage(imgUrl, BaikeBannerViewPager.iv_image2, options);

            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 图片轮播ViewHoler
     */
    static class BaikeBannerViewPager {
        /**
         * Static references to the latest inflated banner page's views; each instantiateItem
         * reassigns them and uses them immediately.
         */
        static ImageView iv_image1;
        static ImageView iv_image2;
        static View iv_dot1;
        static View iv_dot2;
    }

    /**
     * 纸币ViewhHoler
     */
    static class BaikeViewHoler {
        //图片轮播
        static ViewPager vp_image;
        //标题
        static TextView tv_title;
        //藏品编号
        static TextView tv_number;
        //藏品面额
        static TextView tv_denomination;
        //藏品年份
        static TextView tv_year;
        //藏品冠号
        static TextView tv_diameter;
        //基本信息-更多
        static TextView tv_basic_info_more;
        //收藏
        static LinearLayout ll_collect;
        /**
         * Favorite icon; its drawable reflects the entry's isFavorite flag and a tap toggles it
         * through the server.
         */
        static ImageView iv_collect;
        //纸币详情
        static TextView tv_paper;
        //纸币详情-更多
        static TextView tv_paper_detail_more;

        /**
         * Introduction row and its label, visible only for entries with allBackgroundInfo text.
         */
        static RelativeLayout rl_interger_introduce;
        static TextView tv_rmb_name;

        //推荐介绍
        static RelativeLayout ll_introduce;
        //交易记录
        static ListView lv_deal_record;
        //交易记录-更多
        static TextView tv_deal_record_more;
        //分享
        static ImageView iv_share;
        //返回
        static ImageView iv_back;
    }
}
