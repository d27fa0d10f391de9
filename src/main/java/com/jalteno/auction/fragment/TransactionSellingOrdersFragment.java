/*
 * Shows the seller's transaction orders, reusing the inherited order-list screen from
 * TransactionBuyingOrdersFragment and swapping in a seller adapter, tab label, title and the
 * "transaction/sellgood" endpoint. getOrders fetches one page at a time, turns each JSON element
 * into a TransactionSellerStructure, and appends it to both mOrders and the adapter. While the
 * LocalService is bound, mCallback gets push messages and, for order-related types, tells the
 * adapter to broadcast a state change. The fetch shares inherited paging state (mPageNum,
 * hasMorePage) with the parent, and each non-empty reply advances it.
 */
package com.jalteno.auction.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalteno.auction.AuctionApplicationContext;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.transaction.TransactionGoodActivity;
import com.jalteno.auction.adapter.transaction.NewTransactionSellingOrdersAdapter;
import com.jalteno.auction.model.AuctionMessageManager;
import com.jalteno.auction.model.TransactionSellerStructure;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 卖出的交易订单
public class TransactionSellingOrdersFragment extends
		TransactionBuyingOrdersFragment {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inherited flag starts false when the fragment is created and is set to true in
		// onViewCreated once the view exists.
		setIsSelled(false);
	}

	@Override
	public void createAdapter() {
		// The host activity must be a TransactionGoodActivity, or this cast throws
		// ClassCastException.
		mAdapter = new NewTransactionSellingOrdersAdapter(
				(TransactionGoodActivity) getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 标签文字右面标签
		((TextView) view.findViewById(R.id.transaction_orders4)).setText("待收款");
		setIsSelled(true); // 是已出售的交易订单
	}

	// 接受服务端推送的消息
	LocalService.OnPushMessageListener mCallback = new LocalService.OnPushMessageListener() {

		@Override
		public int interestedType() {
			// Returns a fixed 0; the type filtering is done in onNotify through
			// shouldSendBroadcast instead.
			return 0;
		}

		@Override
		public void onNotify(String content) {
			LogUtil.d("Kite",
					"TransactionSellingOrdersFragment notification is "
							+ content);

			// Malformed JSON or a missing "type" key throws, and the push is logged and ignored.
			try {
				JSONObject obj = new JSONObject(content);
				//包含的type都更新
				int type = obj.getInt("type");
				if (shouldSendBroadcast(type)) {
					mAdapter.sendStateChangeBroadcast();
					ToastUtil.showToast(AuctionApplicationContext.Instance(),
							"订单更新中...");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private LocalService mService;

	@Override
	protected void onUnbindLocal() {
		// The null check makes a repeated unbind a no-op.
		if (mService != null) {
			mService.setToBuySellMessageListener(null);
			mService = null;
		}
	}

	@Override
	protected void onBindLocal(LocalService service) {
		mService = service;
		// Registers mCallback as the service's buy/sell listener, which is undone in
		// onUnbindLocal.
		mService.setToBuySellMessageListener(mCallback);

	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle("卖出宝贝");
	}

	@Override
	protected void getOrders() {
		// With no pages left, no request is made; onRefreshComplete is posted through mHandler so
		// the pull-to-refresh indicator still stops.
		if (hasMorePage == false) {
			ToastUtil.showToast(getActivity(), "没有更多了");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onRefreshComplete();
				}
			});
		} else {
			showLoadLayer("");
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("page", String.valueOf(mPageNum));
			param.put("state", String.valueOf(getCurrentStateParam()));
			// Asks for up to 200 orders per page, filtered by the currently selected state tab.
			param.put("limit", "200");
			// 发起请求
			NetworkUtils.getInstance().newGetRequest(this,
					"transaction/sellgood", param,
					new NetworkUtils.AuctionJSONArrayHandler(getActivity()) {
						@Override
						public void onResponse(JSONArray data) {
							// An empty page ends paging; otherwise the page number advances, so if
							// mPageNum is 1, a non-empty reply makes the next call ask for page 2.
							if (data.length() == 0) {
								hasMorePage = false;
								ToastUtil.showToast(TransactionSellingOrdersFragment.this.getActivity(), "没有更多了");
							} else {
								mPageNum++;
							}

							int length = data.length();
							List<TransactionSellerStructure> mDatas = new ArrayList<TransactionSellerStructure>(
									length);
							for (int i = 0; i < length; ++i) {
								try {
									// Each element is parsed twice: fastjson fills the plain
									// fields, then parseOpposite reads extra data from the raw
									// object. An element that fails either step is skipped and the
									// rest are kept.
									TransactionSellerStructure item = JSON
											.parseObject(data.getJSONObject(i)
													.toString(),
													TransactionSellerStructure.class);
									item.parseOpposite(data.getJSONObject(i));
									mDatas.add(item);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							mOrders.addAll(mDatas);
							mAdapter.addItems(mDatas);

							// The refresh indicator is stopped one second later, while the loading
							// layer is removed right away.
							mList.postDelayed(new Runnable() {
								@Override
								public void run() {
									onRefreshComplete();
								}
							}, 1000);
							cancelLoadLayer();
						}

						@Override
						public void onFailure(int code, String msg) {
							// Both steps are needed so a failed request does not leave the list
							// stuck in its loading state.
							super.onFailure(code, msg);
							onRefreshComplete();
							cancelLoadLayer();
						}
					});

		}

	}

	// 推送消息类型是否需要刷新订单状态
	private boolean shouldSendBroadcast(int type) {
		// Returns false while mAdapter is null, so onNotify never dereferences it. Only these 11
		// message types trigger a refresh, and any other type is ignored.
		return mAdapter != null && (type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_SELLER_GOOD_DELAY
				|| type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_HAS_BUY
				|| type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_ORDER_CANCEL
				|| type == AuctionMessageManager.MESSAGE_REFUSE_CANCEL_TRANSACTION
				|| type == AuctionMessageManager.MESSAGE_REQUEST_CANCEL_TRANSACTION
				|| type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_SELLER_ORDER_PAYED
				|| type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_SELLER_TRANSACTION_SUCCESS
				|| type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_SELLER_TRANSACTION_REFUND_APPLY
				|| type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_CONFIRM
				|| type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_REFUND
				|| type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_SHUT_DOWN);
	}

}
