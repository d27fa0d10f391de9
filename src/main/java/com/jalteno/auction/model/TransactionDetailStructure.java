/*
 * Holds the full detail of one transaction, read by Gson into private fields through getters and
 * setters. Most JSON keys are snake_case, but imageUrl, lotNo, goodName, auctionTitle,
 * actualPayPrice and deductionAmount use camelCase keys that must match exactly. Static helpers
 * build display text: a two-decimal price, a label for a payment type code, a title joined with
 * lot number and good name, and a prefixed auction title.
 * TransactionBuyerStructure.fromTransactionDetailStructure reads many of these getters to build a
 * list item.
 */
package com.jalteno.auction.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalteno.auction.AuctionApplicationContext;
import com.jalteno.auction.R;

import java.io.Serializable;
import java.util.List;

public class TransactionDetailStructure implements Serializable {
    /**
     * Unlike most keys this one is camelCase; Gson matches the serialized name exactly.
     */
    @SerializedName("imageUrl")
    @Expose
	private String imageUrl;
	@SerializedName("favicon_url")
	@Expose
	private String faviconUrl;

	@SerializedName("title")
	@Expose
	private String title;

	@SerializedName("seller_name")
	@Expose
	private String sellerName;

	@SerializedName("price")
	@Expose
	private double price;

