/*
 * Wallet tests for the seeded accounts cover ledger filtering, WeChat top-up, withdrawal to a
 * saved card, the limit and swipe deletion of bank cards, and uploading a receiving QR code. Each
 * test logs in through Ui, works the screens, then checks toasts, views and server tables such as
 * bills, payments, ledger and the users' card and qr lists. rows counts only the data rows of the
 * ledger list, so that filter results can be compared.
 */
package com.jalteno.auction.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.CheckoutSuccessActivity;
import com.jalteno.auction.activity.MyAccountCheckInActivity;
import com.jalteno.auction.activity.MyBankCardActivity;
import com.jalteno.auction.activity.MyUserCheckOutActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforAccountActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforRecipientAccountActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforTransactionDetailActivity;
import com.jalteno.auction.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

/** Balance and ledger, top up, withdraw to a bank card, manage bank cards, receiving QR codes. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class WalletTest {
    /**
     * JUnit builds a new test instance per test method, so each run gets its own Ui and AppDriver.
     */
    private final Ui ui = new Ui();

    /**
     * The inner android.R.id.list sits inside the ledger view. Its adapter counts header and
     * footer views too, so both are subtracted to leave the entries.
     */
    private int rows() {
        ListView list = (ListView) ui.d.top().findViewById(R.id.activity_transaction_details_listview)
                .findViewById(android.R.id.list);
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void balanceAndLedgerFilteredByIncomeAndExpense() throws Exception {
        ui.mine("13800000003");
        // Account 13800000003 starts with 800.00 both on the Mine tab and on the account screen.
        assertEquals("800.00", ui.text(R.id.account_balance));
        ui.on(MyUserInforAccountActivity.class, ui.d.click(R.id.fragment_my_main_account_layout));
        assertEquals("800.00", ui.text(R.id.account_amount_view));
        ui.on(MyUserInforTransactionDetailActivity.class, ui.d.click(R.id.user_account_detail));
        ui.d.screenshot("wallet_ledger");
        assertEquals(2, rows());
        assertTrue(ui.d.texts().contains("余额充值"));
        // No row may show a date in 1970, the year a zero epoch timestamp formats to.
        assertFalse(ui.d.texts().contains("1970-"));
        ui.d.click(R.id.activity_transaction_details_income);
        // The income and expense filters each show one row, 1 + 1 = 2, matching the unfiltered
        // count.
        assertEquals(1, rows());
        assertTrue(ui.d.texts().contains("余额充值"));
        ui.d.click(R.id.activity_transaction_details_costs);
        assertEquals(1, rows());
        assertTrue(ui.d.texts().contains("缴纳延时拍额度保证金"));
    }

    /** WeChat asks to be installed first, then tops up only what it reports paid; an empty amount is refused. */
    @Test
    public void topUpThroughWechatNeedsWechatAndPaysOnlyWhatItReportsPaid() throws Exception {
        ui.mine("13800000001");
        ui.on(MyAccountCheckInActivity.class, ui.d.click(R.id.button_recharge));
        ui.d.click(R.id.check_in_wechat);
        ui.d.click(R.id.check_in_confirm);
        // An empty amount is refused before any bill is written.
        assertEquals("请输入充值金额", ui.toast());
        assertTrue(AppTestRunner.SERVER.state().table("bills").isEmpty());
        ui.type(R.id.check_in_amount, "100");
        ui.on(MyAccountCheckInActivity.class, ui.d.click(R.id.check_in_confirm));
        assertEquals("请先下载并安装微信", ui.toast());

        // The test plays the WeChat app: installed, it reports the payment finished.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm in the shadow package manager is what lets the
        // app go on to the WeChat pay screen.
        shadowOf(ui.d.top().getPackageManager()).installPackage(wechat);
        ui.on(WXPayEntryActivity.class, ui.d.click(R.id.check_in_confirm));
        PayResp resp = new PayResp();
        // errCode 0 is the WeChat SDK's success code. The balance still stays 5000.0, since the
        // server's payment rows are not yet SUCCESS.
        resp.errCode = 0;
        ((WXPayEntryActivity) ui.d.top()).onResp(resp);
        ui.d.run(3000);
        assertEquals(5000.0, ((Number) ui.user("100001").get("balance")).doubleValue(), 0.001);
        // Marking every payment SUCCESS and replaying the same response credits the 100: 5000 +
        // 100 = 5100.
        for (Map<String, Object> p : AppTestRunner.SERVER.state().table("payments")) {
            p.put("state", "SUCCESS");
        }
        ((WXPayEntryActivity) ui.d.top()).onResp(resp);
        ui.d.run(3000);
        assertEquals(5100.0, ((Number) ui.user("100001").get("balance")).doubleValue(), 0.001);
    }

    @Test
    public void withdrawToASavedCardNeedsTheRightTradePasswordAndAtLeast50() throws Exception {
        ui.mine("13800000001");
        ui.on(MyBankCardActivity.class, ui.d.click(R.id.button_with_draw_deposit));
        // Row 0 is the saved card, and opening it fills the card number on the withdrawal form.
        ui.on(MyUserCheckOutActivity.class, ui.itemClick(R.id.my_bankcard_list, 0));
        assertEquals("6222020200112233445", ui.text(R.id.receiver_card_edit));
        // The region picker confirmed untouched shows the region it saves.
        ui.d.click(R.id.region_select_layout);
        ui.pickInPopup();
        assertEquals("北京 东城区", ui.text(R.id.region_view));
        // An amount of 30, under the minimum of 50, gets the same toast as an empty amount.
        ui.type(R.id.check_out_amount_edit, "30");
        ui.type(R.id.transaction_pass_edit, "123456");
        ui.d.click(R.id.check_out_sure_button);
        assertEquals("请输入提现金额", ui.toast());
        // A lone decimal point is no amount either.
        ui.type(R.id.check_out_amount_edit, ".");
        ui.d.click(R.id.check_out_sure_button);
        assertEquals("请输入提现金额", ui.toast());
        ui.type(R.id.check_out_amount_edit, "300");
        // A wrong trade password is refused and the withdrawal form stays on top.
        ui.type(R.id.transaction_pass_edit, "654321");
        ui.on(MyUserCheckOutActivity.class, ui.d.click(R.id.check_out_sure_button));
        assertEquals("交易密码错误", ui.toast());
        ui.type(R.id.transaction_pass_edit, "123456");
        ui.on(CheckoutSuccessActivity.class, ui.d.click(R.id.check_out_sure_button));
        // 5000 − 300 = 4700. The newest ledger row names the card's bank as the destination.
        assertEquals(4700.0, ((Number) ui.user("100001").get("balance")).doubleValue(), 0.001);
        List<Map<String, Object>> ledger = AppTestRunner.SERVER.state().table("ledger");
        assertTrue(((String) ledger.get(ledger.size() - 1).get("title")).startsWith("提现到中国工商银行"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sixCardsHideTheAddEntryUntilOneIsDeletedBySwipingItsRow() throws Exception {
        // This is the server's own list, so cards added here are loaded by the app and the later
        // size check sees the deletion.
        List<Map<String, Object>> cards = (List<Map<String, Object>>) ui.user("100001").get("bank_accounts");
        // Five copies of the first card are added, with ids 71002 to 71006 and numbers ending 3901
        // to 3905, for six cards in all.
        for (int i = 1; i < 6; i++) {
            Map<String, Object> card = new java.util.HashMap<>(cards.get(0));
            card.put("bank_account_id", 71001L + i);
            card.put("card_number", "622202020011223390" + i);
            cards.add(card);
        }
        ui.mine("13800000001");
        ui.on(MyBankCardActivity.class, ui.d.click(R.id.button_with_draw_deposit));
        // With six cards the add entry is hidden.
        assertEquals(View.GONE, ui.d.top().findViewById(R.id.add_bank_card_layout).getVisibility());
        // Row 0 is the original card, the only one ending in 3445. Deleting it leaves five cards
        // and shows the add entry again.
        ui.swipeDelete(R.id.my_bankcard_list, 0);
        assertEquals("删除成功", ui.toast());
        assertEquals(5, cards.size());
        assertFalse(ui.d.texts().contains("3445"));
        assertEquals(View.VISIBLE, ui.d.top().findViewById(R.id.add_bank_card_layout).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void receivingQrCodeMustBeAWechatCodeIsUploadedAndDeletedBySwiping() throws Exception {
        // Login 13800000002 is user 100002, whose qr list is checked after the upload.
        ui.mine("13800000002");
        ui.d.click(R.id.fragment_my_main_user_infor_layout);
        ui.on(MyUserInforRecipientAccountActivity.class, ui.d.click(R.id.fragment_my_user_infor_recipient_account_layout));
        View wx = ui.d.top().findViewById(R.id.activity_my_user_infor_recipient_account_wx_image);
        // A QR code holding an Alipay link is refused as not a WeChat receiving code.
        ui.answer(ui.clickOutside(wx), new Intent().setData(ui.qrPicture("https://qr.alipay.com/fkx12345")));
        ui.d.run(300);
        assertEquals("请重新上传，该二维码不是【微信】收款二维码", ui.toast());
        // The code user 100001 has on file is of the form this check takes.
        String seeded = (String) ((List<Map<String, Object>>) ui.user("100001").get("qr")).get(0).get("qrCode");
        ui.answer(ui.clickOutside(wx), new Intent().setData(ui.qrPicture(seeded)));
        ui.d.run(3000);
        assertEquals("收款二维码上传成功", ui.toast());
        ui.d.screenshot("recipient_qr");
        // The list is read after the upload. It must hold just the one code and must still be the
        // stored list when emptiness is checked after the delete.
        List<Map<String, Object>> codes = (List<Map<String, Object>>) ui.user("100002").get("qr");
        assertEquals(1, codes.size());
        assertEquals(seeded, codes.get(0).get("qrCode"));

        View row = ui.d.top().findViewById(R.id.activity_my_user_infor_recipient_account_wx_layout);
        long t = SystemClock.uptimeMillis();
        // Dragging 300 px to the left across the row uncovers its delete button, which is then
        // clicked.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 40, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 40, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 40, 0));
        ui.d.click(R.id.activity_my_user_infor_recipient_account_wx_del);
        assertTrue(codes.isEmpty());
        // Once the code is gone, the row's text returns to the add-code prompt.
        assertEquals("添加微信收款二维码", ui.text(R.id.activity_my_user_infor_recipient_account_wx_text));
    }
}
