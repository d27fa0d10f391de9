/*
 * Holds one auction snapshot parsed from JSON by Gson. Each field is bound to its JSON key through
 * @SerializedName, and @Expose marks it for inclusion when Gson is configured to skip fields
 * without that annotation. Nested JSON objects map onto the three static inner classes and onto
 * Deposit, and price lists map onto lists of PriceExchange. Start and current prices are stored as
 * doubles but read and written through int getters and setters, so fractions are dropped on the
 * way out. Beyond field access there is no logic, shared state or required call order.
 */
package com.jalteno.auction.activity.group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalteno.auction.model.Deposit;

import java.util.List;

public class AuctionNow {

    /**
     * Stays null when the JSON lacks this key or sets it to null, because Gson only assigns fields
     * whose keys it finds; the same holds for the two price-exchange lists.
     */
    @SerializedName("favicon_url")
    @Expose
    private List<String> faviconUrl = null;
    @SerializedName("offset")
    @Expose
    private int offset;
    /**
     * Declared as Object, so Gson fills it with whatever generic structure the JSON holds: a map
     * for an object, a list for an array, a Double for a number or a String for text. Callers must
     * check its type before using it.
     */
    @SerializedName("bidder")
    @Expose
    private Object bidder;
    @SerializedName("freight")
    @Expose
    private int freight;
    @SerializedName("auction_id")
    @Expose
    private String auctionId;
    @SerializedName("start_price_exchange")
    @Expose
    private List<PriceExchange> startPriceExchange = null;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("pay_freight_after_receive")
    @Expose
    private int payFreightAfterReceive;
    /**
     * Kept as double so a fractional JSON price such as 12.5 parses without error; only the
     * accessors below narrow it to int.
     */
    @SerializedName("start_price")
    @Expose
    private double startPrice;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("commission_percent")
    @Expose
    private double commissionPercent;
    @SerializedName("auction_order")
    @Expose
    private int auctionOrder;
    @SerializedName("current_price_exchange")
    @Expose
    private List<PriceExchange> currentPriceExchange = null;
    @SerializedName("remain_time")
    @Expose
    private long remainTime;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("current_price")
    @Expose
    private double currentPrice;
    @SerializedName("state")
    @Expose
    private int state;
    @SerializedName("auction_title")
    @Expose
    private String auctionTitle;
    @SerializedName("first_bid")
    @Expose
    private int firstBid;
    @SerializedName("good_name")
    @Expose
    private String goodName;
    @SerializedName("auction_good_deposit_info")
    @Expose
    private Deposit auctionGoodDepositInfo;
    @SerializedName("auction_deposit_info")
    @Expose
    private Deposit auctionDepositInfo;
    @SerializedName("last_auctiongood")
    @Expose
    private LastAuctiongood lastAuctiongood;
    /**
     * Unlike remainTime, which is a long, this is an int, so it cannot hold a JSON number above
     * Integer.MAX_VALUE.
     */
    @SerializedName("current_time")
    @Expose
    private int currentTime;
    /**
     * Its JSON key is camelCase, unlike the snake_case keys above, so the key string must match
     * the payload exactly; renaming it to snake_case would leave this field null.
     */
    @SerializedName("noStartAuction")
    @Expose
    private NoStartAuction noStartAuction;

    public List<String> getFaviconUrl() {
        return faviconUrl;
    }

