/*
 * Turns every inflated support Toolbar tag into a YXToolbar and passes all other tags to the
 * AppCompat delegate when that delegate is itself a factory, so AppCompat's widget substitution
 * still applies to them.
 */
package com.jalteno.auction.activity.base;

import android.content.Context;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatDelegate;
import android.util.AttributeSet;
import android.view.View;

import com.jalteno.auction.views.YXToolbar;

public class YXLayoutInflaterFactory implements  LayoutInflaterFactory {
	
	private LayoutInflaterFactory mSuperImpl;

    public YXLayoutInflaterFactory(AppCompatDelegate appCompatDelegate) {
        if (appCompatDelegate instanceof LayoutInflaterFactory) {
            mSuperImpl = (LayoutInflaterFactory) appCompatDelegate;
        }
    }

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		// Only this exact fully qualified tag matches; a subclass or other toolbar tag is passed
		// on unchanged.
		if ("android.support.v7.widget.Toolbar".equals(name)) {
			return new YXToolbar(context, attrs);
		}
        // Returning null lets the inflater fall back to its default view creation.
        return mSuperImpl != null ? mSuperImpl.onCreateView(parent, name, context, attrs) : null;

    }
}
