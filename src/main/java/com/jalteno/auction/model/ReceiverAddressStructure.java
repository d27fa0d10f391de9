/*
 * Serializable record of one delivery address; district is a DistrictModel, which must also be
 * Serializable for Java serialization of this record to succeed.
 */
package com.jalteno.auction.model;

import java.io.Serializable;

public class ReceiverAddressStructure implements Serializable {
	
//地址id
public String address_id;

// 收货人姓名
public String receiver_name;

//收货人联系电话
public String receiver_phone_number;

public DistrictModel district;

// 收货人具体地址
public String receiver_full_address;
 
public String post_code;
}
