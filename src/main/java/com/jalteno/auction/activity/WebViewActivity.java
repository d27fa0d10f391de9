/*
 * Shows one web page in an embedded WebView with JavaScript and DOM storage on, a progress bar
 * while loading, and a title bar. start() puts only the url in the intent, so pages opened that
 * way take their title from the loaded page. A caller that also sets the "title" extra keeps that
 * title.
 */
package com.jalteno.auction.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;

/**
 * Shows the page of the "url" extra in a plain web view. The title is the "title" extra, or the
 * page's own title once it loads. Back steps through the page history before closing.
 */
public class WebViewActivity extends TActivity {
    private WebView mWebView;
    private CommonTitle mTitle;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Final so the chrome client can check it later. A null or empty value means the page's
        // own title is used.
        final String title = getIntent().getStringExtra("title");
        mTitle = new CommonTitle(this);
        mTitle.setTitle(title);
        mTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ProgressBar progress = (ProgressBar) findViewById(R.id.web_view_progress);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this view instead of handing
        // them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // The bar hides at 100 and shows again once a new load reports lower progress.
                progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    mTitle.setTitle(pageTitle);
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        LogUtil.i("WebViewActivity", "load " + url);
        // A missing or empty url leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the view's page history, and closes the activity only when no earlier
        // page is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        mWebView.destroy();
        super.onDestroy();
    }
}
