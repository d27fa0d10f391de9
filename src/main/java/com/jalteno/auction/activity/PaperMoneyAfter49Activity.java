/*
 * Shows the encyclopedia list screen: it sets the layout, builds a title bar whose text depends on
 * the "encyclopedia_entry_type" string extra, and hands the content area to
 * PaperMoneyAfter49Fragment through gotoFragment.
 */
package com.jalteno.auction.activity;

import android.os.Bundle;
import android.view.View;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.fragment.PaperMoneyAfter49Fragment;
import com.jalteno.auction.utils.CommonTitle;

public class PaperMoneyAfter49Activity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transcation_good);
		initTitle();
		
		gotoFragment(PaperMoneyAfter49Fragment.class, null, false);
	}

	private void initTitle() {
		CommonTitle title = new CommonTitle(this);
		
		String type = getIntent().getStringExtra("encyclopedia_entry_type");
		// Only the exact string "encyclopedia_rmb" selects the paper_money_after49 title; any
		// other value gets the paper_money_TZQ title.
		if(type.equals("encyclopedia_rmb"))
		title.setTitle(getResources().getString(R.string.paper_money_after49));
		else
			title.setTitle(getResources().getString(R.string.paper_money_TZQ));
		title.setLeftButton(R.drawable.title_icon_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// finish comes before overridePendingTransition so that the slide-in-left
						// and slide-out-right animation applies to this exit.
						finish();
						overridePendingTransition(R.anim.activity_slide_in_left,
								R.anim.activity_slide_out_right);
					}
				});
	}
}
