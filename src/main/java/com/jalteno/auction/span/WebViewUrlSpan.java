/*
 * URLSpan whose click opens its URL through Launcher.startWebViewActivity, using the clicked
 * view's context.
 */
package com.jalteno.auction.span;

import android.text.style.URLSpan;
import android.view.View;

import com.jalteno.auction.contract.Launcher;

public class WebViewUrlSpan extends URLSpan {
    public WebViewUrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        Launcher.startWebViewActivity(widget.getContext(),getURL());
    }
}
