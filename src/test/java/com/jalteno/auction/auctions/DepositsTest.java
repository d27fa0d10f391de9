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

/** Jobs 28 and 29: a session's quota deposit through identity and payment, and refunds. */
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
        assertTrue(s.d.texts(), s.d.texts().contains("3000"));
        assertTrue(s.d.click(R.id.deposit_confirm) instanceof ConfirmIdentityActivity);
        s.type(R.id.et_name, "李芳");
        s.type(R.id.et_id, "4401041990");
        s.d.click(R.id.btn_next);
        assertEquals("请输入正确的身份证", Screens.toast());
        s.type(R.id.et_id, "440104199001011234");
        s.d.click(R.id.btn_next);
        assertEquals("请上传身份证正面照片", Screens.toast());
        s.pickPhoto(R.id.select_face_image);
        s.pickPhoto(R.id.select_back_image);
        s.d.screenshot("a8_identity");
        assertTrue(s.d.click(R.id.btn_next) instanceof PaySelectActivity);
        assertEquals("440104199001011234", Screens.user("100003").get("identity_num"));
        s.d.screenshot("a8_payselect");

        // WeChat: the WeChat app is not there, so it asks for it and nothing is billed or paid.
        s.d.top().findViewById(R.id.rl_wechat).performClick();
        assertTrue(s.d.click(R.id.btn_next) instanceof PaySelectActivity);
        assertEquals("请先下载并安装微信", Screens.toast());
        assertTrue(Screens.rows("payments", "accid", "100003").isEmpty());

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
        Screens.paidDeposit("100002", 1, 40011, 100);
        s.login("13800000002");
        s.openSession(30003);
        s.openLot(40011);
        s.tap(s.lot("40011").findViewById(R.id.special_auction_entrust_offer_ll));
        s.type(R.id.special_auction_entrust_price_input, "1000");
        s.d.click(R.id.special_auction_entrust_price_confirm);
        s.d.top().finish();
        s.d.run(2000);
        s.tap(s.lot("40011").findViewById(R.id.special_auction_vip_deposit_status));
        s.d.click(R.id.refund_quota_deposit);
        s.chooseInDialog("全部额度保证金");
        assertEquals("您有拍品设置了委托出价，需删除委托后才可退回保证金", Screens.toast());
        assertEquals(2000.0, Screens.balance("100002"), 0.001);
    }

    @Test
    public void myDepositRecordsOpenTheirLot() throws Exception {
        s.login("13800000003");
        s.d.start(new android.content.Intent(s.d.top(), com.jalteno.auction.activity.MyMargin.class));
        s.d.screenshot("a8_margin");
        String records = s.d.texts();
        assertTrue(records, records.contains("大团结 十元 全新无折") && records.contains("延时拍额度保证金"));
        s.clickItem(s.list(R.id.ptrlv_my_margin), o -> o != null && "40011".equals(((com.jalteno.auction.model.DepositsStruct) o).id));
        assertTrue(s.d.top() instanceof com.jalteno.auction.activity.AuctionGoodDetailActivity);
        assertTrue(s.d.texts().contains("LOT1:第三套人民币十元"));
    }
}
