/*
 * Plain bean with private fields and getter/setter pairs, and no derived logic. It mirrors much of
 * AuctionGood, but widens the id, order, count and freight flag fields from int to long and adds
 * desc. It has no nowTime, endTime or bidTimes. It carries no @SerializedName annotations, so a
 * reflective mapper such as Gson would match JSON keys to these exact field names, for example
 * "goodId" and not "good_id".
 */
package com.jalteno.auction.model;

import java.util.List;

public class AuctionGoodSearchResult {
    private String desc;
    private double deposit;
    private double currentPrice;
    private int state;
    /**
     * long here while AuctionGood.goodId is int, so copying an id from this class into AuctionGood
     * needs an explicit narrowing cast.
     */
    private long goodId;
    private long watchNumbers;
    private long order;
    private double transactionPrice;
    private String name;
    private long startTime;
    /**
     * Null until set. Unlike AuctionGood, there is no first-image helper, so callers must check
     * for null and empty themselves.
     */
    private List<String> goodImage = null;
    private long payFreightAfterReceive;
    private long erollNumbers;
    private double startPrice;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getGoodId() {
        return goodId;
    }

    public void setGoodId(long goodId) {
        this.goodId = goodId;
    }

    public long getWatchNumbers() {
        return watchNumbers;
    }

    public void setWatchNumbers(long watchNumbers) {
        this.watchNumbers = watchNumbers;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public double getTransactionPrice() {
        return transactionPrice;
    }

    public void setTransactionPrice(double transactionPrice) {
        this.transactionPrice = transactionPrice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getPayFreightAfterReceive() {
        return payFreightAfterReceive;
    }

    public void setPayFreightAfterReceive(long payFreightAfterReceive) {
        this.payFreightAfterReceive = payFreightAfterReceive;
    }

    public long getErollNumbers() {
        return erollNumbers;
    }

    public void setErollNumbers(long erollNumbers) {
        this.erollNumbers = erollNumbers;
    }

    public List<String> getGoodImage() {
        return goodImage;
    }

    public void setGoodImage(List<String> goodImage) {
        this.goodImage = goodImage;
    }

    public double getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(double startPrice) {
        this.startPrice = startPrice;
    }
}
