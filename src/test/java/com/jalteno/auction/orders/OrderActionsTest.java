/*
 * Drives the order lists and the order actions against the seeded test server, one account at a
 * time. Each test gets a fresh AppDriver from Orders.driver(), launches the app and signs in
 * through Orders.loginAs. It then opens the bought list (type 0) or the sold list (type 1) with
 * Orders.orders and taps buttons by the text they show. Steps that ask for consent are accepted
 * through Orders.confirm, and steps that ask for the trade password go through Orders.password.
 * Results are checked both on screen (texts, toasts, the activity on top) and in the server's
 * orders table, where Orders.order finds a row by its description and Orders.state reads it.
 */
package com.jalteno.auction.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.ExpressActivity;
import com.jalteno.auction.activity.TransactionGoodDetailActivity;
import com.jalteno.auction.activity.message.AbsMsgTransactionWatchPictureActivity;
import com.jalteno.auction.activity.transaction.TransactionSendActivity;
import com.jalteno.auction.utils.AuctionConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** On the seeded orders: the lists of each side and the actions of each state. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class OrderActionsTest {
    /**
     * Built for each test instance, so every test has its own driver; Orders.driver() also clears
     * the order rows' view pool kept in a static field, so no test reuses rows served to another.
     */
    private final AppDriver driver = Orders.driver();

    /** The bought list and its tabs (铜钱爱好者 has one order to pay and one shipped). */
    @Test
    public void boughtOrdersTabsShowEachState() throws Exception {
        driver.launch();
        Orders.loginAs(driver, "13800000003");
        // Type 0 opens the list this class calls bought; type 1, used further down, opens the sold
        // one.
        Orders.orders(driver, 0);
        driver.screenshot("orders_bought_all");
        String all = driver.texts();
        assertTrue(all, all.contains("第一套人民币 一万元 牧马") && all.contains("嘉庆通宝 小平 一组十枚"));
        assertTrue(all, all.contains("纸币交流群") && all.contains("上周纸币专场"));
        // Each tab filters the same two orders: orders2 keeps only 牧马, orders4 keeps only 嘉庆通宝,
        // and orders3 shows neither of them.
        driver.click(R.id.transaction_orders2);
        assertTrue(driver.texts().contains("牧马"));
        assertFalse(driver.texts().contains("嘉庆通宝"));
        driver.click(R.id.transaction_orders4);
        assertTrue(driver.texts().contains("嘉庆通宝"));
        assertFalse(driver.texts().contains("牧马"));
        driver.click(R.id.transaction_orders3);
        assertFalse(driver.texts().contains("嘉庆通宝") || driver.texts().contains("牧马"));
        // An order update (an order's push, a payment) while a load is unanswered, then within a second
        // of a load, lists the orders once; the list holds what it shows at its next layout.
        driver.top().findViewById(R.id.transaction_orders1).performClick();
        // Sent straight after the all tab is tapped, so it arrives while the load that tap started
        // is still unanswered.
        LocalBroadcastManager.getInstance(driver.top()).sendBroadcast(new Intent(AuctionConstants.ACTION_TRANSACTION_LIST_RELOAD));
        // 300 ms keeps this inside the one-second window described above.
        driver.run(300);
        // Four items after both the tap and the broadcast show that the orders were listed once,
        // not once per load.
        assertEquals(4, ((RecyclerView) driver.top().findViewById(R.id.recycler)).getAdapter().getItemCount());
        LocalBroadcastManager.getInstance(driver.top()).sendBroadcast(new Intent(AuctionConstants.ACTION_TRANSACTION_LIST_RELOAD));
        // The 3000 ms run lets any late reply land before the rows are counted again.
        driver.run(3000);
        assertEquals(4, ((RecyclerView) driver.top().findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    /** The buyer reminds to ship once a day and asks a refund; the seller agrees with the trade password. */
    @Test
    public void remindOnceADayThenRefundWithTheTradePassword() throws Exception {
        // Looked up by description in the server's orders table before any step, and null if no
        // row has that description; Orders.state reads its state field after each action.
        Map<String, Object> o = Orders.order("康熙通宝 满汉宝泉");
        driver.launch();
        // The buyer signs in; loginAs first logs out through the profile screen whenever a screen
        // other than login or guide is on top.
        Orders.loginAs(driver, "13800000002");
        Orders.orders(driver, 0);
        Orders.clickText(driver, "提醒发货");
        assertTrue(ShadowToast.showedToast("已提醒卖家发货"));
        // A second reminder on the same day is refused with a toast rather than sent.
        Orders.clickText(driver, "提醒发货");
        assertTrue(ShadowToast.showedToast("一天内只能提醒发货一次"));
        Orders.clickText(driver, "申请退款");
        Orders.confirm(driver);
        // The refund request moves the server row to state 4.
        assertEquals(4, Orders.state(o));

        Orders.loginAs(driver, "13800000001");
        Orders.orders(driver, 1);
        driver.screenshot("orders_sold_refund");
        Orders.clickText(driver, "同意退款");
        Orders.confirm(driver);
        // A wrong trade password leaves the state at 4; 123456, the same password loginAs signs in
        // with, is accepted below and moves it to 6.
        Orders.password(driver, "654321");
        assertEquals(4, Orders.state(o));
        Orders.clickText(driver, "同意退款");
        Orders.confirm(driver);
        Orders.password(driver, "123456");
        assertEquals(6, Orders.state(o));
    }

    /** The receipt is extended once only; the shipment is tracked on the carrier's page. */
    @Test
    public void extendReceiptOnceAndTrackTheShipment() throws Exception {
        Map<String, Object> o = Orders.order("嘉庆通宝 小平 一组十枚");
        driver.launch();
        Orders.loginAs(driver, "13800000003");
        Orders.orders(driver, 0);
        Orders.clickText(driver, "延长收货");
        Orders.confirm(driver);
        assertTrue(ShadowToast.showedToast("延长收货成功"));
        // Read through Number, so the counter compares as 1 whether it is stored as an Integer or
        // as a Long.
        assertEquals(1L, ((Number) o.get("postponed")).longValue());
        Orders.clickText(driver, "延长收货");
        Orders.confirm(driver);
        // The second extension, confirmed the same way, is refused with a toast.
        assertTrue(ShadowToast.showedToast("只允许延长收货一次"));
        // clickText returns what the driver's 3000 ms run returns, and the tracking screen must be
        // the one on top.
        assertTrue(Orders.clickText(driver, "查看物流") instanceof ExpressActivity);
        WebView web = driver.top().findViewById(R.id.express_web);
        // The shadow reports the URL last loaded into the web view; its query must carry the
        // carrier code and the tracking number.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("type=shunfeng&postid=SF1234567890"));
    }

    /** The seller asks to cancel an unpaid order, the buyer refuses and it waits for payment again. */
    @Test
    public void sellerAsksToCancelAndTheBuyerRefuses() throws Exception {
        Map<String, Object> o = Orders.order("第一套人民币 一万元 牧马");
        driver.launch();
        Orders.loginAs(driver, "13800000002");
        // The account that buys in the refund test opens the sold side here, where this order is
        // its own sale.
        Orders.orders(driver, 1);
        Orders.clickText(driver, "取消订单");
        Orders.confirm(driver);
        assertTrue(ShadowToast.showedToast("已成功取消订单"));
        // Asking to cancel moves the order to state 8, and the buyer's refusal below returns it to
        // 0.
        assertEquals(8, Orders.state(o));
        Orders.loginAs(driver, "13800000003");
        Orders.orders(driver, 0);
        Orders.clickText(driver, "拒绝取消");
        Orders.confirm(driver);
        assertEquals(0, Orders.state(o));
    }

    /** The sold list names the buyers; a row opens the order's details and its pictures. */
    @Test
    public void soldOrdersAndTheirDetails() throws Exception {
        driver.launch();
        Orders.loginAs(driver, "13800000001");
        Orders.orders(driver, 1);
        driver.screenshot("orders_sold_all");
        String all = driver.texts();
        assertTrue(all, all.contains("钱币小王") && all.contains("铜钱爱好者") && all.contains("联系买家"));
        assertTrue(all, all.contains("发货") && all.contains("查看物流"));
        // find returns the matching TextView itself; the loop climbs to the nearest ancestor that
        // listens for taps, which is the row.
        View row = Orders.find(driver, "嘉庆通宝 小平 一组十枚");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The detail screen is expected on top once the 3000 ms run ends.
        assertTrue(driver.run(3000) instanceof TransactionGoodDetailActivity);
        driver.screenshot("orders_detail");
        String detail = driver.texts();
        assertTrue(detail, detail.contains("收货地址：广州市越秀区北京路20号") && detail.contains("订单号：50003"));
        assertTrue(detail, detail.contains("付款时间：昨天") && detail.contains("发货时间：昨天"));
        // No 成交时间 line appears on this order's details.
        assertFalse(detail, detail.contains("成交时间"));
        // A private sale's pictures open too.
        driver.click(R.id.auction_detail_favicon_image);
        assertTrue(driver.top() instanceof AbsMsgTransactionWatchPictureActivity);
        assertTrue(driver.texts(), driver.texts().contains("嘉庆通宝 小平 一组十枚"));
    }

    /** A won lot's details open its pictures with the lot's description. */
    @Test
    public void aWonLotsDetailsOpenItsPictures() throws Exception {
        driver.launch();
        Orders.loginAs(driver, "13800000003");
        Orders.orders(driver, 0);
        // find matches a view's whole text, so the row title has to include its Lot1： prefix.
        assertTrue(Orders.clickText(driver, "Lot1：第一套人民币 一万元 牧马") instanceof TransactionGoodDetailActivity);
        assertTrue(driver.texts(), driver.texts().contains("订单号：50001"));
        driver.click(R.id.auction_detail_favicon_image);
        assertTrue(driver.top() instanceof AbsMsgTransactionWatchPictureActivity);
        driver.screenshot("orders_pictures");
        assertTrue(driver.texts(), driver.texts().contains("第一套人民币 一万元 牧马"));
    }

    /** Shipping needs a carrier and a tracking number. */
    @Test
    public void shippingNeedsACarrierAndANumber() {
        Map<String, Object> o = Orders.order("康熙通宝 满汉宝泉");
        driver.launch();
        Orders.loginAs(driver, "13800000001");
        Orders.orders(driver, 1);
        assertTrue(Orders.clickText(driver, "发货") instanceof TransactionSendActivity);
        // Submitted with no carrier chosen and no number typed.
        driver.click(R.id.transaction_send_button);
        assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
        // The order keeps state 1 because nothing was sent.
        assertEquals(1, Orders.state(o));
    }
}
