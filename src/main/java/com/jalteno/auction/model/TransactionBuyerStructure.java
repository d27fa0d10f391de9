/*
 * Holds one auction transaction as the buyer sees it, filled by Gson from snake_case JSON keys, or
 * copied from a detail record by fromTransactionDetailStructure. Fields are public and also have
 * plain getters and setters. getRefundPrice and getItemTotalPay derive amounts from the
 * transaction price, freight and commission, and getTranscationBuyHeaderInfo builds a header from
 * the seller, group and auction fields. The class is Serializable, so a whole instance can be
 * passed as one serialized value.
 */
package com.jalteno.auction.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Fields are public, so code can write them directly without the setters. Declaration order does
 * not matter, because Java resolves field references anywhere in the class.
 */
public class TransactionBuyerStructure implements Serializable {

	@SerializedName("group_anno")
	@Expose
	public String groupAnno;
	/**
	 * Stored as a double, but setFreight takes an int.
	 */
	@SerializedName("freight")
	@Expose
	public double freight;
	@SerializedName("postid")
	@Expose
	public String postid;
	/**
	 * Channel code. getItemTotalPay adds commission only when this is 1.
	 */
	@SerializedName("source")
	@Expose
	public int source;
	@SerializedName("type")
	@Expose
	public String type;
	@SerializedName("receiver_phone_number")
	@Expose
	public String receiverPhoneNumber;
	/**
	 * Plain int with no derived behaviour here; it is distinct from auctionId, which controls the
	 * header.
	 */
	@SerializedName("auction_order")
	@Expose
	public int auctionOrder;
	@SerializedName("transaction_expect_finish_time")
	@Expose
	public long transactionExpectFinishTime;
	@SerializedName("is_special")
	@Expose
	public int isSpecial;
	@SerializedName("seller_name")
	@Expose
	public String sellerName;
	@SerializedName("description")
	@Expose
	public String description;
	@SerializedName("favicon_url")
	@Expose
	public String faviconUrl;

	public String getReceiverFullAddress() {
		return receiverFullAddress;
	}

	public void setReceiverFullAddress(String receiverFullAddress) {
		this.receiverFullAddress = receiverFullAddress;
	}

	@SerializedName("group_icon")
	@Expose
	public String groupIcon;
	/**
	 * Its accessors are declared earlier in the class. A Java field can be used before its
	 * declaration line.
	 */
	@SerializedName("receiver_full_address")
	@Expose
	public String receiverFullAddress;

	public long getTransactionFinishTime() {
		return transactionFinishTime;
	}

	public void setTransactionFinishTime(long transactionFinishTime) {
		this.transactionFinishTime = transactionFinishTime;
	}

	@SerializedName("transaction_finish_time")
	@Expose
	public long transactionFinishTime;

	@SerializedName("receiver_name")
	@Expose
	public String receiverName;
	@SerializedName("transaction_time")
	@Expose
	public long transactionTime;
	@SerializedName("transaction_create_time")
	@Expose
	public long transactionCreateTime;
	@SerializedName("commission")
	@Expose
	public double commission;
	/**
	 * fromTransactionDetailStructure fills this from the detail record's transaction_state value,
	 * not from that record's separate state field.
	 */
	@SerializedName("state")
	@Expose
	public int state;
	@SerializedName("good_name")
	@Expose
	public String goodName;

	public String getFaviconUrl() {
		return faviconUrl;
	}

	public void setFaviconUrl(String faviconUrl) {
		this.faviconUrl = faviconUrl;
	}

	public String getGroupAnno() {
		return groupAnno;
	}

	public void setGroupAnno(String groupAnno) {
		this.groupAnno = groupAnno;
	}

	public double getFreight() {
		return freight;
	}

