/*
 * Records whether each tip has been shown, as booleans in one preferences file reached through
 * AuctionApplicationContext.Instance(). Every getter defaults to false, so on a fresh install
 * every tip reads as not yet shown. Every setter writes with apply. All methods are static and the
 * class keeps no state of its own.
 */
package com.jalteno.auction.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalteno.auction.AuctionApplicationContext;

public class UserPreference {

    /**
     * Name of the preferences file, not a key inside it.
     */
    private static final String KEY_USER_PREFERENCE = "user_preference";
    /**
     * These strings are the keys already on disk; changing any value makes that tip read as not
     * shown again for existing users.
     */
    private static final String KEY_SPEICAL_DEPOSIT_TIP_SHOWN = "special_deposit_tip_shown";
    private static final String KEY_AICTION_BID_TIP_SHOWN = "auction_bid_tip_shown";
    private static final String KEY_LIMIT_AICTION_BID_TIP_SHOWN = "limit_auction_bid_tip_shown";
    private static final String KEY_SPECIAL_AUCTION_TIP_SHOWN = "special_auction_tip_shown";
    private static final String KEY_DELAY_AUCTION_TIP_SHOWN = "delay_auction_tip_shown";
    private static final String KEY_LIMIT_AUCTION_TIP_SHOWN = "limit_auction_tip_shown";

    public static void setSpeicalDepositTipShown(boolean shown) {
        // apply updates the in-memory value at once and writes to disk later, so an is...Shown
        // call right after this already sees the new value.
        getSharedPreferences().edit().putBoolean(KEY_SPEICAL_DEPOSIT_TIP_SHOWN, shown).apply();
    }

    public static boolean isSpecialDepositTipShown() {
        return getSharedPreferences().getBoolean(KEY_SPEICAL_DEPOSIT_TIP_SHOWN, false);
    }

    public static void setAuctionBidTipShown(boolean shown) {
        getSharedPreferences().edit().putBoolean(KEY_AICTION_BID_TIP_SHOWN, shown).apply();
    }

    public static boolean isAuctionBidTipShown() {
        return getSharedPreferences().getBoolean(KEY_AICTION_BID_TIP_SHOWN, false);
    }

    public static boolean isLimitAuctionBidTipShown() {
        return getSharedPreferences().getBoolean(KEY_LIMIT_AICTION_BID_TIP_SHOWN, false);
    }

    public static void setLimitAuctionBidTipShown(boolean shown) {
        getSharedPreferences().edit().putBoolean(KEY_LIMIT_AICTION_BID_TIP_SHOWN, shown).apply();
    }


    public static void setSpecialAuctionTipShown(boolean shown) {
        getSharedPreferences().edit().putBoolean(KEY_SPECIAL_AUCTION_TIP_SHOWN, shown).apply();
    }

    public static boolean isSpecialAuctionTipShown() {
        return getSharedPreferences().getBoolean(KEY_SPECIAL_AUCTION_TIP_SHOWN, false);
    }

    public static boolean isDelayAuctionTipShown() {
        return getSharedPreferences().getBoolean(KEY_DELAY_AUCTION_TIP_SHOWN, false);
    }

    public static void setDelayAuctionTipShown(boolean shown) {
        getSharedPreferences().edit().putBoolean(KEY_DELAY_AUCTION_TIP_SHOWN, shown).apply();
    }

    public static boolean isLimitAuctionTipShown() {
        return getSharedPreferences().getBoolean(KEY_LIMIT_AUCTION_TIP_SHOWN, false);
    }

    public static void setLimitAuctionTipShown(boolean shown) {
        getSharedPreferences().edit().putBoolean(KEY_LIMIT_AUCTION_TIP_SHOWN, shown).apply();
    }

    /**
     * Looked up on each call; Android keeps one SharedPreferences instance per file name, so
     * repeated lookups return the same object.
     */
    private static SharedPreferences getSharedPreferences() {
        return AuctionApplicationContext.Instance().getSharedPreferences(KEY_USER_PREFERENCE, Context.MODE_PRIVATE);
    }

}
