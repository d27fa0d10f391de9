/*
 * An image view with touch gestures from TouchImageView2 that can load its picture from a URI
 * string. setImageUri asks getImageLoader() for a loader, which decodes the image in the
 * background within 2000 by 2000 pixels. The decoded bitmap comes back through this view's
 * ImageListener onSuccess and is handed to setImageUrl. Decoding failures are logged and the view
 * keeps its current image.
 */
package com.jalteno.auction.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalteno.auction.callback.BitmapLoadCallback;
import com.jalteno.auction.interfaces.GeneralImageLoader;
import com.jalteno.auction.interfaces.ImageListener;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.largeimage.BitmapLoadUtils;
import com.jalteno.auction.utils.largeimage.TouchImageView2;

public class GestureBaseImageView2 extends TouchImageView2 implements ImageListener {

    private static final String TAG = "GestureBaseImageView";

    public GestureBaseImageView2(Context context) {
        super(context);
    }

    public GestureBaseImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureBaseImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image there is nothing to move or zoom, so the touch is declined and passes to
        // views further up.
        if (getDrawable() == null) {
            return false;
        }


        // Once a second finger is down, the parent is asked not to take over the gesture, so a
        // pinch stays with this view.
        if (event.getPointerCount()>1){
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(event);

    }

    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        super.setOnLongClickListener(l);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
    }


    @Override
    public void onSuccess(Bitmap bitmap) {
        setImageUrl(bitmap);
    }

    @Override
    public void onError() {

    }


    public void setImageUri(@NonNull String uri) {
        GeneralImageLoader imageLoader = getImageLoader();
        if (imageLoader != null) {
            imageLoader.loadImage(uri, this);
        }
    }


    /**
     * Each call builds a new loader that holds no state of its own; the decoded image goes to the
     * listener given to loadImage.
     */
    public GeneralImageLoader getImageLoader() {
        return new GeneralImageLoader() {
            @Override
            public void loadImage(String remoteUrl, final ImageListener listener) {
                Uri remoteUri = Uri.parse(remoteUrl);
                // The same bound serves as both the width and the height limit.
                int maxBitmapSize = 2000;
                BitmapLoadUtils.decodeBitmapInBackground(getContext(), remoteUri, remoteUri, maxBitmapSize, maxBitmapSize, new BitmapLoadCallback() {
                    @Override
                    public void onBitmapLoaded(@NonNull Bitmap bitmap) {
                        if (listener != null) {
                            listener.onSuccess(bitmap);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Exception bitmapWorkerException) {
                        // Decoding failures go no further than this log entry, so the listener
                        // hears nothing and the image stays as it was.
                        LogUtil.e(TAG, "onFailure: setImageUri", bitmapWorkerException);
                    }
                });
            }
        };
    }
}
