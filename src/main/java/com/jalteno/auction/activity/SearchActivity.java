/*
 * Runs a two-step keyword search and shows the results in a two-page pager, with auction goods on
 * page 0 and wiki entries on page 1. The search button empties the pager and calls getData for
 * auction goods. That response builds the auction fragment and starts the wiki request, whose
 * response then fills both pages at once. The result lists, the fragment fields and mFragmentList
 * are shared between the network callbacks and the pager adapter, which reads mFragmentList
 * directly. The page-change listener owns the tab highlight, and a Handler disables the search
 * button for two seconds after each search.
 */
package com.jalteno.auction.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.fragment.AuctionGoodFragment;
import com.jalteno.auction.fragment.BaikeFragment;
import com.jalteno.auction.model.SearchAuction;
import com.jalteno.auction.model.SearchBaike;
import com.jalteno.auction.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 *
 */
public class SearchActivity extends BaseActivity {

    private ViewPager vp_search;
    private ImageView iv_back;
    private EditText et_search_key;
    private Button btn_search;
    private ImageView iv_edit_delete;
    private TextView tv_auction_good;
    private TextView tv_baike;
    private LinearLayout ll_auction_good;
    private LinearLayout ll_baike;

    private int currentIndex;
    private ImageView mTabLineIv1;
    private ImageView mTabLineIv2;
    private TextView mTabAuctionGood;
    private TextView mTabBaike;
    private int screenWidth; // 屏幕宽度
    private List<Fragment> mFragmentList = new ArrayList<Fragment>(2); // 拍品和百科两个fragment
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentPagerAdapter mFragmentAdapter;
    /**
     * Each auction response replaces this with a new instance carrying that response's data; the
     * instance only reaches the pager when the wiki response rebuilds mFragmentList.
     */
    private AuctionGoodFragment auctionGoodFragment = new AuctionGoodFragment();
    private BaikeFragment baikeFragment = new BaikeFragment();

    /**
     * Reused across searches: a non-refresh response clears it before refilling. The same list
     * object is put into the fragment bundle and returned by GetDataListAuction.
     */
    public List<SearchAuction> dataListAuction = new ArrayList<SearchAuction>();
    private List<SearchBaike> dataListBaike = new ArrayList<SearchBaike>();
    /**
     * Zero-based page number sent with each request. A non-refresh call resets it to 0 and a
     * refresh call increments it; every call in this file passes isRefresh false, so page 0 is
     * what gets sent.
     */
    private int page = 0;
    private String baikeCount = "";
    private String auctionGoodCount = "";
    private boolean flag = false;

