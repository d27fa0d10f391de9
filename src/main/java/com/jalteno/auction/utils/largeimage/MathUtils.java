package com.jalteno.auction.utils.largeimage;

/**
 * Integer log2 and clamp helpers.
 */
public class MathUtils {

    /**
     * @return floor(ln(x)/ln(2))
     */
    public static int floorLog2(float x) {
        // At most 31 halvings, so results never exceed 30. For 10, the values 10, 5, 2.5 and 1.25
        // count, giving 3.
        int n = 0;
        for (int i = 0; i < 31; ++i, x /= 2)
            if (x >= 1)
                n++;
            else
                break;
        return n - 1;
    }

    /**
     * @return ceil(ln(x)/ln(2))
     */
    public static int ceilLog2(float x) {
        // Values up to 1 give 0. For 10, four halvings bring x under 1, giving 4. For 8, three
        // halvings reach exactly 1, giving 3.
        int n;
        for (n = 0; n < 31; ++n, x /= 2) {
            if (x <= 1)
                break;
        }
        return n;
    }

    /**
     * @param x     int value
     * @param lower lower bound
     * @param upper upper bound
     * @return x if lower <= x <= upper,
     * lower if x < lower,
     * upper if x > upper
     */
    public static int clamp(int x, int lower, int upper) {
        return x > upper ? upper : x < lower ? lower : x;
    }

    /**
     * @param x     float value
     * @param lower lower bound
     * @param upper upper bound
     * @return x if lower <= x <= upper,
     * lower if x < lower,
     * upper if x > upper
     */
    public static float clamp(float x, float lower, float upper) {
        return x > upper ? upper : x < lower ? lower : x;
    }

    public static long clamp(long x, long lower, long upper) {
        return x > upper ? upper : x < lower ? lower : x;
    }

}
