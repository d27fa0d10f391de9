/*
 * Checks the refusals around registration, login and password reset, and reads the server's state
 * to confirm that nothing was stored or sent. The cases are a wrong SMS code, unequal passwords,
 * an already registered phone, a reset for an unknown phone and an empty password, plus a check
 * that the agreement screen opens. Each test starts from the login screen, reached through the
 * guide, and openRegister reaches the register screen from the toolbar.
 */
package com.jalteno.auction.account;

import static com.jalteno.auction.account.NewUserTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.LoginActivity;
import com.jalteno.auction.activity.ProtocolActivity;
import com.jalteno.auction.activity.base.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The checks that registration, login and password reset rest on (the whole registration is in NewUserTest). */
@RunWith(AppTestRunner.class)
public class AccessChecksTest {
    private final AppDriver driver = new AppDriver();

    /**
     * Runs before each test; the guide's start button is what leads from the first launch to the
     * login screen.
     */
    @Before
    public void toTheLoginScreen() {
        driver.launch();
        driver.click(R.id.guide_start);
    }

    @Test
    public void aWrongCodeAndUnequalPasswordsAreRefused() {
        openRegister();
        set(driver, R.id.edit_username, "13900000007");
        driver.click(R.id.button_get_auth_code);
        // The code the server issued for this phone, as the SMS would carry it.
        String code = AppTestRunner.SERVER.state().captcha("13900000007");
        set(driver, R.id.edit_authcode, code.equals("000000") ? "111111" : "000000");
        // The code typed above is whichever of 000000 and 111111 differs from the issued one, so
        // it is always wrong: an issued 000000 gets 111111 typed.
        driver.click(R.id.button_next);
        assertEquals("验证码错误或已过期，请重新获取", ShadowToast.getTextOfLatestToast());
        // The code button is still shown, so the flow did not move past the code step.
        assertTrue(driver.top().findViewById(R.id.button_get_auth_code).isShown());

        set(driver, R.id.edit_authcode, code);
        // With the right code the flow moves on to the nickname and password step.
        driver.click(R.id.button_next);
        set(driver, R.id.edit_nickname, "新藏家");
        set(driver, R.id.edit_password, "abc12345");
        set(driver, R.id.edit_password2, "abc12346");
        driver.click(R.id.button_confirm);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // The passwords differ only in their last digit, and no user row with this phone was
        // created.
        assertTrue(AppTestRunner.SERVER.state().table("users").stream().noneMatch(u -> "13900000007".equals(u.get("phone"))));
    }

    @Test
    public void aRegisteredPhoneIsSentToLogIn() {
        openRegister();
        set(driver, R.id.edit_username, "13800000001");
        driver.click(R.id.button_get_auth_code);
        // A registered phone gets no code at all.
        assertNull(AppTestRunner.SERVER.state().captcha("13800000001"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该手机号已经注册", ((TextView) dialog.findViewById(R.id.dialog_simple_text)).getText().toString());
        dialog.findViewById(R.id.dialog_simple_positive).performClick();
        // Lets the return to the login screen finish before the top activity is checked.
        driver.run(1000);
        assertTrue(driver.top() instanceof LoginActivity);
        assertTrue(driver.top().findViewById(R.id.button_login).isShown());
    }

    @Test
    public void forgottenPasswordOfAnUnregisteredPhoneGetsNoCode() {
        driver.click(R.id.text_login_forget);
        set(driver, R.id.edit_username, "13911112222");
        driver.click(R.id.button_get_auth_code);
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        assertNull(AppTestRunner.SERVER.state().captcha("13911112222"));
    }

    @Test
    public void emptyLoginFieldsSendNothing() {
        assertTrue(driver.login("13800000001", "") instanceof LoginActivity);
        assertEquals("用户名或密码不得为空", ShadowToast.getTextOfLatestToast());
        // The server's user 100001 still has no token, so no login request went out.
        assertNull(AppTestRunner.SERVER.state().user("100001").get("token"));
    }

    @Test
    public void theAgreementOpensFromTheRegisterScreen() {
        openRegister();
        assertTrue(driver.click(R.id.item) instanceof ProtocolActivity);
        String texts = driver.texts();
        // The texts are passed as the failure message, so the screen shows up on failure; the
        // length check asks for the agreement's body, not just its title.
        assertTrue(texts, texts.contains("注册协议") && texts.length() > 100);
    }

    /**
     * The register entry is a toolbar action view, so the click is performed on that view;
     * run(500) lets the register screen start.
     */
    private void openRegister() {
        ((BaseActivity) driver.top()).getToolbar().getMenu().findItem(R.id.action_register).getActionView().performClick();
        driver.run(500);
    }
}