    public void setFaviconUrl(List<String> faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Object getBidder() {
        return bidder;
    }

    public void setBidder(Object bidder) {
        this.bidder = bidder;
    }

    public int getFreight() {
        return freight;
    }

    public void setFreight(int freight) {
        this.freight = freight;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(String auctionId) {
        this.auctionId = auctionId;
    }

    public List<PriceExchange> getStartPriceExchange() {
        return startPriceExchange;
    }

    public void setStartPriceExchange(List<PriceExchange> startPriceExchange) {
        this.startPriceExchange = startPriceExchange;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPayFreightAfterReceive() {
        return payFreightAfterReceive;
    }

    public void setPayFreightAfterReceive(int payFreightAfterReceive) {
        this.payFreightAfterReceive = payFreightAfterReceive;
    }

    /**
     * Narrows the stored double with a cast, which truncates toward zero: 99.9 gives 99 and -1.5
     * gives -1, and a value beyond the int range clamps to Integer.MAX_VALUE or MIN_VALUE.
     */
    public int getStartPrice() {
        return (int)startPrice;
    }

    /**
     * Takes an int and widens it to double, so a round trip through these accessors can never
     * restore a fractional price that Gson had parsed.
     */
    public void setStartPrice(int startPrice) {
        this.startPrice = startPrice;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getCommissionPercent() {
        return commissionPercent;
    }

    public void setCommissionPercent(double commissionPercent) {
        this.commissionPercent = commissionPercent;
    }

    public int getAuctionOrder() {
        return auctionOrder;
    }

    public void setAuctionOrder(int auctionOrder) {
        this.auctionOrder = auctionOrder;
    }

    public List<PriceExchange> getCurrentPriceExchange() {
        return currentPriceExchange;
    }

    public void setCurrentPriceExchange(List<PriceExchange> currentPriceExchange) {
        this.currentPriceExchange = currentPriceExchange;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Same truncating cast as getStartPrice: a parsed current price of 150.75 is returned as 150.
     */
    public int getCurrentPrice() {
        return (int)currentPrice;
    }

    public void setCurrentPrice(int currentPrice) {
        this.currentPrice = currentPrice;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAuctionTitle() {
        return auctionTitle;
    }

    public void setAuctionTitle(String auctionTitle) {
        this.auctionTitle = auctionTitle;
    }

    public int getFirstBid() {
        return firstBid;
    }

    public void setFirstBid(int firstBid) {
        this.firstBid = firstBid;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public Deposit getAuctionGoodDepositInfo() {
        return auctionGoodDepositInfo;
    }

    public void setAuctionGoodDepositInfo(Deposit auctionGoodDepositInfo) {
        this.auctionGoodDepositInfo = auctionGoodDepositInfo;
    }

    public Deposit getAuctionDepositInfo() {
        return auctionDepositInfo;
    }

    public void setAuctionDepositInfo(Deposit auctionDepositInfo) {
        this.auctionDepositInfo = auctionDepositInfo;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public LastAuctiongood getLastAuctiongood() {
        return lastAuctiongood;
    }

    public void setLastAuctiongood(LastAuctiongood lastAuctiongood) {
        this.lastAuctiongood = lastAuctiongood;
    }

    public NoStartAuction getNoStartAuction() {
        return noStartAuction;
    }

    public void setNoStartAuction(NoStartAuction noStartAuction) {
        this.noStartAuction = noStartAuction;
    }

    /**
     * One entry of a price list, pairing a code with a price. The price is a boxed Double, so a
     * missing JSON value stays null, and unboxing it into a double without a check throws
     * NullPointerException.
     */
    public static class PriceExchange {

        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("price")
        @Expose
        private Double price;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }
    }

    /**
     * Both fields are boxed Long, so absent keys read as null rather than 0; callers that compare
     * the state or do arithmetic with the price need a null check first.
     */
    public static class LastAuctiongood {

        @SerializedName("transaction_price")
        @Expose
        private Long transactionPrice;
        @SerializedName("state")
        @Expose
        private Long state;

        public Long getTransactionPrice() {
            return transactionPrice;
        }

        public void setTransactionPrice(Long transactionPrice) {
            this.transactionPrice = transactionPrice;
        }

        public Long getState() {
            return state;
        }

        public void setState(Long state) {
            this.state = state;
        }

    }

    /**
     * Reads its own camelCase keys. Its auctionId is an int, whereas the outer class holds
     * auction_id as a String, and its primitive fields default to 0 when their keys are missing.
     */
    public static class NoStartAuction {

        @SerializedName("auctionId")
        @Expose
        private int auctionId;
        @SerializedName("auctionTitle")
        @Expose
        private String auctionTitle;
        @SerializedName("type")
        @Expose
        private int type;

        public int getAuctionId() {
            return auctionId;
        }

        public void setAuctionId(int auctionId) {
            this.auctionId = auctionId;
        }

        public String getAuctionTitle() {
            return auctionTitle;
        }

        public void setAuctionTitle(String auctionTitle) {
            this.auctionTitle = auctionTitle;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

    }

}
