/*
 * Follows one bidder through a special session reached from the Previews tab. The bidder follows a
 * lot, pays its 200 lot deposit from the balance with ID photos and the trade password, places a
 * proxy bid, changes it, and opens the deposit record screens. After each step the test checks the
 * screen and also the matching server row (the lot's attention field, deposits, entrusts), so the
 * UI and the server state must agree at every stage. The steps depend on their order: only once a
 * proxy bid exists does the offer row open a choice dialog instead of the price screen.
 */
package com.jalteno.auction.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.ConfirmIdentityActivity;
import com.jalteno.auction.activity.EntrustPriceActivity;
import com.jalteno.auction.activity.EntrustSuccessActivity;
import com.jalteno.auction.activity.MyMargin;
import com.jalteno.auction.activity.PaySelectActivity;
import com.jalteno.auction.activity.PaySuccessfulActivity;
import com.jalteno.auction.activity.auctiondetail.AuctionDetailActivity;
import com.jalteno.auction.activity.deposit.DepositDetailActivity;
import com.jalteno.auction.activity.deposit.DepositPayActivity;
import com.jalteno.auction.activity.deposit.HasPayDepositActivity;
import com.jalteno.auction.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/**
 * A newcomer's walk-through of special auctions: log in, open a session, follow a
 * lot, pay its deposit from the balance, place a proxy bid, change it (once too low), and see
 * the deposit records.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewBidderTest {
    private final Screens s = new Screens();

    @Test
    public void followPayDepositFromBalanceThenPlaceAndChangeAProxyBid() throws Exception {
        s.login("13800000002");
        // openSession returns whatever activity is on top after the row click, so the check
        // confirms that the session screen opened.
        assertTrue(s.openSession(30003) instanceof AuctionDetailActivity);
        assertTrue(s.d.texts().contains("第三套人民币专拍"));
        s.openLot(40012);
        assertTrue(s.d.texts().contains("LOT2:枣红一角"));

        s.tap(s.lot("40012").findViewById(R.id.special_auction_attention));
        // Following puts this account id into the lot's attention field on the server.
        assertTrue(Screens.rows("goods", "id", 40012).get(0).get("attention").toString().contains("100002"));

        // The lot's special deposit, 200, from the balance.
        assertTrue(s.tap(s.lot("40012").findViewById(R.id.auction_deposit_layout)) instanceof DepositPayActivity);
        // The confirm leads first to an identity screen, which shows the account holder's real
        // name before any payment.
        assertTrue(s.d.click(R.id.deposit_confirm) instanceof ConfirmIdentityActivity);
        assertTrue(s.d.texts().contains("王小明"));
        s.pickPhoto(R.id.select_face_image);
        s.pickPhoto(R.id.select_back_image);
        // After both ID photos are picked, next opens the payment choice. The rl_account row
        // selects paying from the balance.
        assertTrue(s.d.click(R.id.btn_next) instanceof PaySelectActivity);
        s.d.top().findViewById(R.id.rl_account).performClick();
        s.d.click(R.id.btn_next);
        s.enterTradePassword();
        assertTrue(s.d.top() instanceof PaySuccessfulActivity);
        s.d.screenshot("a8_paid");
        assertTrue(s.d.texts().contains("您已成功缴纳保证金¥200.00，可参与Lot2的竞拍"));
        // The balance is 1800 once the 200 deposit is taken from it.
        assertEquals(1800.0, Screens.balance("100002"), 0.001);
        // The deposit row is keyed by the lot id as its target, and it records the paying account.
        Map<String, Object> paid = Screens.rows("deposits", "target", 40012).get(0);
        assertEquals("100002", paid.get("accid"));
        // Closing the success screen and letting the app run returns to the lot page, so
        // lot("40012") can find its fragment again.
        s.d.top().finish();
        s.d.run(3000);

        // The proxy bid at the start price.
        assertTrue(s.tap(s.lot("40012").findViewById(R.id.special_auction_entrust_offer_ll)) instanceof EntrustPriceActivity);
        s.type(R.id.special_auction_entrust_price_input, "2000");
        assertTrue(s.d.click(R.id.special_auction_entrust_price_confirm) instanceof EntrustSuccessActivity);
        // The entrusts table stores the proxy bid under goodId with the typed price, 2000.
        assertEquals(2000.0, ((Number) Screens.rows("entrusts", "goodId", 40012).get(0).get("price")).doubleValue(), 0.001);
        s.d.top().finish();
        s.d.run(3000);
        assertTrue(s.d.texts().contains("当前委托：2000.0元"));

        // Changed: first below the start price, which the screen refuses, then 2500.
        s.tap(s.lot("40012").findViewById(R.id.special_auction_entrust_offer_ll));
        s.chooseInDialog("修改委托价格");
        assertTrue(s.d.top() instanceof EntrustPriceActivity);
        s.type(R.id.special_auction_entrust_price_input, "1500");
        // The price screen itself refuses 1500, below the start price: confirm is disabled and a
        // hint appears.
        assertFalse(s.d.top().findViewById(R.id.special_auction_entrust_price_confirm).isEnabled());
        assertTrue(s.d.texts().contains("委托价格不能低于起拍价"));
        s.type(R.id.special_auction_entrust_price_input, "2500");
        assertTrue(s.d.click(R.id.special_auction_entrust_price_confirm) instanceof EntrustSuccessActivity);
        // The change replaces the stored proxy bid rather than adding a second row, so there is
        // still one row, now at 2500.
        assertEquals(1, Screens.rows("entrusts", "goodId", 40012).size());
        assertEquals(2500.0, ((Number) Screens.rows("entrusts", "goodId", 40012).get(0).get("price")).doubleValue(), 0.001);
        s.d.screenshot("a8_entrusted");
        s.d.top().finish();
        s.d.run(3000);
        assertTrue(s.d.texts().contains("当前委托：2500.0元"));

        // The records: this session's deposits, the lots paid for, all my deposits.
        assertTrue(s.tap(s.lot("40012").findViewById(R.id.special_auction_vip_deposit_status)) instanceof DepositDetailActivity);
        assertTrue(s.d.texts().contains("￥200.00"));
        assertTrue(s.d.click(R.id.show_has_pay_special_goods) instanceof HasPayDepositActivity);
        assertTrue(s.d.texts().contains("枣红一角"));
        // The account's full deposit list is opened by a direct intent from the current top
        // screen. It must name both the lot and its session.
        s.d.start(new Intent(s.d.top(), MyMargin.class));
        String records = s.d.texts();
        assertTrue(records, records.contains("第三套人民币 枣红一角 背绿") && records.contains("第三套人民币专拍"));
    }
}
