/*
 * Public-field search result for a catalogue entry; type and mentalCoinType are Strings while
 * wikiType is an int, so they are compared differently.
 */
package com.jalteno.auction.model;

import java.io.Serializable;
import java.util.List;

public class SearchBaike implements Serializable{
	public String type;
	public String mentalCoinType;// 1 金  2 银  3铜
	public String id;
	public String description;
	public String frontUrl;
	public String metalCoinId1;
	public String metalCoinId2;
	public int wikiType; //1 钞票 2 钱币
	public List<String> urls;
	
}
