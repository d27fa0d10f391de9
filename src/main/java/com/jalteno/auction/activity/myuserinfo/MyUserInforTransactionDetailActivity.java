/*
 * Hosts the transaction-detail fragment under a titled screen with a back button, and passes the
 * fragment the transaction type taken from the launch intent.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.fragment.MyUserInforTransationDetailFragment;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.utils.CommonTitle;

/**
 * 用户中心中交易详情
 * 
 */
public class MyUserInforTransactionDetailActivity extends BaseActivity {
    
    /**
     * Package-private launcher that also attaches the current account's user info, although
     * onCreate does not read that extra.
     */
    static void startWithUserInfo(Context context) {
        Intent intent = new Intent(context, MyUserInforTransactionDetailActivity.class);
        intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
        context.startActivity(intent);
    }
    
    /**
     * Sets no extras, so the fragment receives a transaction_type of 0.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyUserInforTransactionDetailActivity.class);
        context.startActivity(intent);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_details);
		Class<MyUserInforTransationDetailFragment> fragment = MyUserInforTransationDetailFragment.class;
		initTitle();
		Bundle bundle = new Bundle();
        // A missing extra defaults to 0. The value is forwarded under the same key in the
        // fragment's arguments bundle.
        bundle.putInt("transaction_type", getIntent().getIntExtra("transaction_type", 0));
        gotoFragment(fragment, bundle, false);
	}
	private void initTitle() {
		CommonTitle mTitleView = new CommonTitle(this);
		mTitleView.setTitle(getString(R.string.user_account_transaction_detail));
		mTitleView.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();

	}
}
