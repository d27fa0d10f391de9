/*
 * Builds the discovery screen: an auto-scrolling banner pager with page dots, a showcase list, a
 * paged preview grid, and four square entry images that open other screens. At start it shows any
 * JSON arrays saved in ACache, then fetches each section from the server. Every non-null response
 * replaces the cached copy and is parsed with Gson into a list that its adapter displays. The
 * three lists are created once with the fragment, and each set*Data method refills them in place
 * before notifying its adapter. Pulling up from the end of the scroll view loads the next preview
 * page and appends it.
 */
package com.jalteno.auction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.CirculateCoinActivity;
import com.jalteno.auction.activity.RMBActivity;
import com.jalteno.auction.activity.SouvenirCoinActivity;
import com.jalteno.auction.activity.WebViewActivity;
import com.jalteno.auction.activity.auctiondetail.AuctionDetailActivity;
import com.jalteno.auction.activity.special.SpecialRMBActivity;
import com.jalteno.auction.adapter.find.BannerAdapter;
import com.jalteno.auction.adapter.find.PreviewAdapter;
import com.jalteno.auction.adapter.find.ShowcaseAdapter;
import com.jalteno.auction.callback.BannerPageChangeListener;
import com.jalteno.auction.model.BannerStruct;
import com.jalteno.auction.model.DiscoveryPreviewStruct;
import com.jalteno.auction.model.ShowcaseStruct;
import com.jalteno.auction.utils.ACache;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.ViewUtils;
import com.jalteno.auction.views.AutoScrollViewPager;
import com.jalteno.im.sys.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends BaseFragment {

	private View mMainView;
	private TextView bannerEmptyView;
	private AutoScrollViewPager bannerViewPager;
	private LinearLayout bannerViewPagerIndicator;
	/**
	 * Auto-scroll interval for the banner pager, in milliseconds.
	 */
	private long scrollTimeOffset = 5000;
	private List<BannerStruct> mBannerData = new ArrayList<>();
	private BannerAdapter mBannerAdapter;
	private List<DiscoveryPreviewStruct> mDiscoveryPreviewData = new ArrayList<>();
	private GridView mPreviewList;
	private PreviewAdapter mPreviewAdapter;
	private List<ShowcaseStruct> mShowcaseData = new ArrayList<>();
	private ShowcaseAdapter mShowcaseAdapter;
	private PullToRefreshScrollView ptr_scrollView;
	private ACache mCache;
	/**
	 * Zero-based preview page last requested. getPreviewData raises it for a pull-up, resets it to
	 * 0 for a fresh load and lowers it again when a pull-up fails.
	 */
	private int page = 0;
	private ListView showcaseList;
	private List<ImageView> imageViewContainer = new ArrayList<>();
	/**
	 * Measured height of one preview cell, used to size the grid so the outer scroll view shows
	 * every row.
	 */
	private int ItemHeight;
	private ImageView baike_rmb,baike_tzq,souvenir,iv_metal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapters are built here over the field lists, before any view exists. initView can
		// then attach them, and the set*Data methods only need to refill these same lists and
		// notify.
		mPreviewAdapter = new PreviewAdapter(getActivity(), mDiscoveryPreviewData);
		mShowcaseAdapter = new ShowcaseAdapter(getActivity(), mShowcaseData);
		mBannerAdapter = new BannerAdapter(getActivity(), mBannerData);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_find, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMainView = view;
		mCache = ACache.get(getActivity());
		// initView must run first, because it finds showcaseList and mPreviewList, which the
		// listeners below are attached to.
		initView();
		showcaseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Auction type 0 opens the share page in WebViewActivity; any other type opens
				// AuctionDetailActivity.
				if (mShowcaseData.get(position).auction.type == 0) {// we should redirect user to web view
					Intent intent = new Intent(getActivity(),WebViewActivity.class);
					StringBuilder builder = new StringBuilder();
					// The query carries the auction id, the group tid, the good's order and the
					// image index, so the page can open on the tapped picture.
					builder.append("https://www.shop.example/")
							.append("share/index.html?auction_id=")
							.append(mShowcaseData.get(position).auction.id)
							.append("&group_id=" + mShowcaseData.get(position).group.tid)
							.append("&auction_good_id=" + mShowcaseData.get(position).auctionGoodOrder)
							.append("&image_index=" + mShowcaseData.get(position).imageOrder)
							.append("&is_lwt=yes");
					String url = builder.toString();
					// Clearing the builder does not touch url, which is already a separate String.
					builder.delete(0, builder.length());
					intent.putExtra("url", url);
					intent.putExtra("group_id",mShowcaseData.get(position).group.tid);
					startActivity(intent);
				} else {
					AuctionDetailActivity.start(getActivity(),mShowcaseData.get(position).auction.id,mShowcaseData.get(position).group.tid);
				}
			}
		});
		mPreviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same split as the showcase list, but this share URL carries no good order or
				// image index.
				if (mDiscoveryPreviewData.get(position).auction.type == 0){// we should redirect user to web view
					Intent intent = new Intent(getActivity(),WebViewActivity.class);
					String url = "https://www.shop.example/" +
							"share/index.html?auction_id=" +
							mDiscoveryPreviewData.get(position).auction.id +
							"&group_id=" + mDiscoveryPreviewData.get(position).group.tid +
							"&is_lwt=yes";
					String accid = mDiscoveryPreviewData.get(position).ower.accid;
					intent.putExtra("url", url);
					intent.putExtra("group_id",mDiscoveryPreviewData.get(position).group.tid);
					startActivity(intent);
				} else {//go to auction detail page
					Intent intent = new Intent(getActivity(), AuctionDetailActivity.class);
					intent.putExtra("auction_id",mDiscoveryPreviewData.get(position).auction.id);
					intent.putExtra("group_id",mDiscoveryPreviewData.get(position).group.tid);
					getActivity().startActivity(intent);
				}
			}
		});
	}

	/**
	 * Replaces the banner list with the parsed array and rebuilds the indicator dots. An element
	 * that is not a JSON object throws JSONException and is skipped, so the dot count matches only
	 * the banners that parsed.
	 */
	private void setBannerData(JSONArray list) {
		mBannerData.clear();
		bannerViewPagerIndicator.removeAllViews();
		for (int i = 0; i < list.length(); i++) {
			JSONObject bannerObject;
			try {
				bannerObject = list.getJSONObject(i);
				BannerStruct mBannerStruct = new Gson().fromJson(bannerObject.toString(), BannerStruct.class);
				mBannerData.add(mBannerStruct);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (mBannerData.size() > 0) {
			bannerEmptyView.setVisibility(View.GONE);
			for (BannerStruct struct : mBannerData) {
				View dot = new View(getActivity());
				dot.setBackgroundResource(R.drawable.dot_bg_selector);
				// Each dot is 15 by 15 px with a 10 px left gap. All dots start disabled, and only
				// the current page's dot is enabled.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
				params.leftMargin = 10;
				dot.setEnabled(false);
				dot.setLayoutParams(params);
				bannerViewPagerIndicator.addView(dot);
			}
			// This branch has at least one dot, so child 0 exists. Enabling it marks the first
			// page, matching setCurrentItem(0).
			bannerViewPagerIndicator.getChildAt(0).setEnabled(true);
			bannerViewPager.setCurrentItem(0);
			bannerViewPager.setInterval(scrollTimeOffset);
			bannerViewPager.startAutoScroll();
		} else {
			bannerEmptyView.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every call so it carries the current banner count, including 0
		// when the list is empty.
		bannerViewPager.setOnPageChangeListener(new BannerPageChangeListener(bannerViewPagerIndicator, mBannerData.size()));
		mBannerAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the showcase list wholesale; elements that fail to parse are skipped.
	 */
	private void setShowcaseData(JSONArray list) {
		mShowcaseData.clear();
		for (int i = 0; i < list.length(); i++) {
			JSONObject showObject;
			try {
				showObject = list.getJSONObject(i);
				ShowcaseStruct mShowStruct = new Gson().fromJson(showObject.toString(), ShowcaseStruct.class);
				mShowcaseData.add(mShowStruct);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mShowcaseAdapter.notifyDataSetChanged();
	}

	/**
	 * isRefresh true means a pull-up page, which is appended to the current items; false replaces
	 * them.
	 */
	private void setDiscoveryPreviewData(JSONArray list, boolean isRefresh) {
		if (!isRefresh) {
			mDiscoveryPreviewData.clear();
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject preObject;
			try {
				preObject = list.getJSONObject(i);
				DiscoveryPreviewStruct mPreStruct = new Gson().fromJson(preObject.toString(), DiscoveryPreviewStruct.class);
				mDiscoveryPreviewData.add(mPreStruct);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The grid sits inside a scroll view, so its height is set from the first item's height
		// times the row count, with (n+1)/2 counting two items per row and rounding up. For
		// example, 9 items at 300 px each give 5 rows and 1500 px.
		if (mDiscoveryPreviewData.size()>0){
			//measure item height
			View item = mPreviewAdapter.getView(0,null,mPreviewList);
			// measure(0, 0) passes UNSPECIFIED specs, so the item reports its natural height.
			item.measure(0, 0);
			ItemHeight =item.getMeasuredHeight();
			int lv_height=ItemHeight*((mDiscoveryPreviewData.size()+1)/2);
			LinearLayout.LayoutParams lv_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lv_height);
			mPreviewList.setLayoutParams(lv_params);
		}
		mPreviewAdapter.notifyDataSetChanged();
	}

	private void initView() {
		baike_rmb = (ImageView)mMainView.findViewById(R.id.baike_iv_0);
		baike_tzq= (ImageView)mMainView.findViewById(R.id.baike_iv_1);
		souvenir= (ImageView)mMainView.findViewById(R.id.souvenir);
		iv_metal= (ImageView)mMainView.findViewById(R.id.iv_metal);
		// This makes four equal squares across the screen with three 7 dp gaps between them. On a
		// 1080 px screen where 7 dp is 21 px, (1080 - 63) / 4 gives 254 px after integer division.
		int width=(ScreenUtil.getDisplayWidth()-(int) ScreenUtil.dip2px(7)*3)/4;
		ViewUtils.setViewLayoutParams(baike_rmb, width, width);
		ViewUtils.setViewLayoutParams(baike_tzq,width, width);
		ViewUtils.setViewLayoutParams(souvenir,width, width);
		ViewUtils.setViewLayoutParams(iv_metal,width, width);
		baike_rmb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),RMBActivity.class);
				intent.putExtra("encyclopedia_entry_type","encyclopedia_rmb");
				startActivity(intent);
			}
		});
		baike_tzq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),SpecialRMBActivity.class);
				intent.putExtra("encyclopedia_entry_type","encyclopedia_tzq");
				startActivity(intent);
			}
		});
		souvenir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),CirculateCoinActivity.class);
				startActivity(intent);
			}
		});
		iv_metal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SouvenirCoinActivity.class);
				startActivity(intent);
			}
		});
		ptr_scrollView = (PullToRefreshScrollView) mMainView.findViewById(R.id.scrollView);
		// Only pull-up from the end is enabled, and a pull-up requests the next preview page.
		ptr_scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptr_scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                getPreviewData(true);
            }
        });

		//init banner view
		bannerViewPager =(AutoScrollViewPager) mMainView.findViewById(R.id.viewpager);
		// The adapter is attached before the cached data is loaded below, so the notify in
		// setBannerData reaches the pager.
		bannerViewPager.setAdapter(mBannerAdapter);
		bannerEmptyView = (TextView) mMainView.findViewById(R.id.no_banner_tv);
		bannerViewPagerIndicator = (LinearLayout) mMainView.findViewById(R.id.ll_dot_group);
		//init showcase list view
		showcaseList = (ListView) mMainView.findViewById(R.id.showcase_list);
		showcaseList.setAdapter(mShowcaseAdapter);
		//we need let the empty visible if the list is empty

		View showcaseEmptyView = mMainView.findViewById(R.id.ll_find_no_goods);
		// The empty views show whenever the adapters report no items.
		showcaseList.setEmptyView(showcaseEmptyView);
		mPreviewList = (GridView)mMainView.findViewById(R.id.gv_preview);
		View mPreviewListEmpty = (LinearLayout)mMainView.findViewById(R.id.ll_find_no_preview);
		mPreviewList.setEmptyView(mPreviewListEmpty);

		// Cached arrays from the last successful responses are shown right away. The requests that
		// follow replace them when the server answers.
		if (mCache.getAsJSONArray("mBannerDataJSONArray") != null) {// cache not null
			setBannerData(mCache.getAsJSONArray("mBannerDataJSONArray"));
		}
		if (mCache.getAsJSONArray("mShowcaseDataJSONArray") != null) {// cache not null
			setShowcaseData(mCache.getAsJSONArray("mShowcaseDataJSONArray"));
		}
		if (mCache.getAsJSONArray("mDiscoveryPreviewDataJSONArray") != null) {// cache not null
			setDiscoveryPreviewData(mCache.getAsJSONArray("mDiscoveryPreviewDataJSONArray"),false);
		}

		getBannerData();
		getShowcaseData();
		// false resets page to 0 and replaces the preview list.
		getPreviewData(false);
	}

	/**
	 * get showcase data from server
	 */
	private void getShowcaseData() {
		// A null response leaves both the cache and the list unchanged, and failures are ignored,
		// so the cached showcase stays on screen.
		NetworkUtils.getInstance().newGetRequest(null, "discovery/showcase", null,
				new NetworkUtils.AuctionJSONArrayHandler(getActivity()) {
					@Override
					public void onResponse(JSONArray list) {
						if (list != null) {
							mCache.remove("mShowcaseDataJSONArray");
							mCache.put("mShowcaseDataJSONArray", list);
							setShowcaseData(list);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				});
	}

	/**
	 * get banner data from server
	 */
	private void getBannerData() {
		// Same pattern as getShowcaseData. Each successful response also resets the pager to the
		// first banner and restarts auto-scroll through setBannerData.
		NetworkUtils.getInstance().newGetRequest(null, "discovery/banner", null,
				new NetworkUtils.AuctionJSONArrayHandler(getActivity()) {
					@Override
					public void onResponse(JSONArray list) {
						if (list != null) {
							mCache.remove("mBannerDataJSONArray");
							mCache.put("mBannerDataJSONArray", list);
							setBannerData(list);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				});
	}

	/**
	 * Requests nine preview items for the page chosen here. Each response overwrites the single
	 * cache entry, so the cache holds only the most recently fetched page.
	 */
	private void getPreviewData(final boolean isRefresh) {
		Map<String, String> param = new HashMap<>();
		if (isRefresh) {
			// page moves before the request is sent, so a failure has to undo it.
			page += 1;
		} else {
			page = 0;
		}
		param.put("page", "" + page);
		param.put("limit", "9");
		NetworkUtils.getInstance().newGetRequest(null, "discovery/preview", param,
				new NetworkUtils.AuctionJSONArrayHandler(getActivity()) {
					@Override
					public void onResponse(JSONArray list) {
						if (list != null) {
							mCache.remove("mDiscoveryPreviewDataJSONArray");
							mCache.put("mDiscoveryPreviewDataJSONArray", list);
							setDiscoveryPreviewData(list, isRefresh);
						}
						// Called on both success and failure to end the pull-up indicator, even
						// when the list is null.
						ptr_scrollView.onRefreshComplete();
					}

					@Override
					public void onFailure(int code, String msg) {
						super.onFailure(code, msg);
						ToastUtil.showToast(getActivity(),"网络连接错误，请稍后再试！");
						// Rolling back makes the next pull-up ask for the same page again. For
						// example, a failed request for page 2 leaves page at 1.
						if (isRefresh && page > 0) {
							page -= 1;
						}
						ptr_scrollView.onRefreshComplete();
					}
				});
	}
}
