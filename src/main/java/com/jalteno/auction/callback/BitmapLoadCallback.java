/*
 * A callback with a success method that takes the bitmap and a failure method that takes the
 * exception.
 */
package com.jalteno.auction.callback;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public interface BitmapLoadCallback {
    void onBitmapLoaded(@NonNull Bitmap bitmap);

    void onFailure(@NonNull Exception e);
}
