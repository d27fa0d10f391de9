package com.jalteno.im.util.string;

import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * StringUtil
 */
public class StringUtil {
    /**
     * get percent string for input value
     * @param perc input value
     * @return return percent string
     */
    public static String getPercentString(float perc) {
        // Truncates toward zero, so 0.456 gives "45%". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d%%", ((int) (perc * 100F)));
    }


    /**
     * remove blanks of input value
     * @param str input value
     * @return value with blank removed
     */
    public static String removeBlanks(String str) {
        String res = null;
        if (str == null) {
            res = null;
        } else {
            StringBuilder buff = new StringBuilder();
            buff.append(str);
            // Walks backwards so deleting a character never shifts an index still to be visited.
            for (int i = buff.length() - 1; i >= 0; i--) {
                if (' ' == buff.charAt(i) || ('\n') == buff.charAt(i)
                        || ('\t') == buff.charAt(i) || ('\r') == buff.charAt(i)) {
                    buff.deleteCharAt(i);
                }
            }
            res = buff.toString();
        }
        return res;
    }


    /**
     * 获取不包含短横杠的uuid
     * @return 没有短横杠的uuid字符串
     */
    public static String get32UUID() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static boolean isNullOrEmpty(String value) {
        // Also treats the literal "null" as empty, matching case exactly, unlike ifNullToEmpty.
        return TextUtils.isEmpty(value) || TextUtils.equals(value, "null");
    }


    /**
     * 获取包含短横线的uuid
     *
     * @return 带短横线的uuid字符串
     */
    public static String get36UUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * @return null or empty is zero., chinese character is two byte.
     */
    public static int counterChars(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        int counter = 0;
        for (int i = 0; i < str.length(); i++) {
            int tmp = (int) str.charAt(i);
            // Only codes 1 to 126 count as one; everything else, including 0 and 127, counts as
            // two.
            if (tmp > 0 && tmp < 127) {
                counter = counter + 1;
            } else {
                counter = counter + 2;
            }
        }
        return counter;
    }

    /**
     * @param preStr String
     * @return if preStr is empty,null,"null" (any case) ,return "";
     */
    public static String ifNullToEmpty(String preStr) {
        String resultStr = "";
        if (TextUtils.isEmpty(preStr)) {
            resultStr = "";
        } else if (TextUtils.equals("null", preStr.toLowerCase())) {
            resultStr = "";
        } else {
            resultStr = preStr;
        }
        return resultStr;
    }

    /**
     * @param deposit String resourse
     * @return formatted String
     */
    public static String priceFormat(String deposit) {
        // Non-numeric input throws NumberFormatException, and values below 10000 return the input
        // unchanged.
        double result = Double.parseDouble(deposit);
        if (result < 10000) {

        } else {
            String strWan = "";
            String temp = "";
            // For 12340, w is 1 and the digits "2340" trim to "234", so the result is "1.234w".
            int w = (int) (result / 10000);
            int q = (int) ((result % 10000) / 1000);
            temp += q;
            int b = (int) ((result % 1000) / 100);
            temp += b;
            int s = (int) ((result % 100) / 10);
            temp += s;
            int g = (int) ((result % 10));
            temp += g;
            // drop trailing zeros of the decimal part
            while (temp.endsWith("0")) {
                temp = temp.substring(0, temp.length() - 1);
            }
            // An exact multiple of 10000, such as 20000, yields "2w" with no dot.
            if (temp.length() == 0) {
                strWan += w;
                deposit = strWan + "w";
            } else {
                strWan += w;
                deposit = strWan + "." + temp + "w";
            }

        }
        return deposit;
    }

    /**
     * @param price auction price
     * @return if price<10w ,show ￥price,otherwise ,show price in w with 2 decimals
     */
    public static String formatAuctionPrice(long price) {
        String priceStr;
        if (price < 100000) {
            priceStr = "￥" + String.valueOf(price);
        } else {
            // 123456 becomes 12.3456, printed as "￥12.35 w" in the default locale.
            float price_f = price / 10000.0f;
            priceStr = "￥" + String.format("%.2f w", price_f);
        }
        return priceStr;
    }



    /**
     * format currency
     */
    public static String formatPrice(double price) {

        return String.format("%.1f", price);
    }



    public static String getSecretString(String text){
        // Keeps at most the first two characters, so "abc" gives "ab***" and "a" gives "a***".
        return TextUtils.isEmpty(text) ? "" :
                text.length() == 1 ?
                        text.substring(0,1) + "***" :
                        text.substring(0,2) + "***";
    }

}
