/*
 * Serializable snapshot of one auction for preview. It holds state, timing, counters, deposit,
 * commission and discount values, an AuctionPrice, and a list of Data_list goods. Almost every
 * member is a plain getter or setter. The derived ones are getCompanyOrAuctionName, which prefers
 * companyName over name; isRemind, which reads is_remind as a 1-or-not flag; and
 * Data_list.getImage, which returns the first image or an empty string. The four STATE constants
 * give the named values of the state field.
 */
package com.jalteno.auction.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class AuctionPreviewInfo implements Serializable {

    /**
     * The numbers do not follow the order of the names: RUNNING is 0, PENDING 1, FINISHED 2 and
     * PAUSE -1, so compare with these constants and not with < or >.
     */
    public static final int STATE_PENDING = 1;

    public static final int STATE_FINISHED = 2;

    /**
     * Equals the int default, so an instance whose state was never set reads as STATE_RUNNING.
     */
    public static final int STATE_RUNNING = 0;

    public static final int STATE_PAUSE = -1;

    private int browsing_times;

    private String commission_rule_contents;

    private int state;

    private String group_owner_uid;

    /**
     * Read only through isRemind. Exactly 1 means true; any other value, including the default 0,
     * means false.
     */
    private int is_remind;

    private int watchNumbers;

    /**
     * Null unless set, so callers must check it before reading any of the AuctionPrice values.
     */
    private AuctionPrice auction_price;

    private String name;

    private int auction_type;

    private int discount_time2;

    private int number;

    private double commission_percent;

    private long start_time;

    private int myAttentionCount;

    /**
     * May be null or empty; in that case getCompanyOrAuctionName falls back to name.
     */
    private String companyName;

    private long end_time;

    private String front_cover;

    private int erollNumbers;

    private int sharing_times;

    /**
     * Null unless set. Each entry carries its own id, description, image list, price, freight and
     * freight flag.
     */
    private List<Data_list> data_list;

    private String auction_title;

    private String introduction;

    private String group_id;

    private String favicon_url;

    private String more_introduction;

    private int auction_id;

    private String auction_rule;

    private double discount_percent;

    private String more_commission_rules;

    private int max_order;

    private long create_time;

    private int days_for_deposit_confiscate;

    private int discount_time;

    private int clicking_times;

    private double discount_percent2;

    private double deposit;

    private int vipNumber;

    public int getVipNumber() {
        return vipNumber;
    }

    public void setVipNumber(int vipNumber) {
        this.vipNumber = vipNumber;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public String getMore_introduction() {
        return more_introduction;
    }

    public void setMore_introduction(String more_introduction) {
        this.more_introduction = more_introduction;
    }

    public String getMore_commission_rules() {
        return more_commission_rules;
    }

    public void setMore_commission_rules(String more_commission_rules) {
        this.more_commission_rules = more_commission_rules;
    }

    public String getCommission_rule_contents() {
        return commission_rule_contents;
    }

    public void setCommission_rule_contents(String commission_rule_contents) {
        this.commission_rule_contents = commission_rule_contents;
    }

    public int getBrowsing_times() {
        return browsing_times;
    }

    public void setBrowsing_times(int browsing_times) {
        this.browsing_times = browsing_times;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getGroup_owner_uid() {
        return group_owner_uid;
    }

    public void setGroup_owner_uid(String group_owner_uid) {
        this.group_owner_uid = group_owner_uid;
    }

    public String getAuction_title() {
        return auction_title;
    }

    public void setAuction_title(String auction_title) {
        this.auction_title = auction_title;
    }

    public int getIs_remind() {
        return is_remind;
    }

    public void setIs_remind(int is_remind) {
        this.is_remind = is_remind;
    }

    public int getWatchNumbers() {
        return watchNumbers;
    }

    public void setWatchNumbers(int watchNumbers) {
        this.watchNumbers = watchNumbers;
    }

    public AuctionPrice getAuction_price() {
        return auction_price;
    }

    public void setAuction_price(AuctionPrice auction_price) {
        this.auction_price = auction_price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAuction_type() {
        return auction_type;
    }

    public void setAuction_type(int auction_type) {
        this.auction_type = auction_type;
    }

    public String getFavicon_url() {
        return favicon_url;
    }

    public void setFavicon_url(String favicon_url) {
        this.favicon_url = favicon_url;
    }

    public int getErollNumbers() {
        return erollNumbers;
    }

    public void setErollNumbers(int erollNumbers) {
        this.erollNumbers = erollNumbers;
    }

    public int getSharing_times() {
        return sharing_times;
    }

    public void setSharing_times(int sharing_times) {
        this.sharing_times = sharing_times;
    }

    public int getDiscount_time2() {
        return discount_time2;
    }

    public void setDiscount_time2(int discount_time2) {
        this.discount_time2 = discount_time2;
    }

    public int getClicking_times() {
        return clicking_times;
    }

    public void setClicking_times(int clicking_times) {
        this.clicking_times = clicking_times;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getDiscount_time() {
        return discount_time;
    }

    public void setDiscount_time(int discount_time) {
        this.discount_time = discount_time;
    }

    public double getDiscount_percent() {
        return discount_percent;
    }

    public void setDiscount_percent(double discount_percent) {
        this.discount_percent = discount_percent;
    }

    public double getCommission_percent() {
        return commission_percent;
    }

    public void setCommission_percent(double commission_percent) {
        this.commission_percent = commission_percent;
    }

    public double getDiscount_percent2() {
        return discount_percent2;
    }

    public void setDiscount_percent2(double discount_percent2) {
        this.discount_percent2 = discount_percent2;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getDays_for_deposit_confiscate() {
        return days_for_deposit_confiscate;
    }

    public void setDays_for_deposit_confiscate(int days_for_deposit_confiscate) {
        this.days_for_deposit_confiscate = days_for_deposit_confiscate;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public String getAuction_rule() {
        return auction_rule;
    }

    public void setAuction_rule(String auction_rule) {
        this.auction_rule = auction_rule;
    }

    public int getMax_order() {
        return max_order;
    }

    public void setMax_order(int max_order) {
        this.max_order = max_order;
    }

    public String getFront_cover() {
        return front_cover;
    }

    public void setFront_cover(String front_cover) {
        this.front_cover = front_cover;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getAuction_id() {
        return auction_id;
    }

    public void setAuction_id(int auction_id) {
        this.auction_id = auction_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public List<Data_list> getData_list() {
        return data_list;
    }

    public void setData_list(List<Data_list> data_list) {
        this.data_list = data_list;
    }

    /**
     * Static nested, so it can be created without an enclosing AuctionPreviewInfo. Price and
     * freight are Strings here, unlike the double prices in AuctionGood, so arithmetic needs
     * parsing first.
     */
    public static class Data_list {
        private String description;
        /**
         * int here, while AuctionInfoStruct.AuctionInfo.auction_good_id is a String, so matching
         * the two needs a conversion.
         */
        private int auction_good_id;
        private List<String> image_list;
        private String price;
        private String freight;
        private int pay_freight_after_receive;

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void setAuction_good_id(int auction_good_id) {
            this.auction_good_id = auction_good_id;
        }

        public int getAuction_good_id() {
            return auction_good_id;
        }

        /**
         * Stores the list reference itself with no copy. getString returns that same reference,
         * and getImage reads its first entry.
         */
        public void setString(List<String> image_list) {
            this.image_list = image_list;
        }

        public List<String> getString() {
            return image_list;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPrice() {
            return price;
        }

        public void setFreight(String freight) {
            this.freight = freight;
        }

        public String getFreight() {
            return freight;
        }

        public void setPay_freight_after_receive(int pay_freight_after_receive) {
            this.pay_freight_after_receive = pay_freight_after_receive;
        }

        public int getPay_freight_after_receive() {
            return pay_freight_after_receive;
        }

        /**
         * Gives the first URL, for example the first of two entries. Returns an empty string when
         * image_list is null or empty.
         */
        public String getImage() {
            if (image_list != null && image_list.size() > 0) {
                return image_list.get(0);
            }
            return "";
        }
    }


    public int getMyAttentionCount() {
        return myAttentionCount;
    }

    public void setMyAttentionCount(int myAttentionCount) {
        this.myAttentionCount = myAttentionCount;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Returns companyName unless TextUtils.isEmpty finds it null or zero-length. So companyName ""
     * with name "Spring sale" gives "Spring sale", while a blank " " is returned as is. If both
     * are empty, the result is name, which may be null.
     */
    public String getCompanyOrAuctionName() {
        return !TextUtils.isEmpty(companyName) ? companyName : name;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * True only when is_remind is exactly 1; 0, 2 and -1 all give false.
     */
    public boolean isRemind(){
        return this.getIs_remind() == 1;
    }
}
