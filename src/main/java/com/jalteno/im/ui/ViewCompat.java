package com.jalteno.im.ui;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Background setter that works on every supported API level.
 */
public class ViewCompat {

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
