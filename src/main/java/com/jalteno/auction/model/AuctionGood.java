/*
 * Holds one auction good read from JSON by Gson, with @SerializedName mapping each wire key onto a
 * field. fromJsonArray turns an org.json array into a list: it converts each element back to a
 * string and parses that with a new Gson instance. Two derived getters sit on top of the raw
 * fields. One gives a display price that falls back to the start price while the current price is
 * zero, and the other returns the first image or an empty string instead of null.
 */
package com.jalteno.auction.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionGood {
    /**
     * When reading, Gson accepts either "good_id" or "auction_good_id" for this field. When
     * writing, it emits only "good_id".
     */
    @Expose
    @SerializedName(value = "good_id",alternate = "auction_good_id")
    private int goodId;
    @Expose
    @SerializedName("erollNumbers")
    private int erollNumbers;
    @Expose
    @SerializedName("watchNumbers")
    private int watchNumbers;
    /**
     * Stays null when the JSON has no "good_image" key, so getGoodImage can return null;
     * getFirstImage checks for that.
     */
    @Expose
    @SerializedName("good_image")
    private List<String> goodImage = null;
    @Expose
    @SerializedName("order")
    private int order;
    @Expose
    @SerializedName("deposit")
    private double deposit;
    @Expose
    @SerializedName("start_price")
    private double startPrice;
    @Expose
    @SerializedName("current_price")
    private double currentPrice;
    @Expose
    @SerializedName("transaction_price")
    private double transactionPrice;
    @Expose
    @SerializedName("state")
    private int state;
    @Expose
    @SerializedName("end_state")
    private int endState;
    @Expose
    @SerializedName("pay_freight_after_receive")
    private int payFreightAfterReceive;
    @Expose
    @SerializedName("auctionType")
    private int auctionType;
    @Expose
    @SerializedName("nowTime")
    private long nowTime;
    @Expose
    @SerializedName("bidTimes")
    private int bidTimes;
    @Expose
    @SerializedName("startTime")
    private long startTime;
    @Expose
    @SerializedName("endTime")
    private long endTime;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("useQuota")
    private double useQuota;

    public int getGoodId() {
        return goodId;
    }

    public void setGoodId(int goodId) {
        this.goodId = goodId;
    }

    public int getErollNumbers() {
        return erollNumbers;
    }

    public void setErollNumbers(int erollNumbers) {
        this.erollNumbers = erollNumbers;
    }

    public int getWatchNumbers() {
        return watchNumbers;
    }

    public void setWatchNumbers(int watchNumbers) {
        this.watchNumbers = watchNumbers;
    }

    public List<String> getGoodImage() {
        return goodImage;
    }

    public void setGoodImage(List<String> goodImage) {
        this.goodImage = goodImage;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public double getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(double startPrice) {
        this.startPrice = startPrice;
    }

    /**
     * Treats exactly zero as no current price yet: current 0 with start 150.0 gives 150.0, and
     * current 180.0 gives 180.0. A negative current price is returned unchanged.
     */
    public double getCurrentPriceForDisplay(){
        return this.getCurrentPrice() == 0 ? this.getStartPrice() : this.getCurrentPrice();
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
    }

    public double getTransactionPrice() {
        return transactionPrice;
    }

    public void setTransactionPrice(double transactionPrice) {
        this.transactionPrice = transactionPrice;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getEndState() {
        return endState;
    }

    public void setEndState(int endState) {
        this.endState = endState;
    }

    public int getPayFreightAfterReceive() {
        return payFreightAfterReceive;
    }

    public void setPayFreightAfterReceive(int payFreightAfterReceive) {
        this.payFreightAfterReceive = payFreightAfterReceive;
    }

    public int getAuctionType() {
        return auctionType;
    }

    public void setAuctionType(int auctionType) {
        this.auctionType = auctionType;
    }

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public int getBidTimes() {
        return bidTimes;
    }

    public void setBidTimes(int bidTimes) {
        this.bidTimes = bidTimes;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getUseQuota() {
        return useQuota;
    }

    public void setUseQuota(double useQuota) {
        this.useQuota = useQuota;
    }

    /**
     * Gives the first URL, or an empty string when the list is null or empty, so a caller can bind
     * the result without a null check.
     */
    public String getFirstImage(){
        if(getGoodImage() != null && getGoodImage().size() > 0){
            return getGoodImage().get(0);
        }
        return "";
    }

    /**
     * Keeps the array's order. If an element is not a JSON object, getJSONObject throws
     * JSONException; the element is logged and skipped, so the result can be shorter than the
     * input.
     */
    public static List<AuctionGood> fromJsonArray(JSONArray array){
        List<AuctionGood> auctionGoods = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = null;
            try {
                object = array.getJSONObject(i);
                // A plain new Gson() does not consult @Expose, so every field is mapped. Keys
                // missing from the element leave numbers at 0 and objects null.
                Gson gson1 = new Gson();
                AuctionGood auctionGood = gson1.fromJson(object.toString(), AuctionGood.class);
                auctionGoods.add(auctionGood);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return auctionGoods;
    }
}
