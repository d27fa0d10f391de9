/*
 * Holds a friend's remark and seller flag read from JSON, plus a state whose values the class's
 * constants name as stranger, friend or block.
 */
package com.jalteno.auction.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RemarkStructure implements Serializable {
	public static final int STRANGER = 0;
	public static final int FRIEND = 1;
	public static final int BLOCK = 2;

	public int state;


	@SerializedName("remark")
	public String friend_remark;

	@SerializedName("is_seller")
	public int  friend_is_seller;




}
