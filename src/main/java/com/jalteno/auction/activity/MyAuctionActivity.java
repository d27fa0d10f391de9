/*
 * Shows the current user's auctions in a list loaded from "mine/auctions", and opens
 * TransactionActivity prefilled with an auction when its edit control is tapped. onCreate binds
 * the views and title once, while onResume calls initView every time the screen becomes visible,
 * so returning from the edit screen reloads the list. Each response refills mData in place; the
 * adapter is created on the first successful response and only notified after that. gotoEditPage
 * reads the tapped entry from mData and turns its goods and metadata into intent extras.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.transaction.TransactionActivity;
import com.jalteno.auction.adapter.MyAuctionAdapter;
import com.jalteno.auction.model.AuctionGoodsStruct;
import com.jalteno.auction.model.AuctionStruct;
import com.jalteno.auction.model.TransactionPublishItemStructure;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAuctionActivity extends TActivity {

    private ListView my_auction_list;
    private ImageView my_auction_empty;

    /**
     * The same list object is given to the adapter, and it is cleared and refilled rather than
     * reassigned, so notifyDataSetChanged is enough to show a new load.
     */
    private List<AuctionStruct> mData = new ArrayList<>();
    private MyAuctionAdapter mAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        // Running the request here rather than in onCreate means every resume issues a new request
        // and rebuilds the list.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_auction);
        my_auction_list = (ListView) findViewById(R.id.my_auction_list);
        my_auction_empty = (ImageView) findViewById(R.id.my_auction_empty);
        initTitle();

        // This only warns: the request in onResume is still sent, and onFailure handles the
        // result.
        if (!NetworkUtils.isNetAvailable(MyAuctionActivity.this)) {
            ToastUtil.showToast(MyAuctionActivity.this, "网络未连接，请检查网络");
        }
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("我的拍卖");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // The image is shown while no adapter is set and whenever the loaded array has no rows.
        my_auction_list.setEmptyView(my_auction_empty);
        ActivityProgressUtils.showProgress(this);
        NetworkUtils.getInstance().newGetRequest(null, "mine/auctions", null,
                new NetworkUtils.AuctionJSONArrayHandler(this) {
                    @Override
                    public void onResponse(JSONArray list) {
                        // Clearing first keeps repeated resumes from stacking duplicate auctions
                        // onto the previous load.
                        if (mData.size() != 0) {
                            mData.clear();
                        }
                        for (int i = 0; i < list.length(); i++) {
                            // An element that cannot be read as a JSON object is logged and
                            // skipped, and the rest of the array still loads.
                            try {
                                JSONObject auctionObject = list.getJSONObject(i);
                                AuctionStruct mAuctionStruct = new AuctionStruct();
                                Gson gson = new Gson();
                                mAuctionStruct = gson.fromJson(auctionObject.toString(), AuctionStruct.class);
                                // Sorts each auction's groups in their natural order, so
                                // groups.get(0) in gotoEditPage is the first group in that order.
                                Collections.sort(mAuctionStruct.groups);
                                mData.add(mAuctionStruct);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // The adapter and its edit listener are set up once; later loads reuse
                        // them and only signal the change.
                        if (mAdapter == null) {
                            mAdapter = new MyAuctionAdapter(MyAuctionActivity.this, mData);
                            mAdapter.setOnEditClickListener(new MyAuctionAdapter.OnEditClickListener() {
                                @Override
                                public void onEidtClick(int position) {
                                    gotoEditPage(position);
                                }
                            });
                            my_auction_list.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        // The spinner is hidden only after the list is updated, and onFailure
                        // hides it too, so it never stays up after a reply.
                        ActivityProgressUtils.hideProgress(MyAuctionActivity.this);

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtil.showToast(MyAuctionActivity.this, "网络连接错误，请稍后再试！");
                        ActivityProgressUtils.hideProgress(MyAuctionActivity.this);
                    }
                });
    }

    /**
     * position indexes mData as it is when the edit control is tapped.
     */
    private void gotoEditPage(int position) {
        ArrayList<TransactionPublishItemStructure> itemStructureList = new ArrayList<TransactionPublishItemStructure>();
        AuctionGoodsStruct[] auctionGoodsList = mData.get(position).auction_goods;
        // Each goods entry becomes one parcelable item carrying its id, image url and description.
        for (int i = 0; i < auctionGoodsList.length; i++) {
            TransactionPublishItemStructure structure = new TransactionPublishItemStructure();
            structure.id = auctionGoodsList[i].id;
            structure.imageUrl = auctionGoodsList[i].favicon_url;
            structure.description = auctionGoodsList[i].description;
            LogUtil.v("Kite", "MyAuctionActivity imageUrl is " + auctionGoodsList[i].favicon_url);
            itemStructureList.add(structure);
        }

        // The pattern writes literal "00" for seconds, so a start at 12:34:56 is sent as
        // "12:34:00" in the device's default time zone. In the call below, the 1000L keeps the
        // seconds-to-milliseconds product in long arithmetic.
        SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        Intent intent = new Intent(MyAuctionActivity.this, TransactionActivity.class);
        intent.putExtra("START_FROM_MY_AUCTION", true);
        intent.putExtra("auction_id", mData.get(position).id);
        // startTime is in seconds
        intent.putExtra("auction_time", startFormat.format(new Date(mData.get(position).startTime * 1000L)));
        String groupsName;
        // A single group sends its name. Any other count sends a count label, so three groups give
        // "多群(3)", and an empty list gives "多群(0)".
        if (mData.get(position).groups.size() == 1) {
            groupsName = mData.get(position).groups.get(0).name;
        } else {
            groupsName = "多群(" + mData.get(position).groups.size() + ")";
        }
        intent.putExtra("auction_group", groupsName.toString());
        intent.putExtra("auction_title", mData.get(position).auction_title);
        // The extra is left out when the introduction is null or empty, so the receiver finds it
        // missing rather than blank.
        if (!TextUtils.isEmpty(mData.get(position).introduction)) {
            intent.putExtra("introduction", mData.get(position).introduction);
        }
        intent.putParcelableArrayListExtra("good_structure", itemStructureList);
        startActivity(intent);
    }
}
