/*
 * Serializable holder of eleven int values, each with a setter and getter and no logic. Ten have a
 * range in their name, such as lower_100 or between_5w_10w, and one is auction_duration_time.
 * BidSetStructure has the same eleven keys as public fields, so values copy across name for name.
 * AuctionGroupStruct has only seven of the range keys, plus auctionDurationTime in camelCase.
 */
package com.jalteno.auction.model;

import java.io.Serializable;

public class AuctionPrice implements Serializable {

    private int between_7k_10k;

    private int between_3k_7k;

    /**
     * Present here and in BidSetStructure but not in AuctionGroupStruct. The same holds for
     * between_5k_7k and above_10w, so those three are lost when copying into AuctionGroupStruct.
     */
    private int between_5w_10w;

    private int between_5k_7k;

    private int above_10w;

    private int between_300_1k;

    private int between_100_300;

    /**
     * Sits among the range fields but is a separate value. AuctionGroupStruct calls it
     * auctionDurationTime, so a copy must map the name by hand.
     */
    private int auction_duration_time;

    private int between_1k_3k;

    private int lower_100;

    private int above_10k;

    public void setAbove_10k(int above_10k) {
        this.above_10k = above_10k;
    }

    public int getAbove_10k() {
        return above_10k;
    }

    public void setBetween_5w_10w(int between_5w_10w) {
        this.between_5w_10w = between_5w_10w;
    }

    public int getBetween_5w_10w() {
        return between_5w_10w;
    }

    public void setAbove_10w(int above_10w) {
        this.above_10w = above_10w;
    }

    public int getAbove_10w() {
        return above_10w;
    }

    public void setBetween_7k_10k(int between_7k_10k) {
        this.between_7k_10k = between_7k_10k;
    }

    public int getBetween_7k_10k() {
        return between_7k_10k;
    }

    public void setBetween_3k_7k(int between_3k_7k) {
        this.between_3k_7k = between_3k_7k;
    }

    public int getBetween_3k_7k() {
        return between_3k_7k;
    }

    public void setBetween_300_1k(int between_300_1k) {
        this.between_300_1k = between_300_1k;
    }

    public int getBetween_300_1k() {
        return between_300_1k;
    }

    public void setBetween_100_300(int between_100_300) {
        this.between_100_300 = between_100_300;
    }

    public int getBetween_100_300() {
        return between_100_300;
    }

    public void setAuction_duration_time(int auction_duration_time) {
        this.auction_duration_time = auction_duration_time;
    }

    public int getAuction_duration_time() {
        return auction_duration_time;
    }

    public void setBetween_1k_3k(int between_1k_3k) {
        this.between_1k_3k = between_1k_3k;
    }

    public int getBetween_1k_3k() {
        return between_1k_3k;
    }

    public void setLower_100(int lower_100) {
        this.lower_100 = lower_100;
    }

    public int getLower_100() {
        return lower_100;
    }

    public void setBetween_5k_7k(int between_5k_7k) {
        this.between_5k_7k = between_5k_7k;
    }

    public int getBetween_5k_7k() {
        return between_5k_7k;
    }
}
