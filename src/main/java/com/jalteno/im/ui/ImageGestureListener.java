/*
 * Callbacks for image gestures: flings right, left and down, a long press and a confirmed single
 * tap.
 */
package com.jalteno.im.ui;

/**
 *
 * 图片手势接口
 *
 */

public interface ImageGestureListener {
    
    public void onImageGestureFlingRight();
    
    public void onImageGestureFlingLeft();
    
    public void onImageGestureFlingDown();
    
    public void onImageGestureLongPress();
    
    public void onImageGestureSingleTapConfirmed();
    
}
