/*
 * Serializable goods deposit data; unlike AuctionDepositInfo, deposit is held as a String.
 */
package com.jalteno.auction.service.protocol.meta;

import java.io.Serializable;

public class GoodDepositInfo implements Serializable {
    public String auctionOrGoodState;
    public String deposit;
    public int state;
    public String vipNumber;
}
