/*
 * Tests the live lot of a group auction in the chat screen as different members, with the Chat
 * helper driving the app and the server's tables read and edited directly. Other members' actions
 * come from Client, which calls the server's HTTP endpoints as another phone would. The test then
 * waits with until or run for the screen to follow. Prices and bidders are checked both on screen
 * and in the goods table through good and price. Some tests change a group's auction_duration_time
 * or an auction's type before logging in, so the flow takes the wanted path.
 */
package com.jalteno.auction.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.TextView;

import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AuctionSuccessActivity;
import com.jalteno.auction.activity.BigImageActivity;
import com.jalteno.auction.activity.PriceRecordActivity;
import com.jalteno.auction.activity.transaction.TransactionGoodActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The live lot of a group auction, bids, the countdown, the bid record, the group's sessions, the win, the pictures. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupAuctionTest {
    /**
     * JUnit makes a new instance per test, so each test starts with a fresh Chat and driver.
     */
    private final Chat chat = new Chat();

    /**
     * Text of a view on the top activity by id; if the view is absent, findViewById yields null
     * and getText throws.
     */
    private String text(int id) {
        return ((TextView) chat.driver.top().findViewById(id)).getText().toString();
    }

    /**
     * A linear scan of the live goods table that returns the row itself, so reads see the server's
     * current state; returns null when no id matches.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> good(long id) {
        for (Map<String, Object> g : AppTestRunner.SERVER.state().table("goods")) {
            if (((Number) g.get("id")).longValue() == id) {
                return g;
            }
        }
        return null;
    }

    /**
     * current_price as a double; an unknown id makes good return null, and this throws.
     */
    private static double price(long id) {
        return ((Number) good(id).get("current_price")).doubleValue();
    }

    /** Opens the group chat twice: the first visit brings the member list (and so one's role) home. */
    private void enter(String phone, String tid) {
        chat.login(phone);
        chat.team(tid);
        // Back leaves the chat, so the second team call opens it anew.
        chat.back();
        chat.team(tid);
    }

    @Test
    public void theLotOnTheBlockShowsAndFollowsAnotherMembersBid() throws Exception {
        chat.login("13800000001");
        chat.team("20001");
        assertTrue(text(R.id.group_chat_ongoing_name).startsWith("Lot1：乾隆通宝"));
        assertEquals("￥120", text(R.id.group_chat_ongoing_price));
        // Another member bids 130 through the HTTP API, not the screen; until polls for up to 15 s
        // for ￥120 to turn into ￥130.
        new Client("13800000002").api("POST", "group/bid", "{\"auction_good_id\":\"40001\",\"price\":130,\"group_id\":\"20001\"}");
        chat.until(() -> text(R.id.group_chat_ongoing_price).equals("￥130"));
        assertEquals("￥130", text(R.id.group_chat_ongoing_price));
    }

    @Test
    public void aBidGoesThroughAndABidBelowTheStepOrZeroIsRefused() throws Exception {
        enter("13800000002", "20001");
        // 125 is refused, and its toast must contain 10.
        chat.bid("125");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("10"));
        chat.bid("0");
        assertEquals("出价不能为0", ShadowToast.getTextOfLatestToast());
        // Neither refused bid moved the server's price off 120.
        assertEquals(120, price(40001), 0);
        chat.bid("130");
        // 130 goes through: the goods row shows price 130 and bidder 100002, and the screen
        // follows.
        assertEquals(130, price(40001), 0);
        assertEquals("100002", good(40001).get("bidder"));
        assertEquals("￥130", text(R.id.group_chat_ongoing_price));
    }

    @Test
    public void theOwnerMayNotBid() throws Exception {
        enter("13800000001", "20001");
        // The owner's bid leaves the price at 120 and shows the permission-limit string.
        chat.bid("130");
        assertEquals(120, price(40001), 0);
        assertEquals(chat.app.getString(R.string.commit_price_permisson_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aManagerStartsTheCountdownAPlainMemberCannot() throws Exception {
        enter("13800000003", "20001");
        // The countdown button is hidden for this member but shown for 13800000002, who enters
        // next.
        assertFalse(chat.driver.top().findViewById(R.id.group_chat_auction_action).isShown());
        enter("13800000002", "20001");
        assertTrue(chat.driver.top().findViewById(R.id.group_chat_auction_action).isShown());
        chat.driver.click(R.id.group_chat_auction_action);
        // Starting the countdown writes hammer_at on the good's row.
        assertTrue(good(40001).containsKey("hammer_at"));
        // The countdown reads as a whole number followed by 秒, and the start button is then gone.
        assertTrue(text(R.id.group_chat_ongoing_countdown), text(R.id.group_chat_ongoing_countdown).matches("[0-9]+ 秒"));
        assertEquals(View.GONE, chat.driver.top().findViewById(R.id.group_chat_auction_action).getVisibility());
    }

    @Test
    public void inALiveSaleCustomerServiceOpensItsProfileAndAChat() throws Exception {
        // With auction_type set to 1 on the first auction row, the action button opens a profile
        // instead of starting a countdown.
        AppTestRunner.SERVER.state().table("auctions").get(0).put("auction_type", 1L);
        chat.login("13800000003");
        chat.team("20001");
        assertTrue(chat.driver.click(R.id.group_chat_auction_action) instanceof com.jalteno.auction.activity.PersonalInfoActivity);
        assertTrue(chat.driver.texts(), chat.driver.texts().contains("老玩铜客服"));
        // 加好友 then 发送 are tapped on the profile; back returns to the chat, where a second tap of
        // the action button offers 私聊, opening a one-to-one chat.
        chat.clickText("加好友");
        chat.clickText("发送");
        chat.back();
        chat.driver.click(R.id.group_chat_auction_action);
        assertTrue(chat.clickText("私聊") instanceof com.jalteno.auction.activity.message.AbsMsgP2PActivity);
    }

    @Test
    public void aManagerRevokesTheTopBidFromTheBidRecord() throws Exception {
        enter("13800000002", "20001");
        // The bid record shows the top bidder's name. Deleting that record and confirming must
        // drop the server price below the old 120, and 120 must leave the list.
        assertTrue(chat.driver.click(R.id.group_chat_ongoing_record) instanceof PriceRecordActivity);
        chat.driver.screenshot("price-record");
        assertTrue(chat.driver.texts(), chat.driver.texts().contains("铜钱爱好者"));
        chat.clickText("删除记录");
        chat.clickInDialog("确定");
        assertTrue(price(40001) < 120);
        assertFalse(chat.driver.texts(), chat.driver.texts().contains("120"));
    }

    @Test
    public void theGroupsComingAndFinishedSessions() throws Exception {
        chat.login("13800000002");
        chat.team("20001");
        // Tab 2 of group 20001 lists its coming session; back leaves that chat before group
        // 20002's tab 3 shows its finished one.
        chat.driver.click(R.id.group_chat_tab_text2);
        assertTrue(chat.driver.texts(), chat.driver.texts().contains("老张晚间钱币专场"));
        chat.driver.screenshot("preview-tab");
        chat.back();
        chat.team("20002");
        chat.driver.click(R.id.group_chat_tab_text3);
        assertTrue(chat.driver.texts(), chat.driver.texts().contains("上周纸币专场"));
        chat.driver.screenshot("ended-tab");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theWinnerIsToldAndGoesOnToPay() throws Exception {
        ((Map<String, Object>) AppTestRunner.SERVER.state().group("20001").get("bidset")).put("auction_duration_time", 1L);
        // The group's bid settings were set to a duration of 1 above, which keeps the countdown
        // short.
        chat.login("13800000003");
        chat.team("20001");
        // Another member's client starts the countdown over HTTP, while the logged-in user waits
        // on screen.
        new Client("13800000002").api("POST", "auction/countdown", "{\"auction_good_id\":\"40001\",\"tid\":\"20001\"}");
        // until returns the top activity after at most 15 s, so this check fails if the success
        // page never came.
        assertTrue(chat.driver.texts(), chat.until(() -> chat.driver.top() instanceof AuctionSuccessActivity) instanceof AuctionSuccessActivity);
        assertTrue(chat.driver.texts(), chat.driver.texts().contains("恭喜您得标"));
        chat.driver.screenshot("auction-success");
        // The win dialog can come after the success page, so the test waits for it separately.
        chat.until(() -> chat.dialogTexts().contains("成功得标"));
        assertTrue(chat.dialogTexts(), chat.dialogTexts().contains("成功得标：Lot1 乾隆通宝"));
        assertTrue(chat.clickInDialog("立即去付款") instanceof TransactionGoodActivity);
        // Going on to pay leaves the good's state at 2 on the server.
        assertEquals(2L, ((Number) good(40001).get("state")).longValue());
    }

    @Test
    public void theLotPictureOpensTheLargePictures() throws Exception {
        chat.login("13800000003");
        chat.team("20001");
        // The lot picture opens the large pictures, showing the lot's name and a buyer's
        // commission of 5.00%.
        assertTrue(chat.driver.click(R.id.group_chat_ongoing_image) instanceof BigImageActivity);
        chat.driver.screenshot("big-image");
        assertTrue(chat.driver.texts(), chat.driver.texts().contains("乾隆通宝"));
        assertTrue(chat.driver.texts(), chat.driver.texts().contains("买方佣金：5.00%"));
    }

    /** The phone's overscroll glow, which Robolectric turns off: with it ViewPager's edges take a pull. */
    @Implements(EdgeEffect.class)
    public static class GlowingEdgeEffect {
        @Implementation
        protected int getCurrentEdgeEffectBehavior() {
            return 0; // EdgeEffect.TYPE_GLOW
        }
    }

    @Test
    @Config(shadows = GlowingEdgeEffect.class)
    public void swipingPastALotsLastPictureOpensTheNextLot() throws Exception {
        chat.login("13800000003");
        // The id list gives the lots in order, so swiping past 40002's pictures should land on
        // 40003.
        BigImageActivity.start(chat.driver.top(), "20001", 0, 40002, new java.util.ArrayList<>(java.util.List.of("40002", "40003")));
        chat.driver.run(3000);
        assertTrue(chat.driver.texts(), chat.driver.texts().contains("袁大头 民国三年 原光"));
        View pager = chat.driver.top().findViewById(R.id.big_image_viewpager);
        // Two pictures: the first swipe shows the last one, the second goes past it.
        for (int swipe = 0; swipe < 2; swipe++) {
            long t = SystemClock.uptimeMillis();
            // Each swipe is six events 20 ms apart. x goes 100%, 75%, 50%, 25%, 0% and -25% of the
            // width, with down at the first event and up at the last.
            for (int i = 0; i <= 5; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, pager.getWidth() * (1f - i * 0.25f), pager.getHeight() / 2f, 0));
            }
            chat.driver.run(3000);
        }
        chat.driver.screenshot("big-image-next");
        // After the second swipe the next lot's name shows.
        assertTrue(chat.driver.texts(), chat.driver.texts().contains("光绪元宝 广东省造 七钱二分"));
    }

    @Test
    public void aWonLotIsPutUpForResaleWithAPriceInRange() throws Exception {
        chat.login("13800000002");
        java.util.ArrayList<String> ids = new java.util.ArrayList<>(java.util.List.of("40041"));
        // Opens lot 40041 of group 20002 as from the team chat with mIdentity 2; the screen then
        // shows the buyer line and the resell button.
        chat.driver.start(new android.content.Intent(chat.app, BigImageActivity.class).putExtra("group_id", "20002")
                .putExtra("auctionGood", "40041").putStringArrayListExtra("bigImageGoodIds", ids).putExtra("in_group", true)
                .putExtra("START_FROM_ABSTEAM", true).putExtra("mIdentity", 2));
        assertTrue(chat.driver.texts(), chat.driver.texts().contains("买受人: 铜钱爱好者"));
        chat.driver.click(R.id.trans_goods_to_wx);
        chat.driver.screenshot("resell-dialog");
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming with no price gives the prompt toast.
        d.findViewById(R.id.dialog_positive).performClick();
        assertEquals("请输入转卖价格", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) d.findViewById(R.id.input_et)).setText("2000000");
        // 2000000 is above the 0 to 100万 range, so it is refused and no shares row is written.
        d.findViewById(R.id.dialog_positive).performClick();
        assertEquals("转卖价格应在0~100万元", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestRunner.SERVER.state().table("shares").isEmpty());
        ((android.widget.EditText) d.findViewById(R.id.input_et)).setText("1500");
        // 1500 is in range; after the request the first shares row holds this good and price.
        d.findViewById(R.id.dialog_positive).performClick();
        chat.driver.run(3000);
        Map<String, Object> share = AppTestRunner.SERVER.state().table("shares").get(0);
        assertEquals(40041L, ((Number) share.get("good_id")).longValue());
        assertEquals(1500, ((Number) share.get("price")).doubleValue(), 0);
    }
}
