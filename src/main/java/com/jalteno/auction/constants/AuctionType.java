/*
 * Integer codes for auction types, where -1 stands for all types.
 */
package com.jalteno.auction.constants;

public interface AuctionType {

    int AUCTION_ALL = -1;
    int AUCTION_MIN = 0;
    int AUCTION_SPECIAL = 1;
    int AUCTION_DELAY = 2;
    int AUCTION_LIMIT = 3;
}
