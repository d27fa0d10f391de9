/*
 * Public-field holder with no behaviour; id is a String here.
 */
package com.jalteno.auction.model;

public class AuctionGoodsStruct {
    public String id;
    public String description;
    public String favicon_url;
    public int auctionOrder;
    public int state;
    public long endTime;
}
