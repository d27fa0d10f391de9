package com.jalteno.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jalteno.zxing.camera.CameraManager;

/**
 * Lies over the camera preview: darkens everything outside the scan frame, marks the frame's
 * corners and runs a scan line down the frame.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xff00cc66;
    private static final int LINE_STEP = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int corner;
    private int lineTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        corner = (int) (20 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        int t = corner / 5;
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + t, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + t, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + t, paint);
        canvas.drawRect(frame.right - t, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - t, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + t, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - t, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - t, frame.bottom - corner, frame.right, frame.bottom, paint);

        if (lineTop < frame.top || lineTop >= frame.bottom - t) {
            lineTop = frame.top;
        }
        canvas.drawRect(frame.left + t, lineTop, frame.right - t, lineTop + t / 2 + 1, paint);
        lineTop += LINE_STEP;
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * Redraws the finder, e.g. when a new scan round starts.
     */
    public void drawViewfinder() {
        invalidate();
    }
}
