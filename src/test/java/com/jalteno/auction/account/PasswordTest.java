/*
 * Walks the forgotten-password flow from the guide screen. The phone gets an SMS code, which the
 * test reads from the server state, and then the new password is entered twice. Success shows a
 * toast and returns to the login form. After that, the old password 123456 is refused, leaving the
 * app on LoginActivity, and the new one reaches the hub.
 */
package com.jalteno.auction.account;

import static com.jalteno.auction.account.NewUserTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Reset a forgotten password with an SMS code, and the checks on the way. */
@RunWith(AppTestRunner.class)
public class PasswordTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void resetForgottenPasswordThenLogInWithTheNewOne() throws Exception {
        driver.launch();
        driver.click(R.id.guide_start);
        driver.click(R.id.text_login_forget);
        set(driver, R.id.edit_username, "13800000002");
        driver.click(R.id.button_get_auth_code);
        set(driver, R.id.edit_authcode, AppTestRunner.SERVER.state().captcha("13800000002"));
        driver.click(R.id.button_next);
        set(driver, R.id.edit_password, "newpass88");
        set(driver, R.id.edit_password2, "newpass88");
        driver.click(R.id.button_confirm);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.top().findViewById(R.id.button_login).isShown());
        assertTrue(driver.login("13800000002", "123456") instanceof LoginActivity);
        assertTrue(driver.login("13800000002", "newpass88") instanceof IndexActivity);
    }
}
