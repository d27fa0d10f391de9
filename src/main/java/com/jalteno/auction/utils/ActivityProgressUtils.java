/*
 * Tracks at most one progress dialog per activity in a static map; showProgress reuses the entry
 * only while its dialog is showing, and hideProgress drops the entry so the next show builds a
 * fresh dialog.
 */
package com.jalteno.auction.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One progress dialog per activity: showProgress while one is showing does nothing, and
 * hideProgress may be called any number of times.
 */
public class ActivityProgressUtils {

    /**
     * Weak keys let a finished activity leave the map; the weakly held dialog cannot keep its own
     * activity key reachable.
     */
    private static final Map<Activity, WeakReference<ProgressDialog>> DIALOGS = new WeakHashMap<>();

    public static void showProgress(Activity activity) {
        WeakReference<ProgressDialog> ref = DIALOGS.get(activity);
        ProgressDialog dialog = ref != null ? ref.get() : null;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        DIALOGS.put(activity, new WeakReference<>(dialog));
        dialog.show();
    }

    public static void hideProgress(Activity activity) {
        WeakReference<ProgressDialog> ref = DIALOGS.remove(activity);
        ProgressDialog dialog = ref != null ? ref.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
