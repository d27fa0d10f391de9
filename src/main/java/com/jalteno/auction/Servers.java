package com.jalteno.auction;

import com.jalteno.auction.utils.AuctionConstants;

/**
 * Addresses of the web pages the app opens, on the site root of AuctionConstants.
 */
public class Servers {

    /**
     * Page explaining payment by bank remittance, for amounts above the online payment limit.
     */
    public static String remitMoney() {
        return AuctionConstants.BASE_IMG_URL + "share/remitMoney.html";
    }
}
