/*
 * Drives the app through the Screens helpers against the test server to cover following and
 * unfollowing a lot, favourites, reminders, sharing and the large picture viewer, a bid in a limit
 * auction as two bidders see it, buying delay quota before a delay bid, and a partial refund of
 * the delay-quota deposit. Each test logs in, walks from the Previews tab to a session and a lot,
 * then taps views on that lot's pager page, found by good id. It checks both what the screen shows
 * (toasts, texts, dialogs) and the server rows read back with Screens.rows. The expected balances
 * assume the server's seeded accounts and lots.
 */
package com.jalteno.auction.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.PaperMoneyWatchPictureActivity;
import com.jalteno.auction.activity.deposit.AuctionGoodListActivity;
import com.jalteno.auction.activity.deposit.DepositPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/** Following, a lot's page and share, delay/limit bids and the delay quota, favourites, pictures. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LotsTest {
    /**
     * One helper per test instance; its driver d holds the running app, and top(), click and run
     * all act on it.
     */
    private final Screens s = new Screens();

    @Test
    public void followedLotsAreListedAndALongPressUnfollows() throws Exception {
        s.login("13800000003");
        s.openSession(30003);
        s.openLot(40013);
        s.tap(s.lot("40013").findViewById(R.id.special_auction_attention));
        assertEquals("已成功关注此拍品，可在“我的关注”中查看", Screens.toast());
        // Closing the lot page and letting the driver run returns to the screen beneath, where a
        // view with the same id opens the followed-lots list.
        s.d.top().finish();
        s.d.run(2000);
        assertTrue(s.d.click(R.id.special_auction_attention) instanceof AuctionGoodListActivity);
        s.d.screenshot("a8_followed");
        assertTrue(s.d.texts().contains("背绿水印一角"));
        // The long press goes straight to the list's listener, with a null view. The position is
        // the first one after the header rows, so it hits the first followed lot whatever the
        // header count is.
        ListView list = s.list(R.id.good_list);
        int row = list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        s.okInDialog();
        assertEquals("已取消关注此拍品", Screens.toast());
        assertFalse(s.d.texts().contains("背绿水印一角"));
        // On the server, the lot's attention field must no longer contain this account id.
        assertFalse(Screens.rows("goods", "id", 40013).get(0).get("attention").toString().contains("100003"));
    }

    @Test
    public void aLotIsFavouritedRemindedAndItsPicturesOpenLarge() throws Exception {
        s.login("13800000003");
        s.openSession(30003);
        s.openLot(40013);
        s.d.screenshot("a8_lot");
        s.tap(s.lot("40013").findViewById(R.id.iv_collect));
        // good is read only once. The later asserts on this same map rely on the server changing
        // the row in place, since rows returns the table's own maps.
        Map<String, Object> good = Screens.rows("goods", "id", 40013).get(0);
        assertTrue(good.get("favorites").toString().contains("100003"));
        s.tap(s.lot("40013").findViewById(R.id.special_auction_alert_tv));
        assertTrue(good.get("reminders").toString().contains("100003"));
        // A second tap on the same icon turns the favourite off again.
        s.tap(s.lot("40013").findViewById(R.id.iv_collect));
        assertFalse(good.get("favorites").toString().contains("100003"));
        s.tap(s.lot("40013").findViewById(R.id.iv_share));
        // In the test environment this share choice is expected to end in a toast, not in another
        // app.
        s.chooseInDialog("分享到朋友圈");
        assertEquals("请先下载并安装微信", Screens.toast());
        // Tapping the first picture in the lot's pager opens the large picture viewer.
        android.support.v4.view.ViewPager pager = s.lot("40013").findViewById(R.id.special_auction_viewpage);
        s.tap(pager.getChildAt(0));
        assertTrue(s.d.top() instanceof PaperMoneyWatchPictureActivity);
    }

    @Test
    public void aLimitAuctionBidMovesThePriceForEveryBidder() throws Exception {
        s.login("13800000003");
        s.openSession(30005);
        s.openLot(40031);
        // On this limit-auction lot the delay-bid button opens a bid panel. Its confirm places one
        // bid, which sets the bidder to 100003 and the price to 1200.
        s.tap(s.lot("40031").findViewById(R.id.delay_bid));
        s.d.screenshot("a8_bidpanel");
        s.tap(s.d.top().findViewById(R.id.confirm));
        s.d.screenshot("a8_bidresult");
        Map<String, Object> good = Screens.rows("goods", "id", 40031).get(0);
        assertEquals("100003", good.get("bidder"));
        assertEquals(1200.0, ((Number) good.get("current_price")).doubleValue(), 0.001);
        assertEquals(1, Screens.rows("bids", "good_id", 40031).size());

        // Another bidder, with delay quota of his own, outbids on his phone; this bidder's page follows.
        Screens.paidDeposit("100001", 2, 0, 500);
        // The limit auction is sealed: a bidder sees only his own bid.
        assertTrue(s.d.texts().contains("您的出价：￥1200.0"));
        // The rival bids 670 on a different lot, 40021 in session 30004, by a direct API call that
        // carries his own login token.
        String reply = Screens.otherBidder("13800000001", "POST", "auction/good/bid/add", "{\"goodId\":40021,\"price\":670}");
        assertTrue(reply, reply.contains("\"code\":200"));
        // Each finish is followed by a run. Together they close the lot page and the session, so
        // openSession can start again from the hub's tabs.
        s.d.top().finish();
        s.d.run(1000);
        s.d.top().finish();
        s.d.run(1000);
        s.openSession(30004);
        s.openLot(40021);
        String page = s.d.texts();
        // The page shows the rival's 670 with his masked name. It has no own-bid line, because
        // this account never bid on 40021.
        assertTrue(page, page.contains("当前价：¥670.0（老张***）"));
        assertFalse(page.contains("我的出价"));
        assertEquals("100001", Screens.rows("goods", "id", 40021).get(0).get("bidder"));
    }

    @Test
    public void withoutDelayQuotaTheBidAsksToBuyItThenBids() throws Exception {
        // Account 100002 has no delay quota here. Tapping the delay bid first asks, in a dialog,
        // whether to buy some, and OK opens the deposit screen.
        s.login("13800000002");
        s.openSession(30004);
        s.openLot(40021);
        s.tap(s.lot("40021").findViewById(R.id.delay_bid));
        s.okInDialog();
        assertTrue(s.d.top() instanceof DepositPayActivity);
        // deposit_type 2 is the delay-quota kind, the same code that paidDeposit takes as type 2.
        assertEquals(2, s.d.top().getIntent().getIntExtra("deposit_type", -1));
        s.type(R.id.deposit_amount, "100");
        s.d.click(R.id.deposit_confirm);
        s.pickPhoto(R.id.select_face_image);
        s.pickPhoto(R.id.select_back_image);
        s.d.click(R.id.btn_next);
        // Paying takes identity photos, then the balance account row, then the trade password. The
        // 100 comes out of the balance, leaving 1900.
        s.d.top().findViewById(R.id.rl_account).performClick();
        s.d.click(R.id.btn_next);
        s.enterTradePassword();
        assertTrue(s.d.top() instanceof com.jalteno.auction.activity.PaySuccessfulActivity);
        assertEquals(1900.0, Screens.balance("100002"), 0.001);
        s.d.top().finish();
        s.d.run(2000);

        // With 1000 of quota: one ladder step up from 640 is the next bid, 660.
        s.tap(s.lot("40021").findViewById(R.id.delay_bid));
        // One tap on plus raises the offered price by one ladder step before the confirm.
        s.tap(s.d.top().findViewById(R.id.plus));
        s.tap(s.d.top().findViewById(R.id.confirm));
        Map<String, Object> good = Screens.rows("goods", "id", 40021).get(0);
        assertEquals("100002", good.get("bidder"));
        assertEquals(660.0, ((Number) good.get("current_price")).doubleValue(), 0.001);
    }

    @Test
    public void theDelayQuotaDepositIsPartlyRefundedWhileABidHoldsIt() throws Exception {
        s.login("13800000003");
        // tab4 leads to the account page, where the delay-limit deposit entry opens its detail
        // screen.
        s.d.click(R.id.tab4);
        assertTrue(s.d.click(R.id.fragment_my_delay_limit_deposit) instanceof com.jalteno.auction.activity.deposit.DelayDepositDetailActivity);
        s.d.screenshot("a8_delaydeposit");
        s.d.click(R.id.show_has_used_quota_goods);
        String used = s.d.texts();
        // Of the lots named, only the first must appear among those using quota.
        assertTrue(used, used.contains("第二套五元") && !used.contains("乾隆通宝") && !used.contains("第一套一万元"));
        s.d.top().finish();
        s.d.run(1000);
        s.d.click(R.id.refund_quota_deposit);
        // The dialog offers 136.00 back. After OK the balance is 936, and the screen shows the
        // 64.00 that stays held while a bid uses the quota.
        assertTrue(Screens.dialogShows("当前可退回保证金：136.00元"));
        s.okInDialog();
        assertEquals(936.0, Screens.balance("100003"), 0.001);
        assertTrue(s.d.texts().contains("￥64.00"));
    }
}
