/*
 * Holds one deposit record as public string fields, amounts and times included, with no parsing.
 */
package com.jalteno.auction.model;

public class DepositsStruct {
	public String id;
	public String amount;
	public String auction_order;
	public String description;
	public String nick_name;
	public String group_id;
	public String state;
	public String type;
	
	public String identity;
	
	public String time;
}
