/*
 * Validates a typed entrust price against a fixed floor of 100 and the starting price, returning a
 * pass flag and a message to show.
 */
package com.jalteno.auction.utils;

import android.util.Pair;

public class EntrustUtils {

    /**
     * 最低委托价格
     */
    public static final int MIN_ENTRUST_PRICE = 100;

    public static Pair<Boolean, String> checkInput(String text, double startPrice) {
        double price;

        try {
            price = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Unparsable text fails with an empty message.
            return new Pair<>(false, "");
        }


        // The floor check runs first, so its message wins when both limits are broken.
        if (price < MIN_ENTRUST_PRICE) {
            return new Pair<>(false, String.format("委托价格不能低于%d元", MIN_ENTRUST_PRICE));
        } else if (price < startPrice) {
            return new Pair<>(false, "委托价格不能低于起拍价");
        }

        return new Pair<>(true, "");
    }
}
