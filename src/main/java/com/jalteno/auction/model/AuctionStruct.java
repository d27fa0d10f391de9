/*
 * Public-field holder for one auction with its groups, goods and a single group.
 */
package com.jalteno.auction.model;

import java.util.ArrayList;
import java.util.List;

public class AuctionStruct {
    public String id;
    public String auction_title;
    public String introduction;
    public long startTime;
    public long endTime;
    public int state;
    public long createTime;
    public int isShareToShow;
    /**
     * Starts as an empty ArrayList, so callers can add without a null check. auction_goods and
     * group start null.
     */
    public List<AuctionGroupStruct> groups = new ArrayList<>();
    public AuctionGoodsStruct[] auction_goods;
    public AuctionGroupStruct group;
}
