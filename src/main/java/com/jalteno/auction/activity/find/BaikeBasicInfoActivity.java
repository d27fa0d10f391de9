/*
 * Shows basic reference facts about one coin, read from a CirculateCoinStruct passed as a
 * serializable intent extra. The title bar's back button finishes the activity. Each field is a
 * row that pairs a TextView with its enclosing LinearLayout. A row is hidden entirely when its
 * value is null or empty, so no blank entries remain. Category and thesis share one row, joined
 * with an underscore.
 */
package com.jalteno.auction.activity.find;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.model.CirculateCoinStruct;
import com.jalteno.auction.utils.CommonTitle;

public class BaikeBasicInfoActivity extends BaseActivity {

	TextView tv_name;
	TextView tv_category;
	TextView tv_factory;
	TextView tv_totalNumber;
	TextView tv_imageProvider;
	TextView tv_specialThesis;
	TextView tv_issueNumber;
	TextView tv_value;
	TextView tv_coinId;
	TextView tv_material;
	TextView tv_diameter;
	TextView tv_coinWeight;
	TextView tv_thesis;

	ImageView iv_backImage;
	ImageView iv_frontImage;

	LinearLayout ll_name;
	LinearLayout ll_category;
	LinearLayout ll_factory;
	LinearLayout ll_totalNumber;
	LinearLayout ll_imageProvider;
	LinearLayout ll_specialThesis;
	LinearLayout ll_issueNumber;
	LinearLayout ll_value;
	LinearLayout ll_coinId;
	LinearLayout ll_material;
	LinearLayout ll_diameter;
	LinearLayout ll_coinWeight;
	LinearLayout ll_thesis;

	LinearLayout ll_frontImage;
	LinearLayout ll_backImage;

