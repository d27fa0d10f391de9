/*
 * Tests the home page of the discover tab. One test walks through the banners, dots, announcement,
 * recommendations, ranking footer and encyclopedia tiles. It opens each of them and closes it
 * again so the next tap lands on the home page. A second test empties the server's banner table
 * before logging in and checks the empty-banner state.
 */
package com.jalteno.auction.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.auctiondetail.AuctionDetailActivity;
import com.jalteno.auction.activity.CirculateCoinActivity;
import com.jalteno.auction.activity.RMBActivity;
import com.jalteno.auction.activity.SouvenirCoinActivity;
import com.jalteno.auction.activity.WebViewActivity;
import com.jalteno.auction.activity.special.SpecialRMBActivity;
import com.jalteno.auction.model.Recommend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The home page (discover tab). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Each test gets its own driver, because JUnit creates a new instance for every test.
     */
    private final AppDriver driver = new AppDriver();

    @Test
    public void homeShowsBannersAnnouncementRecommendationsRankingAndTiles() throws Exception {
        Activity hub = Discover.home(driver);
        ViewPager banners = Discover.banners(hub);
        // The seed data has two banners, and each gets one dot in the dot group.
        assertEquals(2, banners.getAdapter().getCount());
        // A height over 100 shows the banner was laid out at a real size under native graphics.
        assertTrue("the banner has a height", banners.getHeight() > 100);
        assertEquals(2, ((ViewGroup) hub.findViewById(R.id.ll_dot_group)).getChildCount());
        assertEquals(View.GONE, hub.findViewById(R.id.no_banner_tv).getVisibility());
        String texts = driver.texts();
        assertTrue(texts, texts.contains("关于春节期间发货安排的公告"));
        assertTrue(texts, texts.contains("纸币延时拍"));
        driver.screenshot("discover_home");

        // A recommendation opens its auction session.
        ListView list = ((PullToRefreshListView) hub.findViewById(R.id.recommend_list)).getRefreshableView();
        int first = 0;
        // Header and section rows come before the first recommendation, so positions are stepped
        // until an item is a Recommend.
        while (!(list.getItemAtPosition(first) instanceof Recommend)) {
            first++;
        }
        Recommend recommend = (Recommend) list.getItemAtPosition(first);
        // getChildAt counts only the visible rows, so the child index is the position minus the
        // first visible position.
        list.performItemClick(list.getChildAt(first - list.getFirstVisiblePosition()), first, first);
        Activity session = driver.run(2000);
        assertTrue(session instanceof AuctionDetailActivity);
        // The extras are searched as text for the recommendation's auction id, so the session
        // opened is the one tapped.
        assertTrue(session.getIntent().getExtras().toString().contains(String.valueOf(recommend.getAuction().getId())));
        // The session screen is closed so the home page is on top again for the footer checks.
        session.finish();
        driver.run(300);

        Discover.scrollToFooter(driver);
        texts = driver.texts();
        // The footer shows ranking rows with the price and the state of each sale.
        assertTrue(texts, texts.contains("第一套一万元牧马 1100元成交"));
        assertTrue(texts, texts.contains("第二套五元炼钢 640元领先"));
        driver.screenshot("discover_home_footer");

        // The announcement and a ranking tile open their pages; the tiles open the encyclopedia.
        Activity page = driver.click(R.id.rangking_1);
        assertTrue(page instanceof WebViewActivity);
        // The first ranking tile opens a web view on the share page for good 40041.
        assertTrue(page.getIntent().getStringExtra("url").endsWith("share/goodDetail.html?goodid=40041"));
        page.finish();
        driver.run(300);
        // The two arrays go together by index, so tile i must open screen i. Each screen is
        // finished before the next click.
        Class<?>[] screens = {RMBActivity.class, SpecialRMBActivity.class, CirculateCoinActivity.class, SouvenirCoinActivity.class};
        int[] tiles = {R.id.baike_iv_0, R.id.baike_iv_1, R.id.souvenir, R.id.iv_metal};
        for (int i = 0; i < tiles.length; i++) {
            Activity screen = driver.click(tiles[i]);
            assertEquals(screens[i], screen.getClass());
            screen.finish();
            driver.run(300);
        }
    }

    @Test
    public void withoutBannersTheHomePageSaysSoAndShowsNoDots() {
        // The banner table is cleared before logging in, so the home page's first load already
        // finds no banners.
        AppTestRunner.SERVER.state().table("banners").clear();
        Activity hub = Discover.home(driver);
        assertEquals(0, Discover.banners(hub).getAdapter().getCount());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.no_banner_tv).getVisibility());
        // With no banners, the dot group gets no children.
        assertEquals(0, ((ViewGroup) hub.findViewById(R.id.ll_dot_group)).getChildCount());
    }
}
