/*
 * Callback for image loads: a Bitmap on success, no details on error.
 */
package com.jalteno.auction.interfaces;

import android.graphics.Bitmap;

public interface ImageListener {
    void onSuccess(Bitmap bitmap);
    void onError();
}
