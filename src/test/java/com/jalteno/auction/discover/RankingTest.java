/*
 * Tests the full ranking screen reached through the home page's "more" button. One test checks the
 * seeded rows and that a tapped row opens its goods page. The other empties the server's ranking
 * table, checks the empty state, puts the rows back and checks that the retry button loads them
 * again.
 */
package com.jalteno.auction.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.WebViewActivity;
import com.jalteno.auction.activity.find.RankingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The full ranking. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingTest {
    /**
     * Each test gets its own driver, because JUnit makes a new instance for every test.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Logs in, scrolls to the footer where the button is and returns the ranking screen.
     */
    private Activity openRanking() {
        Discover.home(driver);
        Discover.scrollToFooter(driver);
        Activity ranking = driver.click(R.id.ranking_more);
        assertTrue(ranking instanceof RankingActivity);
        return ranking;
    }

    private static GridView grid(Activity ranking) {
        // Unwraps the pull-to-refresh wrapper to get the plain GridView that holds the adapter.
        return ((PullToRefreshGridView) ranking.findViewById(R.id.recommend_grid)).getRefreshableView();
    }

    @Test
    public void moreOnTheHomePageListsTheRankingAndATapOpensItsPage() throws Exception {
        Activity ranking = openRanking();
        GridView grid = grid(ranking);
        // Three ranking rows are seeded.
        assertEquals(3, grid.getAdapter().getCount());
        String texts = driver.texts();
        assertTrue(texts, texts.contains("榜上有名") && texts.contains("乾隆通宝 宝泉局 热拍中"));
        driver.screenshot("discover_ranking");

        // The row at position 1 links to good 40001, and it opens in a web view.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity page = driver.run(1000);
        assertTrue(page instanceof WebViewActivity);
        assertTrue(page.getIntent().getStringExtra("url").endsWith("share/goodDetail.html?goodid=40001"));
    }

    @Test
    public void anEmptyRankingOffersARetryThatLoadsTheRankingAgain() {
        // table returns the list the server reads from, so clearing it empties the ranking.
        // Copying it first lets the same rows be put back.
        java.util.List<java.util.Map<String, Object>> rows = AppTestRunner.SERVER.state().table("rankings");
        java.util.List<java.util.Map<String, Object>> seeded = new java.util.ArrayList<>(rows);
        rows.clear();
        Activity ranking = openRanking();
        assertEquals(0, grid(ranking).getAdapter().getCount());
        assertTrue(driver.texts().contains("暂无数据"));

        rows.addAll(seeded);
        driver.click(R.id.list_empty_btn);
        // After the retry, all three rows show again.
        assertEquals(3, grid(ranking).getAdapter().getCount());
        // The retry must not leave the grid stuck in its refreshing state.
        assertFalse(((PullToRefreshGridView) ranking.findViewById(R.id.recommend_grid)).isRefreshing());
    }
}
