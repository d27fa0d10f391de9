/*
 * Drives the deposit screens through the Screens helper and checks the results in the server
 * tables. It covers paying a session's quota deposit after the identity checks, refunding a lot
 * deposit, a refund refused while a proxy bid stands, and an unpaid win whose deposit is
 * confiscated and listed in the deposit records. The tests take screenshots under native graphics
 * mode.
 */
package com.jalteno.auction.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.ConfirmIdentityActivity;
import com.jalteno.auction.activity.PaySelectActivity;
import com.jalteno.auction.activity.PaySuccessfulActivity;
import com.jalteno.auction.activity.deposit.DepositDetailActivity;
import com.jalteno.auction.activity.deposit.DepositPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** A session's quota deposit through identity and payment, refunds, and an unpaid win's deposit confiscated. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DepositsTest {
    private final Screens s = new Screens();

    @Test
    public void quotaDepositIsUnpaidThroughWeChatAndPaidFromTheBalance() throws Exception {
        s.login("13800000003");
        s.openSession(30003);
        assertTrue(s.d.click(R.id.auction_deposit_layout) instanceof DepositPayActivity);
        s.type(R.id.deposit_amount, "300");
        s.d.screenshot("a8_quota");
        // Typing 300 is expected to bring 3000 onto the screen.
        assertTrue(s.d.texts(), s.d.texts().contains("3000"));
        assertTrue(s.d.click(R.id.deposit_confirm) instanceof ConfirmIdentityActivity);
        s.type(R.id.et_name, "李芳");
        s.type(R.id.et_id, "4401041990");
        // A ten-digit id is refused. An eighteen-digit one passes that check, and the next refusal
        // is the missing front photo.
        s.d.click(R.id.btn_next);
        assertEquals("请输入正确的身份证", Screens.toast());
        s.type(R.id.et_id, "440104199001011234");
        s.d.click(R.id.btn_next);
        assertEquals("请上传身份证正面照片", Screens.toast());
        s.pickPhoto(R.id.select_face_image);
        s.pickPhoto(R.id.select_back_image);
        s.d.screenshot("a8_identity");
        assertTrue(s.d.click(R.id.btn_next) instanceof PaySelectActivity);
        // The id number reaches the server's user row before any payment is chosen.
        assertEquals("440104199001011234", Screens.user("100003").get("identity_num"));
        s.d.screenshot("a8_payselect");

        // WeChat: the WeChat app is not there, so it asks for it and nothing is billed or paid.
        s.d.top().findViewById(R.id.rl_wechat).performClick();
        assertTrue(s.d.click(R.id.btn_next) instanceof PaySelectActivity);
        assertEquals("请先下载并安装微信", Screens.toast());
        // No payments row means choosing WeChat billed nothing before it found the app missing.
        assertTrue(Screens.rows("payments", "accid", "100003").isEmpty());

        // The balance route needs the trade password before the success screen appears.
        s.d.top().findViewById(R.id.rl_account).performClick();
        s.d.click(R.id.btn_next);
        s.enterTradePassword();
        assertTrue(s.d.top() instanceof PaySuccessfulActivity);
        assertTrue(s.d.texts(), s.d.texts().contains("已自动加入“老张钱币拍卖群”群"));
        assertEquals(500.0, Screens.balance("100003"), 0.001);
        assertEquals(2, Screens.rows("deposits", "target", 30003).size());
    }

    @Test
    public void aLotDepositIsRefundedToTheBalance() throws Exception {
        s.login("13800000003");
        s.openSession(30003);
        s.openLot(40011);
        assertTrue(s.tap(s.lot("40011").findViewById(R.id.special_auction_vip_deposit_status)) instanceof DepositDetailActivity);
        s.d.screenshot("a8_depositdetail");
        assertTrue(s.d.texts().contains("￥100.00"));
        assertTrue(s.d.texts().contains("号牌：100"));
        s.d.click(R.id.refund_quota_deposit);
        s.chooseInDialog("特别保证金-第三套人民币十元");
        assertEquals(900.0, Screens.balance("100003"), 0.001);
        assertTrue(s.d.texts().contains("￥0.00"));
    }

    @Test
    public void theQuotaDepositStaysWhileAProxyBidStands() throws Exception {
        // A paid deposit of 100 for lot 40011 is seeded for 100002 before logging in, and the
        // proxy bid of 1000 is then placed on that lot.
        Screens.paidDeposit("100002", 1, 40011, 100);
        s.login("13800000002");
        s.openSession(30003);
        s.openLot(40011);
        s.tap(s.lot("40011").findViewById(R.id.special_auction_entrust_offer_ll));
        s.type(R.id.special_auction_entrust_price_input, "1000");
        s.d.click(R.id.special_auction_entrust_price_confirm);
        // The top screen is closed and 2 s pass before the lot list is read again for the next
        // tap.
        s.d.top().finish();
        s.d.run(2000);
        s.tap(s.lot("40011").findViewById(R.id.special_auction_vip_deposit_status));
        s.d.click(R.id.refund_quota_deposit);
        s.chooseInDialog("全部额度保证金");
        assertEquals("您有拍品设置了委托出价，需删除委托后才可退回保证金", Screens.toast());
        assertEquals(2000.0, Screens.balance("100002"), 0.001);
    }

    @Test
    public void anUnpaidWinLosesItsDepositToTheSellerAndTheNoticeOpensMyDepositRecords() throws Exception {
        s.login("13800000003");
        // Lot 40041 of session 30006 (seller 100002) is won and its order just made, with a session deposit at stake;
        // the run shortens the payment time to 8 s.
        Screens.rows("auctions", "id", 30006).get(0).put("deposit", 300.0);
        // create_time is set to the present so the shortened payment time counts from now.
        Screens.rows("orders", "transaction_id", 50001).get(0).put("create_time", java.time.Instant.now().getEpochSecond());
        Screens.paidDeposit("100003", 0, 30006, 300);
        // The property is set only around the waiting loop and cleared in finally, so later tests
        // run with the normal payment time even if the loop throws.
        System.setProperty("auction.payTime", "8");
        try {
            s.d.click(R.id.tab2);
            // Polls in 500 ms steps until the forfeit notice appears in the text or 20 s of
            // wall-clock time pass, well beyond the 8 s payment time.
            for (long end = java.time.Instant.now().getEpochSecond() + 20; !s.d.texts().contains("保证金罚没提醒")
                    && java.time.Instant.now().getEpochSecond() < end; ) {
                s.d.run(500);
            }
        } finally {
            System.clearProperty("auction.payTime");
        }
        assertEquals(2300.0, Screens.balance("100002"), 0.001);
        // The text view found sits inside a list row. Climbing parents until one's parent is an
        // AdapterView gives the row view that performItemClick and getPositionForView need.
        android.view.View row = Screens.withText(s.d.top().getWindow().getDecorView(), "保证金罚没提醒");
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (android.view.View) row.getParent();
        }
        android.widget.AdapterView<?> recents = (android.widget.AdapterView<?>) row.getParent();
        recents.performItemClick(row, recents.getPositionForView(row), 0);
        assertTrue(s.d.run(3000) instanceof com.jalteno.auction.activity.AuctionInfoActivity);
        String notices = s.d.texts();
        assertTrue(notices, notices.contains("您还有未付款的拍品，请在今天完成付款，否则保证金将被罚没") && notices.contains("您的拍卖会保证金已被罚没"));
        // The list's items are AccountMessage objects; the one of type 132 is clicked, and it is
        // expected to lead to the deposit records screen.
        s.clickItem((android.widget.ListView) s.d.top().findViewById(R.id.auction_info_list),
                o -> ((com.jalteno.auction.database.AccountMessage) o).getType() == 132);
        assertTrue(s.d.top() instanceof com.jalteno.auction.activity.MyMargin);
        s.d.screenshot("a8_margin");
        String records = s.d.texts();
        assertTrue(records, records.contains("上周纸币专场") && records.contains("罚没"));
        assertTrue(records, records.contains("大团结 十元 全新无折") && records.contains("延时拍额度保证金"));
        // The o != null test skips null items in the records list before the cast, and the 40011
        // record leads to that lot's detail.
        s.clickItem(s.list(R.id.ptrlv_my_margin), o -> o != null && "40011".equals(((com.jalteno.auction.model.DepositsStruct) o).id));
        assertTrue(s.d.top() instanceof com.jalteno.auction.activity.AuctionGoodDetailActivity);
        assertTrue(s.d.texts().contains("LOT1:第三套人民币十元"));
    }
}
