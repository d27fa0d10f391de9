/*
 * Holds one discovery preview as public fields, with nested group, owner and auction parts. The
 * class has no parsing or checks.
 */
package com.jalteno.auction.model;

public class DiscoveryPreviewStruct {
    public String id;
    public String url;

    public String position;
    public DiscoveryGroupStruct group;

    public DiscoveryOwerStruct ower;

    public DiscoveryAuctionStruct auction;


    public int watchNumbers;
    public int enrollNumbers;

    public String auctionGoodOrder;
    public String group_name;
    public String start_time;


    /**
     * Non-static inner class, like the two below, so creating one with new needs an enclosing
     * DiscoveryPreviewStruct instance.
     */
    public class DiscoveryOwerStruct{

        public String nick_name;
        public String accid;
        public String favicon_url;
    }

    public class DiscoveryAuctionStruct{

        public String id;
        public String auctionTitle;
        public int type ;
    }


    public class DiscoveryGroupStruct{

        public String tid;
        public String favicon_url;
    }




}
