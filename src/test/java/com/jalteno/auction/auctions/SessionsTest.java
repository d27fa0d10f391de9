/*
 * Drives the app's session screens through the shared Screens helper and checks them against the
 * rows of the server run by AppTestRunner. Each test logs in by phone number, then either opens
 * the sessions tab or goes straight into one session with openSession. It asserts on the list's
 * adapter items, the visible texts, toasts and the activity on top, and for the reminder and group
 * tests on the server's own tables. One test empties the auctions table before logging in, so the
 * first load comes back with nothing.
 */
package com.jalteno.auction.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AuctionGoodDetailActivity;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.special.SpecialAuctionSearchActivity;
import com.jalteno.auction.model.Recommend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The session lists, a session's page, its reminder, search, share and group. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionsTest {
    /**
     * A new Screens per test instance; its d field is the driver used for the clicks, screenshots
     * and text reads below.
     */
    private final Screens s = new Screens();

    /**
     * Walks every adapter position of the list and skips items that are not Recommend. It joins
     * each auction as id:type with a space after each, and trim drops the last space, so an empty
     * list gives "". For example, rows for auction 30004 of type 2 and 30003 of type 1 give
     * "30004:2 30003:1".
     */
    private String sessionTypes() {
        ListView list = s.list(R.id.pull_refresh_listView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Recommend) {
                Recommend r = (Recommend) list.getItemAtPosition(i);
                out.append(r.getAuction().getId()).append(':').append(r.getAuction().getType()).append(' ');
            }
        }
        return out.toString().trim();
    }

    @Test
    public void featuredSessionsFilterByTypeAndPastSessionsAreApart() throws Exception {
        s.login("13800000001");
        s.d.click(R.id.tab1);
        s.d.screenshot("a8_sessions");
        // All five featured sessions in the list's order; the type buttons below narrow this same
        // list.
        assertEquals("30004:2 30005:3 30001:0 30003:1 30002:0", sessionTypes());
        // type_delay leaves only the type-2 session.
        s.d.click(R.id.type_delay);
        assertEquals("30004:2", sessionTypes());
        // type_online then leaves only the type-1 session and not 30004 as well, so the second
        // filter replaces the first rather than adding to it.
        s.d.click(R.id.type_online);
        assertEquals("30003:1", sessionTypes());
        // After custom_right and type_all the list holds only 30006, none of the five featured
        // sessions, and the past session's title shows.
        s.d.click(R.id.custom_right);
        s.d.click(R.id.type_all);
        assertEquals("30006:0", sessionTypes());
        assertTrue(s.d.texts().contains("上周纸币专场"));
    }

    @Test
    public void anEmptyFeaturedListIsRetriedAndFills() throws Exception {
        // rows is the live auctions table, so clearing it makes the first load empty; seeded keeps
        // a copy to put back.
        java.util.List<java.util.Map<String, Object>> rows = AppTestRunner.SERVER.state().table("auctions");
        java.util.List<java.util.Map<String, Object>> seeded = new java.util.ArrayList<>(rows);
        rows.clear();
        s.login("13800000001");
        s.d.click(R.id.tab1);
        assertEquals("", sessionTypes());

        // The rows are restored before the tap, so only a new request can fill the list; the retry
        // button is looked up inside the list view.
        rows.addAll(seeded);
        s.tap(s.d.top().findViewById(R.id.pull_refresh_listView).findViewById(R.id.list_empty_btn));
        assertEquals("30004:2 30005:3 30001:0 30003:1 30002:0", sessionTypes());
    }

    /**
     * A tall screen lays out more lot rows at once.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h1600dp")
    public void aDelayLotCountsDownItsRealTimeLeft() throws Exception {
        s.login("13800000003");
        s.openSession(30004);
        s.d.screenshot("a8_delaylots");
        String texts = s.d.texts();
        // Both remaining times must show; the whole text is the failure message, so a miss shows
        // what was on screen.
        assertTrue(texts, texts.contains("距结束：1小时59分钟") && texts.contains("距结束：2小时4分钟"));
    }

    @Test
    public void sessionReminderIsSetThenCancelled() throws Exception {
        s.login("13800000003");
        s.openSession(30003);
        s.d.screenshot("a8_session");
        assertTrue(s.d.texts().contains("第三套人民币全品专场，支持委托出价"));
        // The same view toggles the reminder. The first tap must add 100003 to the auction row's
        // reminders on the server, and the second tap must take it out again.
        s.d.click(R.id.special_auction_alert_tv);
        assertEquals("开拍前会提醒您", Screens.toast());
        assertTrue(s.d.texts().contains("取消提醒"));
        assertTrue(Screens.rows("auctions", "id", 30003).get(0).get("reminders").toString().contains("100003"));
        s.d.click(R.id.special_auction_alert_tv);
        assertEquals("取消开拍提醒", Screens.toast());
        assertFalse(Screens.rows("auctions", "id", 30003).get(0).get("reminders").toString().contains("100003"));
    }

    @Test
    public void searchInsideASessionFindsItsLotsAndWantsTwoCharacters() throws Exception {
        s.login("13800000003");
        s.openSession(30003);
        assertTrue(s.d.click(R.id.special_auction_search) instanceof SpecialAuctionSearchActivity);
        SearchView search = Screens.find(s.d.top().getWindow().getDecorView(), SearchView.class);
        // With one character only the minimum-length toast is expected; run lets the submitted
        // query and its toast go through.
        search.setQuery("角", true);
        s.d.run(2000);
        assertEquals("请最少输入两个字", Screens.toast());
        search.setQuery("一角", true);
        s.d.run(2000);
        s.d.screenshot("a8_search");
        String found = s.d.texts();
        assertTrue(found, found.contains("Lot2：枣红一角") && found.contains("Lot3：背绿水印一角"));
        // A lot whose title lacks the query must be left out.
        assertFalse(found.contains("十元"));
        // Tapping the first result row opens that lot's detail page.
        s.tap(((ListView) s.d.top().findViewById(R.id.result_list_view)).getChildAt(0));
        assertTrue(s.d.top() instanceof AuctionGoodDetailActivity);
    }

    @Test
    public void shareWithoutWeChatSaysToInstallIt() throws Exception {
        s.login("13800000003");
        s.openSession(30003);
        // With no WeChat in the test device, sharing to a friend ends in the install toast.
        s.d.click(R.id.common_title_right_layout);
        s.chooseInDialog("分享到微信好友");
        assertEquals("请先下载并安装微信", Screens.toast());
    }

    @Test
    public void joinTheSessionGroupOrOpenTheOrganiser() throws Exception {
        s.login("13800000004");
        s.openSession(30003);
        // The chat button opens the organiser's profile, and its uid extra must be 100001.
        assertTrue(s.d.click(R.id.special_auction_chat) instanceof PersonalInfoActivity);
        assertEquals("100001", s.d.top().getIntent().getStringExtra("uid"));
        // finish plus run brings the session page back on top before the next click.
        s.d.top().finish();
        s.d.run(1000);
        // After joining, the user lookup for 100004 is non-null, group 20001's members include it,
        // and a team chat is on top.
        s.d.click(R.id.special_auction_join);
        assertTrue(Screens.user("100004") != null);
        assertTrue(AppTestRunner.SERVER.state().members("20001").contains("100004"));
        assertTrue(s.d.top() instanceof com.jalteno.auction.activity.message.AbsMsgTeamActivity);
    }
}
