/*
 * One Matrix holds the picture's transform. reset fits the drawable into the view and records that
 * scale as fitScale, and every zoom level is measured against it. Each gesture changes the matrix
 * and then calls applyMatrix, which corrects edges and gaps before showing the result.
 * onTouchEvent passes every event to both detectors and decides who owns the drag; onScroll
 * releases the drag to the parent again. Subclasses change what a tap, a long press, a downward
 * fling and parent handling do by overriding the four protected hooks.
 */
package com.jalteno.auction.utils.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for large pictures that can be zoomed: pinch or double tap zooms (up to 4 times
 * the fitted size), one finger drags the zoomed picture. While zoomed the parent (a pager) does
 * not take the drag, until the picture's left or right edge is reached. A tap is a click, a long
 * press a long click.
 */
public class TouchImageView2 extends ImageView {

    /**
     * Counted against the fitted size, not the bitmap: with fitScale 0.5 the matrix scale can
     * reach at most 2.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /**
     * values is a scratch buffer that every getValues call overwrites; read it right after filling
     * it.
     */
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    /**
     * Matrix x scale at the last successful reset; it stays 1 until a drawable and a laid-out size
     * exist.
     */
    private float fitScale = 1f;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView2(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector go on to report scrolls, flings
                // and double taps for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onSingleTap();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onLongPressed();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: any zoom goes back to fit, and the fitted picture doubles around the
                // tap point; e.g. zoom 1 becomes zoom 2 with the tapped pixel kept in place.
                if (isZoomed()) {
                    reset();
                } else {
                    matrix.postScale(DOUBLE_TAP_ZOOM, DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Unzoomed, the drag is left unused for the parent; during a pinch, the scale
                // detector alone moves the picture.
                if (!isZoomed() || scaleDetector.isInProgress()) {
                    return false;
                }
                // applyMatrix undoes any move past an edge, so a left edge that moved less than
                // half a pixel means the picture is pinned. E.g. left at 0, dragged right by 20:
                // translated +20, corrected -20, left still 0, so the pager is released.
                float leftBefore = getImageRect().left;
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                // An edge that stops a sideways drag hands the move to the pager.
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(getImageRect().left - leftBefore) < 0.5f) {
                    disallowParentIntercept(false);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Positive velocityY is downward; the vertical speed must also exceed the
                // horizontal one, and only the unzoomed picture triggers it.
                if (!isZoomed() && velocityY > 0 && velocityY > Math.abs(velocityX)) {
                    onFlingDown();
                    return true;
                }
                return false;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getZoom();
                // Limits the step so the result stays between fitted and MAX_ZOOM: at zoom 3.5 a
                // factor of 1.5 is cut to 4/3.5 ≈ 1.14, giving zoom 4; at zoom 2 no factor below
                // 0.5 is used.
                float factor = MathUtils.clamp(detector.getScaleFactor(), 1f / zoom, MAX_ZOOM / zoom);
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Shows the bitmap whole, fitted and centred.
     */
    public void setImageUrl(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /**
     * Shows the whole picture again, fitted and centred.
     */
    public void reset() {
        Drawable drawable = getDrawable();
        // Without a drawable, a laid-out width or an intrinsic size, the matrix is left as it is;
        // onSizeChanged calls this again once the view has a size.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER keeps the aspect ratio and shows the whole picture: 2000x1000 in a 1000x1500 view
        // scales by 0.5 to 1000x500, placed 500 px from the top.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        matrix.getValues(values);
        // Recording the fitted scale makes getZoom return 1 right after a reset.
        fitScale = values[Matrix.MSCALE_X];
        setImageMatrix(matrix);
    }

    protected void onSingleTap() {
        performClick();
    }

    protected void onLongPressed() {
        performLongClick();
    }

    /**
     * A downward fling of the unzoomed picture.
     */
    protected void onFlingDown() {
    }

    /**
     * By default this asks the direct parent; subclasses may send the request to another view.
     */
    protected void disallowParentIntercept(boolean disallow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new drawable starts fitted, and any earlier zoom is dropped.
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the picture, so any zoom is lost.
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed without a drawable; getImageRect needs one.
        if (getDrawable() == null) {
            return false;
        }
        // Runs before the detectors, so a release made in onScroll during this same event is the
        // last word, and the parent may intercept the next event before this line claims it again.
        if ((event.getPointerCount() > 1 || isZoomed()) && event.getActionMasked() != MotionEvent.ACTION_UP) {
            disallowParentIntercept(true);
        }
        // The scale detector goes first so isInProgress is already current when onScroll checks
        // it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private float getZoom() {
        matrix.getValues(values);
        // 1 means fitted and 2 means twice the fitted size.
        return values[Matrix.MSCALE_X] / fitScale;
    }

    private boolean isZoomed() {
        // The small margin absorbs float rounding after a pinch back to fit, which can leave the
        // zoom just above 1.
        return getZoom() > 1.01f;
    }

    private RectF getImageRect() {
        Drawable drawable = getDrawable();
        // Maps the drawable's bounds into view coordinates; callers only reach this while a
        // drawable is set.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the picture over the view: a side larger than the view may leave no gap at an edge,
     * a smaller side is centred.
     */
    private void applyMatrix() {
        RectF rect = getImageRect();
        float dx = 0;
        float dy = 0;
        // A side that fits is centred: view 1000 wide, picture 600 wide at left 100 gives dx = 200
        // - 100 = 100. A larger side is only pulled back so that its edge meets the view edge.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        // The correction is added after the gesture's own change, so the matrix shown never leaves
        // a gap or an off-centre small side.
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
