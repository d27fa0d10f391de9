/*
 * Runs one private sale from start to end across two accounts, checking the screens and the server
 * after each step. The helper sell publishes a good from the seller's chat with account 100002,
 * which makes that account the order's buyer; loginAs switches sides between the steps.
 * Orders.state follows the server row from 0 to 1, 2 and 3 as the order is paid, shipped and
 * received, and Orders.balance tracks the money. A second sale goes from 0 to 7 and then -1 as the
 * buyer cancels and the seller agrees, and the buyer's balance stays the same.
 */
package com.jalteno.auction.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.PayAnsChargeSelectActivity;
import com.jalteno.auction.activity.message.AbsMsgP2PActivity;
import com.jalteno.auction.activity.transaction.TransactionConfirmActivity;
import com.jalteno.auction.activity.transaction.TransactionGoodActivity;
import com.jalteno.auction.activity.transaction.TransactionSendActivity;
import com.jalteno.auction.activity.transaction.TransactionPublishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * Tried as a new user would: a seller offers a good in a one-to-one chat, the buyer pays it from the
 * balance, the seller ships, the buyer confirms receipt; a second sale is cancelled.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class SaleScenarioTest {
    /**
     * A fresh driver for this test, with the order rows' view pool emptied.
     */
    private final AppDriver driver = Orders.driver();

    @Test
    public void sellPayShipReceiveAndCancel() throws Exception {
        driver.launch();
        Orders.loginAs(driver, "13800000001");
        // A price of 300 plus freight of 10 makes the 310 charged to the buyer below.
        sell("光绪元宝 七钱二分 样币", "300", "10");
        Map<String, Object> o = Orders.order("光绪元宝 七钱二分 样币");
        assertNotNull(o);
        // The buyer is the account whose chat sell opened.
        assertEquals("100002", o.get("buyer"));
        assertEquals(0, Orders.state(o));

        // The buyer pays from the balance with the trade password.
        // The buyer finds the offer in the chat with the seller and taps it.
        Orders.loginAs(driver, "13800000002");
        // The buyer opens the chat with seller 100001, where the offer shows as a message carrying
        // its description.
        driver.start(new Intent(driver.top(), AbsMsgP2PActivity.class).putExtra("accid", "100001"));
        assertTrue(Orders.clickText(driver, "光绪元宝 七钱二分 样币") instanceof TransactionGoodActivity);
        driver.screenshot("orders_buy_topay");
        assertTrue(Orders.clickText(driver, "付款") instanceof TransactionConfirmActivity);
        driver.screenshot("orders_confirm");
        assertTrue(driver.click(R.id.transaction_confirm_pay) instanceof PayAnsChargeSelectActivity);
        driver.click(R.id.rl_account);
        driver.screenshot("orders_pay_select");
        driver.click(R.id.btn_next);
        // The balance route asks for the trade password before the order moves to state 1.
        Orders.password(driver, "123456");
        assertEquals(1, Orders.state(o));
        // 2000 - 310 = 1690: both the price and the freight leave the buyer's balance.
        assertEquals(2000 - 310, Orders.balance("100002"), 0.001);

        // The seller sees it to ship and ships it.
        Orders.loginAs(driver, "13800000001");
        Orders.orders(driver, 1);
        driver.screenshot("orders_sell_toship");
        assertTrue(Orders.clickText(driver, "发货") instanceof TransactionSendActivity);
        // Opens the carrier list dialog; its first entry is taken, and the server records it as
        // type shunfeng.
        driver.click(R.id.transaction_send_expressname_layout);
        ListView companies = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_transaction_send_list);
        shadowOf(companies).performItemClick(0);
        ((EditText) driver.top().findViewById(R.id.transaction_send_expresscode_edit)).setText("SF20261217");
        driver.click(R.id.transaction_send_button);
        driver.screenshot("orders_send");
        Orders.confirm(driver);
        assertEquals(2, Orders.state(o));
        assertEquals("shunfeng", o.get("type"));

        // The buyer confirms receipt; the money reaches the seller.
        Orders.loginAs(driver, "13800000002");
        Orders.orders(driver, 0);
        driver.screenshot("orders_buy_shipped");
        // Confirming receipt needs the trade password; the 310 then reaches the seller, so 5000 +
        // 310 = 5310.
        Orders.clickText(driver, "确认收货");
        Orders.password(driver, "123456");
        assertEquals(3, Orders.state(o));
        assertEquals(5000 + 310, Orders.balance("100001"), 0.001);
        // Reopening the list reloads it, so the finished order shows as such.
        Orders.orders(driver, 0);
        assertTrue(driver.texts(), driver.texts().contains("交易成功"));

        // A second sale is cancelled by the buyer (no reason is asked) and the seller agrees.
        Orders.loginAs(driver, "13800000001");
        sell("袁大头 三年 样品", "100", "0");
        Map<String, Object> c = Orders.order("袁大头 三年 样品");
        Orders.loginAs(driver, "13800000002");
        Orders.orders(driver, 0);
        Orders.clickText(driver, "取消订单");
        Orders.confirm(driver);
        // The buyer's cancel request moves the new order to state 7.
        assertEquals(7, Orders.state(c));
        Orders.loginAs(driver, "13800000001");
        Orders.orders(driver, 1);
        Orders.clickText(driver, "同意取消");
        Orders.confirm(driver);
        // The seller's agreement ends the order at -1; the buyer still has 1690, because this
        // order was never paid.
        assertEquals(-1, Orders.state(c));
        assertEquals(2000 - 310, Orders.balance("100002"), 0.001);
    }

    /** The seller opens the chat with 钱币小王, starts a trade and describes the good. */
    private void sell(String description, String price, String freight) throws Exception {
        driver.start(new Intent(driver.top(), AbsMsgP2PActivity.class).putExtra("accid", "100002"));
        shadowOf(driver.top()).clickMenuItem(R.id.message_activity_menu_action);
        assertTrue(driver.run(3000) instanceof TransactionPublishActivity);
        Orders.pickPicture(driver.top());
        ((EditText) driver.top().findViewById(R.id.transaction_publish_description)).setText(description);
        ((EditText) driver.top().findViewById(R.id.transaction_publish_value)).setText(price);
        ((EditText) driver.top().findViewById(R.id.transaction_publish_transport)).setText(freight);
        driver.screenshot("orders_publish");
        shadowOf(driver.top()).clickMenuItem(R.id.action_transaction_publish);
        // 5000 ms lets the save and the order's creation finish before the chat is checked.
        driver.run(5000);
        // The failure message carries the screen on top, its texts and the latest toast.
        assertTrue(driver.top() + "\n" + driver.texts() + "\ntoast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), driver.top() instanceof AbsMsgP2PActivity);
        driver.screenshot("orders_chat_after_sale");
    }
}
