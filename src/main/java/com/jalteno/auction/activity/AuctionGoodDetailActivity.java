/*
 * Shows a swipeable pager of auction good detail pages, one page per good id, opened at a chosen
 * index. The static starters pack the ids, group id, index and auction type into the intent, and
 * onCreate reads them back and hands them to MyAdapter. MyAdapter builds one fragment per
 * position, and the auction type decides which fragment class it uses. Key presses are first
 * offered to any special-auction detail fragment before the activity handles back itself.
 */
package com.jalteno.auction.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.delay.DelayAuctionGoodsDetailFragment;
import com.jalteno.auction.activity.special.SpecialAuctionGoodsDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class AuctionGoodDetailActivity extends AppCompatActivity {

    /**
     * Puts all four values into extras under the keys onCreate reads back. The index should fall
     * within goodIdList; for example, 2 with a list of three ids opens on the third page.
     */
    public static void startAtIndex(Context context, int auctionType, ArrayList<String> goodIdList, int index,String groupId) {
        Intent intent = new Intent(context, AuctionGoodDetailActivity.class);
        intent.putExtra("auction_type", auctionType);
        intent.putExtra("good_id_list", goodIdList);
        intent.putExtra("group_id", groupId);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    /**
     * Wraps the single good id in a one-element list and opens it at index 0, so the pager has
     * exactly one page.
     */
    public static void start(Context context, int auctionType, String goodId, String groupId) {
        ArrayList<String> goodIdList = new ArrayList<>(1);
        goodIdList.add(goodId);
        startAtIndex(context, auctionType, goodIdList, 0,groupId);
    }

    private MyAdapter mAdapter;
    private ViewPager mPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_good_detail);
        String groupId = getIntent().getStringExtra("group_id");
        ArrayList<String> goodIdList = getIntent().getStringArrayListExtra("good_id_list");
        // A missing index opens the first page, and a missing auction type falls back to 1, which
        // gives the special-auction fragment.
        int index = getIntent().getIntExtra("index", 0);
        int auctionType = getIntent().getIntExtra("auction_type", 1);
        mAdapter = new MyAdapter(getSupportFragmentManager(), groupId, goodIdList, auctionType);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(index);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The first special-auction fragment that consumes the key ends handling here; fragments
        // of other kinds are not asked.
        for (Fragment fragment : fragments) {
            if (fragment instanceof SpecialAuctionGoodsDetailFragment) {
                if (((SpecialAuctionGoodsDetailFragment) fragment).onKeyDown(keyCode,event)){
                    return true;
                }
            }
        }
        // Back finishes the activity, and the event is still passed on to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 适配器
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        /**
         * Shared by every page; only the good id differs from one position to the next.
         */
        String group_id;
        ArrayList<String> goodIdList;
        int auctionType;

        public MyAdapter(FragmentManager fm, String group_id, ArrayList<String> goodIdList, int auctionType) {
            super(fm);
            this.group_id = group_id;
            this.goodIdList = goodIdList;
            this.auctionType = auctionType;
        }

        @Override
        public int getCount() {
            // The page count equals the number of ids, so goodIdList must be non-null.
            return goodIdList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (auctionType == 1) {
                SpecialAuctionGoodsDetailFragment specialAuction = new SpecialAuctionGoodsDetailFragment();
                fragment = specialAuction;
                Bundle bundle = new Bundle();
                bundle.putString("group_id", group_id);
                bundle.putString("good_id", goodIdList.get(position));
                specialAuction.setArguments(bundle);
            } else if (auctionType == 3 || auctionType == 2) {
                DelayAuctionGoodsDetailFragment delayAuctionFragment = new DelayAuctionGoodsDetailFragment();
                fragment = delayAuctionFragment;
                Bundle bundle = new Bundle();
                bundle.putString("group_id", group_id);
                bundle.putString("good_id", goodIdList.get(position));
                bundle.putInt("auction_type", auctionType);
                delayAuctionFragment.setArguments(bundle);
            } else {
                fragment = new Fragment();
            }
            return fragment;
        }

    }
}
