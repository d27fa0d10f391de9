/*
 * Builds one auction good from an org.json object in its constructor, reading most keys leniently
 * with opt calls. The good_image array and the deposit number of auction_deposit_info are required
 * and throw when missing. The two deposit-info objects are always created, even when their keys
 * are absent. getPriceForDisplay falls back to start_price while no price has been set.
 */
package com.jalteno.auction.model;

import com.jalteno.auction.service.protocol.meta.AuctionDepositInfo;
import com.jalteno.auction.service.protocol.meta.GoodDepositInfo;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.Utils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetail implements Serializable {
	/**
	 * Tag used when logging a failed nickname lookup.
	 */
	public static final String TAG = GoodDetail.class.getSimpleName();
	public String auction_id;
	public int auction_good_id;
	public int auction_order;
	private double price;

	public int auctionType;
	public int bidTimes;

	public int watchNumbers;
	public int enrollNumbers;
	public int is_attention;
	public int auction_state;

	public double start_price;
	public double transaction_price;
	public double freight;
	/**
	 * Boxed, but the constructor always sets it from is_favorite, defaulting to 0.
	 */
	public Integer isFavorite;

	public int start_time;
	public int end_time;
	public int nowTime;
	public int pay_freight_after_receive;

	public Entrust entrustPrice; // 买家委托价格

	public double myCurrentPrice;   // 竞价玩法中自己最高竞价
	public int myBidTimes;      // 竞价玩法中自己出价次数

	public boolean is_remainPrice;
	public boolean is_remind;
    public int state;

	public String groupId;
	public String group_owner_id;
	public String description;
	public String auctionGoodName;
	public String[] good_images;
	public AuctionDepositInfo auctionDepositInfo;
	public GoodDepositInfo goodDepositInfo;

	public String currentPriceBidUserId;
	public String currentPriceBidUserNickname;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * 显示用价格，price 为 0 时返回起拍价
	 */
	public double getPriceForDisplay()
	{
		// Exact compare with 0. For example, price 0 with start_price 100 shows 100, while a price
		// of 0.01 shows 0.01.
		if (price == 0)
			return this.start_price;
		else
			return price;
	}

	/**
	 * Throws JSONException when good_image is missing, when a deposit-info value is not an object,
	 * or when auction_deposit_info lacks deposit. A Chinese-keyed or extra field in the JSON is
	 * simply ignored.
	 */
	public GoodDetail(JSONObject jsonObj) throws JSONException {
		auctionDepositInfo = new AuctionDepositInfo();
		goodDepositInfo = new GoodDepositInfo();

		if (jsonObj.has("auction_deposit_info")) {
			JSONObject json = jsonObj.getJSONObject("auction_deposit_info");
			if (json != null) {
				auctionDepositInfo.auctionOrGoodState = json.optString("auctionOrGoodState");
				// Unlike the other reads, getDouble throws when deposit is missing or not numeric.
				auctionDepositInfo.deposit = json.getDouble("deposit");
				auctionDepositInfo.state = json.optInt("state");

				if (json.has("vipNumber"))
					auctionDepositInfo.vipNumber = json.optString("vipNumber");
			}
		}

		if (jsonObj.has("auction_good_deposit_info")) {
			JSONObject json = jsonObj.getJSONObject("auction_good_deposit_info");
			if (json != null) {
				goodDepositInfo.auctionOrGoodState = json.optString("auctionOrGoodState");
				// The good deposit is kept as a string via optString, giving "" when missing,
				// whereas the auction deposit above is a double.
				goodDepositInfo.deposit = json.optString("deposit");
				goodDepositInfo.state = json.optInt("state");

				if (json.has("vipNumber"))
					goodDepositInfo.vipNumber = json.optString("vipNumber");
			}
		}

		this.auction_id = jsonObj.optString("auction_id");
		this.auction_good_id = jsonObj.optInt("auction_good_id");
		this.auction_order = jsonObj.optInt("auction_order");
		// A missing price defaults to 0, so getPriceForDisplay then returns
		// start_price.
		this.price = jsonObj.optDouble("price", 0);
		// optDouble with no fallback gives NaN for a missing key. So when price is 0 and
		// start_price is absent, getPriceForDisplay returns NaN.
		this.start_price = jsonObj.optDouble("start_price");
		this.transaction_price = jsonObj.optDouble("transaction_price");
		this.freight = jsonObj.optDouble("freight");
		// Times are ints from optInt, so each is 0 when its key is missing.
		this.start_time = jsonObj.optInt("start_time");
		this.end_time = jsonObj.optInt("end_time");
		this.nowTime = jsonObj.optInt("nowTime");
		if (jsonObj.has("pay_freight_after_receive"))
			this.pay_freight_after_receive = jsonObj
					.optInt("pay_freight_after_receive");

		// False when Utils.isNameValid rejects the raw text or the text reads "null". Otherwise
		// any nonzero int is true, so "2" gives true and "0" gives false.
		if (!Utils.isNameValid(jsonObj.optString("is_remind"))
				|| jsonObj.optString("is_remind").equals("null"))
			is_remind = false;
		else
			is_remind = jsonObj.optInt("is_remind") == 0 ? false : true;

        this.state = jsonObj.optInt("state");
		// A missing key reads as 0 and so gives false.
		this.is_remainPrice = jsonObj.optInt("is_remainPrice") == 0 ? false
				: true;

		this.auction_state = jsonObj.optInt("auction_state");

		this.groupId = jsonObj.optString("group_id");
		this.group_owner_id = jsonObj.optString("group_owner_uid");
		this.description = jsonObj.optString("description");
		this.auctionGoodName = jsonObj.optString("auctionGoodName");
		this.enrollNumbers = jsonObj.optInt("enrollNumbers",0);
		this.isFavorite = jsonObj.optInt("is_favorite",0);

		this.watchNumbers = jsonObj.optInt("watchNumbers",0);
		this.auctionType = jsonObj.optInt("auctionType",0);
		this.bidTimes = jsonObj.optInt("bidTimes",0);
		// getJSONArray throws when good_image is missing. The cast below throws ClassCastException
		// if any element is not a string.
		JSONArray imgArray = jsonObj.getJSONArray("good_image");
		this.good_images = new String[imgArray.length()];
		for (int i = 0; i < imgArray.length(); i++) {
			this.good_images[i] = (String) imgArray.get(i);
		}

		this.is_attention = jsonObj.optInt("is_attention");

        // Parsed with fastjson from the value's string form; entrustPrice stays null when the key
        // is absent.
        if (jsonObj.has("entrust")) {
            this.entrustPrice = com.alibaba.fastjson.JSONObject.parseObject(jsonObj.optString("entrust"),Entrust.class);
        }

        this.myCurrentPrice = jsonObj.optDouble("myCurrentPrice", 0);
		this.myBidTimes = jsonObj.optInt("myBidTimes", 0);

        // 当前最高出价用户
        if (jsonObj.has("currentPriceBidUser")) {
            // Each lookup has its own try, so a failure reading uid does not stop the nickname
            // read. A value that is not an object ends up as "".
            try {
                this.currentPriceBidUserId = jsonObj.getJSONObject("currentPriceBidUser").optString("uid");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            	this.currentPriceBidUserId = "";
            }

            try {
                this.currentPriceBidUserNickname = jsonObj.getJSONObject("currentPriceBidUser").optString("nickName");
            } catch (JSONException | NullPointerException e) {
                LogUtil.i(TAG, "currentPriceBidUser:" + e.toString());
                this.currentPriceBidUserNickname = "";
            }
        } else {
            this.currentPriceBidUserId = "";
            this.currentPriceBidUserNickname = "";
        }
	}

	public void setEntrustPrice(Entrust entrustPrice) {
		this.entrustPrice = entrustPrice;
	}
}
