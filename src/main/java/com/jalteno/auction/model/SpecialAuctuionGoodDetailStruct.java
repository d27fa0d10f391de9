/*
 * Public-field record of one special-auction good; endTime alone is a long.
 */
package com.jalteno.auction.model;

public class SpecialAuctuionGoodDetailStruct {
	
	public String favicon_url;
	public String description;
	public int state;
	public int auctionOrder;
	public String id;
	public long endTime;

}
