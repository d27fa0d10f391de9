/*
 * Tests the search opened from the home page's title bar. The search screen has a goods tab and an
 * encyclopedia tab, each with a hit count and a result grid in a pager. search, tab and shownGrid
 * are static so other discover tests can drive the same screen. The tests cover two words matched
 * together, a search that hits only encyclopedia entries, and an empty key.
 */
package com.jalteno.auction.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.SearchActivity;
import com.jalteno.auction.activity.find.BaikeItemDetailActivity;
import com.jalteno.auction.activity.find.BaikeRMBItemDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Searching goods and encyclopedia entries from the home page. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    /**
     * Each test gets its own driver, because JUnit builds a new instance for every test.
     */
    private final AppDriver driver = new AppDriver();

    /** Opens the search from the home page's title and searches for q. */
    static Activity search(AppDriver driver, String q) {
        Activity search = driver.click(R.id.common_title_right_layout);
        assertTrue(search instanceof SearchActivity);
        ((EditText) search.findViewById(R.id.et_search_key)).setText(q);
        return driver.click(R.id.btn_search);
    }

    /**
     * Reads a tab's label. With hits it shows a count in brackets, and with an empty search it
     * shows none.
     */
    static String tab(Activity search, int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    /** The result grid of the page the search shows now. */
    static GridView shownGrid(Activity search) {
        // Page 0 holds the goods grid and page 1 the encyclopedia grid. The children are searched
        // because their order need not follow the pages.
        ViewPager pager = (ViewPager) search.findViewById(R.id.vp_search);
        int id = pager.getCurrentItem() == 0 ? R.id.ptrl_auction : R.id.ptrl_baike;
        for (int i = 0; i < pager.getChildCount(); i++) {
            PullToRefreshGridView grid = (PullToRefreshGridView) pager.getChildAt(i).findViewById(id);
            if (grid != null) {
                return grid.getRefreshableView();
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * A two-word key only matches items that hold both words, here one good and one banknote
     * entry.
     */
    @Test
    public void twoWordsFindTheGoodAndTheBanknoteHoldingBothAndTheEntryOpens() throws Exception {
        Discover.home(driver);
        Activity search = search(driver, "第三套 十元");
        assertEquals("拍品(1)", tab(search, R.id.tv_auction_good));
        assertEquals("百科(1)", tab(search, R.id.tv_baike));
        assertTrue(driver.texts(), driver.texts().contains("大团结 十元 全新无折"));
        driver.screenshot("discover_search");

        // Tapping the encyclopedia tab moves the pager, so shownGrid then finds the entry grid.
        driver.click(R.id.ll_baike);
        GridView entries = shownGrid(search);
        assertEquals(1, entries.getAdapter().getCount());
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        Activity entry = driver.run(2000);
        assertTrue(entry instanceof BaikeRMBItemDetailActivity);
        assertTrue(driver.texts(), driver.texts().contains("第三套人民币 十元 大团结"));
    }

    @Test
    public void onlyEncyclopediaHitsTurnToThatTabAndACoinOpensTheCoinPage() {
        Discover.home(driver);
        Activity search = search(driver, "纪念币");
        assertEquals("拍品(0)", tab(search, R.id.tv_auction_good));
        assertEquals("百科(2)", tab(search, R.id.tv_baike));
        // With no goods but two entries, the pager turns to the encyclopedia page, item 1, by
        // itself.
        assertEquals(1, ((ViewPager) search.findViewById(R.id.vp_search)).getCurrentItem());
        GridView entries = shownGrid(search);
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        Activity entry = driver.run(2000);
        // A coin opens the coin detail screen, not the banknote detail screen.
        assertTrue(entry instanceof BaikeItemDetailActivity);
        assertTrue(driver.texts(), driver.texts().contains("建国五十周年纪念币"));
    }

    @Test
    public void anEmptyKeyAsksForOneAndSearchesNothing() {
        Discover.home(driver);
        Activity search = search(driver, "");
        // An empty key shows the toast asking for a keyword.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertEquals("拍品", tab(search, R.id.tv_auction_good));
        // No search is made, so the tab shows no count and the pager has no pages.
        assertEquals(0, ((ViewPager) search.findViewById(R.id.vp_search)).getAdapter().getCount());
    }
}
