/*
 * Touch moves the float position by the finger's travel divided by the row height, and onDraw lays
 * out the rows around that position. On release, the fling speed picks a whole-number target.
 * settle animates position to the target, and on the last frame onSettled wraps it into the list
 * and tells both listeners. setData and every new touch cancel any running animation first, so
 * only one writer changes position at a time.
 */
package com.jalteno.auction.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll picker: the texts stand in a column with the chosen one in the middle, larger and
 * darker. Dragging or flinging turns the column; when it settles on a text the listeners are told
 * its text and position.
 */
public class PickerView extends View {

    /**
     * The height is split into this many rows, and the draw loop covers one more on each side (i
     * from -3 to 3) so texts scrolling in are already drawn.
     */
    private static final int VISIBLE_ROWS = 5;
    /**
     * The wished height is 5 × 40 dp, for example 400 px at density 2.
     */
    private static final int DEFAULT_ROW_DP = 40;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public interface onItemSelectListener {
        void onItemSelect(int position);
    }

    /**
     * Own list filled by setData, so later changes to the caller's list do not reach the picker.
     */
    private final List<String> data = new ArrayList<String>();
    private boolean loop;
    private boolean stickFrame;
    /** The item at the middle line, with the fraction of a row it is turned by. */
    private float position;
    /**
     * Y of the previous touch event, so each move adds only the step since then.
     */
    private float lastY;
    /**
     * Obtained on the first event of a gesture and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;
    /**
     * Kept so a new touch or setData can stop a settle that is still running.
     */
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener selectListener;
    private onItemSelectListener itemSelectListener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shows the texts with the first one chosen and tells the listeners of it; with loop the
     * column wraps from the last text to the first.
     */
    public void setData(List<String> list, boolean loop) {
        // Without this, the running settle would keep writing its old position over the reset
        // below.
        if (animator != null) {
            animator.cancel();
        }
        data.clear();
        data.addAll(list);
        this.loop = loop;
        position = 0;
        invalidate();
        // Skipped on an empty list, because onSettled takes the index modulo the size.
        if (!data.isEmpty()) {
            onSettled();
        }
    }

    /**
     * Draws lines above and below the middle row.
     */
    public void setStickFrame(boolean stickFrame) {
        this.stickFrame = stickFrame;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnItemSelectListener(onItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets an exact spec, or a smaller at-most spec, override the wished height.
        int height = (int) (VISIBLE_ROWS * DEFAULT_ROW_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float rowHeight() {
        return (float) getHeight() / VISIBLE_ROWS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        if (stickFrame) {
            paint.setColor(0xffdddddd);
            paint.setStrokeWidth(getResources().getDisplayMetrics().density);
            canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, paint);
            canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, paint);
        }
        int n = data.size();
        if (n == 0) {
            return;
        }
        // Nearest whole item; position 2.4 gives 2, and the rows are drawn around it.
        int middle = Math.round(position);
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int index = middle + i;
            if (loop) {
                // Wraps into 0..n-1; with n = 4, index -1 becomes ((-1 % 4) + 4) % 4 = 3.
                index = ((index % n) + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            float distance = Math.abs(middle + i - position);
            // 1 on the middle line and 0 at 3.5 rows away; one row off gives 1 - 1/3.5 ≈ 0.71.
            float fade = Math.max(0f, 1f - distance / (VISIBLE_ROWS / 2f + 1));
            // Text size runs from 0.35 to 0.55 of a row.
            paint.setTextSize(row * (0.35f + 0.2f * fade));
            // Alpha runs from 0x40 to 0xff (0x40 + 0xbf) over a fixed grey.
            paint.setColor(((int) (0x40 + 0xbf * fade) << 24) | 0x333333);
            float y = centerY + (middle + i - position) * row;
            // Moving the baseline by half of ascent plus descent centres the glyphs on y.
            canvas.drawText(data.get(index), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the parent have the gesture.
        if (data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    animator.cancel();
                }
                lastY = event.getY();
                // Keeps a scrolling parent from taking the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down lowers position toward earlier items, and one row of
                // travel equals one item.
                position = bound(position - (event.getY() - lastY) / rowHeight());
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second; at -2000 px/s with 80 px rows, the target is position + 2000
                // × 0.2 / 80 = position + 5.
                velocityTracker.computeCurrentVelocity(1000);
                // A fling runs on for a fifth of a second at the speed it was let go.
                float target = Math.round(bound(position - velocityTracker.getYVelocity() * 0.2f / rowHeight()));
                velocityTracker.recycle();
                velocityTracker = null;
                settle(target);
                break;
        }
        return true;
    }

    private float bound(float value) {
        // Without loop, position is clamped to 0..n-1; with loop it may run past either end until
        // onSettled wraps it.
        return loop ? value : Math.max(0, Math.min(data.size() - 1, value));
    }

    private void settle(float target) {
        animator = ValueAnimator.ofFloat(position, target);
        // 150 ms plus 60 ms per row travelled, capped at 600 ms; 3 rows take 330 ms.
        animator.setDuration(Math.min(600, 150 + (long) (Math.abs(target - position) * 60)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
                // Only the frame that reaches the end reports the selection.
                if (animation.getAnimatedFraction() >= 1f) {
                    onSettled();
                }
            }
        });
        animator.start();
    }

    private void onSettled() {
        int n = data.size();
        // Position 7 with n = 5 becomes 2; writing it back keeps a looping position small.
        int index = ((Math.round(position) % n) + n) % n;
        position = index;
        if (selectListener != null) {
            selectListener.onSelect(data.get(index));
        }
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelect(index);
        }
    }
}
