/*
 * Shows coin encyclopedia entries as full-screen pages that the user swipes through horizontally,
 * one entry per page. The entries come either as a serialized list with a start index from the
 * intent, or as a single entry fetched over the network when only a coinId is passed. Each page
 * holds a two-page image banner (front and back), favorite, share and "more info" controls. Image
 * taps open a picture viewer over the flat list of every entry's front and back URLs. initIntent
 * must run before initView so the start index is known, and the static holder classes are refilled
 * by each page instantiation and cleared in onDestroy.
 */
package com.jalteno.auction.activity.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.CirculateCoinStruct;
import com.jalteno.auction.utils.FastBlur;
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
 * Owns the entry list, the flat image URL list and the selected page index, which the adapters and
 * listeners below all read.
 */
public class BaikeItemDetailActivity extends TActivity {
    private ViewPager vp_detail;

    private MyAdapter adapter;
    /**
     * One entry per outer page; the serialized-intent path replaces this list, the fetch path
     * appends to it.
     */
    private List<CirculateCoinStruct> dataList=new ArrayList<>();
    /**
     * Front and back URLs in pairs, so entry i's front is at 2i and back at 2i+1; entries A and B
     * give [A.front, A.back, B.front, B.back].
     */
    private List<String> imageUrls=new ArrayList<>();
    /**
     * Sent as "type" in the info request and as "mental_type" in the share link; defaults to 1 on
     * the serialized path.
     */
    public int type=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baike_item_detail);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initIntent sets bannerPosition before initView calls setCurrentItem; on the fetch path
        // the adapter exists by the time the asynchronous response calls notifyDataSetChanged.
        initIntent();
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The holder fields are static, so they are set to null here to stop them referencing
        // views of this finished activity.
        BaikeViewHoler.iv_back = null;
        BaikeViewHoler.iv_collect = null;
        BaikeViewHoler.iv_share = null;
        BaikeViewHoler.vp_image = null;
        BaikeViewHoler.ll_collect = null;
        BaikeViewHoler.tv_title = null;
        BaikeViewHoler.tv_number = null;
        BaikeViewHoler.tv_denomination = null;
        BaikeViewHoler.tv_year = null;
        BaikeViewHoler.tv_diameter = null;
        BaikeViewHoler.tv_basic_info_more = null;
        BaikeViewHoler.tv_paper = null;
        BaikeViewHoler.lv_deal_record = null;
        BaikeViewHoler.tv_paper_detail_more = null;
        BaikeViewHoler.tv_deal_record_more = null;
        BaikeViewHoler.ll_introduce = null;
        BaikeBannerViewPager.iv_image1 = null;
        BaikeBannerViewPager.iv_image2 = null;
        BaikeBannerViewPager.iv_dot1 = null;
        BaikeBannerViewPager.iv_dot2 = null;
    }

    private void initIntent() {
         //只传入coinId时,需要重新拉取数据
        String coinId=getIntent().getStringExtra("coinId");
        // A non-empty coinId selects the fetch path; the "type" extra is then read as a string,
        // and Integer.parseInt throws NumberFormatException if it is missing or not numeric.
        if(coinId!=null&&coinId.length()>0){
         type=Integer.parseInt(getIntent().getStringExtra("type"));

         Map<String, String> param = new HashMap<>();
         param.put("coinId",coinId);
         param.put("type",""+type);
            // Requests the entry by coinId and type; the response JSON is mapped by Gson into a
            // single CirculateCoinStruct.
            NetworkUtils.getInstance().newGetRequest(null, "encyclopedia/mentalcoin/info", param, new NetworkUtils.AuctionJSONObjectHandler(BaikeItemDetailActivity.this) {
                @Override
                public void onResponse(JSONObject data) throws JSONException {


                    CirculateCoinStruct circulateCoinStruct=new Gson().fromJson(data.toString(),CirculateCoinStruct.class);
                    dataList.add(circulateCoinStruct);
                    // Rebuilds URL pairs for every entry in dataList; after the first response
                    // that is one entry, giving two URLs.
                    for(int i=0;i<dataList.size();i++){
                        imageUrls.add(dataList.get(i).frontImageUrl);
                        imageUrls.add(dataList.get(i).backImageUrl);
                    }
                    // Goes through MyAdapter's override, which forces existing pages to be
                    // recreated with the new data.
                    adapter.notifyDataSetChanged();
                }
            });


        }else {
            // Serialized path: the whole list, start index and type all come from intent extras.
            dataList = (List<CirculateCoinStruct>) getIntent().getSerializableExtra("encyclopedia_detail_arry");
            for(int i=0;i<dataList.size();i++){
                imageUrls.add(dataList.get(i).frontImageUrl);
                imageUrls.add(dataList.get(i).backImageUrl);
            }
            // Defaults to the first page when no index is passed.
            bannerPosition = getIntent().getIntExtra("encyclopedia_detail_index", 0);
            type=getIntent().getIntExtra("encyclopedia_entry_type",1);
        }
    }

    /**
     * Index of the selected outer page; kept current by onPageSelected and used to map banner taps
     * into imageUrls.
     */
    private int bannerPosition = 0;

    /**
     * Static view references, overwritten every time MyAdapter instantiates a page, so they point
     * at the views of the page created last rather than the one on screen.
     */
    static class BaikeViewHoler {
        static ImageView iv_back;
        static ImageView iv_collect;
        static ImageView iv_share;
        static ViewPager vp_image;
        static LinearLayout ll_collect;
        static TextView tv_title;
        static TextView tv_number;
        static TextView tv_denomination;
        static TextView tv_year;
        static TextView tv_diameter;
        static TextView tv_basic_info_more;
        static TextView tv_paper;
        static ListView lv_deal_record;
        static TextView tv_paper_detail_more;
        static TextView tv_deal_record_more;
        static RelativeLayout ll_introduce;
    }

    private void initView() {
        vp_detail = (ViewPager) findViewById(R.id.vp_detail);
        adapter = new MyAdapter();
        vp_detail.setAdapter(adapter);
        // On the fetch path the adapter is still empty here, and bannerPosition stays 0.
        vp_detail.setCurrentItem(bannerPosition);
        vp_detail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bannerPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Static views of the banner page instantiated last, refilled by each
     * BaikeDetailBannerAdapter.instantiateItem call.
     */
    static class BaikeBannerViewPager {
        static ImageView iv_image1;
        static ImageView iv_image2;
        static View iv_dot1;
        static View iv_dot2;
    }

    /**
     * Inner banner for one entry: page 0 shows the front image, page 1 the back.
     */
    class BaikeDetailBannerAdapter extends PagerAdapter {
        String frontUrl, backUrl;

        public BaikeDetailBannerAdapter(String front, String back) {
            frontUrl = front;
            backUrl = back;
        }

        @Override
        public int getCount() {
            // Fixed at two pages even when a URL is null; the display options then show the
            // default square image for an empty URI.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; the view is attached by container.addView below and
            // removed again in destroyItem.
            View view = LayoutInflater.from(BaikeItemDetailActivity.this).inflate(R.layout.baike_banner_viewpager, null);
            BaikeBannerViewPager.iv_image1 = (ImageView) view.findViewById(R.id.iv_image1);
            BaikeBannerViewPager.iv_image2 = (ImageView) view.findViewById(R.id.iv_image2);
            BaikeBannerViewPager.iv_dot1 = view.findViewById(R.id.iv_dot1);
            BaikeBannerViewPager.iv_dot2 = view.findViewById(R.id.iv_dot2);

            // 使用DisplayImageOption.Builder()创建DisplayImageOptions
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.baike_default_square)
                    .showImageForEmptyUri(R.mipmap.baike_default_square)
                    .showImageOnFail(R.mipmap.baike_default_square).cacheInMemory(true)
                    .cacheOnDisk(true).resetViewBeforeLoading(false)
                    .considerExifParams(true)           //设置图片以EXIF读入 如果图片有旋转方向的需要添加该行代码
                    .build();
            // Both image views carry the banner page position so a tap knows whether the front or
            // back was chosen.
            BaikeBannerViewPager.iv_image1.setOnClickListener(new bannerOnClickListener(position));
            BaikeBannerViewPager.iv_image2.setOnClickListener(new bannerOnClickListener(position));
            String url = null;

            // The two dots mark which side is showing: page 0 enables the first dot, any other
            // page the second.
            if (position == 0) {
                url = frontUrl;
                BaikeBannerViewPager.iv_dot1.setEnabled(true);
                BaikeBannerViewPager.iv_dot2.setEnabled(false);
            } else {
                url = backUrl;
                BaikeBannerViewPager.iv_dot1.setEnabled(false);
                BaikeBannerViewPager.iv_dot2.setEnabled(true);
            }
            // The chosen URL is loaded into the second image view only, using the default square
            // image while loading and on failure.
            ImageLoader.getInstance().displayImage(url, BaikeBannerViewPager.iv_image2, options);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Opens the full picture viewer at the tapped image within the flat imageUrls list.
     */
    class bannerOnClickListener implements View.OnClickListener {
        int position;

        public bannerOnClickListener(int index) {
            position = index;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(BaikeItemDetailActivity.this, PaperMoneyWatchPictureActivity.class);
            // The cast holds because imageUrls is created as an ArrayList and never reassigned.
            intent.putStringArrayListExtra("paperMoneyImageUrls", (ArrayList<String>)imageUrls);   //传入全部图片地址查看大图
            // Uses the currently selected outer page: page 1 with the back image (position 1)
            // gives 1*2+1 = 3, which is B.back in imageUrls.
            intent.putExtra("encyclopedia_big_image_in_index", bannerPosition*2+position);
            startActivityForResult(intent, 710);
        }
    }

    /**
     * Outer pager adapter with one detail page per dataList entry; it builds each page's banner,
     * text fields and button handlers.
     */
    class MyAdapter extends PagerAdapter {
        /**
         * Number of upcoming getItemPosition calls that should report POSITION_NONE after a data
         * change.
         */
        private int mChildCount = 0;

        @Override
        public void notifyDataSetChanged() {
            // Captures the page count before super triggers getItemPosition calls for the existing
            // pages.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // 刷新后让现有页面重新创建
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
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is a new inflated layout; its views overwrite the static holder fields.
            View view = LayoutInflater.from(BaikeItemDetailActivity.this).inflate(R.layout.baike_item_detail_circulate_coin, null);
            BaikeViewHoler.vp_image = (ViewPager) view.findViewById(R.id.vp_image);
            // Each outer page gets its own banner adapter built from that entry's front and back
            // URLs.
            BaikeDetailBannerAdapter baikeDetailBannerAdapter = new BaikeDetailBannerAdapter(dataList.get(position).frontImageUrl, dataList.get(position).backImageUrl);
            BaikeViewHoler.vp_image.setAdapter(baikeDetailBannerAdapter);
            BaikeViewHoler.tv_title = (TextView) view.findViewById(R.id.tv_title);
            BaikeViewHoler.ll_collect = (LinearLayout) view.findViewById(R.id.ll_collect);
            BaikeViewHoler.iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
            BaikeViewHoler.tv_number = (TextView) view.findViewById(R.id.tv_number);
            BaikeViewHoler.tv_denomination = (TextView) view.findViewById(R.id.tv_denomination);
            BaikeViewHoler.tv_year = (TextView) view.findViewById(R.id.tv_year);
            BaikeViewHoler.tv_diameter = (TextView) view.findViewById(R.id.tv_diameter);
            BaikeViewHoler.tv_basic_info_more = (TextView) view.findViewById(R.id.tv_basic_info_more);
            BaikeViewHoler.tv_paper = (TextView) view.findViewById(R.id.tv_paper);
            BaikeViewHoler.tv_paper_detail_more = (TextView) view.findViewById(R.id.tv_paper_detail_more);
            // Hidden but still laid out.
            BaikeViewHoler.tv_paper_detail_more.setVisibility(View.INVISIBLE);
            BaikeViewHoler.tv_title.setText(dataList.get(position).name);

            BaikeViewHoler.iv_back = (ImageView) view.findViewById(R.id.iv_back);
            BaikeViewHoler.iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            BaikeViewHoler.iv_share = (ImageView) view.findViewById(R.id.iv_share);
            BaikeViewHoler.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing first loads the entry's front image; the choice dialog appears only
                    // when loading completes, and a failed or cancelled load shows nothing.
                    ImageLoader.getInstance().loadImage(dataList.get(position).frontImageUrl, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {

                            // Choice index 0 or 1 is passed straight on as the second argument of
                            // shareToWx.
                            final String[] arrayFruit = new String[] { "分享到微信好友", "分享到朋友圈"};
                            AlertDialog.Builder builder = new AlertDialog.Builder(BaikeItemDetailActivity.this);
                            builder.setTitle("提示");
                            builder.setIcon(R.drawable.app);
                            //    指定下拉列表的显示数据
                            //    设置一个下拉的列表选择项
                            builder.setItems(arrayFruit, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                    // The share link carries the entry's coinId, the activity's
                                    // type as mental_type, and a fixed encyclopedia_type of 1.
                                    String url = "http://share.example/share/encycToWechat.html?coinId=" + dataList.get(position).coinId + "&mental_type="+type+"&encyclopedia_type=1";
                                    String description = dataList.get(position).name;
                                    if (which == 0) {
                                        ShareUtils.shareToWx(BaikeItemDetailActivity.this, 0, url, "老玩铜百科全书", description, loadedImage);
                                    } else if (which == 1) {
                                        ShareUtils.shareToWx(BaikeItemDetailActivity.this, 1, url, "老玩铜百科全书", description, loadedImage);
                                    }
                                }
                            });
                            // The positive button only dismisses the dialog; sharing happens
                            // through the list items.
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.create().show();

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            });
            BaikeViewHoler.ll_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // Only isFavorite == 1 counts as collected; any other value shows the normal icon.
            if (dataList.get(position).isFavorite == 1) {
                BaikeViewHoler.iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.details_btn_collect_press));
            } else {
                BaikeViewHoler.iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.details_btn_collect_normal));
            }
            // Toggles the favorite: the request sends the opposite of the current flag.
            BaikeViewHoler.iv_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Map<String, String> param = new HashMap<>();
                        param.put("good_id",dataList.get(position).goodId);
                        // Fixed good type for these entries.
                        param.put("good_type","1");
                        if (dataList.get(position).isFavorite == 1) {
                            param.put("is_favorite","0");
                        } else {
                            param.put("is_favorite","1");
                        }
                        NetworkUtils.getInstance().newGetRequest(null, "encyclopedia/mentalcoin/collect", param, new NetworkUtils.AuctionJSONObjectHandler(BaikeItemDetailActivity.this) {
                            @Override
                            public void onResponse(JSONObject data) throws JSONException {
                                // On success the local flag is flipped to match, and the forced
                                // refresh rebuilds pages so the icon is redrawn.
                                if (dataList.get(position).isFavorite == 1) {
                                    dataList.get(position).isFavorite = 0;
                                    adapter.notifyDataSetChanged();
                                } else {
                                    dataList.get(position).isFavorite = 1;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            @Override
                            public void onFailure(int code,String errorMessage) {
                                // Shows a retry toast, then lets the base handler process the
                                // failure too.
                                Toast.makeText(BaikeItemDetailActivity.this, "请稍后再试...", Toast.LENGTH_SHORT).show();
                                super.onFailure(code,errorMessage);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // The four labels receive material, weight, value and diameter, in that order.
            BaikeViewHoler.tv_number.setText(dataList.get(position).material);
            BaikeViewHoler.tv_denomination.setText(dataList.get(position).weight);
            BaikeViewHoler.tv_year.setText(dataList.get(position).value);
            BaikeViewHoler.tv_diameter.setText(dataList.get(position).diameter);
            BaikeViewHoler.tv_basic_info_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the whole entry to the info screen; the Serializable cast only
                    // succeeds if CirculateCoinStruct implements Serializable.
                    Intent intent = new Intent(BaikeItemDetailActivity.this, BaikeBasicInfoActivity.class);
                    intent.putExtra("title", "基本信息");
                    intent.putExtra("CirculateCoinStruct",(Serializable) dataList.get(position));
                    startActivity(intent);

                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Matches isViewFromObject: the object returned by instantiateItem is the page view
            // itself.
            container.removeView((View) object);
        }
    }

    /**
     * Blurs the part of bkg under view and sets it as the view's background: a 1000x500 view with
     * scaleFactor 500 gives a 2x1 overlay, and Bitmap.createBitmap throws IllegalArgumentException
     * when either side rounds to 0.
     */
    private void blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();

        float radius = 6;
        float scaleFactor = 500;
        //overlay 为模糊的背景
        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor), (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Shifts by the view's offset, so the region of bkg under the view lands at the overlay
        // origin, then shrinks it by scaleFactor.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        // Bitmap filtering smooths the heavy downscale before the blur pass.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);
        overlay = FastBlur.doBlur(overlay, (int) radius, true);

        //set as background
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(new BitmapDrawable(getResources(), overlay));
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));//背景模糊的作用
        }
        // Logs how many milliseconds the blur took.
        System.out.println(System.currentTimeMillis() - startMs + "ms");
    }
}
