package com.jalteno.auction.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.jalteno.auction.utils.largeimage.TouchImageView2;

/**
 * A zoomable image page of a ViewPager (zooming as in {@link TouchImageView2}) whose tap, long
 * press and downward fling go to an {@link ImageGestureListener}. While the image is zoomed the
 * pager is kept from taking the drag.
 */
public class MatrixImageView extends TouchImageView2 {

    private ViewPager viewPager;
    private ImageGestureListener imageGestureListener;

    public interface ImageGestureListener {
        void onImageGestureSingleTapConfirmed();

        void onImageGestureLongPress();

        void onImageGestureFlingDown();
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageGetsListener(ImageGestureListener listener) {
        this.imageGestureListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    protected void onSingleTap() {
        if (imageGestureListener != null) {
            imageGestureListener.onImageGestureSingleTapConfirmed();
        }
    }

    @Override
    protected void onLongPressed() {
        if (imageGestureListener != null) {
            imageGestureListener.onImageGestureLongPress();
        }
    }

    @Override
    protected void onFlingDown() {
        if (imageGestureListener != null) {
            imageGestureListener.onImageGestureFlingDown();
        }
    }

    @Override
    protected void disallowParentIntercept(boolean disallow) {
        if (viewPager != null) {
            viewPager.requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
