/*
 * Tests one long journey through the discover screens, reusing helpers from Discover, SearchTest
 * and EncyclopediaTest. Each step leaves through back(), so the next one starts from the screen
 * below it. The journey ends on the home screen's favourites list, checking that the banknote
 * favoured earlier on its page is listed there and opens again.
 */
package com.jalteno.auction.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.activity.MyFavoriteActivity;
import com.jalteno.auction.activity.find.BaikeRMBItemDetailActivity;
import com.jalteno.auction.activity.find.FindBannerDetailActivity;
import com.jalteno.auction.activity.find.RankingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Tried as a new user would: log in, look round the home page, open a banner and the
 * ranking, search with two words and with none, open an encyclopedia entry, favour it and find
 * it again among the favourites.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewUserTest {
    /**
     * The driver is made afresh for each test instance.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Closes the top screen and gives the app half a second to bring back the one below it.
     */
    private void back() {
        driver.top().finish();
        driver.run(500);
    }

    @Test
    public void browseSearchFavourAnEntryAndFindItAgain() throws Exception {
        Activity hub = Discover.home(driver);
        assertTrue(driver.texts().contains("关于春节期间发货安排的公告"));

        Discover.banners(hub).getChildAt(0).performClick();
        // The banner detail screen opens, and it is closed at once.
        assertTrue(driver.run(2000) instanceof FindBannerDetailActivity);
        back();

        Discover.scrollToFooter(driver);
        // "More" in the ranking footer opens the full ranking, which shows a seeded row.
        assertTrue(driver.click(R.id.ranking_more) instanceof RankingActivity);
        assertTrue(driver.texts().contains("第一套一万元牧马 1100元成交"));
        back();

        // With an empty key the search screen stays open and shows the toast asking for a keyword.
        // The same screen is then reused by typing into its field.
        Activity search = SearchTest.search(driver, "");
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((TextView) search.findViewById(R.id.et_search_key)).setText("第三套 十元");
        driver.click(R.id.btn_search);
        // The tab label carries the hit count, so one entry matched both words.
        assertEquals("百科(1)", SearchTest.tab(search, R.id.tv_baike));
        driver.click(R.id.ll_baike);
        GridView entries = SearchTest.shownGrid(search);
        // The one hit is the first cell of the encyclopedia grid.
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        Activity entry = driver.run(2000);
        assertTrue(entry instanceof BaikeRMBItemDetailActivity);

        EncyclopediaTest.page(entry, "第三套人民币 十元 大团结").findViewById(R.id.iv_collect).performClick();
        driver.run(1000);
        // Banknote 2001 is the one just starred, and user 100001 is now its only favourite holder.
        assertEquals(List.of("100001"), EncyclopediaTest.favourites("banknotes", "banknoteId", "2001"));
        // Two backs close the entry and then the search, leaving the hub, which the next assert
        // checks.
        back();
        back();
        assertTrue(driver.top() instanceof IndexActivity);

        driver.click(R.id.tab4);
        assertTrue(driver.click(R.id.fragment_my_main_favor_layout) instanceof MyFavoriteActivity);
        driver.click(R.id.btn_baike);
        assertTrue(driver.texts(), driver.texts().contains("第三套人民币 十元 大团结"));
        driver.screenshot("discover_favourites");
        GridView favourites = (GridView) driver.top().findViewById(R.id.my_favorite_list);
        // The favoured banknote is the first cell of the favourites grid, and it opens the
        // banknote detail screen again.
        favourites.performItemClick(favourites.getChildAt(0), 0, 0);
        Activity again = driver.run(2000);
        assertTrue(again instanceof BaikeRMBItemDetailActivity);
        // page fails unless a pager child carries this title.
        EncyclopediaTest.page(again, "第三套人民币 十元 大团结");
    }
}
