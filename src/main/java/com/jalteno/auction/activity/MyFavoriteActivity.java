/*
 * Shows the user's favorites as two lists, auction items and baike items, in one grid inside a
 * pull-to-refresh scroll view, with two tab buttons that swap the grid's adapter. onCreate creates
 * the lists and adapters in init, wires the views in initView, then loads the first page of the
 * current tab. Each pull-to-refresh asks for the next page of whichever tab is current and appends
 * it. The two lists, their page counters and mCurrentListType are shared by tab clicks, network
 * callbacks and item clicks. init must run before any fetch, because the callbacks write into the
 * lists and adapters it creates.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.activity.find.BaikeItemDetailActivity;
import com.jalteno.auction.activity.find.BaikeRMBItemDetailActivity;
import com.jalteno.auction.adapter.MyFavoriteAdapter;
import com.jalteno.auction.adapter.MyFavoriteBaikeAdapter;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.model.MyFavorateBaikeStruct;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.views.InnerGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteActivity extends BaseActivity {

    /**
     * Values for mCurrentListType; AUCTION is set by init, and any value other than AUCTION is
     * handled as the baike list by getFavoriteList and the item click listener.
     */
    interface Collect_List_Type{
        int AUCTION = 1;
        int BAIKE = 2;
    }
    public static final int PAY_DEPOSIT_REQUEST_CODE = 1000;
    private PullToRefreshScrollView mScrollview;
    private InnerGridView my_favorite_list;
    private ImageView my_favorite_empty;
    private List<MyFavoriteAdapter.FavoriteStruct> mAuctionData;
    private List<MyFavorateBaikeStruct> mBaikeData;
    private MyFavoriteBaikeAdapter mBaikeAdapter;
    private MyFavoriteAdapter mAuctionAdapter;
    private Button mBtn_auction, mBtn_baike;
    /**
     * Next baike page to request; starts at 0 and goes up by one after each non-null reply.
     */
    private int mCurBaikePage;
    /**
     * Starts at 0 and only goes up after a non-empty reply, so once the end is reached each pull
     * asks for the same page again.
     */
    private int mCurSpecialPage; //特卖后台支持分页
    private int mCurrentListType;  //当前显示的列表，1为特卖，2为百科
    /**
     * Page size sent to both endpoints; init sets it to 9.
     */
    private int mLimit;
    /**
     * Pulling loads the next page of the current tab rather than reloading page 0, because neither
     * page counter is ever reset.
     */
    private PullToRefreshBase.OnRefreshListener mOnRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase pullToRefreshBase) {
            getFavoriteList();
        }
    };
    /**
     * Switching tabs changes the highlighted button and the grid's adapter; the shared list is
     * reused, so a tab that already has data shows its cached items without a request.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewID = v.getId();
            switch (viewID){
                case R.id.btn_auction:
                    mCurrentListType = Collect_List_Type.AUCTION;
                    mBtn_auction.setTextColor(getResources().getColor(R.color._4A90E2));
                    mBtn_baike.setTextColor(getResources().getColor(R.color.black));
                    my_favorite_list.setAdapter(mAuctionAdapter);
                    if(mAuctionData.isEmpty())
                        getSpecialAuctionFavoriteList();   //为空的时候才去获取数据，不为空就显示之前的
                    break;
                case R.id.btn_baike:
                    mCurrentListType = Collect_List_Type.BAIKE;
                    mBtn_auction.setTextColor(getResources().getColor(R.color.black));
                    mBtn_baike.setTextColor(getResources().getColor(R.color._4A90E2));
                    my_favorite_list.setAdapter(mBaikeAdapter);
                    if(mBaikeData.isEmpty())
                        getBaikeFavoriteList();  //为空的时候才去获取数据，不为空就显示之前的
                    break;
            }
        }
    };
    /**
     * position indexes the list that matches the current tab, which holds because the grid's
     * adapter is swapped whenever mCurrentListType changes.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(mCurrentListType == Collect_List_Type.AUCTION) {  //跳转特卖详情页
                // Type 1 always opens the detail screen with 1, types 2 and 3 pass their own type,
                // type 0 opens the big image screen, and any other type does nothing.
                if(mAuctionData.get(position).type == 1){
                    AuctionGoodDetailActivity.start(MyFavoriteActivity.this,
                            1,
                            mAuctionData.get(position).id,
                            mAuctionData.get(position).tid);
                }
                else if(mAuctionData.get(position).type == 2 || mAuctionData.get(position).type == 3){
                    AuctionGoodDetailActivity.start(MyFavoriteActivity.this,
                            mAuctionData.get(position).type,
                            mAuctionData.get(position).id,
                            mAuctionData.get(position).tid);
                }
                else if(mAuctionData.get(position).type == 0) {
                    // Passes a one-element id list, so the big image screen shows only this good,
                    // plus a flag telling it the request came from favorites.
                    Intent intent = new Intent(MyFavoriteActivity.this, BigImageActivity.class);
                    intent.putExtra("START_FROM_MYFAVORITE",true);
                    intent.putExtra("auctionGood",mAuctionData.get(position).id);
                    intent.putExtra("group_id",mAuctionData.get(position).tid);
                    ArrayList<String> goodids = new ArrayList<String>();
                    goodids.add(mAuctionData.get(position).id);
                    intent.putStringArrayListExtra("bigImageGoodIds",goodids);
                    startActivity(intent);
                }

            }
            else{  //跳转文玩详情页
                // Tags "0" and "1" open the coin detail by coinId; any other tag, including null,
                // opens the RMB detail by goodId.
                if("0".equals(mBaikeData.get(position).tag) || "1".equals(mBaikeData.get(position).tag)) {
                    Intent intent = new Intent(MyFavoriteActivity.this, BaikeItemDetailActivity.class);
                    intent.putExtra("coinId", mBaikeData.get(position).coinId);
                    intent.putExtra("type", mBaikeData.get(position).tag);
                    startActivity(intent);
                }
                else { // rmb 的详情
                    Intent intent = new Intent(MyFavoriteActivity.this,BaikeRMBItemDetailActivity.class);
                    intent.putExtra("Id", mBaikeData.get(position).goodId);
                    intent.putExtra("type", mBaikeData.get(position).tag);
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);
        initTitle();
        // Being offline only shows a warning; the load still runs, and its failure handler ends
        // the refresh.
        if(!NetworkUtils.isNetAvailable(this)){
            ToastUtil.showToast(this, "网络未连接，请检查网络");
        }
        init();
        initView();
        // mCurrentListType is AUCTION here, so the first request is auction page 0.
        getFavoriteList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitle(){
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("我的收藏");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(){
        mScrollview = (PullToRefreshScrollView)findViewById(R.id.list_scrollview);
        mScrollview.setOnRefreshListener(mOnRefreshListener);
        my_favorite_list = (InnerGridView) findViewById(R.id.my_favorite_list);
        my_favorite_list.setScrollView(mScrollview);
        my_favorite_empty = (ImageView) findViewById(R.id.my_favorite_empty);
        my_favorite_list.setEmptyView(my_favorite_empty);
        my_favorite_list.setOnItemClickListener(mOnItemClickListener);
        // The progress shown here is hidden by the auction reply or its failure; the baike
        // callbacks never hide it.
        ActivityProgressUtils.showProgress(this);
        mBtn_auction = (Button)findViewById(R.id.btn_auction);
        mBtn_baike = (Button)findViewById(R.id.btn_baike);
        mBtn_auction.setOnClickListener(mOnClickListener);
        mBtn_baike.setOnClickListener(mOnClickListener);
    }


    private void init(){
        mAuctionData = new ArrayList<>();
        mBaikeData = new ArrayList<>();
        mCurrentListType = Collect_List_Type.AUCTION;
        mCurSpecialPage = 0;
        mCurBaikePage = 0;
        // Nine items per page for both lists.
        mLimit = 9;
        mAuctionAdapter = new MyFavoriteAdapter(this, mAuctionData);
        mBaikeAdapter = new MyFavoriteBaikeAdapter(this, mBaikeData);
        // The auction adapter can make its own network calls; these hooks show and hide the
        // activity's progress around them.
        mAuctionAdapter.setOnNetworkProgress(new MyFavoriteAdapter.OnNetworkProgress() {
            @Override
            public void onProgress() {
                ActivityProgressUtils.showProgress(MyFavoriteActivity.this);
            }
        });
        mAuctionAdapter.setOnNetworkComplete(new MyFavoriteAdapter.OnNetworkComplete() {
            @Override
            public void onComplete() {
                ActivityProgressUtils.hideProgress(MyFavoriteActivity.this);
            }
        });
    }


    /**
     * Loads the next page for the tab currently shown.
     */
    private void getFavoriteList(){
        if(mCurrentListType == Collect_List_Type.AUCTION){ // 特卖收藏详情
            getSpecialAuctionFavoriteList();
        }
        else{ // 文玩收藏详情
            getBaikeFavoriteList();
        }
    }

    private void getSpecialAuctionFavoriteList(){
        Map<String, String> paras = new HashMap<>();
        // For example, the first call sends page=0 and limit=9; after a non-empty reply the next
        // call sends page=1.
        paras.put("page", String.valueOf(mCurSpecialPage));
        paras.put("limit", String.valueOf(mLimit));
        NetworkUtils.getInstance().newGetRequest(null, "mine/favorite", paras, new NetworkUtils.AuctionJSONArrayHandler(this) {
            @Override
            public void onResponse(JSONArray list) {
                // A null or empty reply for page 0 clears the list so the empty view shows; on
                // later pages the existing items stay and the counter does not move.
                if ((list == null || list.length() == 0)) {
                    if (mCurSpecialPage == 0 )
                        mAuctionData.clear();
                } else {
                    // The page counts as consumed before parsing, so even if every item fails to
                    // parse the next request moves on.
                    mCurSpecialPage++;
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject object;
                        // Each item has its own try, so a missing required key skips only that
                        // item and the rest of the page is still added.
                        try {
                            object = list.getJSONObject(i);
                            MyFavoriteAdapter.FavoriteStruct favorite = new MyFavoriteAdapter.FavoriteStruct();
                            favorite.type = object.getInt("type");
                            // Deposit objects are parsed with Gson only for type 1 items, and only
                            // when the key is present.
                            if(favorite.type == 1){
                                if(object.has("auction_deposit_info")){
                                    JSONObject auctionDepositInfo = object.getJSONObject("auction_deposit_info");
                                    if(auctionDepositInfo != null) {
                                        favorite.auctionDepositInfo = (new Gson()).fromJson(auctionDepositInfo.toString(), Deposit.class);
                                    }
                                }
                                if(object.has("auction_good_deposit_info")){
                                    JSONObject goodDepositInfo = object.getJSONObject("auction_good_deposit_info");
                                    if(goodDepositInfo != null){
                                        favorite.goodDepositInfo = (new Gson()).fromJson(goodDepositInfo.toString(), Deposit.class);
                                    }
                                }
                            }
                            // These getString/getInt/getLong keys are required; the has() checks
                            // mark the optional ones.
                            favorite.id = object.getString("id");
                            favorite.auction_order = object.getString("auction_order");
                            if(object.has("good_name"))
                                favorite.good_name = object.getString("good_name");
                            if(object.has("start_time"))
                                favorite.startTime = object.getLong("start_time");
                            favorite.description = object.getString("description");
                            favorite.imageUrl = object.getString("img_url");
                            favorite.state = object.getInt("state");
                            favorite.tid = object.getString("tid");
                            favorite.auction_id = object.getString("auction_id");
                            // A transaction price is read only when state is 2, defaulting to an
                            // empty string if absent.
                            if(favorite.state == 2){
                                favorite.transaction_price = object.optString("transaction_price", "");
                            }

                            if(object.has("deposit_state")){
                                favorite.deposit_state = object.getInt("deposit_state");
                            }
                            if(object.has("deposit")){
                                favorite.deposit = object.getDouble("deposit");
                            }
                            if(object.has("vipNumber")){
                                favorite.vipNumber = object.getString("vipNumber");
                            }
                            mAuctionData.add(favorite);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A reply restores the auction tab styling and adapter only while the auction
                // tab is current.
                if (mCurrentListType == Collect_List_Type.AUCTION) {
                    mBtn_auction.setTextColor(getResources().getColor(R.color._4A90E2));
                    mBtn_baike.setTextColor(getResources().getColor(R.color.black));
                    my_favorite_list.setAdapter(mAuctionAdapter);
                }
                // Progress, adapter notification and refresh completion happen whichever tab is
                // showing, so a pull on the auction tab always ends.
                ActivityProgressUtils.hideProgress(MyFavoriteActivity.this);
                mAuctionAdapter.notifyDataSetChanged();
                mScrollview.onRefreshComplete();
            }

            @Override
            public void onFailure(int code, String msg) {
                // The page counter is not changed on failure, so the next pull retries the same
                // page.
                super.onFailure(code, msg);
                ActivityProgressUtils.hideProgress(MyFavoriteActivity.this);
                mScrollview.onRefreshComplete();
            }
        });
    }

    private void getBaikeFavoriteList(){
        Map<String, String> paras = new HashMap<>();
        // This endpoint uses page_number and page_length instead of page and limit, with the same
        // counter and size scheme.
        paras.put("page_number", String.valueOf(mCurBaikePage));
        paras.put("page_length", String.valueOf(mLimit));
        NetworkUtils.getInstance().newGetRequest(null, "encyclopedia/mentalcoin/collectinfo", paras, new NetworkUtils.AuctionJSONArrayHandler(this) {
            @Override
            public void onResponse(JSONArray list) {
                try {
                // Every element is converted by Gson from its JSON text; the try covers the whole
                // block, so an element that fails to convert stops the loop, and the adapter is
                // not notified for that reply.
                if (list != null) {
                    // The counter goes up for any non-null reply, including an empty array.
                    mCurBaikePage++;
                    for (int i = 0; i < list.length(); i++) {
                    MyFavorateBaikeStruct myFavorateBaikeStruct = (new Gson()).fromJson(list.get(i).toString(), MyFavorateBaikeStruct.class);
                    mBaikeData.add(myFavorateBaikeStruct);
                    }
                    // The adapter is set only while the baike tab is current, so a late reply does
                    // not replace the auction list on screen.
                    if (mCurrentListType == Collect_List_Type.BAIKE)
                        my_favorite_list.setAdapter(mBaikeAdapter);
                    mBaikeAdapter.notifyDataSetChanged();
                    mScrollview.onRefreshComplete();
                } else {
                    // Only a null reply on page 0 clears the list; a null reply on later pages
                    // keeps what was loaded.
                    if (mCurBaikePage == 0)
                        mBaikeData.clear();
                    mScrollview.onRefreshComplete();
                }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The page is kept for a retry and the pull indicator stops; the progress
                // indicator is not hidden here.
                super.onFailure(code, msg);
                mScrollview.onRefreshComplete();
            }
        });
    }
}
