/*
 * Builds a discovery screen: a pull-to-refresh list of recommended auctions, with a header holding
 * an auto-scrolling banner pager and an announcement strip, and a footer holding a top-three
 * ranking row and four encyclopedia entry tiles. Each section follows the same pattern: a get
 * method first renders whatever JSON is cached in ACache under a fixed key, then sends a GET
 * request and, on a non-null response, replaces the cache entry and re-renders through the
 * matching set method. The banner and recommend lists are shared with their adapters, so set
 * methods clear and refill them in place and then notify. Call order matters: the countdown
 * manager is created in onAttach before onCreate hands it to the recommend adapter, and the
 * loaders run only after onViewCreated has found the header and footer views they write into.
 */
package com.jalteno.auction.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.CirculateCoinActivity;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.activity.RMBActivity;
import com.jalteno.auction.activity.SouvenirCoinActivity;
import com.jalteno.auction.activity.WebViewActivity;
import com.jalteno.auction.activity.find.RankingActivity;
import com.jalteno.auction.activity.special.SpecialRMBActivity;
import com.jalteno.auction.adapter.delay.CountDownManager;
import com.jalteno.auction.adapter.find.BannerAdapter;
import com.jalteno.auction.adapter.find.RecommendIndexAdapter;
import com.jalteno.auction.callback.BannerPageChangeListener;
import com.jalteno.auction.contract.Launcher;
import com.jalteno.auction.model.Announcement;
import com.jalteno.auction.model.BannerStruct;
import com.jalteno.auction.model.Ranking;
import com.jalteno.auction.model.Recommend;
import com.jalteno.auction.utils.ACache;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ViewUtils;
import com.jalteno.auction.views.AutoScrollViewPager;
import com.jalteno.im.sys.ScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFindFragment extends BaseFragment {

    /**
     * Banner auto-scroll interval in milliseconds, passed to setInterval; 5000 means one page
     * change every five seconds.
     */
    private final static long scrollTimeOffset = 5000L;
    private AutoScrollViewPager bannerViewPager;
    private TextView bannerEmptyView;
    private LinearLayout bannerViewPagerIndicator;
    private ListView recommendList;
    private PullToRefreshListView recommendPtrListView;
    private View announcementLayout;
    private TextView announcementTextView;
    private ACache mCache;
    private CountDownManager countDownManager;
    private BannerAdapter mBannerAdapter;
    private RecommendIndexAdapter recommendIndexAdapter;
    private Announcement announcement;
    /**
     * Same list instance that mBannerAdapter holds; set methods must clear and refill it rather
     * than reassign it, or the adapter would keep showing the old list.
     */
    private List<BannerStruct> mBannerData = new ArrayList<>();
    /**
     * Same list instance that recommendIndexAdapter holds, refilled in place for the same reason
     * as mBannerData.
     */
    private List<Recommend> mRecommendData = new ArrayList<>();
    private View headerView;
    private View footerView;

    /**
     * On each countdown tick the whole recommend list is redrawn, so rows re-read their remaining
     * time through the adapter.
     */
    private CountDownManager.CountDownListener countDownListener = new CountDownManager.CountDownListener() {
        @Override
        public void onCountDown() {
            recommendIndexAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here because onAttach runs before onCreate, which passes this manager to the
        // recommend adapter.
        countDownManager = new CountDownManager(countDownListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Countdown is reset when the fragment leaves its activity.
        countDownManager.resetCountDown();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCache = ACache.get(getActivity());

        // Both adapters are bound to the shared lists before any view exists; data arrives later
        // through the set methods.
        recommendIndexAdapter = new RecommendIndexAdapter(getActivity(), mRecommendData);
        recommendIndexAdapter.setCountDownManager(countDownManager);
        mBannerAdapter = new BannerAdapter(getActivity(), mBannerData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_find_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //初始化下拉刷新ListView
        recommendPtrListView = (PullToRefreshListView) view.findViewById(R.id.recommend_list);
        // Only the pull-down gesture is enabled, and it reruns getRecommendData, which re-renders
        // the cache and then refetches.
        recommendPtrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recommendPtrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getRecommendData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // Header, footer and adapter are attached to the inner ListView, not to the
        // pull-to-refresh wrapper.
        recommendList = recommendPtrListView.getRefreshableView();
        recommendList.setAdapter(recommendIndexAdapter);
        // Placeholder listener; setRecommendData installs the working one once data is present.
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.new_find_header, recommendList, false);
        // The header and footer shift row positions, so item clicks resolve rows through
        // parent.getItemAtPosition instead of indexing mRecommendData.
        recommendList.addHeaderView(headerView);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.new_find_footer, recommendList, false);
        recommendList.addFooterView(footerView);
        recommendList.setDivider(null);

        //初始化轮播广告
        bannerViewPager = (AutoScrollViewPager) headerView.findViewById(R.id.viewpager);
        bannerViewPager.setAdapter(mBannerAdapter);
        bannerViewPager.setCurrentItem(0);
        //设置滚动间隔时间
        bannerViewPager.setInterval(scrollTimeOffset);
        //开始滚动
        bannerViewPager.startAutoScroll();
        bannerEmptyView = (TextView) headerView.findViewById(R.id.no_banner_tv);
        bannerViewPagerIndicator = (LinearLayout) headerView.findViewById(R.id.ll_dot_group);
        ViewGroup.LayoutParams layoutParams = bannerViewPager.getLayoutParams();
        // Banner pager is forced to the full display width regardless of the layout value.
        layoutParams.width = ScreenUtil.getDisplayWidth();
        bannerViewPager.setLayoutParams(layoutParams);

        //初始化拍卖公告
        announcementLayout = headerView.findViewById(R.id.announcement_layout);
        announcementTextView = (TextView) headerView.findViewById(R.id.announcement_textview);

        //为查看历史拍卖绑定事件（与拍卖区域同步）
        headerView.findViewById(R.id.recommend_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs only works when hosted by IndexActivity; under any other activity
                // the click does nothing.
                if (getActivity() instanceof IndexActivity) {
                    ((IndexActivity) getActivity()).switchToPreviewLeft();
                }
            }
        });

        //为拍卖排行更多绑定事件
        footerView.findViewById(R.id.ranking_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RankingActivity.start(getActivity());
            }
        });

        //设置拍币百科入口
        setCollection();

        //加载广告页缓存和数据
        getBannerData();

        //加载公告类缓存和数据
        getAnnouncementData();

        //加载推荐缓存和数据
        getRecommendData();

        //加载排行榜缓存和数据
        getRankingData();
    }

    private void getBannerData() {
        // Cached data is shown at once; with nothing cached this is null and setBannerData ignores
        // it.
        JSONArray mBannerDataJSONArray = mCache.getAsJSONArray("mBannerDataJSONArray");
        setBannerData(mBannerDataJSONArray);

        NetworkUtils.getInstance().newGetRequest(null, "discovery/banner", null, new NetworkUtils.AuctionJSONArrayHandler(getActivity()) {
            @Override
            public void onResponse(JSONArray response) {
                if (response != null) {
                    // Removing before putting replaces the cached array with the fresh response.
                    mCache.remove("mBannerDataJSONArray");
                    mCache.put("mBannerDataJSONArray", response);
                    setBannerData(response);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }
        });
    }

    private void setBannerData(JSONArray response) {
        if (response != null) {
            // Cleared only when a non-null array arrives, so a null input keeps the current
            // banners.
            mBannerData.clear();
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject bannerObject = response.getJSONObject(i);
                    // Each element is parsed separately; an element that throws JSONException is
                    // logged and skipped, so the list may be shorter than the response.
                    BannerStruct mBannerStruct = new Gson().fromJson(bannerObject.toString(), BannerStruct.class);
                    mBannerData.add(mBannerStruct);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //设置轮播页指示器
            bannerViewPagerIndicator.removeAllViews();
            if (mBannerData.size() > 0) {
                bannerEmptyView.setVisibility(View.GONE);
                // One 15 by 15 pixel dot with a 10 pixel left margin is added per parsed banner,
                // starting disabled so the selector shows the inactive state.
                for (int i = 0; i < mBannerData.size(); i++) {
                    View view = new View(getActivity());
                    view.setBackgroundResource(R.drawable.dot_bg_selector);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
                    layoutParams.leftMargin = 10;
                    view.setEnabled(false);
                    view.setLayoutParams(layoutParams);
                    bannerViewPagerIndicator.addView(view);
                }
                // The first dot is enabled to match page 0; for three banners this gives three
                // dots with the first lit. This runs only inside the size check, so getChildAt(0)
                // always exists here.
                bannerViewPagerIndicator.getChildAt(0).setEnabled(true);
            } else {
                // With no banners the dots stay empty and the empty-state text is shown instead.
                bannerEmptyView.setVisibility(View.VISIBLE);
            }

            //设置轮播页变动监听
            bannerViewPager.setOnPageChangeListener(new BannerPageChangeListener(bannerViewPagerIndicator, mBannerData.size()));
            mBannerAdapter.notifyDataSetChanged();
        }
    }

    private void getAnnouncementData() {
        // Same cache-first pattern as the banners, using the single object stored under the
        // announcement key.
        JSONObject announcementJSONObject = mCache.getAsJSONObject("announcement");
        setAnnouncement(announcementJSONObject);

        NetworkUtils.getInstance().newGetRequest(null, "index/announcement", null, new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    mCache.remove("announcement");
                    mCache.put("announcement", response);
                    setAnnouncement(response);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }
        });
    }

    private void setAnnouncement(JSONObject response) {
        // A null response leaves the strip as it was.
        if (response != null) {
            // If Gson returns null the strip is hidden.
            announcement = new Gson().fromJson(response.toString(), Announcement.class);
            if (announcement != null) {
                announcementLayout.setVisibility(View.VISIBLE);
                announcementTextView.setText(announcement.getTitle());
                // The click reads the announcement field when tapped, so it opens the URL from the
                // most recent refresh.
                announcementLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent loadWebViewIntent = new Intent(getActivity(), WebViewActivity.class);
                        loadWebViewIntent.putExtra("url", announcement.getUrl());
                        getActivity().startActivity(loadWebViewIntent);
                    }
                });
            } else {
                announcementLayout.setVisibility(View.GONE);
            }
        }
    }

    private void getRecommendData() {
        JSONArray recommendJSONArray = mCache.getAsJSONArray("recommend");
        setRecommendData(recommendJSONArray);

        // Called both at start-up and by every pull-down refresh.
        NetworkUtils.getInstance().newGetRequest(null, "index/recommand/index", null, new NetworkUtils.AuctionJSONArrayHandler(getActivity()) {
            @Override
            public void onResponse(JSONArray response) {
                if (response != null) {
                    mCache.remove("recommend");
                    mCache.put("recommend", response);
                    setRecommendData(response);
                }

                // Called on success and on failure so the pull-to-refresh spinner always stops.
                recommendPtrListView.onRefreshComplete();

                // The response can arrive after the view is destroyed; without this check
                // findViewById would be called on null.
                if (getView() == null) {
                    return;
                }
                View recommendTitle = getView().findViewById(R.id.recommend_title);
                // The section title is hidden while the list is empty and shown otherwise, checked
                // after the list has been refilled.
                if (mRecommendData.size() == 0) {
                    recommendTitle.setVisibility(View.GONE);
                } else {
                    recommendTitle.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                recommendPtrListView.onRefreshComplete();
            }
        });
    }

    private void setRecommendData(JSONArray response) {
        if (response != null) {
            // Cleared only for a non-null array; a null cache read leaves the current rows.
            mRecommendData.clear();
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject showObject = response.getJSONObject(i);
                    Recommend recommend = new Gson().fromJson(showObject.toString(), Recommend.class);
                    mRecommendData.add(recommend);

                    // Only element 0's now value reaches resetCountDown, and only if that element
                    // parses; if it throws, no reset happens on this refresh.
                    if (i == 0) {
                        recommendIndexAdapter.resetCountDown(recommend.getNow());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            recommendIndexAdapter.notifyDataSetChanged();

            //设置列表项点击监听
            recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (parent.getItemAtPosition(position) instanceof Recommend) {
                        Recommend recommend = (Recommend) parent.getItemAtPosition(position);
                        Launcher.jumpRecommend(getContext(), recommend);
                    }
                }
            });
        }
    }

    private void getRankingData() {
        // Same cache-first pattern, stored under the ranking key.
        JSONArray rankingJSONArray = mCache.getAsJSONArray("ranking");
        setRankingData(rankingJSONArray);

        Map<String, String> paramMap = new HashMap<>();
        // Requests the first page with three entries, matching the three footer slots.
        paramMap.put("page", "0");
        paramMap.put("limit", "3");
        NetworkUtils.getInstance().newGetRequest(null, "index/ranking/list", paramMap, new NetworkUtils.AuctionJSONArrayHandler(getActivity()) {
            @Override
            public void onResponse(JSONArray response) {
                if (response != null) {
                    mCache.remove("ranking");
                    mCache.put("ranking", response);
                    setRankingData(response);
                }
            }
        });
    }

    private void setRankingData(JSONArray response) {
        if (response != null) {
            View ranking1 = footerView.findViewById(R.id.rangking_1);
            View ranking2 = footerView.findViewById(R.id.rangking_2);
            View ranking3 = footerView.findViewById(R.id.rangking_3);
            ImageView rankingImage1 = (ImageView) footerView.findViewById(R.id.rangking_iv_1);
            ImageView rankingImage2 = (ImageView) footerView.findViewById(R.id.rangking_iv_2);
            ImageView rankingImage3 = (ImageView) footerView.findViewById(R.id.rangking_iv_3);
            // Three square images share the display width minus a fixed dip margin; for a 1080
            // pixel display where dip2px(42) returns 126, each side is (1080 - 126) / 3 = 318
            // pixels.
            int imageWidth = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(42)) / 3;
            ViewUtils.setViewLayoutParams(rankingImage1, imageWidth, imageWidth);
            ViewUtils.setViewLayoutParams(rankingImage2, imageWidth, imageWidth);
            ViewUtils.setViewLayoutParams(rankingImage3, imageWidth, imageWidth);
            TextView rankingText1 = (TextView) footerView.findViewById(R.id.rangking_tv_1);
            TextView rankingText2 = (TextView) footerView.findViewById(R.id.rangking_tv_2);
            TextView rankingText3 = (TextView) footerView.findViewById(R.id.rangking_tv_3);

            // Unused slots are made INVISIBLE, not GONE, so they keep their space and the filled
            // slots stay at the same width. An array of length 0 or more than 3 matches no branch
            // and leaves all slots as they were.
            if (response.length() == 1) {
                ranking1.setVisibility(View.VISIBLE);
                // Each slot has its own try, so a bad element skips only its slot; the slot is
                // already visible and keeps its earlier content.
                try {
                    showRanking(response.getJSONObject(0), ranking1, rankingText1, rankingImage1, imageWidth);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ranking2.setVisibility(View.INVISIBLE);
                ranking3.setVisibility(View.INVISIBLE);
            } else if (response.length() == 2) {
                ranking1.setVisibility(View.VISIBLE);
                try {
                    showRanking(response.getJSONObject(0), ranking1, rankingText1, rankingImage1, imageWidth);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ranking2.setVisibility(View.VISIBLE);
                try {
                    showRanking(response.getJSONObject(1), ranking2, rankingText2, rankingImage2, imageWidth);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ranking3.setVisibility(View.INVISIBLE);
            } else if (response.length() == 3) {
                ranking1.setVisibility(View.VISIBLE);
                try {
                    showRanking(response.getJSONObject(0), ranking1, rankingText1, rankingImage1, imageWidth);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ranking2.setVisibility(View.VISIBLE);
                try {
                    showRanking(response.getJSONObject(1), ranking2, rankingText2, rankingImage2, imageWidth);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ranking3.setVisibility(View.VISIBLE);
                try {
                    showRanking(response.getJSONObject(2), ranking3, rankingText3, rankingImage3, imageWidth);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showRanking(JSONObject bannerObject, View rankingView, TextView rankingText, ImageView rankingImage, int imageWidth) {
        // The parsed ranking is final so the click listener can capture it and open its URL in
        // WebViewActivity.
        final Ranking ranking = new Gson().fromJson(bannerObject.toString(), Ranking.class);
        rankingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loadWebViewIntent = new Intent(getActivity(), WebViewActivity.class);
                loadWebViewIntent.putExtra("url", ranking.getUrl());
                getActivity().startActivity(loadWebViewIntent);
            }
        });
        // The image host is rewritten, then the pixel width is appended, so a 318 pixel slot
        // requests "...@318w", before NetworkUtils builds the final URL.
        String imageUrl = NetworkUtils.getImageUrl(ranking.getImg().replace("http://images-origin.example/", "http://images.example/") + "@" + imageWidth + "w");
        ImageLoader.getInstance().displayImage(imageUrl, rankingImage, ImageLoadConfig.INSTANCE.getRadiusGoodOptions());
        rankingText.setText(ranking.getTitle());
    }

    private void setCollection() {
        View baike_rmb = footerView.findViewById(R.id.baike_iv_0);
        View baike_tzq = footerView.findViewById(R.id.baike_iv_1);
        View souvenir = footerView.findViewById(R.id.souvenir);
        View iv_metal = footerView.findViewById(R.id.iv_metal);
        // Four square tiles share the display width minus three gaps; for a 1080 pixel display
        // where dip2px(7) returns 21, the result is (1080 - 63) / 4 = 254 pixels after integer
        // division.
        int imageWidth = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(7) * 3) / 4;
        ViewUtils.setViewLayoutParams(baike_rmb, imageWidth, imageWidth);
        ViewUtils.setViewLayoutParams(baike_tzq, imageWidth, imageWidth);
        ViewUtils.setViewLayoutParams(souvenir, imageWidth, imageWidth);
        ViewUtils.setViewLayoutParams(iv_metal, imageWidth, imageWidth);

        // Each tile launches one activity; the first two also pass an encyclopedia_entry_type
        // extra telling the target which entry to show.
        baike_rmb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent RMBIntent = new Intent(getActivity(), RMBActivity.class);
                RMBIntent.putExtra("encyclopedia_entry_type", "encyclopedia_rmb");
                startActivity(RMBIntent);
            }
        });

        baike_tzq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent RMBIntent = new Intent(getActivity(), SpecialRMBActivity.class);
                RMBIntent.putExtra("encyclopedia_entry_type", "encyclopedia_tzq");
                startActivity(RMBIntent);
            }
        });

        souvenir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent RMBIntent = new Intent(getActivity(), CirculateCoinActivity.class);
                startActivity(RMBIntent);
            }
        });

        iv_metal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent RMBIntent = new Intent(getActivity(), SouvenirCoinActivity.class);
                startActivity(RMBIntent);
            }
        });
    }
}
