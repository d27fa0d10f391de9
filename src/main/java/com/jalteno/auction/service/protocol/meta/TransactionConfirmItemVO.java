/*
 * Plain data object for one item of a confirmed transaction. It carries identifiers, seller
 * details, amounts as doubles and times as strings, and it is collected in the items list of
 * TransactionConfirmReturnVO.
 */
package com.jalteno.auction.service.protocol.meta;

public class TransactionConfirmItemVO {
    public String auction_good_id;
    public int source;

    //交易金额
    public double transaction_price;
    public int state;
    public String postid;
    public double commission;
    public double freight;
    public String favicon_url;
    public String description;
    public String seller_id;
    public int is_special;
    public String seller_name;
    public String seller_favicon;
    public int pay_freight_after_receive;

    public String type;

    //交易时间
    public String transaction_time;

    public String transaction_create_time;
    public String transaction_finish_time;
    public String transaction_expect_finish_time;
}
