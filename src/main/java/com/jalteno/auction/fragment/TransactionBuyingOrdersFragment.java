/*
 * Shows the buyer's orders in a paged list with four filter tabs and keeps that list current. The
 * tabs set mCurrentState, which getCurrentStateParam turns into the state query parameter.
 * getOrders fetches one page of up to 100 orders and appends it to both mOrders and the adapter.
 * The loading flag, mPageNum and hasMorePage are shared by tab clicks, swipe refresh, end-of-list
 * scrolling and the reload broadcast, and each of those resets goes through reload. Push messages
 * from LocalService only make the adapter broadcast a state change when the list already holds
 * orders.
 */
package com.jalteno.auction.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.jalteno.auction.AuctionApplicationContext;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.transaction.TransactionGoodActivity;
import com.jalteno.auction.adapter.transaction.NewTransactionBaseOrdersAdapter;
import com.jalteno.auction.adapter.transaction.NewTransactionBuyingOrdersAdapter;
import com.jalteno.auction.model.AuctionMessageManager;
import com.jalteno.auction.model.TransactionBuyerStructure;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be a TransactionGoodActivity, because createAdapter casts getActivity()
 * to that type.
 */
public class TransactionBuyingOrdersFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Local tab indices matching the buttons transaction_orders1 to 4 in order; they are not the
     * values sent to the server, which getCurrentStateParam supplies.
     */
    public interface List_State {
        int ALL = 0;
        int WAIT_TO_PAY = 1;
        int WAIT_TO_DELIVERY = 2;
        int WAIT_TO_RECEIVE = 3;

    }

    protected RecyclerView mList;
    protected ImageView transaction_empty;
    protected SwipeRefreshLayout swiperefreshlayout;
    /**
     * Starts at ALL and is replaced in onViewCreated by the "action_order_status" argument.
     */
    protected int mCurrentState = List_State.ALL;
    /**
     * Mirrors the items handed to mAdapter; every reset clears both together.
     */
    List<TransactionBuyerStructure> mOrders = new ArrayList<>();
    /**
     * The delayed releases of the loading flag are posted here, so reload can drop all of them
     * with one removeCallbacksAndMessages call.
     */
    Handler mHandler = new Handler();
    NewTransactionBaseOrdersAdapter mAdapter;

    /**
     * Index of the next page to request; it rises only after a non-empty response, so two
     * non-empty pages leave it at 2.
     */
    int mPageNum = 0;
    /**
     * Set to false by the first empty page and stays false until a tab click, refresh or reload
     * broadcast sets it back.
     */
    boolean hasMorePage = true;


    private LocalService mService;


    /**
     * Listener that LocalService calls with a pushed message, registered in onBindLocal.
     */
    LocalService.OnPushMessageListener mCallback = new LocalService.OnPushMessageListener() {
        @Override
        public void onNotify(String firstMessageReceived) {
            LogUtil.d("Kite", "TransactionBuyingOrdersFragment notification is " + firstMessageReceived);
            try {
                // Text that is not JSON, or that has no integer "type", throws here; the exception
                // is only printed and the list is left alone.
                JSONObject msgObject = new JSONObject(firstMessageReceived);
                int type = msgObject.getInt("type");
                if (shouldSendBroadcast(type)) {
                    mAdapter.sendStateChangeBroadcast();
                    ToastUtil.showToast(AuctionApplicationContext.Instance(), "订单更新中...");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int interestedType() {
            return 0;
        }
    };
    private boolean mIsSelled;
    private boolean needSetResult;
    /**
     * Handles the local "ACTION_TRANSACTION_LIST_RELOAD" broadcast, which is registered for the
     * life of the view.
     */
    private final BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPageNum = 0;
            hasMorePage = true;
            mOrders.clear();
            mAdapter.clearItems();
            // A reload always returns to the ALL tab and fetches from page 0, also while a load is
            // unanswered (it is cancelled) or within the second that a finished load holds the flag.
            mCurrentState = List_State.ALL;
            reload();
            resetColors();
            // The activity result is set to OK at most once per view, because onViewCreated sets
            // needSetResult back to false.
            if (!needSetResult) {
                needSetResult = true;
                getActivity().setResult(Activity.RESULT_OK);
            }
        }
    };
    //是否在加载中
    private volatile AtomicBoolean loading = new AtomicBoolean(false);

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        needSetResult = false;
        // getArguments() must not be null here; a missing key falls back to the ALL tab.
        mCurrentState = getArguments().getInt("action_order_status", List_State.ALL);
        swiperefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        mList = (RecyclerView) view.findViewById(R.id.recycler);
        transaction_empty = (ImageView) view.findViewById(R.id.transaction_buying_empty);
        view.findViewById(R.id.transaction_orders1).setOnClickListener(this);
        view.findViewById(R.id.transaction_orders2).setOnClickListener(this);
        view.findViewById(R.id.transaction_orders3).setOnClickListener(this);
        view.findViewById(R.id.transaction_orders4).setOnClickListener(this);
        // The adapter, layout manager, listeners and first load are set up on a later main-thread
        // turn, after the view has been attached.
        view.post(new Runnable() {
            @Override
            public void run() {
                afterViewCreated(view);
            }
        });
        // getView() already returns this view here, so resetColors can find the tab buttons.
        resetColors();
    }

    protected void afterViewCreated(View view) {
        createAdapter();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(mAdapter);
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mOrders.clear();
                mAdapter.clearItems();
                mPageNum = 0;
                hasMorePage = true;
                // The swipe spinner is stopped at once; progress is shown by the load layer that
                // getOrders opens.
                swiperefreshlayout.setRefreshing(false);
                reload();
            }
        });
        mList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when scrolling stops on the final adapter item; with 100
                // items, a last visible position of 99 gives 99 + 1 == 100.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                    // This runs on a new Handler rather than mHandler, so reload does not remove
                    // it; the loading check inside getOrders decides whether it fetches anything.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getOrders();
                        }
                    }, 100);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

        getOrders();
    }

    public void createAdapter() {
        // transaction_empty is handed to the adapter along with the activity.
        mAdapter = new NewTransactionBuyingOrdersAdapter((TransactionGoodActivity) getActivity(), transaction_empty);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsSelled = false;
    }

    public void setIsSelled(boolean isSelled) {
        mIsSelled = isSelled;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration here is paired with unregistration in onDestroyView, so each created view
        // registers the receiver exactly once.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReloadReceiver, new IntentFilter("ACTION_TRANSACTION_LIST_RELOAD"));
        return inflater.inflate(R.layout.fragment_transaction_orders, container, false);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReloadReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        setShowBackIcon(true);
        setTitle("买入宝贝");
    }

    /**
     * Maps the tab to the server state: ALL gives -1, WAIT_TO_PAY 0, WAIT_TO_DELIVERY 1 and
     * WAIT_TO_RECEIVE 2, so the third tab sends "1". The starting value 50 is always overwritten
     * or the method throws.
     */
    protected int getCurrentStateParam() {
        int p = 50;

        if (mCurrentState == List_State.ALL)
            p = -1;
        else if (mCurrentState == List_State.WAIT_TO_PAY)
            p = 0;
        else if (mCurrentState == List_State.WAIT_TO_DELIVERY)
            p = 1;
        else if (mCurrentState == List_State.WAIT_TO_RECEIVE)
            p = 2;
        else {
            // Reached only when mCurrentState holds a value outside the four List_State constants.
            throw new RuntimeException("e.. should never happen");
        }
        return p;
    }

    /**
     * Cancels a load still unanswered and the delayed release of a finished one, then loads again.
     */
    private void reload() {
        NetworkUtils.getInstance().cancleAll(TransactionBuyingOrdersFragment.this);
        // Clearing every pending runnable removes the one-second release of a finished load, so it
        // cannot later clear the flag while the new request is running.
        mHandler.removeCallbacksAndMessages(null);
        // Clears the flag directly, so the getOrders call below always passes its check.
        loading.set(false);
        getOrders();
    }

    protected void getOrders() {
        // Only one request runs at a time: a call made while loading is true does nothing, and
        // loading is cleared in onRefreshComplete and whenever the list is reset.
        if (loading.compareAndSet(false, true)) {
            // After an empty page no request is sent; the flag is released on the next turn
            // through mHandler, so a reload can still drop this release.
            if (!hasMorePage) {
                ToastUtil.showToast(getActivity(), "没有更多了");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshComplete();
                    }
                });
            } else {
                showLoadLayer("");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("page", String.valueOf(mPageNum));
                params.put("state", String.valueOf(getCurrentStateParam()));
                // Each request asks for up to 100 orders of the selected state from page mPageNum.
                params.put("limit", "100");
                NetworkUtils.getInstance().newGetRequest(this, "transaction/buygood", params, new NetworkUtils.AuctionJSONArrayHandler(getActivity()) {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty page ends paging and shows a toast; a non-empty one advances
                        // mPageNum, so the next request asks for the following page.
                        if( response.length() == 0) {
                            hasMorePage = false;
                            ToastUtil.showToast(TransactionBuyingOrdersFragment.this.getActivity(), "没有更多了");
                        } else {
                            mPageNum++;
                        }
                        int dateSize = response.length();
                        List<TransactionBuyerStructure> orders = new ArrayList<TransactionBuyerStructure>(dateSize);
                        // Each element is parsed on its own, so an element Gson cannot map is
                        // printed and skipped while the rest are still added.
                        for (int i = 0; i < dateSize; i++) {
                            try {
                                Gson gson = new Gson();
                                TransactionBuyerStructure order = gson.fromJson(response.getJSONObject(i).toString(), TransactionBuyerStructure.class);
                                orders.add(order);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mOrders.addAll(orders);
                        mAdapter.addItems(orders);

                        // After a successful response the flag stays set for one more second, so
                        // scroll-triggered calls in that window do nothing; a failure releases it
                        // at once.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRefreshComplete();
                            }
                        }, 1000);
                        cancelLoadLayer();
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        onRefreshComplete();
                        cancelLoadLayer();
                    }
                });
            }
        }
    }

    /**
     * Releases the single-request gate and stops the swipe spinner.
     */
    protected void onRefreshComplete() {
        loading.set(false);
        swiperefreshlayout.setRefreshing(false);
    }

    /**
     * Clears the activated state on all four tab buttons, then activates the one for
     * mCurrentState; a value outside the four constants leaves none activated.
     */
    protected void resetColors() {
        getView().findViewById(R.id.transaction_orders1).setActivated(false);
        getView().findViewById(R.id.transaction_orders2).setActivated(false);
        getView().findViewById(R.id.transaction_orders3).setActivated(false);
        getView().findViewById(R.id.transaction_orders4).setActivated(false);

        switch (mCurrentState) {
            case List_State.ALL:
                getView().findViewById(R.id.transaction_orders1).setActivated(true);
                break;
            case List_State.WAIT_TO_PAY:
                getView().findViewById(R.id.transaction_orders2).setActivated(true);
                break;
            case List_State.WAIT_TO_DELIVERY:
                getView().findViewById(R.id.transaction_orders3).setActivated(true);
                break;
            case List_State.WAIT_TO_RECEIVE:
                getView().findViewById(R.id.transaction_orders4).setActivated(true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Every click starts again from page 0 with an empty list, whichever tab is chosen.
        mPageNum = 0;
        hasMorePage = true;
        mOrders.clear();
        mAdapter.clearItems();
        switch (view.getId()) {
            case R.id.transaction_orders1:
                mCurrentState = List_State.ALL;
                mList.setAdapter(mAdapter);
                break;

            case R.id.transaction_orders2:
                mCurrentState = List_State.WAIT_TO_PAY;
                mList.setAdapter(mAdapter);
                break;

            case R.id.transaction_orders3:
                mCurrentState = List_State.WAIT_TO_DELIVERY;
                mList.setAdapter(mAdapter);
                break;
            case R.id.transaction_orders4:
                mCurrentState = List_State.WAIT_TO_RECEIVE;
                mList.setAdapter(mAdapter);
                break;
        }
        // reload runs even for an id not listed above; in that case mCurrentState is unchanged and
        // the same tab is fetched again from page 0.
        reload();
        resetColors();
    }

    @Override
    protected void onUnbindLocal() {
        // The null check makes a second unbind, or an unbind without a bind, do nothing.
        if (mService != null) {
            mService.setToBuySellMessageListener(null);
            mService = null;
        }
    }

    @Override
    protected void onBindLocal(LocalService service) {
        mService = service;
        // Routes the service's buy and sell push messages to mCallback until onUnbindLocal clears
        // it.
        mService.setToBuySellMessageListener(mCallback);
    }

    private boolean shouldSendBroadcast(int type) {
        // True only when the list has at least one item and the type is one of the ten buyer,
        // cancellation, refund or system-automatic order messages; with an empty list no message
        // triggers the broadcast.
        return mAdapter.getItemCount() != 0
                && (type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_HAS_BUY
                || type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_GOOD_SEND
                || type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_ORDER_CANCEL
                || type == AuctionMessageManager.MESSAGE_REFUSE_CANCEL_TRANSACTION
                || type == AuctionMessageManager.MESSAGE_REQUEST_CANCEL_TRANSACTION
                || type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_REFUND_APPROVED
                || type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_REFUND_REFUSED
                || type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_CONFIRM
                || type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_REFUND
                || type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_SHUT_DOWN);
    }
}
