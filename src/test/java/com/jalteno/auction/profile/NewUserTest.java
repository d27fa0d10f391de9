/*
 * A single scenario takes the seeded fresh account 100004 through the profile and wallet screens
 * in the order a new user would. After each stage it checks both the screen on top and the
 * server's stored user record. The stages depend on one another: the withdraw button reaches the
 * bank-card list only once a trade password exists, and the final balance depends on the 200.0 put
 * in before login. addAddress fills and saves the add-address form and leaves the address list on
 * top for the next click.
 */
package com.jalteno.auction.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AddBankCardActivity;
import com.jalteno.auction.activity.CheckoutSuccessActivity;
import com.jalteno.auction.activity.MyBankCardActivity;
import com.jalteno.auction.activity.MyUserCheckOutActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforAddrActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforAddrAddActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforTradePwdActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserinfoSetQuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/**
 * Tried as a new user would: log in, change the nickname and region, add two addresses and
 * delete one, add a bank card with a wrong card number once and then a right one, withdraw (which
 * first asks for a trade password), send feedback.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class NewUserTest {
    /**
     * JUnit builds a new test instance per test method, so each run gets its own Ui and AppDriver.
     */
    private final Ui ui = new Ui();

    @Test
    public void newUserEditsProfileAddsAddressesAndCardWithdrawsAndSendsFeedback() throws Exception {
        // 13800000004 is the seed's fresh account: no region, address, card or trade password.
        ui.user("100004").put("balance", 200.0);
        // The balance was set before logging in, so everything the app loads sees 200.0.
        // Withdrawing 120 later leaves the 80.0 asserted near the end.
        ui.mine("13800000004");
        // ui.on fails unless the click landed on the profile screen, and its message lists the
        // visible texts and the latest toast.
        ui.on(MyUserInforActivity.class, ui.d.click(R.id.fragment_my_main_user_infor_layout));

        ui.d.click(R.id.fragment_my_user_infor_name_layout);
        ui.type(R.id.fragment_my_user_infor_name_edit, "新藏友");
        // Saving the nickname must return to the profile screen, where the new name is read back.
        ui.on(MyUserInforActivity.class, ui.titleAction());
        assertEquals("新藏友", ui.text(R.id.fragment_my_user_infor_name));

        ui.d.click(R.id.fragment_my_user_infor_region_layout);
        // The province is chosen before the city, and choose lets 300 ms run after each selection.
        ui.choose(R.id.my_infor_region_province, "浙江");
        ui.choose(R.id.my_infor_region_city, "杭州市");
        ui.on(MyUserInforActivity.class, ui.titleAction());
        assertEquals("浙江 杭州市", ui.text(R.id.fragment_my_user_infor_region));
        // The server record is checked as well as the screen. The region is stored as province and
        // city joined by one space.
        assertEquals("新藏友", ui.user("100004").get("nick_name"));
        assertEquals("浙江 杭州市", ui.user("100004").get("district"));

        // With no address yet the list opens the add form at once.
        ui.on(MyUserInforAddrAddActivity.class, ui.d.click(R.id.fragment_my_user_infor_addr_layout));
        // The first save must land on the address list, whose add button then opens the form for
        // the second address.
        addAddress("李新", "13912345678", "杭州市西湖区文三路1号");
        ui.on(MyUserInforAddrAddActivity.class, ui.d.click(R.id.fragment_my_user_infor_addr_add));
        addAddress("李新单位", "13912345679", "杭州市滨江区江南大道2号");
        // Row 0 holds the first address saved, the 文三路 one. After the delete is confirmed, only
        // the 滨江区 address is left.
        ui.itemClick(R.id.fragment_my_user_infor_addr_listview, 0);
        ui.on(MyUserInforAddrActivity.class, ui.d.click(R.id.fragment_my_user_infor_addr_del_confirm));
        List<?> addresses = (List<?>) ui.user("100004").get("addresses");
        assertEquals(1, addresses.size());
        assertEquals("杭州市滨江区江南大道2号", ((Map<?, ?>) addresses.get(0)).get("receiver_full_address"));
        // The first back leaves the address list. The second must still return a screen, and home
        // then finishes whatever is left above the hub.
        ui.back();
        assertTrue(ui.back() != null);
        ui.home();

        // 提现 first asks for a trade password: security questions, then the password.
        ui.d.click(R.id.button_with_draw_deposit);
        // The dialog's positive button leads to setting security questions rather than straight to
        // withdrawal.
        ui.on(MyUserinfoSetQuestionActivity.class, ui.dialogClick(R.id.dialog_simple_positive));
        // The pickers confirmed untouched keep the item they start on.
        ui.d.click(R.id.set_question1_select_linear);
        // Called with no picker ids, pickInPopup only presses 确定, so question 1 keeps its starting
        // item.
        ui.pickInPopup();
        ui.d.click(R.id.set_anwser1_input);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ui.d.click(R.id.set_question2_select_linear);
        // Only this column is touched before confirming, so it settles on the item it shows.
        ui.pickInPopup(R.id.select_pick_view);
        ui.type(R.id.set_anwser2_input, "五角硬币");
        // The next button moves on to the trade password screen only once both questions are
        // answered.
        ui.on(MyUserInforTradePwdActivity.class, ui.d.click(R.id.set_question_next_button));
        ui.type(R.id.fragment_my_user_infor_trade_pwd_edit, "abc123");
        ui.type(R.id.fragment_my_user_infor_trade_pwd_confirm, "abc123");
        ui.d.click(R.id.next_button);
        ui.home();
        // The first stored question is the picker's starting item, confirmed without turning.
        assertEquals("您母亲的生日是？", ui.user("100004").get("pwdProtectionOne"));

        // With a trade password now set, the same button opens the bank-card list instead of the
        // question setup.
        ui.on(MyBankCardActivity.class, ui.d.click(R.id.button_with_draw_deposit));
        ui.on(AddBankCardActivity.class, ui.d.click(R.id.add_bank_card_layout));
        ui.d.click(R.id.region_select_layout);
        ui.pickInPopup();
        // The region picker confirmed untouched shows 北京 东城区, and the saved card later holds
        // district_id 110101.
        assertEquals("北京 东城区", ui.text(R.id.region_view));
        ui.d.click(R.id.bank_select_layout);
        ui.pickInPopup();
        ui.type(R.id.bank_info_edit, "文三路支行");
        ui.type(R.id.receiver_name_edit, "李新");
        ui.type(R.id.receiver_card_edit, "6222021234567890123");
        // The first card number is refused with a toast and the form stays open. The second
        // number, which differs only in its last digit, is accepted.
        ui.on(AddBankCardActivity.class, ui.d.click(R.id.check_out_sure_button));
        assertEquals("银行卡号不正确", ui.toast());
        ui.type(R.id.receiver_card_edit, "6222021234567890128");
        ui.on(MyUserCheckOutActivity.class, ui.d.click(R.id.check_out_sure_button));
        ui.d.screenshot("newuser_checkout");
        ui.type(R.id.check_out_amount_edit, "120");
        ui.type(R.id.transaction_pass_edit, "abc123");
        // Withdrawing 120 with the password set above: 200.0 − 120 = 80.0 remains.
        ui.on(CheckoutSuccessActivity.class, ui.d.click(R.id.check_out_sure_button));
        assertEquals(80.0, ((Number) ui.user("100004").get("balance")).doubleValue(), 0.001);
        List<?> cards = (List<?>) ui.user("100004").get("bank_accounts");
        assertEquals(1, cards.size());
        assertEquals(110101L, ((Map<?, ?>) cards.get(0)).get("district_id"));
        ui.home();

        ui.d.click(R.id.fragment_my_main_feedback_layout);
        ui.type(R.id.my_user_infor_feedback_content, "提现到账很快，希望增加更多银行");
        // No screen is asserted after submitting feedback. The toast and the first row of the
        // server's feedback table are checked instead.
        ui.titleAction();
        assertEquals("感谢您的反馈", ui.toast());
        assertEquals("提现到账很快，希望增加更多银行", AppTestRunner.SERVER.state().table("feedback").get(0).get("content"));
    }

    /**
     * The postcode is always 310000. Saving must show the address list, which the caller relies on
     * for its next click.
     */
    private void addAddress(String name, String phone, String address) {
        ui.type(R.id.fragment_my_user_infor_addr_add_name, name);
        ui.type(R.id.fragment_my_user_infor_addr_add_phone, phone);
        ui.type(R.id.fragment_my_user_infor_addr_add_postcode, "310000");
        ui.type(R.id.fragment_my_user_infor_addr_add_addr, address);
        ui.on(MyUserInforAddrActivity.class, ui.d.click(R.id.fragment_my_user_infor_addr_add_save));
    }
}
