/*
 * Keeps a row of indicator dots in step with a ViewPager. Each selected page maps to a dot by
 * taking the page modulo total; the previous dot is disabled and the new one enabled. The scroll
 * callbacks do nothing.
 */
package com.jalteno.auction.callback;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

public class BannerPageChangeListener implements ViewPager.OnPageChangeListener{

    private ViewGroup indicator;
    private int total = 0;
    /**
     * Starts at 0, so the first selection disables dot 0 before enabling the new one.
     */
    private int preDotPosition = 0;

    public BannerPageChangeListener(ViewGroup indicator, int total) {
        this.indicator = indicator;
        this.total = total;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {


    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {


    }

    @Override
    public void onPageSelected(int arg0) {
        // A total of zero returns early, which also avoids dividing by zero in the modulo.
        if (total == 0)
            return;
        // Example: with total 4, page 9 maps to dot 1, so the pager can have more pages than dots.
        int newPositon = arg0 % total;
        // Dots are toggled only while both dot indices have a matching child, but preDotPosition
        // is always updated.
        if (indicator.getChildCount() > preDotPosition && indicator.getChildCount() > newPositon) {
            indicator.getChildAt(preDotPosition).setEnabled(false);
            indicator.getChildAt(newPositon).setEnabled(true);
        }
        preDotPosition = newPositon;
    }
}
