/*
 * Shows the auction-success screen. The buyer flag, good, auction id and title are read from the
 * intent and passed to a single AuctionSuccessFragment.
 */
package com.jalteno.auction.activity;

import android.os.Bundle;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.fragment.AuctionSuccessFragment;

public class AuctionSuccessActivity extends TActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_success);
        boolean isBuyer = getIntent().getBooleanExtra("isBuyer",false);
        String good = getIntent().getStringExtra("auction_good");
        String auctionId = getIntent().getStringExtra("auction_id");
        String auctionTitle = getIntent().getStringExtra("auction_title");

        AuctionSuccessFragment auctionSuccessFragment = AuctionSuccessFragment.newInstance(isBuyer, good ,auctionId,auctionTitle);
        // Because the fragment is added to the back stack, the first back press pops the fragment
        // rather than closing the activity.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_content, auctionSuccessFragment)
                .addToBackStack(null)
                .commit();
    }
}
