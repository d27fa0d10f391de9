package com.jalteno.im.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * can be recycled drawable
 */
public interface RecyclingDrawable {

    /**
     * create drawable
     * @param res resource
     * @return new drawable
     */
    Drawable newDrawable(Resources res);

    /**
     * set drawable is displayed
     * @param isDisplayed is displayed
     */
    void setIsDisplayed(boolean isDisplayed);
}
