/*
 * Opens a screen that at once hosts TransactionGroupPublishFragment through the base activity's
 * fragment helper, with no arguments.
 */
package com.jalteno.auction.activity.transaction;

import android.os.Bundle;

import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.fragment.TransactionGroupPublishFragment;

public class TransactionActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.gotoFragment(TransactionGroupPublishFragment.class,null,false);
	}


}
