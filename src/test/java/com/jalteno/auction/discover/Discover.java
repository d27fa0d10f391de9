package com.jalteno.auction.discover;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.AppDriver;
import com.jalteno.auction.R;

/** Steps the discover tests share: logging in to the home page and reaching its parts. */
final class Discover {
    private Discover() {
    }

    /** Launches, logs in as 13800000001 and returns the hub on its discover tab. */
    static Activity home(AppDriver driver) {
        driver.launch();
        return driver.login("13800000001", "123456");
    }

    static ViewPager banners(Activity hub) {
        return (ViewPager) hub.findViewById(R.id.viewpager);
    }

    /** Scrolls the home list to its end, where the ranking and the encyclopedia tiles are. */
    static void scrollToFooter(AppDriver driver) {
        ListView list = ((PullToRefreshListView) driver.top().findViewById(R.id.recommend_list)).getRefreshableView();
        list.setSelection(list.getCount() - 1);
        driver.run(300);
    }
}
