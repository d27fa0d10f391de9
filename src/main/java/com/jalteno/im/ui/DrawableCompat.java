/*
 * Static helpers for moving between resources, Drawables and Bitmaps. Bitmap extraction works only
 * for BitmapDrawable and returns null for any other type. newDrawable and releaseDrawable work as
 * a pair around RecyclingDrawable: a copy gets setIsDisplayed(true), and a release gets
 * setIsDisplayed(false).
 */
package com.jalteno.im.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Drawable的兼容类
 *
 */

public class DrawableCompat {

    public static final Bitmap getBitmapImmutableCopy(Resources res, int resId) {
        // The resource must be a BitmapDrawable, because otherwise getBitmap returns null and copy
        // throws. The copy is immutable and in RGB_565, which has no alpha channel.
        return getBitmap(res.getDrawable(resId)).copy(Bitmap.Config.RGB_565, false);
    }

    public static final Bitmap getBitmap(Resources res, int resId) {
        return getBitmap(res.getDrawable(resId));
    }

    public static final Bitmap getBitmap(Drawable dr) {
        if (dr != null && dr instanceof BitmapDrawable) {
            return ((BitmapDrawable) dr).getBitmap();
        } else {
            return null;
        }
    }

    public static final boolean isBitmap(Drawable dr) {
        return dr == null ? false : dr instanceof BitmapDrawable;
    }

    @SuppressWarnings("deprecation")
    public static final Drawable createBitmap() {
        {
            return new BitmapDrawable();
        }
    }

    @SuppressWarnings("deprecation")
    public static final Drawable createBitmap(Bitmap bitmap) {
        {
            return new BitmapDrawable(bitmap);
        }
    }

    @SuppressWarnings("deprecation")
    public static final Drawable createBitmap(Resources res, Bitmap bitmap) {
        {
            return new BitmapDrawable(res, bitmap);
        }
    }

    public static final Drawable newDrawable(Resources res, Drawable dr) {
        Drawable newDr;
        if (dr instanceof RecyclingDrawable) {
        	newDr = ((RecyclingDrawable) dr).newDrawable(res);
        } else {
            // Other drawables are copied through their ConstantState, so dr and its constant state
            // must both be non-null.
            newDr = dr.getConstantState().newDrawable(res);
        }
        if (newDr instanceof RecyclingDrawable) {
            ((RecyclingDrawable) newDr).setIsDisplayed(true);
        }
        return newDr;
    }

    public static final void releaseDrawable(Drawable dr) {
        if (dr instanceof RecyclingDrawable) {
            ((RecyclingDrawable) dr).setIsDisplayed(false);
        }
    }
}
