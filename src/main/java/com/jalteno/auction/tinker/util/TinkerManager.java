/*
 * Holds the app's Tinker state in static fields: the ApplicationLike set by
 * setTinkerApplicationLike, a once-only install flag, and a crash handler that reads both.
 * setTinkerApplicationLike has to run before the handler can act, since with no ApplicationLike it
 * only forwards the crash.
 */
package com.jalteno.auction.tinker.util;

import android.os.SystemClock;

import com.jalteno.auction.utils.LogUtil;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.ApplicationLike;

/**
 * Installs Tinker once for the application. The fast-crash protection removes a loaded patch when
 * the app crashes within the first seconds after start, so a bad patch cannot keep the app from
 * starting.
 */
public class TinkerManager {

    private static final String TAG = "TinkerManager";
    /**
     * Ten seconds in milliseconds, compared with elapsedRealtime: a start at 5000 ms and a crash
     * at 12000 ms give 7000, under the limit, so the patch is cleaned.
     */
    private static final long QUICK_CRASH_ELAPSE = 10 * 1000;

    private static ApplicationLike applicationLike;
    private static boolean isInstalled = false;
    private static boolean upgradeRetryEnable = false;

    public static void setTinkerApplicationLike(ApplicationLike appLike) {
        applicationLike = appLike;
    }

    public static ApplicationLike getTinkerApplicationLike() {
        return applicationLike;
    }

    public static void setUpgradeRetryEnable(boolean enable) {
        upgradeRetryEnable = enable;
    }

    public static void initFastCrashProtect() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                if (applicationLike != null && TinkerApplicationHelper.isTinkerLoadSuccess(applicationLike)
                        && SystemClock.elapsedRealtime() - applicationLike.getApplicationStartElapsedTime() < QUICK_CRASH_ELAPSE) {
                    LogUtil.e(TAG, "crash right after start with a patch loaded, cleaning the patch", ex);
                    TinkerApplicationHelper.cleanPatch(applicationLike);
                }
                if (previous != null) {
                    // The handler installed before this one still gets the crash, so whatever
                    // handled crashes before keeps running.
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public static void installTinker(ApplicationLike appLike) {
        // A second call is only logged, so TinkerInstaller.install is not run again once the flag
        // is set.
        if (isInstalled) {
            LogUtil.w(TAG, "install tinker, but has installed, ignore");
            return;
        }
        LogUtil.i(TAG, "install tinker, upgrade retry " + upgradeRetryEnable);
        TinkerInstaller.install(appLike);
        isInstalled = true;
    }
}
