/*
 * Reuses the buyer transaction model for the seller's view. parseOpposite stores the buyer's id,
 * name and favicon in the inherited seller fields, so the seller getters then return the buyer.
 */
package com.jalteno.auction.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionSellerStructure extends TransactionBuyerStructure {
	/**
	 * JSONObject.getString throws JSONException when a key is absent. A failure on a later key
	 * leaves the earlier fields already overwritten.
	 */
	public void parseOpposite(JSONObject obj) throws JSONException {
		this.setSellerId(obj.getString("buyer_id"));
		this.setSellerName(obj.getString("buyer_name"));
		this.setSellerFavicon(obj.getString("buyer_favicon"));
	}

	/**
	 * Returns null unless the stored id is non-empty and auctionId is above 0. Unlike the buyer
	 * header, no group data is passed.
	 */
	public TranscationSellHeaderInfo getSellingHeaderInfo(){
		return !TextUtils.isEmpty(this.getSellerId()) && this.getAuctionId() > 0 ?new TranscationSellHeaderInfo(this.getSellerId(), this.getSellerName(), this.getAuctionId(), this.getAuctionTitle()) : null;
	}
}
