/*
 * A bottom pop-up menu with an optional title and up to three text items that slides its menu
 * panel up when shown. Callers fill it with one of the init overloads, then call show(). The first
 * layout pass measures the menu, builds the slide-in animation from that height and hides the
 * whole view. Tapping an item reports its index to the listener and hides the view, and touches
 * landing outside the items also hide it.
 */
package com.jalteno.auction.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteno.auction.R;

public class BottomSlideView extends RelativeLayout {
    /**
     * Holds the three item views in display order, so position i here is the index later passed to
     * OnItemClick.
     */
    private TextView[] itemArray = new TextView[3];
    private View mainView;
    private LinearLayout bottom_slide_menu;
    private TextView bottom_slide_item1;
    private TextView bottom_slide_item2;
    private TextView bottom_slide_item3;
    private TextView bottom_slide_title;


    private TranslateAnimation showAnim;
    private OnItemClickListener onItemClickListener = null;

    /**
     * Zero means the menu has not been measured yet; onLayout uses it as the trigger to build
     * showAnim.
     */
    private int menuHeight = 0;
    /**
     * This flag belongs to each instance. isShown() reports the last show() or hide() made on
     * this instance.
     */
    private boolean shown = false;


    public BottomSlideView(Context context) {
        super(context);
        setUp(context);
    }

    public BottomSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public BottomSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context);
    }

    private void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void setTitle(String title) {
        bottom_slide_title.setText(title);
    }

    /**
     * itemNameArray may hold at most three names, one per item view. Names fill the items from the
     * top, and any item left over is set GONE; for example, two names show items 1 and 2 and hide
     * item 3.
     */
    private void setItemName(String[] itemNameArray) {
        int i = 0;
        for (; i < itemNameArray.length; i++) {
            itemArray[i].setText(itemNameArray[i]);
            itemArray[i].setVisibility(VISIBLE);
        }
        for (; i < itemArray.length; i++) {
            itemArray[i].setVisibility(GONE);
        }
    }


    public void init(String title, String[] itemNameArray, OnItemClickListener onItemClickListener) {
        setTitle(title);
        setItemName(itemNameArray);
        setOnItemClickListener(onItemClickListener);
    }


    public void init(String[] itemNameArray, OnItemClickListener onItemClickListener) {
        // Without a title, the title view is removed from the layout with GONE rather than left
        // blank.
        bottom_slide_title.setVisibility(GONE);
        setItemName(itemNameArray);
        setOnItemClickListener(onItemClickListener);
    }


    private void setUp(Context context) {

        mainView = LayoutInflater.from(context).inflate(R.layout.view_bottom_slide, this);
        this.bottom_slide_menu = (LinearLayout) mainView.findViewById(R.id.view_bottom_slide_menu);
        this.bottom_slide_title = (TextView) mainView.findViewById(R.id.view_bottom_slid_title);
        this.bottom_slide_item1 = (TextView) mainView.findViewById(R.id.view_bottom_slid_item1);
        this.bottom_slide_item2 = (TextView) mainView.findViewById(R.id.view_bottom_slid_item2);
        this.bottom_slide_item3 = (TextView) mainView.findViewById(R.id.view_bottom_slid_item3);
        this.itemArray[0] = bottom_slide_item1;
        this.itemArray[1] = bottom_slide_item2;
        this.itemArray[2] = bottom_slide_item3;

        // One listener serves all three items and maps the clicked view's id to its zero-based
        // index.
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    switch (v.getId()) {
                        case R.id.view_bottom_slid_item1:
                            onItemClickListener.OnItemClick(0);
                            break;
                        case R.id.view_bottom_slid_item2:
                            onItemClickListener.OnItemClick(1);
                            break;
                        case R.id.view_bottom_slid_item3:
                            onItemClickListener.OnItemClick(2);
                            break;
                    }
                    // The view hides itself only when a listener is set; with no listener, a tap
                    // on an item does nothing.
                    hide();
                }
            }
        };
        bottom_slide_item1.setOnClickListener(onClickListener);
        bottom_slide_item2.setOnClickListener(onClickListener);
        bottom_slide_item3.setOnClickListener(onClickListener);
    }

    /**
     * Relies on showAnim, which exists only after a layout pass has run onLayout with a measured
     * menu.
     */
    public void show() {
        shown = true;
        setVisibility(VISIBLE);
        showAnim.setDuration(200);
        // Fill-after keeps the menu at the animation's end point, its normal resting place, once
        // the 200 ms slide ends.
        showAnim.setFillAfter(true);
        bottom_slide_menu.startAnimation(showAnim);
    }

    public void hide() {
        shown = false;
        // Hiding has no animation; the whole view leaves the layout at once.
        setVisibility(GONE);
    }

    /**
     * This overrides View.isShown() and returns the shown flag, not the view's real visibility.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on the first layout in which the menu has a height. For a menu 300 px tall, the
        // animation moves it from 300 px below its place up to 0. The view is then hidden so it
        // starts closed; if the menu measures 0, this block runs again on the next layout.
        if (menuHeight == 0){
            menuHeight = bottom_slide_menu.getHeight();
            showAnim = new TranslateAnimation(0, 0, menuHeight,0);
            setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches this view closes it. Returning true stops views behind it from
        // getting the touch. Closing goes through hide(), so the shown flag is cleared too.
        hide();
        return true;
    }

    public interface OnItemClickListener {
        void OnItemClick(int index);
    }


}
