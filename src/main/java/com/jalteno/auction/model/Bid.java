/*
 * Gson-mapped bid result. It holds a price, the caller's own current price, a bid count, a
 * remaining quota, an entrust object, and the user who holds the current price. Status and Source
 * only declare int constants; no method in this class reads them. Every field has a getter and
 * setter and no derived logic.
 */
package com.jalteno.auction.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bid {
    public interface Status {
        /**
         * NOT_BEYOND is 0, the same as the int default.
         */
        int NOT_BEYOND = 0;
        int BEYOND = 1;
        int EQUAL = 2;
    }

    public interface Source {
        /**
         * BID is 0, the same as the int default.
         */
        int BID = 0;
        int ENTRUST = 1;
    }

    /**
     * Left at 0 when the JSON has no "entrustBeyond" key, which equals Status.NOT_BEYOND.
     */
    @Expose
    @SerializedName("entrustBeyond")
    private int entrustBeyond;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Expose
    @SerializedName("price")
    private double price;


    public int getEntrustBeyond() {
        return entrustBeyond;
    }

    public void setEntrustBeyond(int entrustBeyond) {
        this.entrustBeyond = entrustBeyond;
    }

    /**
     * Left at 0 when the JSON has no "source" key, which equals Source.BID.
     */
    @Expose
    @SerializedName("source")
    private int source;

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Expose
    @SerializedName("bidTimes")
    private int bidTimes;
    @Expose
    @SerializedName("remainQuota")
    private double remainQuota;
    /**
     * Null when the JSON has no "entrust" key.
     */
    @Expose
    @SerializedName("entrust")
    private Entrust entrust;
    @Expose
    @SerializedName("myCurrentPrice")
    private double myCurrentPrice;
    /**
     * Null when the JSON has no "currentPriceBidUser" key, so check it before reading uid or
     * nickName.
     */
    @Expose
    @SerializedName("currentPriceBidUser")
    private CurrentPriceBidUser currentPriceBidUser;

    public int getBidTimes() {
        return bidTimes;
    }

    public void setBidTimes(int bidTimes) {
        this.bidTimes = bidTimes;
    }

    public double getRemainQuota() {
        return remainQuota;
    }

    public void setRemainQuota(double remainQuota) {
        this.remainQuota = remainQuota;
    }

    public Entrust getEntrust() {
        return entrust;
    }

    public void setEntrust(Entrust entrust) {
        this.entrust = entrust;
    }

    public double getMyCurrentPrice() {
        return myCurrentPrice;
    }

    public void setMyCurrentPrice(double myCurrentPrice) {
        this.myCurrentPrice = myCurrentPrice;
    }

    public CurrentPriceBidUser getCurrentPriceBidUser() {
        return currentPriceBidUser;
    }

    public void setCurrentPriceBidUser(CurrentPriceBidUser currentPriceBidUser) {
        this.currentPriceBidUser = currentPriceBidUser;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing Bid.
     */
    public class CurrentPriceBidUser {
        @Expose
        @SerializedName("uid")
        private String uid;
        @Expose
        @SerializedName("nickName")
        private String nickName;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }
}
