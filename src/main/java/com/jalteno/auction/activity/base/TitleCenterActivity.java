/*
 * Installs a custom layout-inflater factory before AppCompat's own setup in super.onCreate, so
 * layouts inflated afterwards go through it.
 */
package com.jalteno.auction.activity.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;

public class TitleCenterActivity extends ActionBarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This must come before super.onCreate, because the AppCompat delegate installs its own
        // factory there and an inflater accepts only one factory.
        installInflaterFactory();
        super.onCreate(savedInstanceState);
    }

    private void installInflaterFactory() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Setting a second factory on a LayoutInflater throws, hence the check.
        if (inflater.getFactory() == null) {
            YXLayoutInflaterFactory factory = new YXLayoutInflaterFactory(getDelegate());
            LayoutInflaterCompat.setFactory(inflater, factory);
        }
    }

}
