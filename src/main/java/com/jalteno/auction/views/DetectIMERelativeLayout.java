/*
 * Reports a soft keyboard opening or closing by watching this layout's bottom edge across layout
 * passes. The first layout records the bottom as the baseline. On each later layout, a smaller
 * bottom fires the open listener and any other value fires the close listener.
 */
package com.jalteno.auction.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DetectIMERelativeLayout extends RelativeLayout {

    private OnIMEOpenListener onIMEOpenListener;
    private OnIMECloseListener onIMECloseListener;
    private int initBottom = 0;

    public DetectIMERelativeLayout(Context context) {
        super(context);
    }

    public DetectIMERelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectIMERelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnIMEOpenListener(OnIMEOpenListener onIMEOpenListener) {
        this.onIMEOpenListener = onIMEOpenListener;
    }

    public void setOnIMECloseListener(OnIMECloseListener onIMECloseListener) {
        this.onIMECloseListener = onIMECloseListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (initBottom == 0) {
            initBottom = b;
        } else {
            // For example, with a baseline of 1920, a new bottom of 1100 counts as open, while a
            // bottom equal to 1920 counts as closed, so every relayout at full height reports a
            // close again.
            if (b < initBottom) {
                if (onIMEOpenListener != null) {
                    onIMEOpenListener.onIMEOpen();
                }
            } else {
                if (onIMECloseListener != null) {
                    onIMECloseListener.onIMEClose();
                }
            }

        }
    }

    public interface OnIMEOpenListener {
        void onIMEOpen();
    }

    public interface OnIMECloseListener {
        void onIMEClose();
    }
}
