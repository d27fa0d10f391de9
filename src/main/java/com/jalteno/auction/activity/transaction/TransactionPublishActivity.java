/*
 * Hosts TransactionPublishFragment so the user can enter one item, and hands the finished item
 * back to the caller as an activity result. Through EXTRA_IS_GROUP_ADD the fragment learns whether
 * the launching intent's action matched the publish-new-item action. The fragment calls onSetItem
 * when the item is ready.
 */
package com.jalteno.auction.activity.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.fragment.TransactionPublishFragment;
import com.jalteno.auction.model.TransactionPublishItemStructure;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.ArrayList;

public class TransactionPublishActivity extends BaseActivity implements TransactionPublishFragment.OnSetItem{

    public static final String START_FROM_MY_AUCTION = "START_FROM_MY_AUCTION";

    public static final String EXTRA_IS_GROUP_ADD =
            "EXTRA_IS_GROUP_ADD";
    public static final String EXTRA_GROUP_ITEM_PICURLS =
            "EXTRA_GROUP_ITEM_PICURLS";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        // True only when the intent action equals the action_publish_new_transaction_item string;
        // a null action compares as unequal and gives false.
        bundle.putBoolean(EXTRA_IS_GROUP_ADD, getString(R.string.action_publish_new_transaction_item).
                equals(getIntent().getAction()));
        TransactionPublishFragment transactionPublishFragment = new TransactionPublishFragment();
        transactionPublishFragment.setArguments(bundle);
        transactionPublishFragment.setOnSetItemDelegate(this);
        showFragment(transactionPublishFragment, false);
    }

    @Override
    public void onSetItem(TransactionPublishItemStructure structure, ArrayList picurls) {
        // The item is returned only while the network is available; otherwise a failure toast
        // shows and the screen stays open so the user can try again. The result carries the item
        // under good_structure and its picture URLs under EXTRA_GROUP_ITEM_PICURLS.
        if (NetworkUtils.getInstance().isNetworkAvailable()) {
            setResult(Activity.RESULT_OK,
                    new Intent().putExtra("good_structure", structure).
                            putExtra(TransactionPublishActivity.EXTRA_GROUP_ITEM_PICURLS, picurls));
            finish();
        } else {
            ToastUtil.showToast(this, getString(R.string.publish_auction_failed));
        }
    }
}
