/*
 * Public-field holder in which every value, including the ids, is a String.
 */
package com.jalteno.auction.model;

public class BankCardStruct {
    public String account_name;
    public String card_number;
    public String bank;
    public String bank_account_id;
    public String branch;//分行
    public String district_id;
    public String district_name;
}
