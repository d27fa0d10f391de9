/*
 * Shows a block of text from the launching intent's "content" extra, under a title bar whose text
 * comes from the "title" extra and whose back button closes the activity.
 */
package com.jalteno.auction.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.CommonTitle;

public class ReadMoreActivity extends TActivity{
	private String content_tx = "";
	private TextView content_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_more);
		
		// Read before initView runs, because initView copies this value straight into the text
		// view.
		content_tx = getIntent().getStringExtra("content");
		
		initTitle();
		initView();
	}
	
	private void initView() {
		content_tv = (TextView) findViewById(R.id.read_more_content_tv);
		content_tv.setText(content_tx);
		
	}

	private void initTitle(){
		CommonTitle title = new CommonTitle(this);
		String someTitle = getIntent().getStringExtra("title");
		// A null or empty title extra falls back to the fixed default title.
		if(someTitle != null && someTitle.length() > 0){
			title.setTitle(someTitle);
		}else {
			title.setTitle("查看更多");
		}
		title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
