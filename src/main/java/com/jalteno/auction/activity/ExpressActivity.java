/*
 * Shows a parcel tracking page from the kuaidi100 mobile site inside a WebView. The page is built
 * from a carrier type and tracking id passed as extras. Every link is loaded in the same WebView.
 * Loading exactly the home page URL, which is passed as the callback address, closes the screen. A
 * progress indicator is shown from page start to page finish.
 */
package com.jalteno.auction.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.ActivityProgressUtils;

public class ExpressActivity extends TActivity {

    public static final String EXPRESS_TYPE = "expressType";
    private String expressType;

    public static final String EXPRESS_ID = "expressId";
    private String expressId;

    private WebView express_web;

    /**
     * Sent as the tracking page's callback address and compared in shouldOverrideUrlLoading to
     * decide when to finish.
     */
    private final String HOME_PAGE_URL = "http://www.auction-app.example/";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        express_web = (WebView)findViewById(R.id.express_web);

        expressType = getIntent().getStringExtra(EXPRESS_TYPE);
        expressId = getIntent().getStringExtra(EXPRESS_ID);

        initView();
	}

    private void initView(){

        express_web.getSettings().setJavaScriptEnabled(true);
        express_web.setWebViewClient(new webViewClient());

        String express_url = getExpressUrl(expressType, expressId);
        // The URL is null when type or id is null or empty; the WebView then loads nothing.
        if(express_url != null){
            express_web.loadUrl(express_url);
        }
    }


    private String getExpressUrl(String type, String id){
        String url = null;
        if(type != null && type.length() != 0 &&
                id != null && id.length() != 0){
            // The carrier type goes in the type parameter, the tracking id in postid, and the home
            // page in callbackurl.
            url = "http://m.kuaidi100.com/index_all.html?type=" + type +
                    "&postid=" + id + "&callbackurl=" + HOME_PAGE_URL;
        }
        return url;
    }

    /**
     * Keeps navigation inside this WebView and ties the progress indicator to page loads.
     */
    class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every URL is loaded here and true is returned, so no link leaves the WebView; an
            // exact match with the home page also finishes the activity.
            view.loadUrl(url);

            if(url.equals(HOME_PAGE_URL)){
                finish();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            // Shown for each page start and hidden in onPageFinished, so redirects toggle it
            // repeatedly.
            ActivityProgressUtils.showProgress(ExpressActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ActivityProgressUtils.hideProgress(ExpressActivity.this);
        }
    }
}
