package com.jalteno.auction.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.PayAnsChargeSelectActivity;
import com.jalteno.auction.activity.message.AbsMsgP2PActivity;
import com.jalteno.auction.activity.transaction.TransactionConfirmActivity;
import com.jalteno.auction.activity.transaction.TransactionConfirmWxQRActivity;
import com.jalteno.auction.activity.transaction.TransactionConfirmZfbQRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Paying a won lot by the balance, or by the seller's WeChat or Alipay receiving code. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class PayTest {
    private final AppDriver driver = Orders.driver();

    /** 铜钱爱好者 opens the payment of the lot he won (牧马, 1100 + 10). */
    private Map<String, Object> openPayment() {
        driver.launch();
        Orders.loginAs(driver, "13800000003");
        Orders.orders(driver, 0);
        Orders.clickText(driver, "全选");
        assertTrue(driver.texts(), Orders.find(driver, "已选（1）") != null);
        assertTrue(driver.click(R.id.btn_to_pay_selected) instanceof TransactionConfirmActivity);
        // The commission that the total counts is shown on the item.
        assertTrue(driver.texts(), driver.texts().contains("买方佣金："));
        assertTrue(driver.click(R.id.transaction_confirm_pay) instanceof PayAnsChargeSelectActivity);
        return Orders.order("第一套人民币 一万元 牧马");
    }

    /** The balance refuses a wrong trade password, then a total larger than the balance; the order stays unpaid. */
    @Test
    public void balanceRefusesAWrongPasswordAndTooSmallABalance() {
        Map<String, Object> o = openPayment();
        driver.click(R.id.rl_account);
        driver.click(R.id.btn_next);
        Orders.password(driver, "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Orders.password(driver, "654321");
        assertEquals(0, Orders.state(o));
        Orders.password(driver, "123456");
        assertEquals(0, Orders.state(o));
        assertEquals(800, Orders.balance("100003"), 0.001);
    }

    /** UnionPay is not reachable here: it answers unpaid and the order waits. */
    @Test
    public void unionPayAnswersUnpaid() {
        Map<String, Object> o = openPayment();
        driver.click(R.id.rl_unionpay);
        driver.click(R.id.btn_next);
        assertTrue(driver.top() instanceof PayAnsChargeSelectActivity);
        assertTrue(ShadowToast.showedToast("支付失败！") || ShadowToast.showedToast("用户取消了支付"));
        assertEquals(0, Orders.state(o));
    }

    /** WeChat shows the seller's WeChat code; with no Alipay code the Alipay screen offers a chat with the seller. */
    @Test
    public void theSellersCodesOrAChatWithTheSeller() throws Exception {
        Map<String, Object> code = new HashMap<>(Map.of("type", 0L, "id", 72003L, "qrUrl", "img/qr_wechat_100002.png", "qrCode", "wxp://f2f0-100002"));
        AppTestRunner.SERVER.state().user("100002").put("qr", new ArrayList<>(List.of(code)));
        Map<String, Object> o = openPayment();
        driver.click(R.id.rl_wechat);
        assertTrue(driver.click(R.id.btn_next) instanceof TransactionConfirmWxQRActivity);
        driver.screenshot("orders_qr_wechat");
        assertEquals(View.VISIBLE, driver.top().findViewById(R.id.activity_transaction_confirm_wxqr_visible).getVisibility());
        assertTrue(Orders.find(driver, "保存") != null);
        driver.top().finish();
        driver.run(500);

        driver.click(R.id.rl_alipay);
        assertTrue(driver.click(R.id.btn_next) instanceof TransactionConfirmZfbQRActivity);
        driver.screenshot("orders_qr_alipay");
        assertTrue(Orders.find(driver, "钱币小王") != null);
        assertTrue(driver.click(R.id.activity_transaction_confirm_zfbqr_invisible_btn) instanceof AbsMsgP2PActivity);
        assertEquals(0, Orders.state(o));
    }
}
