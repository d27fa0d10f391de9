/*
 * Tests the banknote and coin encyclopedia reached from the home page's tiles. This covers its
 * lists, the year and kind filter menus, the detail pages, favouring an entry with the star and
 * sharing. tile and first get a test to a list and then a detail screen. page picks the shown
 * entry out of the detail pager by its title. favourites reads the server's record of who favoured
 * an entry. page and favourites are static so other discover tests can reuse them.
 */
package com.jalteno.auction.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.find.BaikeItemDetailActivity;
import com.jalteno.auction.activity.find.BaikeRMBItemDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The banknote and coin encyclopedia, and favouring or sharing an entry. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncyclopediaTest {
    /**
     * Each test gets its own driver, because JUnit builds a new instance for every test.
     */
    private final AppDriver driver = new AppDriver();

    /** Opens the home page's encyclopedia tile. */
    private Activity tile(int id) {
        // The tiles sit at the end of the home list, so the list is scrolled there before the tile
        // id is clicked.
        Discover.home(driver);
        Discover.scrollToFooter(driver);
        return driver.click(id);
    }

    /** Taps the first entry of the list (its row 1; row 0 is the pull-to-refresh header). */
    private Activity first(int listId) {
        // The refreshable view is the plain ListView inside the pull-to-refresh wrapper. Its row 0
        // is the header.
        ListView list = ((PullToRefreshListView) driver.top().findViewById(listId)).getRefreshableView();
        // Position and id are both 1, matching the first real entry under the header.
        list.performItemClick(list.getChildAt(1), 1, 1);
        return driver.run(2000);
    }

    /** The detail page now shown, found by its title. */
    static View page(Activity detail, String title) {
        // The pager holds its neighbouring pages as children too, so child 0 need not be the page
        // shown. Each child is matched by its title instead.
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_detail);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null && title.equals(t.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        // If no child has that title, the test fails here rather than on a null view later.
        throw new AssertionError("no page " + title);
    }

    static List<?> favourites(String table, String key, String id) {
        // Finds the first row in table whose key equals id and returns its favorites list of user
        // ids. If no row matches, get() throws and the test fails.
        return (List<?>) AppTestRunner.SERVER.state().table(table).stream().filter(e -> id.equals(e.get(key))).findFirst().get().get("favorites");
    }

    @Test
    public void theBanknoteTileListsTheRmbSeriesAndAnEntryOpensItsPage() throws Exception {
        tile(R.id.baike_iv_0);
        String texts = driver.texts();
        // The banknote tile lists the RMB series. The second check shows that special notes are
        // kept out of it.
        assertTrue(texts, texts.contains("第三套人民币 十元 大团结"));
        assertFalse(texts, texts.contains("国库券"));
        driver.screenshot("discover_rmb_list");
        Activity detail = first(R.id.paper_money_after_49_listview);
        assertTrue(detail instanceof BaikeRMBItemDetailActivity);
        View page = page(detail, "第三套人民币 十元 大团结");
        // The detail page shows the denomination with its unit, here 10元 for the ten-yuan note.
        assertEquals("10元", ((TextView) page.findViewById(R.id.tv_denomination)).getText().toString());
        driver.screenshot("discover_rmb_detail");
    }

    @Test
    public void aYearChosenFromTheFilterMenuNarrowsTheBanknotes() throws Exception {
        Activity rmb = tile(R.id.baike_iv_0);
        // Tapping the year bar opens a popup window, which is then fetched from the application's
        // shadow.
        driver.click(R.id.paper_money_after_49_age_ll);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView years = (ListView) menu.getContentView().findViewById(R.id.listview1);
        int row = 0;
        // Rows are searched for the one starting with 1965. A missing year ends in an error from
        // getView once the loop runs past the adapter.
        while (!text(years, row).startsWith("1965")) {
            row++;
        }
        // The number in brackets is the count of notes for that year, one here.
        assertEquals("1965(1)", text(years, row));
        // A null view is enough for the click, because the screen acts on the position.
        years.performItemClick(null, row, row);
        driver.run(1000);
        // The bar label changes to the chosen year without the count.
        assertEquals("1965", ((TextView) rmb.findViewById(R.id.paper_money_after_49_age)).getText().toString());
        String texts = driver.texts();
        assertTrue(texts, texts.contains("第三套人民币 十元 大团结"));
        // A note from a year other than 1965 drops out of the list.
        assertFalse(texts, texts.contains("第三套人民币 一角 枣红"));
    }

    /**
     * Builds the row through the adapter with no view to reuse, so rows that are not laid out on
     * screen can still be read.
     */
    private static String text(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.fragment_paper_type_item_tv)).getText().toString();
    }

    @Test
    public void theSpecialNoteTileListsOnlySpecialNotes() {
        tile(R.id.baike_iv_1);
        String texts = driver.texts();
        assertTrue(texts, texts.contains("1954年国库券 十元"));
        assertFalse(texts, texts.contains("第三套人民币"));
        // The 国库券 kind, then its 全部 row: only that kind is listed.
        driver.click(R.id.paper_money_after_49_version_ll);
        // Tapping the kind group fills the same popup's list with that kind's rows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_country_bound).performClick();
        ListView kind = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview1);
        // Row 0 is the kind's all row, so choosing it keeps every note of the kind and nothing
        // else.
        assertEquals("全部", text(kind, 0));
        kind.performItemClick(null, 0, 0);
        driver.run(1000);
        texts = driver.texts();
        assertTrue(texts, texts.contains("1981年国库券 五元"));
        assertFalse(texts, texts.contains("国家重点建设债券"));
    }

    @Test
    public void theCoinTilesListTheirOwnCoinsAndACoinOpensItsPage() throws Exception {
        tile(R.id.souvenir);
        String texts = driver.texts();
        assertTrue(texts, texts.contains("一元 菊花"));
        // The souvenir tile lists circulation coins only, so the commemorative coin must be
        // missing here.
        assertFalse(texts, texts.contains("建国五十周年纪念币"));
        driver.screenshot("discover_coin_list");
        Activity detail = first(R.id.ptrl_content);
        assertTrue(detail instanceof BaikeItemDetailActivity);
        page(detail, "一元 菊花");
        driver.screenshot("discover_coin_detail");
        // The detail screen and then the coin list are closed, each with a short run, so the home
        // page is on top again for the next tile.
        detail.finish();
        driver.run(300);
        driver.top().finish();
        driver.run(300);

        // The metal tile lists the commemorative coins, and it does not list the circulation coin.
        driver.click(R.id.iv_metal);
        assertTrue(driver.texts().contains("建国五十周年纪念币"));
        assertFalse(driver.texts().contains("一元 菊花"));
    }

    @Test
    public void theStarFavoursACoinWhichTheFavouritesOpenAndASecondTapTakesItBack() {
        tile(R.id.souvenir);
        Activity detail = first(R.id.ptrl_content);
        // The star is pressed on the page titled with the coin.
        page(detail, "一元 菊花").findViewById(R.id.iv_collect).performClick();
        driver.run(1000);
        // Coin 1001 is the coin just starred, and the logged-in user 100001 is now its only
        // favourite holder.
        assertEquals(List.of("100001"), favourites("coins", "coinId", "1001"));

        // The favourite coin is listed among the user's favourites and opens on the coin page.
        detail.finish();
        driver.run(300);
        driver.top().finish();
        driver.run(300);
        // The favourites come from tab4's favourites row and then its btn_baike list.
        driver.click(R.id.tab4);
        driver.click(R.id.fragment_my_main_favor_layout);
        driver.click(R.id.btn_baike);
        assertTrue(driver.texts(), driver.texts().contains("一元 菊花"));
        GridView mine = (GridView) driver.top().findViewById(R.id.my_favorite_list);
        // The coin is the first cell of the favourites grid.
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        detail = driver.run(2000);
        assertTrue(detail instanceof BaikeItemDetailActivity);

        // A second press of the star on the reopened page removes the favourite, which leaves an
        // empty list on the server.
        page(detail, "一元 菊花").findViewById(R.id.iv_collect).performClick();
        driver.run(1000);
        assertEquals(List.of(), favourites("coins", "coinId", "1001"));
    }

    @Test
    public void sharingAnEntryOffersTheTwoWeChatScenesAndWeChatIsNotInstalledHere() {
        tile(R.id.iv_metal);
        Activity detail = first(R.id.ptrl_content);
        page(detail, "建国五十周年纪念币").findViewById(R.id.iv_share).performClick();
        driver.run(2000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The share dialog offers exactly two choices.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Picking the first one, with WeChat not installed on the test device, ends in the toast
        // asking to install it.
        shadowOf(dialog).clickOnItem(0);
        driver.run(300);
        assertEquals("请先下载并安装微信", ShadowToast.getTextOfLatestToast());
    }
}
