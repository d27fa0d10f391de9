/*
 * Serializable search result for one auction; state and startTime are Strings here, while
 * auction_type is an int.
 */
package com.jalteno.auction.model;

import java.io.Serializable;
import java.util.List;

public class SearchAuction implements Serializable{
	public String auction_id;
	public String group_id;
	public String id;
	public int auction_type;
	public String description;
	public String startTime;
	public String seller;
	public String state;
	public List<String> urls;
	
}
