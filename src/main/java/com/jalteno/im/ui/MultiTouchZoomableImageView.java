/*
 * Draws its drawable through an image matrix made of two parts: baseMatrix fits and centres the
 * drawable in the view, and drawMatrix holds the user's zoom and pan on top, with scale tracking
 * drawMatrix's zoom factor. Touches go first to a ScaleGestureDetector for pinches and, when no
 * pinch is in progress, to a GestureDetector for drags, double taps, flings, long presses and
 * taps. Every change ends in apply, which combines the two matrices. A new drawable or view size
 * calls fit, which rebuilds baseMatrix and drops any zoom.
 */
package com.jalteno.im.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen picture that fits the view and can be zoomed with two fingers (1x to 4x) and
 * dragged while zoomed; a double tap zooms to 2x or back. Flings at fit size, long presses and
 * single taps go to the ImageGestureListener.
 */
public class MultiTouchZoomableImageView extends ImageView {

    /**
     * Upper bound for scale in zoomTo; the lower bound is 1, the fit size.
     */
    private static final float MAX_SCALE = 4f;

    /**
     * Maps drawable pixels onto the centred fit rectangle; only fit changes it.
     */
    private final Matrix baseMatrix = new Matrix();

    /**
     * Zoom and pan in view coordinates, applied after baseMatrix; identity at fit size.
     */
    private final Matrix drawMatrix = new Matrix();

    /**
     * Zoom relative to fit size, kept from 1 to MAX_SCALE by zoomTo; above 1 it enables dragging
     * and horizontal scrolling and turns off fling callbacks.
     */
    private float scale = 1f;

    private ImageGestureListener imageGestureListener;

    private GestureDetector gestureDetector;

    private ScaleGestureDetector scaleDetector;

    public MultiTouchZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public MultiTouchZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous event, so multiplying gives the
                // new total, e.g. 1.5 × 1.2 = 1.8, zoomed around the pinch centre.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the GestureDetector go on to report scrolls, flings
                // and taps for the same gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // The distances are the previous position minus the new one, so they are
                    // negated to move the picture with the finger.
                    drawMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling at zoom is left to dragging; e1 can be null when the detector did not
                // see the gesture's down event.
                if (imageGestureListener == null || scale > 1f || e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Horizontal when the finger moved more sideways than vertically, e.g. dx -200 and
                // dy 50 is a left fling; a mostly upward fling reports nothing.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) {
                        imageGestureListener.onImageGestureFlingRight();
                    } else {
                        imageGestureListener.onImageGestureFlingLeft();
                    }
                } else if (dy > 0) {
                    imageGestureListener.onImageGestureFlingDown();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (imageGestureListener != null) {
                    imageGestureListener.onImageGestureLongPress();
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (imageGestureListener != null) {
                    imageGestureListener.onImageGestureSingleTapConfirmed();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above fit goes back to 1; at fit size it zooms to 2 around the tapped
                // point.
                zoomTo(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setImageGestureListener(ImageGestureListener imageGestureListener) {
        this.imageGestureListener = imageGestureListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new picture starts at fit size; before layout fit returns early, and onSizeChanged
        // fits again once the view has a size.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Only a zoomed picture scrolls sideways, so a pager around it turns pages at fit size.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return scale > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event so it can track both pointers; the gesture detector
        // is skipped during a pinch so two-finger motion is not also read as a drag or fling.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes the event so the rest of the gesture keeps coming to this view.
        return true;
    }

    /**
     * Centres the picture at the largest size that fits the view, and resets the zoom.
     */
    private void fit() {
        Drawable drawable = getDrawable();
        // Waits until the view is laid out and the drawable has a real size; a colour drawable,
        // for instance, reports -1.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // CENTER keeps the aspect ratio: a 2000×1000 picture in a 1080×1920 view scales by 0.54 to
        // 1080×540 and moves down by (1920 − 540) / 2 = 690.
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        drawMatrix.reset();
        scale = 1f;
        apply();
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        // Clamped from 1 to 4, so a pinch reaching 5.2 stops at 4.
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        // postScale multiplies onto the current transform, so only the ratio is posted: going from
        // 2 to 3 posts 1.5 around the focus point.
        drawMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        // Back at fit size the pan left by dragging is dropped too, so the picture returns to
        // centred instead of staying shifted.
        if (scale == 1f) {
            drawMatrix.reset();
        }
        apply();
    }

    private void apply() {
        // A new matrix each time, so baseMatrix itself is never altered by zooming.
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(drawMatrix);
        setImageMatrix(matrix);
    }
}