	/**
	 * Set from the intent before any view is filled. initData reads its fields without a null
	 * check, so the activity expects the extra under the key "CirculateCoinStruct".
	 */
	CirculateCoinStruct circulateCoinStruct;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baike_basic_info);
		
		// Order matters here. initData needs both the struct from initIntent and the views bound
		// by initView. setContentView must come first so findViewById can find anything.
		initIntent();
		initTitle();
		initView();
		initData();
		
	}
	
	private void initIntent(){
		circulateCoinStruct = (CirculateCoinStruct)getIntent().getSerializableExtra("CirculateCoinStruct");
	}
	
	private void initTitle() {
		CommonTitle title = new CommonTitle(this);
		title.setTitle("基本信息");
		// The back button only finishes this activity, returning to whatever launched it.
		title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	/**
	 * Binds each text field and its row container, so a missing value can hide the whole row and
	 * not just the text.
	 */
	private void initView() {
		tv_totalNumber = (TextView) findViewById(R.id.tv_totalNumber);
		tv_factory = (TextView) findViewById(R.id.tv_factory);
		iv_frontImage = (ImageView) findViewById(R.id.iv_frontImage);
		iv_backImage = (ImageView) findViewById(R.id.iv_backImage);
		tv_issueNumber = (TextView) findViewById(R.id.tv_issueNumber);
		tv_coinId = (TextView) findViewById(R.id.tv_coinId);
		tv_diameter = (TextView) findViewById(R.id.tv_diameter);
		tv_thesis = (TextView) findViewById(R.id.tv_thesis);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_coinWeight = (TextView) findViewById(R.id.tv_coinWeight);
		tv_category = (TextView) findViewById(R.id.tv_category);
		tv_value = (TextView) findViewById(R.id.tv_value);
		tv_specialThesis = (TextView) findViewById(R.id.tv_specialThesis);
		tv_imageProvider = (TextView) findViewById(R.id.tv_imageProvider);
		tv_material = (TextView) findViewById(R.id.tv_material);
		ll_totalNumber = (LinearLayout) findViewById(R.id.ll_totalNumber);

		ll_factory = (LinearLayout) findViewById(R.id.ll_factory);
		ll_issueNumber = (LinearLayout) findViewById(R.id.ll_issueNumber);
		ll_coinId = (LinearLayout) findViewById(R.id.ll_coinId);
		ll_diameter = (LinearLayout) findViewById(R.id.ll_diameter);
		ll_thesis = (LinearLayout) findViewById(R.id.ll_thesis);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_coinWeight = (LinearLayout) findViewById(R.id.ll_coinWeight);
		ll_category = (LinearLayout) findViewById(R.id.ll_category);
		ll_value = (LinearLayout) findViewById(R.id.ll_value);
		ll_specialThesis = (LinearLayout) findViewById(R.id.ll_specialThesis);
		ll_imageProvider = (LinearLayout) findViewById(R.id.ll_imageProvider);
		ll_material = (LinearLayout) findViewById(R.id.ll_material);
	}
	
	/**
	 * Every row follows one rule. A non-null, non-empty value is written to its TextView;
	 * otherwise the row's LinearLayout is set to GONE, which also removes its space from the
	 * layout.
	 */
	private void initData() {
		
		if (circulateCoinStruct.totalNumber!=null&&circulateCoinStruct.totalNumber.length()>0) {
			tv_totalNumber.setText(circulateCoinStruct.totalNumber);
		}else {
			ll_totalNumber.setVisibility(View.GONE);
		}
		
		if (circulateCoinStruct.issueNumber!=null&&circulateCoinStruct.issueNumber.length()>0) {
			tv_issueNumber.setText(circulateCoinStruct.issueNumber);
		}else {
			ll_issueNumber.setVisibility(View.GONE);
		}
		
		if (circulateCoinStruct.coinId!=null&&circulateCoinStruct.coinId.length()>0) {
			tv_coinId.setText(circulateCoinStruct.coinId);
		}else {
			ll_coinId.setVisibility(View.GONE);
		}
		
		if (circulateCoinStruct.diameter!=null&&circulateCoinStruct.diameter.length()>0) {
			tv_diameter.setText(circulateCoinStruct.diameter);
		}else {
			ll_diameter.setVisibility(View.GONE);
		}
		
		if (circulateCoinStruct.name!=null&&circulateCoinStruct.name.length()>0) {
			tv_name.setText(circulateCoinStruct.name);
		}else {
			ll_name.setVisibility(View.GONE);
		}
		
		if (circulateCoinStruct.weight!=null&&circulateCoinStruct.weight.length()>0) {
			tv_coinWeight.setText(circulateCoinStruct.weight);
		}else {
			ll_coinWeight.setVisibility(View.GONE);
		}
		
		// The row shows if either category or thesis has text, and hides only when both are null
		// or empty.
		if ((circulateCoinStruct.category!=null&&circulateCoinStruct.category.length()>0)||
				(circulateCoinStruct.thesis!=null&&circulateCoinStruct.thesis.length()>0)) {
			// Join examples: category "A" and thesis "B" give "A_B". Category null or "" with
			// thesis "B" gives "B", with no leading underscore. Category "A" with thesis null
			// gives "A".
			String tempstring = circulateCoinStruct.category!=null?circulateCoinStruct.category:"";
			if (circulateCoinStruct.thesis!=null&&circulateCoinStruct.thesis.length()>0) {
				tempstring += (tempstring.length()>0?"_":"")+circulateCoinStruct.thesis;
			}
			tv_category.setText(tempstring);
		}else {
			ll_category.setVisibility(View.GONE);
		}
		
		if (circulateCoinStruct.value!=null&&circulateCoinStruct.value.length()>0) {
			tv_value.setText(circulateCoinStruct.value);
		}else {
			ll_value.setVisibility(View.GONE);
		}
		
		if (circulateCoinStruct.specialThesis!=null&&circulateCoinStruct.specialThesis.length()>0) {
			tv_specialThesis.setText(circulateCoinStruct.specialThesis);
		}else {
			ll_specialThesis.setVisibility(View.GONE);
		}
		
		if (circulateCoinStruct.imageProvider!=null&&circulateCoinStruct.imageProvider.length()>0) {
			tv_imageProvider.setText(circulateCoinStruct.imageProvider);
		}else {
			ll_imageProvider.setVisibility(View.GONE);
		}
		
		if (circulateCoinStruct.material!=null&&circulateCoinStruct.material.length()>0) {
			tv_material.setText(circulateCoinStruct.material);
		}else {
			ll_material.setVisibility(View.GONE);
		}
		
		
	}

}
