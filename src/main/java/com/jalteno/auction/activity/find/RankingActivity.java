/*
 * Hosts the ranking screen: a title bar with a back button over RankingActivityFragment. start()
 * opens the screen from a given context.
 */
package com.jalteno.auction.activity.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.utils.CommonTitle;

/**
 * The full auction ranking ("榜上有名"), shown by RankingActivityFragment.
 */
public class RankingActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, RankingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        CommonTitle title = new CommonTitle(this);
        title.setTitle(getString(R.string.ranking_title));
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment is placed with a null argument bundle.
        gotoFragment(RankingActivityFragment.class, null, false);
    }
}
