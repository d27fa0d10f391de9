/*
 * Opens a fixed moreinfo page in a bridge-enabled web view and hands it the URL from the
 * "more_introduction" extra. onCreate reads that extra, builds the title bar, then initView
 * registers a page-callable handler. It then sends the URL as JSON to the page's "functionInJs"
 * handler, and only after that loads the page.
 */
package com.jalteno.auction.activity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.jsbridge.BridgeHandler;
import com.jsbridge.BridgeWebView;
import com.jsbridge.CallBackFunction;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.CommonTitle;

public class ReadMoreWebViewActivity extends TActivity {
	private BridgeWebView mWebView;
	private String mMoreContentURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_more_web_view);
		// Falls back to an empty string so the JSON sent to the page still carries a picURL value.
		if (getIntent()!=null) {
			mMoreContentURL = getIntent().getStringExtra("more_introduction");
		}else{
			mMoreContentURL = "";
		}
		
		initTitle();
		initView();
	}

	private void initView() {
		mWebView = (BridgeWebView)findViewById(R.id.webView);
		mWebView.registerHandler("submitFromWeb", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
			}

		});
		
		CommunicationData mCommunicationData = new CommunicationData();
		mCommunicationData.picURL = mMoreContentURL;
		// Gson writes the inner class's single field, so the page receives an object shaped like
		// {"picURL":"<url>"}.
		String gsonData = new Gson().toJson(mCommunicationData);
		mWebView.callHandler("functionInJs", gsonData, new CallBackFunction() {

			@Override
			public void onCallBack(String data) {
			}

		});
		StringBuilder sb = new StringBuilder("https://www.auction-site.example/");
		sb.append("share/moreinfo.html");
		mWebView.loadUrl(sb.toString());
	}

	private void initTitle() {
		CommonTitle title = new CommonTitle(this);
		String someTitle = getIntent().getStringExtra("title");
		if (someTitle != null && someTitle.length() > 0) {
			title.setTitle(someTitle);
		} else {
			title.setTitle("查看更多");
		}
		title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Payload for the bridge call; its field name becomes the JSON key the page reads.
	 */
	class CommunicationData {
		String picURL;
	}
}
