/*
 * Shows the details of one auction order: the order is passed in through the intent, and a
 * "transaction/info" request fetches the goods id that the picture viewer needs. onCreate stores
 * the order, starts that request, then builds the title bar, binds the views and fills them in.
 * The two click listeners read fields that onCreate and the request callback set. If the request
 * fails, the screen closes.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.message.AbsMsgTransactionWatchPictureActivity;
import com.jalteno.auction.contract.Launcher;
import com.jalteno.auction.model.TransactionBuyerStructure;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.Utils;
import com.jalteno.im.sys.TimeUtil;
import com.jalteno.im.util.string.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class TransactionGoodDetailActivity extends TActivity {
	/**
	 * Held per instance of this activity; onCreate sets it from the intent extra.
	 */
	private TransactionBuyerStructure mAuctionInfor;

	private TextView mOrderState;
	private TextView mOrderNumber;
	private TextView mOrderCost;
	private TextView mOrderFreight;
	private TextView mReceiverName;
	private TextView mReceiverAddr;
	private TextView mReceiverPhone;

	private ImageView mSellerImage;
	private TextView mSellerName;
	private ImageView mFaviconImage;
	private TextView mFaviconName;
	private TextView mFaviconPrice;
	private TextView mFaviconFreight;
	private TextView mFaviconCommission;
	private TextView mFaviconCost;

	private TextView mOrderMakeTime;
	private TextView mOrderPayTime;
	private TextView mOrderDeliverTime;
	private TextView mOrderFinishTime;
	
	/**
	 * Goods id for the picture viewer, set only by the transaction/info response in getAuctionId;
	 * it stays null until that response arrives or if its "auction_good_id" cannot be read.
	 */
	private String auction_good_id;
	
	private View.OnClickListener mSellerImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the seller id from the order passed in, so this click depends on onCreate
			// having stored a non-null order.
			Launcher.startPersonalInfoActivity(TransactionGoodDetailActivity.this, mAuctionInfor.getSellerId());
		}
	};
	
	private View.OnClickListener mFaviconImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The request is asynchronous, so a tap before the response arrives passes a null
			// goods id to the viewer.
			AbsMsgTransactionWatchPictureActivity.start(TransactionGoodDetailActivity.this, auction_good_id);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transaction_good_detail);

		Intent intent = getIntent();

		mAuctionInfor = (TransactionBuyerStructure) intent.getSerializableExtra("auction_good");

		// getAuctionId reads transactionId from mAuctionInfor, so it must run after the extra is
		// read. initView must run before setDetail, because setDetail writes into the view fields
		// that initView assigns.
		getAuctionId();
		initTitle();
		initView();
		setDetail();
	}

	private void initTitle() {
		CommonTitle commonTitle = new CommonTitle(this);

		commonTitle.setTitle("订单信息");
		
		// The title text view is found in the content layout after CommonTitle has set it up, and
		// is then aligned left instead of using its layout gravity.
		TextView common_title_text = (TextView) findViewById(R.id.common_title_text);
		common_title_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TransactionGoodDetailActivity.this.finish();
			}
		});
	}

	private void initView() {
		mOrderState = (TextView) this.findViewById(R.id.auction_detail_order_state);
		mOrderNumber = (TextView) this.findViewById(R.id.auction_detail_order_number);
		mOrderCost = (TextView) this.findViewById(R.id.auction_detail_order_cost);
		mOrderFreight = (TextView) this.findViewById(R.id.auction_detail_order_freight);
		mReceiverName = (TextView) this.findViewById(R.id.auction_detail_order_receiver_name);
		mReceiverAddr = (TextView) this.findViewById(R.id.auction_detail_order_receiver_addr);
		mReceiverPhone = (TextView) this.findViewById(R.id.auction_detail_order_receiver_phone);

		mSellerImage = (ImageView) this.findViewById(R.id.auction_detail_seller_image);
		mSellerImage.setOnClickListener(mSellerImageClickListener);
		mSellerName = (TextView) this.findViewById(R.id.auction_detail_order_seller_name);
		mFaviconImage = (ImageView) this.findViewById(R.id.auction_detail_favicon_image);
		mFaviconImage.setOnClickListener(mFaviconImageClickListener);
		mFaviconName = (TextView) this.findViewById(R.id.auction_detail_favicon_describe);
		mFaviconPrice = (TextView) this.findViewById(R.id.auction_detail_favicon_price);
		mFaviconFreight = (TextView) this.findViewById(R.id.auction_detail_favicon_freight);
		mFaviconCommission = (TextView) this.findViewById(R.id.auction_detail_favicon_commission);
		mFaviconCost = (TextView) this.findViewById(R.id.auction_detail_favicon_cost);

		mOrderMakeTime = (TextView) this.findViewById(R.id.auction_detail_order_timer);
		mOrderPayTime = (TextView) this.findViewById(R.id.auction_detail_order_pay_time);
		mOrderDeliverTime = (TextView) this.findViewById(R.id.auction_detail_order_deliver_time);
		mOrderFinishTime = (TextView) this.findViewById(R.id.auction_detail_order_finish_time);
	}

	/**
	 * Everything here is skipped when the intent carried no order, so each view keeps its layout
	 * text.
	 */
	private void setDetail() {
		if (mAuctionInfor != null) {
			// Only states -1 to 6 set a label, and states 4 and 5 get the same refund-in-progress
			// text. Any other value leaves the state view unchanged.
			switch (mAuctionInfor.getState()) {
			case -1:
				mOrderState.setText("订单取消");
				break;
			case 0:
				mOrderState.setText("待付款");
				break;
			case 1:
				mOrderState.setText("待发货");
				break;
			case 2:
				mOrderState.setText("已发货");
				break;
			case 3:
				mOrderState.setText("交易成功");
				break;
			case 4:
				mOrderState.setText("退款中");
				break;
			case 5:
				mOrderState.setText("退款中");
				break;
			case 6:
				mOrderState.setText("退款成功");
				break;
			}

			mOrderNumber.setText("订单号：" + mAuctionInfor.transactionId);

			// For source 1 the buyer commission is shown and added to both totals. For example,
			// price 100, commission 5 and freight 10 display as 115. Otherwise the totals are
			// price plus freight, and the commission view keeps its layout text. Freight is added
			// in both branches, whatever the pay-on-receipt flag says.
			if (mAuctionInfor.source == 1) {
				mFaviconCommission.setText("买方佣金：¥" + Utils.formatFloatNumber(mAuctionInfor.commission));
				mOrderCost.setText("订单金额(含运费和佣金):¥" + Utils.formatFloatNumber(mAuctionInfor.transactionPrice + mAuctionInfor.commission + mAuctionInfor.freight));
				mFaviconCost.setText("总计：" + Utils.formatFloatNumber(mAuctionInfor.getTransactionPrice() + mAuctionInfor.commission + mAuctionInfor.freight));
			} else {
				mOrderCost.setText("订单金额(含运费):¥" + Utils.formatFloatNumber(mAuctionInfor.transactionPrice + mAuctionInfor.freight));
				mFaviconCost.setText("总计：" + Utils.formatFloatNumber(mAuctionInfor.transactionPrice + mAuctionInfor.freight));
			}

			// A flag of 1 shows the freight as payable on delivery instead of an amount. The same
			// check is repeated below for the goods block.
			if (mAuctionInfor.getPayFreightAfterReceive() == 1) {
				mOrderFreight.setText("运费：到付");
			} else {
				mOrderFreight.setText("运费：¥" + Utils.formatFloatNumber(mAuctionInfor.freight));
			}

			mReceiverName.setText("收货人：" + StringUtil.ifNullToEmpty(mAuctionInfor.receiverName));
			mReceiverAddr.setText("收货地址：" + StringUtil.ifNullToEmpty(mAuctionInfor.getReceiverFullAddress()));
			mReceiverPhone.setText("联系电话：" + StringUtil.ifNullToEmpty(mAuctionInfor.getReceiverPhoneNumber()));

			mSellerName.setText(mAuctionInfor.getSellerName());

			// The avatar is loaded as a circle only when the URL passes Utils.isImgUrlValid, and
			// it is resolved through NetworkUtils.getImageUrl. Otherwise the image view keeps its
			// layout drawable.
			if (Utils.isImgUrlValid(mAuctionInfor.getSellerFavicon())) {
				BitmapUtils.displayCircularBitmap(NetworkUtils.getImageUrl(mAuctionInfor.getSellerFavicon()), mSellerImage, 30);
			}

			mFaviconName.setText(mAuctionInfor.description);
			mFaviconPrice.setText("¥" + Utils.formatFloatNumber(mAuctionInfor.getTransactionPrice()));
			if (mAuctionInfor.getPayFreightAfterReceive() == 1) {
				mFaviconFreight.setText("运费：到付");
			} else {
				mFaviconFreight.setText("运费：¥" + Utils.formatFloatNumber(mAuctionInfor.freight));
			}

			if (Utils.isImgUrlValid(mAuctionInfor.getFaviconUrl())) {
				ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(mAuctionInfor.getFaviconUrl()), mFaviconImage);
			}

			mOrderMakeTime.setText("下单时间：" + TimeUtil.getTimeShowString(mAuctionInfor.getTransactionCreateTime(), false));
			// A time of zero or less means the order was not paid, so the payment row is removed
			// from the layout rather than showing a zero time.
			if (mAuctionInfor.getTransactionTime() <= 0) {
				mOrderPayTime.setVisibility(View.GONE);
			} else {
				mOrderPayTime.setText("付款时间：" + TimeUtil.getTimeShowString(mAuctionInfor.getTransactionTime(), false));
			}

			// When the expected finish time is set but the state is 1 or lower, the delivery row
			// stays visible with its layout text. 604800000 ms is 7 × 24 × 3600 × 1000.
			if (mAuctionInfor.getTransactionExpectFinishTime() <= 0) {
				mOrderDeliverTime.setVisibility(View.GONE);
			} else if (mAuctionInfor.state > 1) {
				// delivery time is taken as seven days before the expected finish time
				mOrderDeliverTime.setText("发货时间：" + TimeUtil.getTimeShowString(mAuctionInfor.getTransactionExpectFinishTime() - 604800000L, false));
			}

			// A set finish time is labelled as the refund time when the state is 6 and as the deal
			// time otherwise. Zero or less hides the row.
			if (mAuctionInfor.getTransactionFinishTime() <= 0) {
				mOrderFinishTime.setVisibility(View.GONE);
			} else if (mAuctionInfor.state == 6) {// 如果订单状态是：退款成功
				mOrderFinishTime.setText("退款时间：" + TimeUtil.getTimeShowString(mAuctionInfor.getTransactionFinishTime(), false));
			} else {
				mOrderFinishTime.setText("成交时间：" + TimeUtil.getTimeShowString(mAuctionInfor.getTransactionFinishTime(), false));
			}
		}
	}
	
	/**
	 * Sends a GET to "transaction/info" with the order's transactionId, and keeps the returned
	 * auction_good_id for the picture click.
	 */
	private void getAuctionId(){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("transaction_id", mAuctionInfor.transactionId);
		NetworkUtils.getInstance().newGetRequest(null, "transaction/info", param, new NetworkUtils.AuctionJSONObjectHandler(this) {
			@Override
			public void onResponse(JSONObject data) {
				try {
					// If the key is missing or not a string, the exception is only printed and
					// auction_good_id keeps its previous value.
					auction_good_id = data.getString("auction_good_id");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int reason_code, String failure_reason) {
				super.onFailure(reason_code, failure_reason);
				// Any request failure closes the screen, after the base handler has processed it.
				TransactionGoodDetailActivity.this.finish();
			}
		});
	}
}