    /**
     * initview must run before initFragment, because initFragment uses vp_search and the two tab
     * layouts that initview looks up. resetTextView then leaves both tabs unhighlighted until a
     * page is selected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initview();
        initFragment();
        resetTextView();
    }

    public void initview() {
        vp_search = (ViewPager) findViewById(R.id.vp_search);
        mTabAuctionGood = (TextView) findViewById(R.id.tv_auction_good);
        mTabBaike = (TextView) findViewById(R.id.tv_baike);
        mTabLineIv1 = (ImageView) findViewById(R.id.id_tab_line_iv1);
        mTabLineIv2 = (ImageView) findViewById(R.id.id_tab_line_iv2);
        ll_auction_good = (LinearLayout) findViewById(R.id.ll_auction_good);
        ll_baike = (LinearLayout) findViewById(R.id.ll_baike);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });

        et_search_key = (EditText) findViewById(R.id.et_search_key);
        iv_edit_delete = (ImageView) findViewById(R.id.iv_edit_delete);
        iv_edit_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search_key.setText("");
            }
        });

        btn_search = (Button) findViewById(R.id.btn_search);
        // tv_auction_good is looked up from the same id as mTabAuctionGood, and tv_baike from the
        // same id as mTabBaike, so the count labels and the tab highlight colour land on the same
        // views.
        tv_auction_good = (TextView) findViewById(R.id.tv_auction_good);
        tv_baike = (TextView) findViewById(R.id.tv_baike);


        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String q = et_search_key.getText().toString();
                if (q != null && q.length() > 0) {
                    // Locks the button for two seconds, then starts the chained search: auction
                    // goods first, then wiki from the auction response. mFragmentList is emptied
                    // here and the pager is told of that right away.
                    myhandler.sendEmptyMessage(1);
                    mFragmentList.clear();
                    mFragmentAdapter.notifyDataSetChanged();
                    getData(false, q, "auctionGood");

                } else {
                    Toast.makeText(SearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 初始化FragmentPagerAdapter适配器
     */
    public void initFragment() {

        // The adapter has no list of its own and reads mFragmentList on every call, so any change
        // to that list needs a notifyDataSetChanged before the pager sees it.
        mFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Number of existing pages still to be reported as POSITION_NONE after the latest
            // notifyDataSetChanged.
            private int mChildCount = 0;

            @Override
            public void notifyDataSetChanged() {
                // The count is captured before calling super, because the pager queries
                // getItemPosition for its live pages while super runs, and those queries need the
                // new value.
                mChildCount = getCount();
                super.notifyDataSetChanged();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return super.instantiateItem(container, position);
            }

            @Override
            public long getItemId(int position) {
                // Each fragment instance gets its own tag, so rebuilt fragments are not swapped
                // for the ones still held by the FragmentManager.
                return System.identityHashCode(mFragmentList.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                // 数据刷新后强制重建已有页面
                if (mChildCount > 0) {
                    // Example: after the wiki response the list holds 2 fragments, so mChildCount
                    // becomes 2 and the next two pages the pager asks about both get
                    // POSITION_NONE, which makes the pager drop and recreate them. Once the
                    // counter reaches 0, later queries fall through to the default answer.
                    mChildCount--;
                    return POSITION_NONE;
                }
                return super.getItemPosition(object);
            }

        };
        vp_search.setAdapter(mFragmentAdapter);
        vp_search.setCurrentItem(0);// 设置当前显示标签页为第一页
        vp_search.setOnPageChangeListener(pageChangeListener); // 页面变化时的监听器
        ll_auction_good.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vp_search.setCurrentItem(0);

            }
        });
        ll_baike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vp_search.setCurrentItem(1);

            }
        });

    }

    /**
     * ViewPager效果
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Called by the pager on a page change, and also directly from getData. It clears both
        // tabs and then highlights only the selected one, so at most one tab is red at a time.
        @Override
        public void onPageSelected(int position) {
            resetTextView();
            switch (position) {
                case 0:
                    mTabAuctionGood.setTextColor(getResources().getColor(R.color.red_blood));
                    mTabLineIv1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mTabLineIv2.setVisibility(View.VISIBLE);
                    mTabBaike.setTextColor(getResources().getColor(R.color.red_blood));
                    break;

            }

            currentIndex = position;

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Black text and a hidden underline on both tabs is the unselected state.
     */
    private void resetTextView() {
        mTabAuctionGood.setTextColor(Color.BLACK);
        mTabBaike.setTextColor(Color.BLACK);
        mTabLineIv1.setVisibility(View.INVISIBLE);
        mTabLineIv2.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends a GET to the "search" endpoint with page, a limit of 10, the query and the type.
     * Example: searching "vase" first sends page=0, limit=10, q=vase, type=auctionGood. Its
     * response then calls this again with type=wiki. Any type other than "auctionGood" is handled
     * by the wiki branch.
     */
    private void getData(final boolean isRefresh, final String q,
                         final String type) {
        Map<String, String> param = new HashMap<String, String>();
        if (isRefresh) {
            page++;
        } else {
            page = 0;
        }
        param.put("page", page + "");
        param.put("limit", "10");
        param.put("q", q);
        param.put("type", type);
        NetworkUtils
                .getInstance()
                .newGetRequest(
                        null,
                        "search",
                        param,
                        new NetworkUtils.AuctionJSONObjectHandler(this) {
                            @Override
                            public void onResponse(JSONObject data) throws JSONException {
                                // The type captured from this call, not the response, decides
                                // which list and fragment the data goes to.
                                if ("auctionGood".equals(type)) {
                                    if (!isRefresh) {
                                        dataListAuction.clear();
                                    }
                                    // Appending to an empty string accepts a number or a string
                                    // for count. With org.json, get throws JSONException if the
                                    // key is absent.
                                    auctionGoodCount = data.get("count") + "";
                                    tv_auction_good.setText("拍品("
                                            + auctionGoodCount + ")");
                                    // Each element is turned back into JSON text with toString and
                                    // then mapped to a model object by Gson.
                                    JSONArray jsonArray = (JSONArray) data
                                            .get("searchResult");
                                    // Both loops are the same. A fresh search and a refresh differ
                                    // only in the clear above, so a refresh appends to the rows
                                    // already held.
                                    if (!isRefresh) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            SearchAuction searchAuction = new Gson()
                                                    .fromJson(
                                                            jsonArray
                                                                    .get(i)
                                                                    .toString(),
                                                            SearchAuction.class);
                                            dataListAuction.add(searchAuction);
                                        }
                                    } else {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            SearchAuction searchAuction = new Gson()
                                                    .fromJson(
                                                            jsonArray
                                                                    .get(i)
                                                                    .toString(),
                                                            SearchAuction.class);
                                            dataListAuction.add(searchAuction);
                                        }
                                    }
                                    // The fragment receives the whole list and the query through
                                    // its arguments. A new fragment is created on each response,
                                    // so getItemId gives it a new identity.
                                    Bundle auctionBundle = new Bundle();
                                    auctionBundle.putSerializable("datalist",
                                            (Serializable) dataListAuction);
                                    auctionBundle.putString("q", q);
                                    auctionGoodFragment = new AuctionGoodFragment();
                                    auctionGoodFragment.setArguments(auctionBundle);

                                    // mFragmentList is still empty here, because the search button
                                    // cleared it, so the pager stays empty until the wiki response
                                    // adds both pages.
                                    mFragmentAdapter.notifyDataSetChanged();
                                    // Chains the wiki request for the same query. Because
                                    // isRefresh is false, this also resets page to 0.
                                    getData(false, q, "wiki");
                                } else {
                                    if (!isRefresh) {
                                        dataListBaike.clear();
                                    }
                                    baikeCount = data.get("count") + "";
                                    tv_baike.setText("百科("
                                            + baikeCount + ")");
                                    JSONArray jsonArray = (JSONArray) data
                                            .get("searchResult");
                                    if (!isRefresh) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            SearchBaike searchBaike = new Gson()
                                                    .fromJson(
                                                            jsonArray
                                                                    .get(i)
                                                                    .toString(),
                                                            SearchBaike.class);
                                            dataListBaike.add(searchBaike);
                                        }
                                    } else {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            SearchBaike searchBaike = new Gson()
                                                    .fromJson(
                                                            jsonArray
                                                                    .get(i)
                                                                    .toString(),
                                                            SearchBaike.class);
                                            dataListBaike.add(searchBaike);
                                        }
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("datalist",
                                            (Serializable) dataListBaike);
                                    bundle.putString("q", q);
                                    baikeFragment = new BaikeFragment();
                                    baikeFragment.setArguments(bundle);
                                    // Order matters: index 0 must be auction goods and index 1
                                    // wiki, to match the tab click handlers and the switch in
                                    // onPageSelected.
                                    mFragmentList.clear();
                                    mFragmentList.add(auctionGoodFragment);
                                    mFragmentList.add(baikeFragment);
                                    // With two fragments, mChildCount becomes 2, so both existing
                                    // pages are rebuilt from the new fragments.
                                    mFragmentAdapter.notifyDataSetChanged();

                                    // The pager jumps only when exactly one list has results. When
                                    // both have results or both are empty, the pager keeps its
                                    // current page.
                                    if (dataListAuction.size() != 0
                                            && dataListBaike.size() == 0) {// 只有拍品结果时显示拍品页
                                        vp_search.setCurrentItem(0);
                                        // The listener is called directly so the tab colours
                                        // update even when the pager is already on that page,
                                        // because setCurrentItem reports no change in that case.
                                        pageChangeListener.onPageSelected(0);
                                    }
                                    if (dataListBaike.size() != 0
                                            && dataListAuction.size() == 0) {// 只有百科结果时显示百科页
                                        vp_search.setCurrentItem(1);
                                        pageChangeListener.onPageSelected(1);
                                    }
                                }
                            }

                            // Only the base handler's behaviour runs here. If the auction request
                            // fails, the wiki request is never sent, so the pager stays as the
                            // search button left it.
                            @Override
                            public void onFailure(int code, String msg) {
                                super.onFailure(code, msg);
                            }
                        });
    }

    /**
     * Message 1 comes from the search button. Message 2 is posted only from here, 2000 ms after
     * message 1, so taps during that window hit a disabled button.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {// 按下了按钮，两秒内不可用
                btn_search.setEnabled(false);
                myhandler.sendEmptyMessageDelayed(2, 2000);
            } else if (msg.what == 2) {// 两秒后恢复按钮可用
                btn_search.setEnabled(true);
            }
        }
    };

    /**
     * Returns the live list, so callers see later clears and refills.
     */
    public List<SearchAuction> GetDataListAuction() {
        return dataListAuction;
    }

}
