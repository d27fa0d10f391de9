/*
 * Static holders shared by the IM code.
 */
package com.jalteno.im;

import android.content.Context;

/**
 * Process-wide IM values: the application context and the logged-in IM account.
 */
public class DemoCache {

    /**
     * The application context is stored, so the static field holds no activity.
     */
    private static Context context;

    private static String account;

    /**
     * Only the account is dropped; the context stays.
     */
    public static void clear() {
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        DemoCache.context = context.getApplicationContext();
    }
}
