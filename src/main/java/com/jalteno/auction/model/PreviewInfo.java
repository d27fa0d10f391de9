/*
 * Carries the preview data for one auction as parsed from JSON: its identifiers, timing, deposit
 * and discount settings, counters, and a list of goods images held in the nested GoodImage class.
 * Keys are bound through Gson's SerializedName and mix naming styles, snake_case for most but
 * camelCase for auctionTitle, enrollNumber, browsingTimes and others. Each field must therefore
 * keep the exact key the server sends, or it silently stays at its default. Apart from isRemind,
 * which turns the is_remind int into a boolean, the class only stores and returns values.
 */
package com.jalteno.auction.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PreviewInfo {

    @SerializedName("offset")
    @Expose
    private int offset;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * A single String, not a list like goodImage, so any splitting into separate URLs is left to
     * the caller.
     */
    @SerializedName("urls")
    @Expose
    private String urls;
    @SerializedName("special_name")
    @Expose
    private String specialName;
    @SerializedName("front_cover")
    @Expose
    private String frontCover;
    /**
     * If this holds an epoch time, it must be in seconds: a millisecond count is beyond the range
     * of int, and Gson fails to parse a number that does not fit.
     */
    @SerializedName("create_time")
    @Expose
    private int createTime;
    @SerializedName("favicon_url")
    @Expose
    private String faviconUrl;
    @SerializedName("good_description")
    @Expose
    private String goodDescription;
    @SerializedName("group_owner_id")
    @Expose
    private String groupOwnerId;
    /**
     * Same int range limit as createTime applies here.
     */
    @SerializedName("start_time")
    @Expose
    private int startTime;
    /**
     * auction_id and id are separate keys filled into separate fields; the class never relates
     * them, so callers must pick the one they need explicitly.
     */
    @SerializedName("auction_id")
    @Expose
    private int auctionId;
    @SerializedName("auctionTitle")
    @Expose
    private String auctionTitle;
    @SerializedName("tid")
    @Expose
    private String tid;
    /**
     * Bound to the key enrollNumber; erollNumbers below is a different key filled on its own, and
     * neither value is derived from the other.
     */
    @SerializedName("enrollNumber")
    @Expose
    private int enrollNumber;
    /**
     * Left at 0 when the JSON carries only enrollNumber, because Gson matches keys by exact
     * spelling.
     */
    @SerializedName("erollNumbers")
    @Expose
    private int erollNumbers;
    @SerializedName("state")
    @Expose
    private int state;
    /**
     * Taken as a double exactly as sent, with no scaling or range check.
     */
    @SerializedName("commissionPercent")
    @Expose
    private double commissionPercent;
    @SerializedName("ratio")
    @Expose
    private int ratio;
    @SerializedName("number")
    @Expose
    private int number;
    /**
     * Read through isRemind(), which is true only for a stored 1.
     */
    @SerializedName("is_remind")
    @Expose
    private int isRemind;
    /**
     * Stored as parsed, with no rounding or currency handling in this class.
     */
    @SerializedName("deposit")
    @Expose
    private double deposit;
    /**
     * A whole number of days held as an int, with no check against zero or negative values.
     */
    @SerializedName("days_for_deposit_confiscate")
    @Expose
    private int daysForDepositConfiscate;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("browsingTimes")
    @Expose
    private int browsingTimes;
    @SerializedName("watchNumber")
    @Expose
    private int watchNumber;
    @SerializedName("clickingTimes")
    @Expose
    private int clickingTimes;
    /**
     * The two discount percents and the two discount times are four independent fields; the class
     * keeps no order or pairing between them, so any rule that ties them together lives in the
     * caller.
     */
    @SerializedName("discount_percent")
    @Expose
    private double discountPercent;
    @SerializedName("discount_percent2")
    @Expose
    private double discountPercent2;
    /**
     * Shares the int range limit noted for createTime.
     */
    @SerializedName("discount_time")
    @Expose
    private int discountTime;
    @SerializedName("discount_time2")
    @Expose
    private int discountTime2;
    @SerializedName("sharingTimes")
    @Expose
    private int sharingTimes;
    /**
     * A separate string from more_introduction; neither is built from the other.
     */
    @Expose
    @SerializedName("introduction")
    private String introduction;
    /**
     * Starts as null and keeps that value when the good_image key is missing, so callers must
     * check for null before iterating. Elements stay in the order the JSON lists them, since
     * nothing here sorts them.
     */
    @Expose
    @SerializedName("good_image")
    private List<GoodImage> goodImage = null;
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("more_introduction")
    private String moreIntroduction;

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public String getMoreIntroduction() {
        return moreIntroduction;
    }

    public void setMoreIntroduction(String moreIntroduction) {
        this.moreIntroduction = moreIntroduction;
    }

    public int getBrowsingTimes() {
        return browsingTimes;
    }

    public void setBrowsingTimes(int browsingTimes) {
        this.browsingTimes = browsingTimes;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getEnrollNumber() {
        return enrollNumber;
    }

    public void setEnrollNumber(int enrollNumber) {
        this.enrollNumber = enrollNumber;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(int isRemind) {
        this.isRemind = isRemind;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWatchNumber() {
        return watchNumber;
    }

    public void setWatchNumber(int watchNumber) {
        this.watchNumber = watchNumber;
    }

    public double getCommissionPercent() {
        return commissionPercent;
    }

    public void setCommissionPercent(double commissionPercent) {
        this.commissionPercent = commissionPercent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupOwnerId() {
        return groupOwnerId;
    }

    public void setGroupOwnerId(String groupOwnerId) {
        this.groupOwnerId = groupOwnerId;
    }

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    public String getAuctionTitle() {
        return auctionTitle;
    }

    public void setAuctionTitle(String auctionTitle) {
        this.auctionTitle = auctionTitle;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getGoodDescription() {
        return goodDescription;
    }

    public void setGoodDescription(String goodDescription) {
        this.goodDescription = goodDescription;
    }

    public int getErollNumbers() {
        return erollNumbers;
    }

    public void setErollNumbers(int erollNumbers) {
        this.erollNumbers = erollNumbers;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public int getClickingTimes() {
        return clickingTimes;
    }

    public void setClickingTimes(int clickingTimes) {
        this.clickingTimes = clickingTimes;
    }

    public int getDiscountTime2() {
        return discountTime2;
    }

    public void setDiscountTime2(int discountTime2) {
        this.discountTime2 = discountTime2;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getDiscountTime() {
        return discountTime;
    }

    public void setDiscountTime(int discountTime) {
        this.discountTime = discountTime;
    }

    public double getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(double discountPercent) {
        this.discountPercent = discountPercent;
    }

    public int getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(int auctionId) {
        this.auctionId = auctionId;
    }

    public double getDiscountPercent2() {
        return discountPercent2;
    }

    public void setDiscountPercent2(double discountPercent2) {
        this.discountPercent2 = discountPercent2;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getDaysForDepositConfiscate() {
        return daysForDepositConfiscate;
    }

    public void setDaysForDepositConfiscate(int daysForDepositConfiscate) {
        this.daysForDepositConfiscate = daysForDepositConfiscate;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public String getSpecialName() {
        return specialName;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public String getFrontCover() {
        return frontCover;
    }

    public void setFrontCover(String frontCover) {
        this.frontCover = frontCover;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public List<GoodImage> getGoodImage() {
        return goodImage;
    }

    public void setGoodImage(List<GoodImage> goodImage) {
        this.goodImage = goodImage;
    }

    public int getSharingTimes() {
        return sharingTimes;
    }

    public void setSharingTimes(int sharingTimes) {
        this.sharingTimes = sharingTimes;
    }
    /**
     * True only when is_remind is exactly 1; 0, any other value, or a missing key, which leaves 0,
     * gives false.
     */
    public boolean isRemind(){
        return getIsRemind() == 1;
    }

    /**
     * Being static, it can be created by Gson or by callers without an enclosing PreviewInfo
     * instance.
     */
    public static class GoodImage {
        /**
         * description : 图片描述
         * title : 图片标题
         * favicon_url : 图片地址
         * auction_good_Order : 0
         * auction_good_id : 0
         */

        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("favicon_url")
        @Expose
        private String faviconUrl;
        /**
         * The key keeps its capital O and must match exactly, since Gson matches keys
         * case-sensitively. The list is not sorted by this value here, so callers needing image
         * order must sort on it themselves.
         */
        @SerializedName("auction_good_Order")
        @Expose
        private int auctionGoodOrder;
        /**
         * Plain int id for the good this image belongs to; the class does not check it against the
         * outer auction's ids.
         */
        @SerializedName("auction_good_id")
        @Expose
        private int auctionGoodId;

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

        public int getAuctionGoodOrder() {
            return auctionGoodOrder;
        }

        public void setAuctionGoodOrder(int auctionGoodOrder) {
            this.auctionGoodOrder = auctionGoodOrder;
        }

        public int getAuctionGoodId() {
            return auctionGoodId;
        }

        public void setAuctionGoodId(int auctionGoodId) {
            this.auctionGoodId = auctionGoodId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
