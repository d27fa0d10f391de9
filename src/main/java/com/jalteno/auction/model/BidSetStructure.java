/*
 * Public-field form of the same eleven keys that AuctionPrice wraps in getters and setters, so
 * values map between the two name for name.
 */
package com.jalteno.auction.model;

public class BidSetStructure {
    public int lower_100;
    public int between_100_300;
    public int between_300_1k;
    public int between_1k_3k;
    public int between_3k_7k;
    public int between_5k_7k;
    public int above_10w;
    public int between_5w_10w;
    public int between_7k_10k;
    public int above_10k;
    public int auction_duration_time;
}