	/**
	 * The int argument widens to the double field, so this setter can only store whole amounts.
	 * fromTransactionDetailStructure assigns the field directly and keeps any fraction.
	 */
	public void setFreight(int freight) {
		this.freight = freight;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPostid() {
		return postid;
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReceiverPhoneNumber() {
		return receiverPhoneNumber;
	}

	public void setReceiverPhoneNumber(String receiverPhoneNumber) {
		this.receiverPhoneNumber = receiverPhoneNumber;
	}

	public int getAuctionOrder() {
		return auctionOrder;
	}

	public void setAuctionOrder(int auctionOrder) {
		this.auctionOrder = auctionOrder;
	}

	public long getTransactionExpectFinishTime() {
		return transactionExpectFinishTime;
	}

	public void setTransactionExpectFinishTime(long transactionExpectFinishTime) {
		this.transactionExpectFinishTime = transactionExpectFinishTime;
	}

	public int getIsSpecial() {
		return isSpecial;
	}

	public void setIsSpecial(int isSpecial) {
		this.isSpecial = isSpecial;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getGroupIcon() {
		return groupIcon;
	}

	public void setGroupIcon(String groupIcon) {
		this.groupIcon = groupIcon;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public long getTransactionTime() {
		return transactionTime;
	}

	public void setTransactionTime(long transactionTime) {
		this.transactionTime = transactionTime;
	}

	public long getTransactionCreateTime() {
		return transactionCreateTime;
	}

	public void setTransactionCreateTime(long transactionCreateTime) {
		this.transactionCreateTime = transactionCreateTime;
	}

	public double getCommission() {
		return commission;
	}

	public void setCommission(double commission) {
		this.commission = commission;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getSellerFavicon() {
		return sellerFavicon;
	}

	public void setSellerFavicon(String sellerFavicon) {
		this.sellerFavicon = sellerFavicon;
	}

	/**
	 * Paired with sellerId and sellerName. TransactionSellerStructure.parseOpposite overwrites all
	 * three with buyer values.
	 */
	@SerializedName("seller_favicon")
	@Expose
	public String sellerFavicon;
	@SerializedName("seller_id")
	@Expose
	public String sellerId;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	@SerializedName("transaction_id")
	@Expose
	public String transactionId;
	@SerializedName("auction_type")
	@Expose
	public int auctionType;
	@SerializedName("auction_endtime")
	@Expose
	public long auctionEndtime;
	@SerializedName("group_name")
	@Expose
	public String groupName;
	/**
	 * A double here but an int in TransactionDetailStructure; the copy widens it. getRefundPrice
	 * compares it exactly to 1.
	 */
	@SerializedName("pay_freight_after_receive")
	@Expose
	public double payFreightAfterReceive;
	/**
	 * A value above 0 is required before either header object is built.
	 */
	@SerializedName("auction_id")
	@Expose
	public int auctionId;
	@SerializedName("group_id")
	@Expose
	public long groupId;
	@SerializedName("transaction_price")
	@Expose
	public double transactionPrice;
	@SerializedName("auction_title")
	@Expose
	public String auctionTitle;
	/**
	 * Stays null unless the JSON has image_list. fromTransactionDetailStructure does not copy it.
	 */
	@SerializedName("image_list")
	@Expose
	public List<String> imageList = null;


	public int getAuctionType() {
		return auctionType;
	}

	public void setAuctionType(int auctionType) {
		this.auctionType = auctionType;
	}

	public long getAuctionEndtime() {
		return auctionEndtime;
	}

	public void setAuctionEndtime(long auctionEndtime) {
		this.auctionEndtime = auctionEndtime;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public double getPayFreightAfterReceive() {
		return payFreightAfterReceive;
	}

	public void setPayFreightAfterReceive(double payFreightAfterReceive) {
		this.payFreightAfterReceive = payFreightAfterReceive;
	}


	public int getAuctionId() {
		return auctionId;
	}

	public void setAuctionId(int auctionId) {
		this.auctionId = auctionId;
	}


	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}


	public double getTransactionPrice() {
		return transactionPrice;
	}

	public void setTransactionPrice(double transactionPrice) {
		this.transactionPrice = transactionPrice;
	}

	/**
	 * When payFreightAfterReceive equals exactly 1, freight is left out. With price 100, freight
	 * 10 and commission 5 the result is 105; for any other value it is 115. Commission is always
	 * added.
	 */
	public double getRefundPrice() {
		return this.getPayFreightAfterReceive() == 1 ? this.getTransactionPrice() + this.getCommission() : this.getTransactionPrice() + this.getFreight() + this.getCommission();
	}


	public String getAuctionTitle() {
		return auctionTitle;
	}

	public void setAuctionTitle(String auctionTitle) {
		this.auctionTitle = auctionTitle;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	/**
	 * Only source 1 adds commission. Source 0 and every other code give price plus freight. With
	 * price 100, freight 10 and commission 5, source 1 gives 115, and source 0 or 7 gives 110.
	 */
	public double getItemTotalPay() {
		if (this.getSource() == 0) {
			return this.getTransactionPrice() + this.getFreight();
		} else if (this.getSource() == 1) {
			return this.getTransactionPrice() + this.getCommission() + this.getFreight();
		}
		return this.getTransactionPrice() + this.getFreight();
	}

	/**
	 * Returns null when auctionId is 0 or negative, so callers must check for null. The seller id
	 * and name become the header's opposite party; group id and name are passed as they are.
	 */
	public TranscationBuyHeaderInfo getTranscationBuyHeaderInfo(){
		return auctionId > 0 ? new TranscationBuyHeaderInfo(sellerId, sellerName, groupId, groupName, auctionId, auctionTitle) : null;
	}

	/**
	 * Copies a subset of the detail record: its title goes to description, and its
	 * transactionState goes to state. auctionId, group fields, auctionTitle, goodName,
	 * sellerFavicon and imageList are not copied. They keep their defaults, so the copy's
	 * getTranscationBuyHeaderInfo returns null. A null argument throws NullPointerException.
	 */
	public static TransactionBuyerStructure fromTransactionDetailStructure(TransactionDetailStructure st){
		TransactionBuyerStructure tbs = new TransactionBuyerStructure();
		tbs.transactionPrice = st.getTransactionPrice();
		tbs.freight = st.getFreight();
		tbs.commission = st.getCommission();
		tbs.transactionId = st.getTransactionId();
		tbs.state = st.getTransactionState();
		tbs.faviconUrl = st.getFaviconUrl();
		tbs.description = st.getTitle();
		tbs.payFreightAfterReceive = st.getPayFreightAfterReceive();
		tbs.source = st.getSource();
		tbs.receiverName = st.getReceiverName();
		tbs.postid = st.getPostid();
		tbs.type = st.getType();
		tbs.receiverPhoneNumber = st.getReceiverPhoneNumber();
		tbs.receiverFullAddress = st.getReceiverFullAddress();
		// These setters only assign their fields, so calling them has the same effect as the
		// direct assignments above.
		tbs.setTransactionCreateTime(st.getTransactionCreateTime());
		tbs.setTransactionExpectFinishTime(st.getTransactionExpectFinishTime());
		tbs.setTransactionFinishTime(st.getTransactionFinishTime());
		tbs.setTransactionTime(st.getTransactionTime());
		tbs.setSellerId(st.getSellerId());
		tbs.setSellerName(st.getSellerName());
		return tbs;
	}
}