	/**
	 * Separate from transactionState (key transaction_state). The buyer-structure copy reads
	 * transactionState, not this field.
	 */
	@SerializedName("state")
	@Expose
	private int state;
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}


	public String getFaviconUrl() {
		return faviconUrl;
	}

	public void setFaviconUrl(String faviconUrl) {
		this.faviconUrl = faviconUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * String.format with no Locale uses the device default. 12.5 becomes "12.50", or "12,50" where
	 * the decimal separator is a comma.
	 */
	public String getDisaplyPrice(){
		return String.format("%.2f",price);
	}
	
	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}


	public int getTransactionState() {
		return transactionState;
	}

	public void setTransactionState(int transactionState) {
		this.transactionState = transactionState;
	}


	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}


	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public double getPoundage() {
		return poundage;
	}

	public void setPoundage(double poundage) {
		this.poundage = poundage;
	}


	@SerializedName("transaction_state")
	@Expose
	private int transactionState;
	@SerializedName("transaction_id")
	@Expose
	private String transactionId;
	@SerializedName("receiver_name")
	@Expose
	private String receiverName;
	/**
	 * A separate amount from commission. The buyer-structure copy reads commission, not poundage.
	 */
	@SerializedName("poundage")
	@Expose
	private double poundage;
	@SerializedName("image_list")
	@Expose
	private List<String> imageList = null;
	@SerializedName("transaction_price")
	@Expose
	private double transactionPrice;
	@SerializedName("freight")
	@Expose
	private double freight;
	/**
	 * An int here. TransactionBuyerStructure stores the same key as a double.
	 */
	@SerializedName("pay_freight_after_receive")
	@Expose
	private int payFreightAfterReceive;

	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}


	public double getTransactionPrice() {
		return transactionPrice;
	}

	public void setTransactionPrice(double transactionPrice) {
		this.transactionPrice = transactionPrice;
	}


	public double getFreight() {
		return freight;
	}

	public void setFreight(double freight) {
		this.freight = freight;
	}


	public int getPayFreightAfterReceive() {
		return payFreightAfterReceive;
	}

	public void setPayFreightAfterReceive(int payFreightAfterReceive) {
		this.payFreightAfterReceive = payFreightAfterReceive;
	}
	@SerializedName("seller_id")
	@Expose
	private String sellerId;
	@SerializedName("receiver_full_address")
	@Expose
	private String receiverFullAddress;

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}


	public String getReceiverFullAddress() {
		return receiverFullAddress;
	}

	public void setReceiverFullAddress(String receiverFullAddress) {
		this.receiverFullAddress = receiverFullAddress;
	}

	public String getReceiverPhoneNumber() {
		return receiverPhoneNumber;
	}

	public void setReceiverPhoneNumber(String receiverPhoneNumber) {
		this.receiverPhoneNumber = receiverPhoneNumber;
	}

	@SerializedName("receiver_phone_number")
	@Expose
	private String receiverPhoneNumber;

	public double getCommission() {
		return commission;
	}

	public void setCommission(double commission) {
		this.commission = commission;
	}

	@SerializedName("commission")
	@Expose
	private double commission;

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	@SerializedName("source")
	@Expose
	private int source;
	@SerializedName("new_balance")
	@Expose
	private double newBalance;
	@SerializedName("payment_type")
	@Expose
	private int paymentType;
	/**
	 * Together with deductionAmount and newBalance, this is read only through plain getters;
	 * nothing here computes it.
	 */
	@SerializedName("actualPayPrice")
	@Expose
	private double actualPayPrice;
	@SerializedName("deductionAmount")
	@Expose
	private double deductionAmount;
	public double getNewBalance() {
		return newBalance;
	}

	public void setNewBalance(double newBalance) {
		this.newBalance = newBalance;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public double getActualPayPrice() {
		return actualPayPrice;
	}

	public void setActualPayPrice(double actualPayPrice) {
		this.actualPayPrice = actualPayPrice;
	}

	public double getDeductionAmount() {
		return deductionAmount;
	}

	public void setDeductionAmount(double deductionAmount) {
		this.deductionAmount = deductionAmount;
	}
	@SerializedName("seller_favicon")
	@Expose
	private String sellerFavicon;
	public String getSellerFavicon() {
		return sellerFavicon;
	}

	public void setSellerFavicon(String sellerFavicon) {
		this.sellerFavicon = sellerFavicon;
	}





	/**
	 * Combined with goodName by getGoodNameWithLotNumber into "Lot" display text.
	 */
	@SerializedName("lotNo")
	@Expose
	private String lotNo;
	@SerializedName("goodName")
	@Expose
	private String goodName;

	public String getGoodName(){
		return goodName;
	}
	public void setGoodName(String goodName){
		this.goodName = goodName;
	}

	public String getAuctionTitle() {
		return auctionTitle;
	}

	public void setAuctionTitle(String auctionTitle) {
		this.auctionTitle = auctionTitle;
	}

	@SerializedName("auctionTitle")
	@Expose
	private String auctionTitle;

	public String getLotNo(){
		return lotNo;
	}
	public void setLotNo(String lotNo){
		this.lotNo = lotNo;
	}


	public String getPostid() {
		return postid;
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}

	@SerializedName("postid")
	@Expose
	private String postid;


	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@SerializedName("type")
	@Expose
	private String type;

	public long getTransactionTime() {
		return transactionTime;
	}

	public void setTransactionTime(long transactionTime) {
		this.transactionTime = transactionTime;
	}

	@SerializedName("transaction_time")
	@Expose
	private long transactionTime;

	public long getTransactionExpectFinishTime() {
		return transactionExpectFinishTime;
	}

	public void setTransactionExpectFinishTime(long transactionExpectFinishTime) {
		this.transactionExpectFinishTime = transactionExpectFinishTime;
	}

	@SerializedName("transaction_expect_finish_time")
	@Expose
	private long transactionExpectFinishTime;

	public long getTransactionFinishTime() {
		return transactionFinishTime;
	}

	public void setTransactionFinishTime(long transactionFinishTime) {
		this.transactionFinishTime = transactionFinishTime;
	}

	@SerializedName("transaction_finish_time")
	@Expose
	private long transactionFinishTime;

	public long getTransactionCreateTime() {
		return transactionCreateTime;
	}

	public void setTransactionCreateTime(long transactionCreateTime) {
		this.transactionCreateTime = transactionCreateTime;
	}

	@SerializedName("transaction_create_time")
	@Expose
	private long transactionCreateTime;





	/**
	 * True only for source codes 8, 9 and 10; every other code gives false.
	 */
	public boolean isDelayOrLimit(){
		return getSource() == 8 || getSource() == 9 || getSource() == 10;
	}
	/**
	 * Codes 0, 1, 3, 4 and 5 map to fixed Chinese labels, and code 2 is read from string
	 * resources. Any other code gives an empty string, never null.
	 */
	public static String getPaymentString(int paymentType){
		String ret = "";
		switch (paymentType) {
		case 0:
			ret = "微信支付";
			break;
		case 1:
			ret = "支付宝支付";
			break;
		case 2:
			// Requires AuctionApplicationContext.Instance() to be set. The label follows the app's
			// current resource configuration.
			ret = AuctionApplicationContext.Instance().getString(R.string.pay_by_account_remain);
			break;
		case 3:
			ret = "银联支付借记卡支付";
			break;
		case 4:
			ret = "银联信用卡支付";
			break;
		case 5:
			ret = "web端银联支付";
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * With title "Vase", lotNo "12" and goodName "Bowl", the result is "Vase\nLot12：Bowl". With an
	 * empty title it is just "Lot12：Bowl". If the title and lotNo are both empty, goodName is
	 * returned as it is, which can be null.
	 */
	public static String getDisplayTitle(TransactionDetailStructure item){
		String des = item.getTitle();
		if(TextUtils.isEmpty(des)){
			des = getGoodNameWithLotNumber(item);
		}else{
			if(!TextUtils.isEmpty(getGoodNameWithLotNumber(item))){
				des += "\n"+getGoodNameWithLotNumber(item);
			}
		}
		return des;
	}

	/**
	 * An empty lotNo returns goodName unchanged. An empty goodName gives "Lot" plus the number.
	 * Otherwise both are joined with a full-width colon, so "12" and "Bowl" give "Lot12：Bowl".
	 */
	private static String getGoodNameWithLotNumber(TransactionDetailStructure item) {
		if(TextUtils.isEmpty(item.getLotNo())){
			return item.getGoodName();
		}else  if(TextUtils.isEmpty(item.getGoodName())){
			return "Lot"+ item.getLotNo();
		}else{
			return "Lot"+ item.getLotNo()+"："+item.getGoodName();
		}
	}

	/**
	 * A null or empty auction title gives "", so callers never get null. Otherwise the title is
	 * prefixed with a fixed label and a full-width colon.
	 */
	public static String getDisplayAuctionTitle(TransactionDetailStructure transactionDetailStructure) {
		String strAuctionTitle = transactionDetailStructure.getAuctionTitle();
		if(TextUtils.isEmpty(strAuctionTitle)){
			strAuctionTitle = "";
		}else{
			strAuctionTitle = "专场："+strAuctionTitle;
		}
		return strAuctionTitle;
	}
}
