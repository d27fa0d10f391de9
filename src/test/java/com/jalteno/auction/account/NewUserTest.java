package com.jalteno.auction.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.activity.LoginActivity;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforActivity;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.utils.AESUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

/**
 * Tried as a new user would: first start, guide, register a new phone,
 * log in with it, log out, log in again and open each tab of the hub.
 */
@RunWith(AppTestRunner.class)
public class NewUserTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void registerLogInLogOutLogInAgainAndOpenEachTab() throws Exception {
        driver.launch();
        driver.click(R.id.guide_start);
        register(driver, "13900000009", "新藏家", "abc12345");
        Map<String, Object> user = AppTestRunner.SERVER.state().table("users").stream()
                .filter(u -> "13900000009".equals(u.get("phone"))).findFirst().get();
        assertEquals("新藏家", user.get("nick_name"));
        assertEquals("上海 徐汇区", user.get("district"));
        // Registering restarts the app at the login screen with the new phone filled in.
        assertTrue(driver.top() instanceof LoginActivity);
        assertEquals("13900000009", text(R.id.edit_login_username));

        assertTrue(driver.login("13900000009", "abc12345") instanceof IndexActivity);
        // The remembered password is kept encrypted, never as typed.
        String stored = UserModel.getInstance(driver.top()).getPass();
        assertNotEquals("abc12345", stored);
        assertEquals("abc12345", AESUtils.decrypt("YOUR_AES_KEY", stored));
        driver.click(R.id.tab4);
        assertTrue(driver.click(R.id.common_title_right_layout) instanceof MyUserInforActivity);
        assertTrue(driver.click(R.id.fragment_my_user_infor_logout) instanceof LoginActivity);
        assertEquals("", UserModel.getInstance(driver.top()).getAccid());

        assertTrue(driver.login("13900000009", "abc12345") instanceof IndexActivity);
        // Each encryption has its own salt and nonce, so the same password is stored differently.
        assertNotEquals(stored, UserModel.getInstance(driver.top()).getPass());
        assertTab(R.id.tab1, "精品专场", "纸币延时拍");
        assertTab(R.id.tab2, "拍卖群", "拍卖群");
        assertTab(R.id.tab3, "通讯录", "我的群组");
        assertTab(R.id.tab4, "我的", "新藏家");
        assertTab(R.id.tab5, "发现", "关于春节期间发货安排的公告");
    }

    /** From the login screen: register the phone with the SMS code the server "sent", a nickname and a password. */
    static void register(AppDriver driver, String phone, String nick, String password) {
        ((BaseActivity) driver.top()).getToolbar().getMenu().findItem(R.id.action_register).getActionView().performClick();
        driver.run(500);
        set(driver, R.id.edit_username, phone);
        driver.click(R.id.button_get_auth_code);
        set(driver, R.id.edit_authcode, AppTestRunner.SERVER.state().captcha(phone));
        driver.click(R.id.button_next);
        set(driver, R.id.edit_nickname, nick);
        set(driver, R.id.edit_password, password);
        set(driver, R.id.edit_password2, password);
        driver.click(R.id.button_confirm);
    }

    static void set(AppDriver driver, int id, String text) {
        ((EditText) driver.top().findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((EditText) driver.top().findViewById(id)).getText().toString();
    }

    private void assertTab(int tab, String title, String content) {
        driver.click(tab);
        String texts = driver.texts();
        assertTrue(texts, texts.contains(title) && texts.contains(content));
    }
}
