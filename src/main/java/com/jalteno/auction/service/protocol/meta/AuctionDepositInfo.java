/*
 * Serializable holder for auction deposit data, where the deposit is a double amount.
 */
package com.jalteno.auction.service.protocol.meta;

import java.io.Serializable;

public class AuctionDepositInfo implements Serializable {
    public String auctionOrGoodState;
    public double deposit;
    public int state;
    public String vipNumber;
}
