/*
 * Shows the user's account transactions as a paged, pull-to-refresh list, filtered by three tabs
 * (all, costs, income). onViewCreated wires the views and tab clicks, then defers
 * afterViewCreated, which enables pulling in both directions and sends the first request.
 * getMyTransaction sends page and transaction_type to "mine/transaction/details" and appends the
 * parsed rows to detailList, which the adapter holds by reference. It then either advances pageNum
 * or clears hasMorePage. A tab click or pull-down resets paging and the list before requesting
 * again, and the adapter formats each row by its state code.
 */
package com.jalteno.auction.fragment;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.TransactionGoodDetailActivity;
import com.jalteno.auction.model.TransactionBuyerStructure;
import com.jalteno.auction.model.TransactionDetailStructure;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.TimeUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.im.util.string.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的交易详情

@SuppressLint("WrongConstant") public class MyUserInforTransationDetailFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Pull-to-refresh list that hosts TranDetailAdapter; each request ends its refresh animation
     * through onRefreshComplete.
     */
    protected PullToRefreshListView transactonDetailListview; // 交易详情
    /**
     * Sent as transaction_type through getCurrentStateParam; resetColors uses it to pick the
     * activated tab and the empty-state text.
     */
    protected int currentState = 0; // 记录选择的交易明细类型 0 全部  1 支出  2 收入
    public MyUserInforTransationDetailFragment() {
        super();
    }
    /**
     * This same list object is handed to the adapter, so clearing or appending here changes what
     * the adapter shows once it is notified.
     */
    List<TransactionDetailStructure> detailList = new ArrayList<>();
    /**
     * Built on the thread that constructs the fragment; only used to post the end-of-refresh call
     * when there are no more pages.
     */
    Handler handler = new Handler();
    /**
     * Zero-based page index sent as "page"; it advances only after a response that holds at least
     * one row.
     */
    int pageNum = 0;
    /**
     * Cleared when a page comes back empty; while false, getMyTransaction only shows a toast and
     * ends the refresh animation, without any request.
     */
    boolean hasMorePage = true;
    TranDetailAdapter mAdapter;
    ImageView no_transaction_img;
    TextView no_transaction_tv;

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        transactonDetailListview = (PullToRefreshListView) view.findViewById(R.id.activity_transaction_details_listview);
        // The adapter receives detailList itself, not a copy, so it has no separate data store.
        mAdapter = new TranDetailAdapter(detailList);
        transactonDetailListview.setAdapter(mAdapter);
        no_transaction_img = (ImageView) view.findViewById(R.id.no_transaction_img);
        no_transaction_tv = (TextView) view.findViewById(R.id.no_transaction_tv);

        view.findViewById(R.id.activity_transaction_details_all).setOnClickListener(this);
        view.findViewById(R.id.activity_transaction_details_costs).setOnClickListener(this);
        view.findViewById(R.id.activity_transaction_details_income).setOnClickListener(this);
        // Activates the tab for currentState (0 on first creation) and sets the empty-state text
        // before any data arrives.
        resetColors();
        // 异步
        view.post(new Runnable() {
            @Override
            public void run() {
                // Refresh setup and the first request run on a later main-thread turn, not inside
                // onViewCreated itself.
                afterViewCreated(view);
            }
        });
    }

    protected void afterViewCreated(View view) {
        // BOTH enables pull-down (reset and reload from page 0) and pull-up (load the next page).
        transactonDetailListview.setMode(PullToRefreshBase.Mode.BOTH);
        transactonDetailListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting hasMorePage lets a list that already reached its end load again;
                // pageNum 0 restarts from the first page.
                detailList.clear();
                pageNum = 0;
                hasMorePage = true;
                getMyTransaction();
                // Redraws the cleared list at once; the response handler notifies again after it
                // appends rows.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 加载下一页
                getMyTransaction();
                mAdapter.notifyDataSetChanged();
            }
        });
        // Initial load of page 0 for the current tab.
        getMyTransaction();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Set by the connection callback when the bound service connects; reset to null on disconnect
     * and in onDestroy.
     */
    protected LocalService service; // 服务

    //链接本地服务的回调函数
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder tService) {
            service = ((LocalService.MyBinder) tService).getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here pairs with the unbind in onDestroy; BIND_AUTO_CREATE creates the service if
        // it is not already running.
        getActivity().bindService(new Intent(getActivity(), LocalService.class), conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // 解绑服务
        getActivity().unbindService(conn);
        service = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_user_infor_transation_detail, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title and back icon are set again on every resume, through BaseFragment methods.
        setShowBackIcon(true);
        setTitle(getString(R.string.user_account_transaction_detail));
    }


    // 请求交易详情

    protected int getCurrentStateParam() {
        // Protected so a subclass can send a different transaction_type; by default it is the
        // selected tab index.
        return currentState;
    }

    protected void getMyTransaction() {
        // End of data: the refresh animation is ended through a posted runnable, so it runs after
        // the current refresh-listener call returns.
        if (!hasMorePage) {
            ToastUtil.showToast(getActivity(), "没有更多了");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    transactonDetailListview.onRefreshComplete();
                }
            });
            return;
        }
        // Hidden again by cancelLoadLayer on both the success and the failure path.
        showLoadLayer("");

        // Example: pageNum 2 on the costs tab sends page=2 and transaction_type=1, which is the
        // third page of costs.
        HashMap<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(pageNum));
        param.put("transaction_type", String.valueOf(getCurrentStateParam()));

        NetworkUtils.getInstance().newGetRequest(this, "mine/transaction/details", param, new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                JSONArray jsonArray = response.getJSONArray("data");
                // Example: pages 0 and 1 return rows, so pageNum becomes 2; page 2 comes back
                // empty, so hasMorePage becomes false and pageNum stays 2.
                if (jsonArray.length() == 0) {
                    hasMorePage = false;
                } else {
                    pageNum++;
                }
                int length = jsonArray.length();
                for(int i=0; i<length; i++) {
                    // Each row is parsed on its own with Gson; a row that fails is printed and
                    // skipped, and the remaining rows are still added.
                    try {
                        TransactionDetailStructure transactionDetailStructure = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), TransactionDetailStructure.class);
                        detailList.add(transactionDetailStructure);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The placeholder depends on the whole accumulated list, so an empty last page
                // leaves earlier rows visible and the placeholder hidden.
                if (detailList.isEmpty()) {
                    no_transaction_img.setVisibility(View.VISIBLE);
                    no_transaction_tv.setVisibility(View.VISIBLE);
                } else {
                    no_transaction_img.setVisibility(View.INVISIBLE);
                    no_transaction_tv.setVisibility(View.INVISIBLE);
                }
                mAdapter.notifyDataSetChanged();
                // The refresh indicator closes one second after the rows are shown.
                transactonDetailListview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        transactonDetailListview.onRefreshComplete();
                    }
                }, 1000);
                cancelLoadLayer();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // pageNum and hasMorePage stay unchanged on failure, so the next pull asks for the
                // same page again.
                super.onFailure(errorCode, msg);
                ToastUtil.showToast(MyUserInforTransationDetailFragment.this.getActivity(), "网络连接错误，请稍后再试!");
                transactonDetailListview.onRefreshComplete();
                cancelLoadLayer();
            }


        });
    }

    /**
     * Clears the activated state on all three tabs, then activates the one for currentState and
     * sets the matching empty text; a value outside 0–2 leaves every tab inactive and the text
     * unchanged.
     */
    protected void resetColors() {
        getView().findViewById(R.id.activity_transaction_details_all).setActivated(false);
        getView().findViewById(R.id.activity_transaction_details_costs).setActivated(false);
        getView().findViewById(R.id.activity_transaction_details_income).setActivated(false);
        switch (currentState) {
            case 0:
                no_transaction_tv.setText("暂无任何交易");
                getView().findViewById(R.id.activity_transaction_details_all).setActivated(true);
                break;
            case 1:
                no_transaction_tv.setText("暂无支出");
                getView().findViewById(R.id.activity_transaction_details_costs).setActivated(true);
                break;
            case 2:
                no_transaction_tv.setText("暂无收入");
                getView().findViewById(R.id.activity_transaction_details_income).setActivated(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Paging is reset before the switch, so tapping the tab that is already selected also
        // reloads from page 0.
        pageNum = 0;
        hasMorePage = true;
        detailList.clear();
        mAdapter.notifyDataSetChanged();
        //选择 {全部} {支出} {收入}
        switch (v.getId()){
            case R.id.activity_transaction_details_all: // 全部
                currentState = 0;
                break;
            case R.id.activity_transaction_details_costs:   // 支出
                currentState = 1;
                break;
            case R.id.activity_transaction_details_income:  // 收入
                currentState = 2;
                break;
        }
        resetColors();
        getMyTransaction();
    }

    /**
     * ListView adapter over the fragment's detailList; it binds rows through Holder and opens a
     * detail screen for some states.
     */
    class TranDetailAdapter extends BaseAdapter {

        List<TransactionDetailStructure> list = new ArrayList<>();

        /**
         * Holds the state of the row most recently tapped; it is written only in the row click
         * listener.
         */
        int state = -1;
        public TranDetailAdapter(List list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row id is simply the position, because rows carry no separate key here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // New rows inflate a layout and build a Holder; recycled rows get their Holder back
            // from the view tag, which is set again after binding.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_transaction_detail_item, parent, false);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            onBindHolder(holder, position);
            convertView.setTag(holder);
            // A new listener is attached on every bind and captures this position; the row is read
            // from the list only when the tap happens.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransactionDetailStructure st = list.get(position);
                    state = st.getState();
                    // Only states 0, 1, 4 and 5 open the goods detail screen, passing the row
                    // converted to TransactionBuyerStructure under "auction_good"; taps on other
                    // states do nothing.
                    if (state == 0 || state == 1 || state == 4 || state == 5) {
                        TransactionBuyerStructure tbs = TransactionBuyerStructure.fromTransactionDetailStructure(st);
                        Intent intent = new Intent(getActivity(), TransactionGoodDetailActivity.class);
                        intent.putExtra("auction_good", tbs);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        public void onBindHolder(final Holder holder, int position) {
            final TransactionDetailStructure structure = list.get(position);
            String price = "";
            // icon
            if (structure.getState() == 2) {    // 充值
                holder.transactionImage.setImageResource(R.drawable.iconfont_chongzhi);
            } else if (structure.getState() == 3) { // 提现
                holder.transactionImage.setImageResource(R.drawable.iconfont_tixian);
            } else {
                if (structure.isDelayOrLimit()) {   // 延期或者下限
                    holder.transactionImage.setImageResource(R.drawable.ic_list_payment);
                } else {
                    if (structure.getImageUrl() != null && !"null".equals(structure.getImageUrl())) {
                        ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(structure.getImageUrl()), holder.transactionImage);
                    } else {
                        // Cancelling any pending load and clearing the drawable stops a recycled
                        // row from showing the previous row's image.
                        ImageLoader.getInstance().cancelDisplayTask(holder.transactionImage);
                        holder.transactionImage.setImageDrawable(null);
                    }
                }
            }

            // 标题

            if (TextUtils.isEmpty(TransactionDetailStructure.getDisplayTitle(structure))) {
                holder.transactionGoodName.setVisibility(View.GONE);
            } else {
                holder.transactionGoodName.setVisibility(View.VISIBLE);
                holder.transactionGoodName.setText(TransactionDetailStructure.getDisplayTitle(structure));
            }

            if (TextUtils.isEmpty(TransactionDetailStructure.getDisplayAuctionTitle(structure))) {
                holder.transactionAuctionName.setVisibility(View.GONE);
            } else {
                holder.transactionAuctionName.setVisibility(View.VISIBLE);
                holder.transactionAuctionName.setText(TransactionDetailStructure.getDisplayAuctionTitle(structure));
            }

            // Hidden first on every bind because views are recycled; only state 8 without
            // delay-or-limit turns it back on.
            holder.transactionPriceInfo.setVisibility(View.GONE);

            // States 1, 2, 4, 7 and 9 are shown as credits with "+" in one color; states 0, 3, 5,
            // 6 and 8 are shown as debits with "-" in another.
            if (structure.getState() == 1 || structure.getState()==2 || structure.getState() == 4 || structure.getState() == 7 || structure.getState() == 9) {
                if (structure.getState() == 1) {
                    // Example: price 100, commission 5, freight 10 and poundage 3.46 give 111.54;
                    // times 10 is 1115.4, which rounds to 1115, and 1115/10 as a float gives
                    // "+111.5".
                    double tempPrice = (structure.getTransactionPrice() + structure.getCommission() + structure.getFreight()) - structure.getPoundage();
                    price = "+"+((float)Math.round(tempPrice * 10)) / 10;
                } else if (structure.getState() == 2) {
                    price = "+"+structure.getDisaplyPrice();
                } else if (structure.getState() == 4) {
                    // Unrounded double sum, so 100 + 5 + 10 prints as "+115.0".
                    price = "+"+(structure.getTransactionPrice() + structure.getCommission() + structure.getFreight());
                } else if (structure.getState() == 7) {
                    price = "+"+structure.getDisaplyPrice();
                } else if (structure.getState() == 9) {
                    price = "+"+structure.getDisaplyPrice();
                }
                holder.transactionPrice.setTextColor(getResources().getColor(R.color._ffbd2636));
                holder.transactionPrice.setText(price);
            } else if (structure.getState() == 0 || structure.getState() == 3 || structure.getState() == 5 || structure.getState() == 6 || structure.getState() == 8) {
                if (structure.getState() == 0) {
                    price = "-"+(structure.getTransactionPrice() + structure.getCommission() + structure.getFreight());
                } else if (structure.getState() == 3) {
                    price = "-"+structure.getDisaplyPrice();
                } else if (structure.getState() == 5) {
                    price = "-"+(structure.getTransactionPrice() + structure.getCommission() + structure.getFreight());
                } else if (structure.getState() == 6) {
                    price = "-"+structure.getDisaplyPrice();
                } else if (structure.getState() == 8) {
                    price = "-"+structure.getDisaplyPrice();
                    if (!structure.isDelayOrLimit()) {
                        holder.transactionPriceInfo.setVisibility(View.VISIBLE);
                    }
                }
                holder.transactionPrice.setTextColor(getResources().getColor(R.color._ff333333));
                holder.transactionPrice.setText(price);
            }
            // 交易时间
            holder.transactionTime.setText(TimeUtils.getDate(structure.getTransactionTime()));
            // 交易后余额
            StringBuilder payInfo = new StringBuilder();
            // Sources 9 and 10 skip the deduction and payment parts.
            if (structure.getSource() != 9 && structure.getSource() != 10) {
                // Deduction and actual payment each appear only when positive, and each is
                // followed by four spaces as a separator.
                if (structure.getDeductionAmount() > 0) {
                    payInfo.append("保证金抵扣").append("￥").append(StringUtil.formatPrice(structure.getDeductionAmount()));
                    payInfo.append("    ");
                }
                if (structure.getActualPayPrice() > 0) {
                    String paymentType = TransactionDetailStructure.getPaymentString(structure.getPaymentType());
                    payInfo.append(paymentType).append("：￥").append(StringUtil.formatPrice(structure.getActualPayPrice()));
                    payInfo.append("    ");
                }
            }
            // The newline puts the balance on its own line only when both a deduction and an
            // actual payment are positive.
            if (structure.getDeductionAmount() > 0 && structure.getActualPayPrice() > 0) {
                payInfo.append("\n");
            }
            // The balance line is always added, so a row never has empty payment text.
            payInfo.append("交易后余额：￥").append(StringUtil.formatPrice(structure.getNewBalance())).append("元");
            holder.transactionRest.setText(payInfo.toString());
        }
    }

    /**
     * Caches the row's child views so recycled rows skip the lookups; it extends
     * RecyclerView.ViewHolder, but here it is only kept as a ListView row tag.
     */
    static class Holder extends RecyclerView.ViewHolder {

        ImageView transactionImage;  //  图片
        TextView transactionGoodName;    // 标题
        TextView transactionAuctionName;
        TextView transactionPrice;   // 交付货款
        TextView transactionPriceInfo; //  元
        TextView transactionTime;    // 交易时间
        TextView transactionRest; // 交易后余额

        public Holder(View itemView) {
            super(itemView);
            transactionImage = (ImageView) itemView.findViewById(R.id.transaction_detail_icon);
            transactionGoodName = (TextView) itemView.findViewById(R.id.transaction_detail_good_name);
            transactionAuctionName = (TextView) itemView.findViewById(R.id.transaction_detail_auction_name);
            transactionPrice = (TextView) itemView.findViewById(R.id.transaction_detail_price);
            transactionPriceInfo = (TextView) itemView.findViewById(R.id.transaction_detail_price_info);
            transactionTime = (TextView) itemView.findViewById(R.id.transaction_detail_time);
            transactionRest = (TextView) itemView.findViewById(R.id.transaction_detail_rest);
        }
    }

}
