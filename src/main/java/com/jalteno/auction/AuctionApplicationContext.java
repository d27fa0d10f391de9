package com.jalteno.auction;

import android.app.Application;
import android.content.Context;

/**
 * App-wide holder of the application and its context. AuctionApplicationLike sets both in
 * onBaseContextAttached, before any other app code runs.
 */
public class AuctionApplicationContext {

    public static Application application;
    public static Context context;

    public static Context Instance() {
        return context;
    }
}
