package com.jalteno.auction.account;

import static com.jalteno.auction.account.NewUserTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.activity.LoginActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforPhoneActivity;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in with WeChat; the WeChat app is not on the device, so the test plays its part. */
@RunWith(AppTestRunner.class)
public class WeChatLoginTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void toTheLoginScreen() {
        // A new process: no account in memory from an earlier test.
        Account.INSTANCE.reset();
        driver.launch();
        driver.click(R.id.guide_start);
    }

    @Test
    public void weChatLoginAsksForAPhoneUntilOneIsBound() {
        // The WeChat button finds no WeChat app on the device.
        driver.click(R.id.wx_login_btn);
        assertEquals("请先下载并安装微信", ShadowToast.getTextOfLatestToast());
        // WeChat answers with an authorization code: a new account that has no phone yet. Leaving
        // the phone screen keeps the login screen.
        assertTrue(driver.start(authorized("wxcode0001")) instanceof MyUserInforPhoneActivity);
        assertTrue(driver.click(R.id.common_title_left_layout) instanceof LoginActivity);
        assertEquals("请先设置手机号", ShadowToast.getTextOfLatestToast());

        // The next WeChat login asks again.
        assertTrue(driver.start(authorized("wxcode0001")) instanceof MyUserInforPhoneActivity);
    }

    @Test
    public void aNewWeChatUserBindsAPhoneAndEntersTheHub() {
        // The IM login may answer before the profile: the server still gets the phone.
        assertTrue(driver.start(authorized("wxcode0002")) instanceof MyUserInforPhoneActivity);
        set(driver, R.id.fragment_my_user_infor_phone_edit, "13900000012");
        driver.click(R.id.button_get_auth_code);
        set(driver, R.id.edit_authcode, AppTestRunner.SERVER.state().captcha("13900000012"));
        assertTrue(driver.click(R.id.fragment_my_user_info_phone_save_btn) instanceof IndexActivity);
        assertEquals("13900000012", AppTestRunner.SERVER.state().table("users").stream()
                .filter(u -> "wxcode0002".equals(u.get("wechat"))).findFirst().get().get("phone"));
    }

    /** The Intent the WeChat app sends back to WXEntryActivity after the user allowed the login. */
    static Intent authorized(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = "extra_wx_login";
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdk = 638058496;
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
    }
}
