/*
 * Public-field holder with no behaviour; title is typed Object, so it takes any JSON value.
 */
package com.jalteno.auction.model;

import java.util.List;

public class AuctionGoodGroupChat {
    public int id;

    public int auction_order;

    public Object title;

    public String description;

    public List<String> favicon_url;
}
