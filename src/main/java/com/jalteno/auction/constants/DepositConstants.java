/*
 * Deposit type codes checked by the DepositType IntDef, plus a load-count constant and the bundle
 * key for payment info.
 */
package com.jalteno.auction.constants;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DepositConstants {

    public static final int TYPE_QUOTA = 0;
    public static final int TYPE_SPECIAL = 1;
    public static final int TYPE_DELAY_LIMIT = 2;
    public static final int TYPE_INVALID = -1;

    public static final int LOAD_COUNT = 16;

    /**
     * SOURCE retention keeps the annotation for lint checks only; it is dropped from the compiled
     * classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_QUOTA, TYPE_SPECIAL, TYPE_DELAY_LIMIT, TYPE_INVALID})
    public @interface DepositType {}

    public static String EXTRA_BUNDLE_PAY_INFO = "pay_info";
}
