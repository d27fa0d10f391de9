/*
 * Tests buying from a banner's web page, with one successful purchase and one the server refuses.
 * openFirstBanner logs in, taps the first banner and finishes the page load by hand. Each test
 * then acts as the page's script through the bridge's submitFromWeb handler. The results are
 * checked on the fake server's orders table and on the screen shown afterwards.
 */
package com.jalteno.auction.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.find.FindBannerDetailActivity;
import com.jalteno.auction.activity.transaction.TransactionGoodActivity;
import com.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * A banner's web page offers an item and its "buy" posts the order through the bridge.
 * The page's script cannot run here, so the test plays the page: it calls the handler the
 * screen registered, as the page's WebViewJavascriptBridge.callHandler would.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest {
    /**
     * JUnit makes a new instance for each test, so each test drives its own app session.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Returns the bridge web view of the first banner's page, with the page already marked as
     * finished loading. Both tests call this first.
     */
    private BridgeWebView openFirstBanner() {
        Activity hub = Discover.home(driver);
        Discover.banners(hub).getChildAt(0).performClick();
        Activity page = driver.run(2000);
        // The banner tap has to open the banner detail screen, not some other screen.
        assertTrue(page instanceof FindBannerDetailActivity);
        BridgeWebView web = (BridgeWebView) page.findViewById(R.id.webView);
        // The first banner points at auction 30003's share page, so any other URL means the wrong
        // banner was tapped.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("share/index.html?auction_id=30003"));
        // The shadow web view loads no page by itself, so onPageFinished is called on the screen's
        // own client with the last URL. This lets whatever the client does when a page finishes
        // happen before anything is sent through the bridge.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    @Test
    public void buyingFromTheBannerPageCreatesAnOrderAndOpensTheBoughtOrders() throws Exception {
        BridgeWebView web = openFirstBanner();
        assertTrue(driver.texts().contains("第三套人民币专拍开幕"));
        driver.screenshot("discover_banner_page");
        // The order count is read before buying, so the check only expects one new row whatever
        // the seed data holds.
        int before = AppTestRunner.SERVER.state().table("orders").size();
        // This mirrors a buy from the page: seller 100002, one picture, price 650 and freight 12,
        // all as strings.
        web.send("submitFromWeb", "{\\\"seller_id\\\":\\\"100002\\\",\\\"description\\\":\\\"第三套人民币 五元 炼钢\\\","
                + "\\\"favicon\\\":[\\\"img/note_2003_front.png\\\"],\\\"price\\\":\\\"650\\\",\\\"freight\\\":\\\"12\\\"}", null);
        // Three seconds covers both the order request and the move to the bought-orders screen.
        Activity orders = driver.run(3000);

        assertTrue(ShadowToast.showedToast("发起交易，请前往支付"));
        assertTrue(orders instanceof TransactionGoodActivity);
        List<Map<String, Object>> all = AppTestRunner.SERVER.state().table("orders");
        assertEquals(before + 1, all.size());
        // The new order is taken as the last row of the table.
        Map<String, Object> order = all.get(all.size() - 1);
        // The payload names only the seller, so buyer 100001 must come from the logged-in account.
        assertEquals("100001", order.get("buyer"));
        assertEquals("100002", order.get("seller"));
        // The price arrives as the string "650" and is stored as a number, so it is compared as
        // 650.0 with no tolerance.
        assertEquals(650.0, ((Number) order.get("price")).doubleValue(), 0);
        // The driver's full text is the failure message, so a missing description shows what the
        // screen held instead.
        assertTrue(driver.texts(), driver.texts().contains("第三套人民币 五元 炼钢"));
    }

    @Test
    public void anOrderTheServerRefusesKeepsThePageOpen() {
        BridgeWebView web = openFirstBanner();
        int before = AppTestRunner.SERVER.state().table("orders").size();
        // A seller that does not exist.
        web.send("submitFromWeb", "{\"seller_id\":\"999999\",\"description\":\"x\",\"favicon\":[],\"price\":\"1\",\"freight\":\"0\"}", null);
        // The banner page is still on top after the refusal.
        assertTrue(driver.run(2000) instanceof FindBannerDetailActivity);
        assertEquals("发起交易失败，请检查网络", ShadowToast.getTextOfLatestToast());
        // An unchanged order count shows that the refused order left no row behind.
        assertEquals(before, AppTestRunner.SERVER.state().table("orders").size());
    }
}
