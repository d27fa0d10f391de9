/*
 * Lists deposit records fetched page by page from the "transaction/deposits" endpoint in a
 * pull-to-refresh list, and opens an auction detail screen when a row is tapped. onCreate wires up
 * the list, its pull-up listener and its click handler, then initData loads page 0. Each later
 * pull-up increments page and calls getData(true), which appends the next 10 rows. getData writes
 * into mDataList, which MarginAdapter reads to draw each DepositsStruct as a row with a status
 * badge, role label, amount and formatted time. The adapter is created before setAdapter and
 * before any request is sent, because onResponse calls notifyDataSetChanged on it.
 */
package com.jalteno.auction.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.auctiondetail.AuctionDetailActivity;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.DepositsStruct;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保证金列表
 */
public class MyMargin extends TActivity {
    /**
     * Only pull-from-end is enabled, so this widget drives paging; onRefreshComplete is called in
     * both response callbacks to stop its loading indicator.
     */
    private PullToRefreshListView ptrlv_my_margin;
    /**
     * Backing list shared by getData, which writes it, and MarginAdapter, which reads it; a first
     * load replaces its contents and later pages append to it.
     */
    private List<DepositsStruct> mDataList = new ArrayList<DepositsStruct>();
    /**
     * Formats the server's second-based timestamps in the device's default time zone.
     */
    private SimpleDateFormat time_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Zero-based page index sent with each request; it is incremented before a pull-up request and
     * rolled back if that request fails, so a retry asks for the same page.
     */
    private int page = 0;
    /**
     * Reused for every request; put overwrites the page and limit keys each time instead of adding
     * new entries.
     */
    Map<String, String> param = new TreeMap<String, String>();
    MarginAdapter marginAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_margin);

        initTitle();
        initView();

        marginAdapter = new MarginAdapter();

        // Pull-down is disabled, so the empty onPullDownToRefresh below is not reached.
        ptrlv_my_margin.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrlv_my_margin.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
                page++;
                // true keeps the rows already loaded and appends the new page after them.
                getData(true);
            }
        });
        ptrlv_my_margin.setAdapter(marginAdapter);
        ptrlv_my_margin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions are offset by one leading row ahead of the data, so position 1 maps to
                // mDataList index 0.
                DepositsStruct depositsStruct = mDataList.get(i - 1);
                // Type 1 opens AuctionGoodDetailActivity with a fixed 1 as its second argument;
                // any other type opens AuctionDetailActivity; both are keyed by the record's id
                // and group_id.
                if (Integer.parseInt(depositsStruct.type) == 1) {
                    AuctionGoodDetailActivity.start(MyMargin.this, 1, depositsStruct.id, depositsStruct.group_id);
                } else {
                    AuctionDetailActivity.start(MyMargin.this, depositsStruct.id, depositsStruct.group_id);
                }
            }
        });

        initData();
    }

    private void initData() {
        // The progress indicator is shown only for the first load; both response callbacks hide it
        // again.
        ActivityProgressUtils.showProgress(this);
        getData(false);
    }

    private void getData(final boolean isRefresh) {

        // Example: after the third pull-up page is 3, so the request carries page=3 and limit=10.
        param.put("page", page + "");
        param.put("limit", "10");

        NetworkUtils.getInstance().newGetRequest(null, "transaction/deposits", param,
                new NetworkUtils.AuctionJSONArrayHandler(this) {
                    @Override
                    public void onResponse(JSONArray list) {
                        try {
                            // A first load clears the old rows only once the response has arrived,
                            // so they stay visible while the request is pending.
                            if (!isRefresh) {
                                mDataList.clear();
                            }
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jsonObject = list.getJSONObject(i);
                                // Each array element is turned back into its JSON string so Gson
                                // can map its fields onto DepositsStruct.
                                DepositsStruct depositsStruct = new Gson().fromJson(jsonObject.toString(),
                                        DepositsStruct.class);
                                mDataList.add(depositsStruct);
                            }
                            ptrlv_my_margin.onRefreshComplete();
                            marginAdapter.notifyDataSetChanged();
                            ActivityProgressUtils.hideProgress(MyMargin.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int response, String errorMsg) {
                        ActivityProgressUtils.hideProgress(MyMargin.this);
                        ptrlv_my_margin.onRefreshComplete();
                        if (isRefresh) {
                            // Undoes the increment made in onPullUpToRefresh so the next pull
                            // requests the failed page again.
                            page--;
                        }
                        // The base handler's failure handling runs only after the progress
                        // indicator, the refresh state and page have been restored.
                        super.onFailure(response, errorMsg);

                    }
                });
    }

    private void initTitle() {
        CommonTitle title = new CommonTitle(this);
        title.setTitle("保证金");
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMargin.this.finish();
            }
        });
    }

    private void initView() {
        ptrlv_my_margin = (PullToRefreshListView) findViewById(R.id.ptrlv_my_margin);
    }

    /**
     * Caches a row's child views on the row through setTag, so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        public TextView margin_good_name;
        public TextView tv_margin_status;
        public TextView margin_owner;
        public TextView tv_margin_balance;
        public TextView tv_margin_time;
        public TextView tv_margin_owner_title;
    }

    class MarginAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(MyMargin.this).inflate(R.layout.margin_item, null);
                holder.margin_good_name = (TextView) view.findViewById(R.id.margin_good_name);
                holder.tv_margin_status = (TextView) view.findViewById(R.id.tv_margin_status);
                holder.margin_owner = (TextView) view.findViewById(R.id.margin_owner);
                holder.tv_margin_balance = (TextView) view.findViewById(R.id.tv_margin_balance);
                holder.tv_margin_time = (TextView) view.findViewById(R.id.tv_margin_time);
                holder.tv_margin_owner_title = (TextView) view.findViewById(R.id.tv_margin_owner_title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // With auction_order "12" and description "Vase" the title becomes "Lot 12: Vase";
            // without an order only the description is shown.
            if (!TextUtils.isEmpty(mDataList.get(i).auction_order)) {
                String title = "Lot " + mDataList.get(i).auction_order + ": " + mDataList.get(i).description;
                holder.margin_good_name.setText(title);
            } else {
                holder.margin_good_name.setText(mDataList.get(i).description);
            }

            String state = mDataList.get(i).state;
            // Maps state "0" to pending payment, "1" to paid, "2" to forfeited and "-1" to
            // refunded, setting the label, background and text color together.
            if ("0".equals(state)) {
                holder.tv_margin_status.setText("待支付");
                holder.tv_margin_status.setBackgroundResource(R.drawable.bg_margin_refund);
                holder.tv_margin_status.setTextColor(Color.parseColor("#62cbee"));
            } else if ("1".equals(state)) {
                holder.tv_margin_status.setText("已缴");
                holder.tv_margin_status.setBackgroundResource(R.drawable.bg_margin_paidin);
                holder.tv_margin_status.setTextColor(Color.parseColor("#72d13e"));
            } else if ("2".equals(state)) {
                holder.tv_margin_status.setText("罚没");
                holder.tv_margin_status.setBackgroundResource(R.drawable.bg_margin_penalty);
                holder.tv_margin_status.setTextColor(Color.parseColor("#f15353"));
            } else if ("-1".equals(state)) {
                holder.tv_margin_status.setText("已退");
                holder.tv_margin_status.setBackgroundResource(R.drawable.bg_margin_refund);
                holder.tv_margin_status.setTextColor(Color.parseColor("#62cbee"));
            }

            if (mDataList.get(i).identity.equals("0")) {//0：买家(缴纳)；1：卖家（拍卖商）
                holder.tv_margin_owner_title.setText("缴纳人:");
            } else {
                holder.tv_margin_owner_title.setText("拍卖商:");
            }

            holder.margin_owner.setText(mDataList.get(i).nick_name);
            holder.tv_margin_balance.setText(mDataList.get(i).amount);

            String time = mDataList.get(i).time;
            if (null != time && time.length() > 0) {
                // time holds seconds since the epoch, so it is multiplied by 1000 to give the
                // milliseconds Date expects.
                String ftime = time_format.format(new Date(Long.parseLong(time) * 1000));
                holder.tv_margin_time.setText(ftime);
            } else {
                // Cleared explicitly because a recycled row would otherwise keep the previous
                // record's time.
                holder.tv_margin_time.setText("");
            }
            return view;
        }
    }
}
