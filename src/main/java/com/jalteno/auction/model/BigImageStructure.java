/*
 * Holds one auction item as flat public fields, filled by Gson from JSON whose keys match the
 * field names, except where @SerializedName renames a key.
 */
package com.jalteno.auction.model;

import com.google.gson.annotations.SerializedName;

public class BigImageStructure {
	public static final int STATE_RUNNING = 0;
	public static final int STATE_PENDING = 1;
	public static final int STATE_FINISHED = 2;
	public String price;
	/**
	 * Gson fills this array from the JSON key good_image, not from a key named images.
	 */
	@SerializedName("good_image")
	public String[] images;
	public String description;
	public int auction_order;
	public String start_price;
	public String freight;
	public int is_remind;
	public String start_time;
	public String user_favicon;
	public String commission_percent;
	public int state;
	public int is_favorite;
	public String user_nickname;
	public String user_id;
	public int pay_freight_after_receive;
	/**
	 * Gson reads this from the JSON key auction_good_id.
	 */
	@SerializedName("auction_good_id")
	public String goodID;
	public String transaction_price;
}
