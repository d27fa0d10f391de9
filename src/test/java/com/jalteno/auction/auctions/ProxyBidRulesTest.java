/*
 * Checks the server's rules for proxy bids on lot 40011 of session 30003: ladder rounding, same
 * price, priority between bidders, the deposit quota, deletion, the cut-off before the start, and
 * the list of all proxy bids after the end. The bidder under test uses the price screen, while a
 * rival bidder works through direct HTTP calls made by Screens.otherBidder. Deposits are written
 * straight into the server records with Screens.paidDeposit, so each test knows which deposits and
 * quota exist. Results are read back per account from the entrusts table and checked together with
 * the dialog or toast shown.
 */
package com.jalteno.auction.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.EntrustPriceActivity;
import com.jalteno.auction.activity.EntrustSuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/** The proxy-bid rules: the ladder price (608), same price (602), priority (606), quota (607), deletion, the half-hour cut-off. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProxyBidRulesTest {
    private final Screens s = new Screens();

    /**
     * Types a price and presses confirm without waiting for any given result, so the caller checks
     * whether a dialog, a toast or the success screen followed.
     */
    private void entrust(String price) {
        s.type(R.id.special_auction_entrust_price_input, price);
        s.d.click(R.id.special_auction_entrust_price_confirm);
    }

    /**
     * Scans the entrusts rows of lot 40011 for this account. It returns the stored price, or 0
     * when the account has none, so the asserts read 0 as deleted or never stored.
     */
    private double entrustOf(String accid) {
        for (Map<String, Object> e : Screens.rows("entrusts", "goodId", 40011)) {
            if (accid.equals(e.get("accid"))) {
                return ((Number) e.get("price")).doubleValue();
            }
        }
        return 0;
    }

    @Test
    public void ladderSamePriceAndPriorityThenDelete() throws Exception {
        // 100002 gets a 100 lot deposit on 40011 (type 1), and 100003 gets a 500 session-quota
        // deposit on 30003 (type 0).
        Screens.paidDeposit("100002", 1, 40011, 100);
        Screens.paidDeposit("100003", 0, 30003, 500);
        s.login("13800000002");
        s.openSession(30003);
        s.openLot(40011);

        // 1020 is off the 50-yuan ladder: the server offers 1050, taken.
        s.tap(s.lot("40011").findViewById(R.id.special_auction_entrust_offer_ll));
        entrust("1020");
        // The server proposes the nearest ladder price above, 1050, in a dialog. Confirming it
        // stores 1050 and opens the success screen.
        assertTrue(Screens.dialogShows("委托价格需在竞价阶梯上,确定委托1050元?"));
        s.okInDialog();
        assertTrue(s.d.top() instanceof EntrustSuccessActivity);
        assertEquals(1050.0, entrustOf("100002"), 0.001);
        s.d.top().finish();
        s.d.run(2000);

        // Another bidder then leaves a higher proxy bid.
        String other = Screens.otherBidder("13800000003", "GET", "entrust/add?goodid=40011&groupid=20001&price=1200", "");
        assertTrue(other, other.contains("\"code\":200"));
        s.tap(s.lot("40011").findViewById(R.id.special_auction_entrust_offer_ll));
        s.chooseInDialog("修改委托价格");
        // Entering the same 1050 again is refused with the same-price toast.
        entrust("1050");
        assertEquals("价格与当前设置的委托相同，请修改价格！", Screens.toast());
        // A price equal to the rival's existing 1200 is refused with the priority toast, and the
        // stored price stays 1050.
        entrust("1200");
        assertEquals("委托优先，请加价再出！", Screens.toast());
        assertEquals(1050.0, entrustOf("100002"), 0.001);
        s.d.top().finish();
        s.d.run(2000);

        s.tap(s.lot("40011").findViewById(R.id.special_auction_entrust_offer_ll));
        // Deletion asks for confirmation. Afterwards this account has no entrusts row, while the
        // rival's 1200 is kept.
        s.chooseInDialog("删除当前委托");
        s.okInDialog();
        assertEquals("委托出价删除成功", Screens.toast());
        assertEquals(0.0, entrustOf("100002"), 0.001);
        assertEquals(1200.0, entrustOf("100003"), 0.001);
    }

    @Test
    public void aProxyBidBeyondTheQuotaAsksForMoreDeposit() throws Exception {
        s.login("13800000003");
        s.openSession(30003);
        s.openLot(40011);
        s.tap(s.lot("40011").findViewById(R.id.special_auction_entrust_offer_ll));
        assertTrue(s.d.top() instanceof EntrustPriceActivity);
        entrust("1000");
        assertTrue(Screens.dialogShows("你的委托价格已超过保证金剩余额度,追加保证金后才可委托出价哦～"));
        assertEquals(0.0, entrustOf("100003"), 0.001);
    }

    @Test
    public void noProxyBidInTheHalfHourBeforeTheStart() throws Exception {
        // The session map is the server's own row, so editing start_time changes what the server
        // reports. The value moves 6000 earlier (−7200 + 1200), which should put the lot inside
        // the cut-off.
        Map<String, Object> session = Screens.rows("auctions", "id", 30003).get(0);
        session.put("start_time", ((Number) session.get("start_time")).longValue() - 7200 + 1200);
        s.login("13800000003");
        s.openSession(30003);
        s.openLot(40011);
        s.tap(s.lot("40011").findViewById(R.id.special_auction_entrust_offer_ll));
        // Inside the cut-off, the offer row shows a toast and does not open the price screen.
        assertEquals("拍品已开拍，无法委托出价", Screens.toast());
        assertTrue(!(s.d.top() instanceof EntrustPriceActivity));
    }

    @Test
    public void afterTheSessionEveryProxyBidOnTheLotIsShownHighestFirst() throws Exception {
        // Both bidders get deposits, and each places a proxy bid through the API, 1100 and 1250.
        // The session is then marked ended and the lot's state set to 2, directly in the server
        // rows.
        Screens.paidDeposit("100002", 1, 40011, 100);
        Screens.paidDeposit("100002", 0, 30003, 500);
        Screens.paidDeposit("100003", 0, 30003, 500);
        Screens.otherBidder("13800000002", "GET", "entrust/add?goodid=40011&groupid=20001&price=1100", "");
        Screens.otherBidder("13800000003", "GET", "entrust/add?goodid=40011&groupid=20001&price=1250", "");
        Screens.rows("auctions", "id", 30003).get(0).put("ended", 1L);
        Screens.rows("goods", "id", 40011).get(0).put("state", 2L);
        s.login("13800000003");
        s.d.click(R.id.tab1);
        // The ended session is reached through the list behind custom_right on tab1, not through
        // openSession.
        s.d.click(R.id.custom_right);
        s.clickItem(s.list(R.id.pull_refresh_listView), o -> o instanceof com.jalteno.auction.model.Recommend
                && ((com.jalteno.auction.model.Recommend) o).getAuction().getId() == 30003);
        s.openLot(40011);
        assertTrue(s.d.texts().contains("查看全部委托"));
        s.tap(s.lot("40011").findViewById(R.id.special_auction_entrust_offer_ll));
        assertTrue(s.d.top() instanceof com.jalteno.auction.activity.EntrustViewAllActivity);
        String all = s.d.texts();
        // Highest first: the 1250 entry must appear, and it must come before the 1100 entry in the
        // screen text.
        assertTrue(all, all.indexOf("委托价 ￥1250.00") >= 0 && all.indexOf("委托价 ￥1250.00") < all.indexOf("委托价 ￥1100.00"));
    }
}
