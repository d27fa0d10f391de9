/*
 * Hosts either the selling-orders or the buying-orders list fragment, chosen by the
 * transaction_type extra, under a title that matches the choice. The action_order_status extra,
 * default 0, is passed to the fragment as an argument. A TranscationGoodViewCache bound to this
 * activity is made available to the fragment through getViewCache. Every close that goes through
 * finish plays a slide-out-to-the-right transition.
 */
package com.jalteno.auction.activity.transaction;

import android.os.Bundle;
import android.view.View;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.fragment.TransactionBuyingOrdersFragment;
import com.jalteno.auction.fragment.TransactionSellingOrdersFragment;
import com.jalteno.auction.utils.CommonTitle;

public class TransactionGoodActivity extends BaseActivity {
    private TranscationGoodViewCache viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcation_good);
        Class fragment;
        int title_id;
        // transaction_type 1 means selling orders, anything else buying orders
        if (getIntent().getIntExtra("transaction_type", 0) == 1) {
            fragment = TransactionSellingOrdersFragment.class;
            title_id = R.string.auction_sell_good_info_title;
        } else {
            fragment = TransactionBuyingOrdersFragment.class;
            title_id = R.string.auction_buy_good_info_title;
        }
        initTitle(title_id);
        Bundle bundle = new Bundle();
        // A missing action_order_status extra reaches the fragment as 0.
        bundle.putInt("action_order_status",
                getIntent().getIntExtra("action_order_status", 0));
        gotoFragment(fragment, bundle, false);
        // Created after gotoFragment is called, so getViewCache returns null until this line has
        // run.
        viewCache = new TranscationGoodViewCache(this);
    }

    public TranscationGoodViewCache getViewCache() {
        return viewCache;
    }

    private void initTitle(int title_id) {
        CommonTitle title = new CommonTitle(this);
        title.setTitle(getString(title_id));
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_slide_in_left,
                        R.anim.activity_slide_out_right);
            }
        });
    }

    /**
     * Overriding finish gives the slide transition to every close that goes through finish, not
     * only to the title's back button.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }
}
