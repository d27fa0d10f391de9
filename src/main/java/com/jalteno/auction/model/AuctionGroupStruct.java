package com.jalteno.auction.model;

public class AuctionGroupStruct implements Comparable {
    public String tid;
    public String name;
    public String favicon_url;
    public String announcement;
    public int auctionDurationTime;
    public int lower_100;
    public int between_100_300;
    public int between_300_1k;
    public int between_1k_3k;
    public int between_3k_7k;
    public int between_7k_10k;
    public int above_10k;

    /**
     * Orders by the natural String order of tid. A null tid on either side throws
     * NullPointerException, and an argument of another class throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        AuctionGroupStruct tmp = (AuctionGroupStruct) another;
        return this.tid.compareTo(tmp.tid);
    }
}
