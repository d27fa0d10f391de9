/*
 * Creates bottom-sheet and anchored popup windows, and adjusts a few view properties. Each popup
 * inflates a layout resource with no parent, uses the app's popup animation style, and is
 * focusable and dismissable by touching outside it. One bottom variant dims the host window to
 * half opacity while shown and restores full opacity on dismiss. The anchored variant waits until
 * the anchor has a nonzero size, then converts the requested gravity into screen offsets. A
 * fallback id generator covers platforms without View.generateViewId.
 */
package com.jalteno.auction.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.im.sys.ScreenUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

    /**
     * Fallback id counter shared across threads; it starts at 1, so the first id handed out is 1.
     */
    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return View.generateViewId();
        else {
            // Compare-and-set loop: if another thread changes the counter between the read and the
            // update, retry with the fresh value. It returns the value read, so a counter at
            // 0x00FFFFFF returns that id and resets to 1.
            for (;;) {
                int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }

    public static PopupWindow createBottomSlideWindow(View parent, int res) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(res,null);
        final PopupWindow pop = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setAnimationStyle(R.style.PopupAnimStyle);
        // A fully transparent background drawable lets the popup receive touches outside its
        // bounds without drawing a visible backdrop.
        pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setTouchable(true);
        pop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        return pop;
    }

    public static PopupWindow createBottomSlideDarkWindow(View parent, int res,
                                                          final Window window, final PopupWindow.OnDismissListener l) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(res,null);
        final PopupWindow pop = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setAnimationStyle(R.style.PopupAnimStyle);
        pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setTouchable(true);

        // Dims the whole host window to half opacity while the popup is shown. The dismiss
        // listener reads the attributes again, sets full opacity and only then calls the caller's
        // listener, which may be null.
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.alpha=0.5f;
        window.setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp=window.getAttributes();
                lp.alpha=1f;
                window.setAttributes(lp);
                if (l != null) {
                    l.onDismiss();
                }
            }
        });
        pop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return pop;
    }

    /**
     * Shows a wrap-content popup beside anchorView. The gravity must combine TOP or BOTTOM with
     * LEFT or RIGHT, otherwise an IllegalArgumentException is thrown.
     */
    public static void showPopupWindowNearAnchorView(final int contentLayout, final View anchorView,
                                              final int gravity, final int xPadding, final int yPadding) {
        int anchorViewWidth = anchorView.getWidth();
        int anchorViewHeight = anchorView.getHeight();

        if (anchorViewWidth == 0 || anchorViewHeight == 0) {
            // Not laid out yet; retry once the anchor has a size.
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself only once both sizes are positive, so the retry
                    // reaches the display path instead of registering another listener.
                    if (anchorView.getWidth() > 0 && anchorView.getHeight() > 0) {
                        anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        showPopupWindowNearAnchorView(contentLayout,anchorView,gravity,
                                xPadding,yPadding);
                    }
                }
            });
            return;
        }

        View content = LayoutInflater.from(anchorView.getContext()).inflate(contentLayout, null);
        final PopupWindow pop = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A tap anywhere on the content closes the popup.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        pop.setAnimationStyle(R.style.PopupAnimStyle);
        pop.setFocusable(true);
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);

        int xOffset;
        int yOffset;

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        // BOTTOM is checked first and measures y up from the display bottom to the anchor's top.
        // For example, height 1920, anchor top 1500 and padding 10 give 430, so the popup sits
        // above the anchor. TOP places it just below the anchor.
        if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            yOffset = ScreenUtil.getDisplayHeight() - location[1] + yPadding;
        } else if ((gravity & Gravity.TOP) == Gravity.TOP) {
            yOffset = location[1] + anchorViewHeight + yPadding;
        } else {
            throw new IllegalArgumentException("gravity must have Gravity.TOP or Gravity.BOTTOM");
        }

        // RIGHT measures x from the display's right edge to the anchor's right edge. For example,
        // width 1080, anchor left 900 and width 100 give 80 plus padding, which aligns the popup's
        // right edge with the anchor's.
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            xOffset = location[0] + xPadding;
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            xOffset = ScreenUtil.getDisplayWidth() - (location[0] + anchorViewWidth)
                    + xPadding;
        } else {
            throw new IllegalArgumentException("gravity must have Gravity.LEFT or Gravity.RIGHT" );
        }

        pop.showAtLocation(anchorView.getRootView(), gravity, xOffset, yOffset);
    }

    /**
     * The view must already carry layout params. Reassigning them makes the view request a new
     * layout.
     */
    public static void setViewLayoutParams(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * Makes the bar and its text visible. Tapping the text hides only the text and leaves the bar
     * shown.
     */
    public static void setTopTipBarContent(View bar, String content) {
        bar.setVisibility(View.VISIBLE);
        final TextView textView = (TextView) bar.findViewById(R.id.top_tip_bar_content);
        textView.setText(content);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setVisibility(View.GONE);
            }
        });
    }

}
