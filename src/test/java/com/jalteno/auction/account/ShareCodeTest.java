/*
 * Checks what the app does with the clipboard when it is launched while logged in. A share code
 * that another user created on the server becomes an order for this user, opens its confirmation
 * screen and is cleared from the clipboard. Other text either stays on the clipboard or, when the
 * server refuses it, is emptied without making an order.
 */
package com.jalteno.auction.account;

import static com.jalteno.auction.account.SessionTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.activity.transaction.TransactionConfirmActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A share code copied from WeChat turns into an order when the app comes back. */
@RunWith(AppTestRunner.class)
public class ShareCodeTest {
    private final AppDriver driver = new AppDriver();
    private final ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CLIPBOARD_SERVICE);

    @Before
    public void loggedIn() {
        driver.launch();
        driver.login("13800000001", "123456");
    }

    @Test
    public void copiedShareCodeOpensTheOrderToPay() throws Exception {
        // Seller 13800000002 creates the share for good 40002 at price 388. The code is cut out of
        // the one-line answer with the same kind of replaceAll pattern that call uses.
        String answer = call("13800000002", "POST", "auctionGood/40002/shareInfo", "{\"price\":388,\"description\":\"袁大头 民国三年\"}");
        String code = answer.replaceAll(".*\"shareCode\":\"(\\w+)\".*", "$1");
        clipboard.setPrimaryClip(ClipData.newPlainText("", code));
        Activity confirm = driver.launch();
        assertTrue(confirm instanceof TransactionConfirmActivity);
        Map<String, Object> order = AppTestRunner.SERVER.state().table("orders").stream()
                .filter(o -> "100001".equals(o.get("buyer")) && "袁大头 民国三年".equals(o.get("description"))).findFirst().get();
        assertEquals(String.valueOf(order.get("transaction_id")), confirm.getIntent().getStringExtra("transaction_id"));
        // The total shown is 398.00, which is 10 above the 388 price set when sharing.
        assertTrue(driver.texts().contains("合计：￥398.00"));
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void otherCopiedTextOpensNothing() {
        // Taking the order count first lets the end check that neither clipboard text made an
        // order.
        int orders = AppTestRunner.SERVER.state().table("orders").size();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "ABCDEFGHIJK"));
        // Eleven characters are left untouched on the clipboard, while the twelve below reach the
        // server.
        assertTrue(driver.launch() instanceof IndexActivity);
        assertEquals("ABCDEFGHIJK", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Twelve characters that are no share code: the server refuses it and the clipboard is emptied.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "ABCDEFGHIJKL"));
        assertTrue(driver.launch() instanceof IndexActivity);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(orders, AppTestRunner.SERVER.state().table("orders").size());
    }
}
