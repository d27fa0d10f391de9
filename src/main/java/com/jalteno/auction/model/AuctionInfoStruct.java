/*
 * Public-field holder whose counts use boxed Integer, so a count stays null rather than 0 when it
 * is never set.
 */
package com.jalteno.auction.model;

import java.util.List;

public class AuctionInfoStruct {
    public String name;
    public String favicon_url;
    public Integer start_time;
    public String auction_title;
    public String description;
    public String front_cover;
    public String auction_rule;
    public Integer number;
    public String price;
    public String freight;
    public Integer browsing_times;
    public Integer clicking_times;
    public Integer sharing_times;

    /**
     * Non-static inner class, so each instance is tied to an enclosing AuctionInfoStruct.
     */
    public class AuctionInfo{
        public String auction_good_id;
        public String description;
        public List<String> image_list;
        public String price;
        public String freight;
    }

    public List<AuctionInfo> data_list;
}
