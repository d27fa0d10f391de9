package com.jalteno.im.infra;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main thread, shared by every screen that asks for it.
 */
public class Handlers {

    private static Handler sharedHandler;

    public static Handler sharedHandler(Context context) {
        if (sharedHandler == null) {
            sharedHandler = new Handler(Looper.getMainLooper());
        }
        return sharedHandler;
    }
}
