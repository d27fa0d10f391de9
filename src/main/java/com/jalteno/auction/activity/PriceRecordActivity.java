/*
 * Shows the bid records of one auction item and lets the user revoke a bid. onCreate reads the
 * item id, identity, auction type and group id from the launching intent, builds an empty adapter,
 * and then requests the records. The response either fills the adapter or reveals the empty view.
 * The revoke listener is handed to the adapter only after records arrive; it posts the item and
 * group ids and tells the adapter on success. A progress indicator covers the record request on
 * both its success and failure paths.
 */
package com.jalteno.auction.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.adapter.AuctionRecordAdapter;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.SimpleDialogUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceRecordActivity extends TActivity {

    private RecyclerView rv_price_record;
    AuctionRecordAdapter mRecordAdapter;
    TextView record_empty_view;

    /**
     * mIdentity and auction_type default to 0 when the intent lacks them. They are passed to the
     * adapter both when it is built and when its records are reset.
     */
    int mIdentity, auction_type;
    /**
     * receiverid holds the intent's "group_id" extra and is sent only with the revoke request.
     */
    String auction_good_id, receiverid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_record);

        // initIntent must run before initView, because the adapter is built from mIdentity and
        // auction_type.
        initTitle();
        initIntent();
        initView();
        initData();
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle(getString(R.string.auction_ongoing_records));
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initIntent() {

        mIdentity = getIntent().getIntExtra("mIdentity", 0);

        auction_good_id = getIntent().getStringExtra("auction_good_id");

        auction_type = getIntent().getIntExtra("auction_type", 0);

        receiverid = getIntent().getStringExtra("group_id");

    }

    private void initView() {

        rv_price_record = (RecyclerView) findViewById(R.id.rv_price_record);

        record_empty_view = (TextView) findViewById(R.id.empty_view);

        // The adapter starts with no records; initData supplies them once the server answers.
        mRecordAdapter = new AuctionRecordAdapter(null, mIdentity, auction_type);
        rv_price_record.setLayoutManager(new LinearLayoutManager(this));
        rv_price_record.setAdapter(mRecordAdapter);

    }

    private void initData() {
        ActivityProgressUtils.showProgress(this);

        Map<String, String> priceRecordParam = new HashMap<String, String>();
        priceRecordParam.put("id", auction_good_id);
        NetworkUtils.getInstance().newGetRequest(null, "group/auction.bid.record", priceRecordParam, new NetworkUtils.AuctionJSONArrayHandler(this) {
            @Override
            public void onResponse(JSONArray response) {
                // An empty array leaves the adapter untouched and shows the empty view, so no
                // revoke listener is set in that case.
                if (response.length() > 0) {
                    record_empty_view.setVisibility(View.GONE);
                    mRecordAdapter.resetRecords(response, mIdentity, auction_type);
                    // The listener is attached here rather than in initView, so revoking is wired
                    // up only once records exist.
                    mRecordAdapter.setRecordDel(recordDelOnClickListener);
                } else {
                    record_empty_view.setVisibility(View.VISIBLE);
                }
                ActivityProgressUtils.hideProgress(PriceRecordActivity.this);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ActivityProgressUtils.hideProgress(PriceRecordActivity.this);
            }
        });
    }

    private AuctionRecordAdapter.RecordDel recordDelOnClickListener = new AuctionRecordAdapter.RecordDel() {
        @Override
        public void delete_record() {
            // Nothing is sent until the user confirms the dialog.
            new SimpleDialogUtils(PriceRecordActivity.this, "是否撤销此出价", new SimpleDialogUtils.OnPositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    JSONObject param = new JSONObject();
                    // A put failure is only printed, and the request still goes out with whatever
                    // fields were set.
                    try {
                        param.put("auction_good_id", auction_good_id);
                        param.put("group_id", receiverid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    NetworkUtils.getInstance().
                            newPostRequest(null, "group/revoke.bid", param, new NetworkUtils.AuctionJSONObjectHandler(PriceRecordActivity.this) {
                                @Override
                                public void onResponse(JSONObject response) throws JSONException {
                                    // The adapter itself handles the removal; this screen does not
                                    // fetch the records again.
                                    mRecordAdapter.deleteSuccess();
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    ToastUtil.showToast(PriceRecordActivity.this, "撤销失败");
                                }
                            });
                }
            }).showDialog();
        }
    };
}
