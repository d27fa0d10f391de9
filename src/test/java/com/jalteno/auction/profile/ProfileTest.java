/*
 * Independent tests each log in through the shared Ui helper, work one area of the Mine tab, and
 * check both the views on top and the stored server record of the seeded users. Login with
 * 13800000001 is read back as user 100001. Where the UI hides a value, the tests read server state
 * directly, including a private captchas map through reflection. They also use Robolectric shadows
 * for started intents, dialogs, popups, toasts and storage state. sha256 produces the hex digest
 * that stored passwords are compared with, and info logs in and opens the profile screen.
 */
package com.jalteno.auction.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.MyFavoriteActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforAboutActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforAddrActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforAddrDelActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforAddrModifActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforFeedbackActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforLWTActActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforPhoneActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforPhoneVerifyActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforQrcodeActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforTradePwdActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserinfoAnswerQuestionActivity;
import com.jalteno.auction.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The Mine tab, the profile, its security settings, my QR code, favourites, About and feedback. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ProfileTest {
    private final Ui ui = new Ui();

    /**
     * Builds the SHA-256 digest of the UTF-8 bytes as lowercase hex, two characters per byte, so
     * the result is always 64 characters long.
     */
    private static String sha256(String s) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))) {
            // %02x keeps a leading zero, so byte 10 becomes 0a. A negative byte prints as its
            // unsigned value, so -1 becomes ff.
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    /**
     * Logs in as the given phone, then asserts that the profile row opened MyUserInforActivity.
     */
    private void info(String phone) {
        ui.mine(phone);
        ui.on(MyUserInforActivity.class, ui.d.click(R.id.fragment_my_main_user_infor_layout));
    }

    @Test
    public void mineTabShowsNameBalanceAndDelayQuota() throws Exception {
        ui.mine("13800000001");
        ui.d.screenshot("mine_tab");
        // The balance is shown with a thousands separator and two decimals. Only the quota label's
        // prefix is checked.
        assertEquals("老张收藏", ui.text(R.id.fragment_my_main_user_infor_name));
        assertEquals("5,000.00", ui.text(R.id.account_balance));
        assertTrue(ui.text(R.id.fragment_my_delay_limit_deposit_accessory).startsWith("剩余额度："));
    }

    @Test
    public void avatarPickedFromTheGalleryIsCroppedUploadedAndSaved() throws Exception {
        info("13800000001");
        ui.d.click(R.id.fragment_my_user_infor_photo_layout);
        // clickOutside presses the gallery menu item and returns the pick intent without starting
        // it, so the test can answer it.
        Intent pick = ui.clickOutside(ui.popup(R.id.fragment_my_main_user_infor_layout_gallery));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Any real image file will do here. qrPicture writes a 300×300 PNG into the cache
        // directory.
        Uri picture = ui.qrPicture("avatar");
        ui.answer(pick, new Intent().setData(picture));
        // Once the picked picture is handed back, the app starts a crop request. Its EXTRA_OUTPUT
        // names the file the test must fill.
        Intent crop = shadowOf().getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Copying the picture onto the output path does the crop app's part. REPLACE_EXISTING
        // allows a file to be there already.
        java.nio.file.Files.copy(new File(picture.getPath()).toPath(), new File(out.getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ui.answer(crop, null);
        // Three seconds let the upload and the save finish before the stored URL is read.
        ui.d.run(3000);
        String url = (String) ui.user("100001").get("favicon_url");
        // The stored URL must differ from the avatar_100001.png one and must match what the in-app
        // Account holds.
        assertFalse(url.endsWith("avatar_100001.png"));
        assertEquals(url, Account.INSTANCE.getFavicon_url());
        assertEquals("保存成功", ui.toast());
    }

    /**
     * Returns the application's shadow, where started intents are queued for
     * getNextStartedActivity.
     */
    private static org.robolectric.shadows.ShadowApplication shadowOf() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Test
    public void genderAndSignatureAreSavedAndATooShortNicknameIsRefused() throws Exception {
        info("13800000001");
        ui.d.click(R.id.fragment_my_user_infor_name_layout);
        // A one-character nickname is refused with the 2–16 length toast. Back then leaves without
        // saving, which is why nick_name stays 老张收藏 below.
        ui.type(R.id.fragment_my_user_infor_name_edit, "张");
        ui.titleAction();
        assertEquals("昵称长度为2-16个字符", ui.toast());
        ui.back();
        ui.d.click(R.id.fragment_my_user_infor_sex_layout);
        ui.d.click(R.id.fragment_my_user_infor_sex_female_layout);
        ui.on(MyUserInforActivity.class, ui.titleAction());
        assertEquals("女", ui.text(R.id.fragment_my_user_infor_sex));
        // A region change is kept by the edits after it.
        ui.d.click(R.id.fragment_my_user_infor_region_layout);
        ui.choose(R.id.my_infor_region_province, "浙江");
        ui.choose(R.id.my_infor_region_city, "杭州市");
        ui.on(MyUserInforActivity.class, ui.titleAction());
        ui.d.click(R.id.fragment_my_user_infor_sign_layout);
        ui.type(R.id.fragment_my_user_infor_sign_edit, "只收银元");
        ui.on(MyUserInforActivity.class, ui.titleAction());
        assertEquals("只收银元", ui.text(R.id.fragment_my_user_infor_sign));
        // Choosing 女 is stored as gender 0.
        assertEquals(0L, ui.user("100001").get("gender"));
        assertEquals("只收银元", ui.user("100001").get("personalized_signature"));
        assertEquals("老张收藏", ui.user("100001").get("nick_name"));
        assertEquals("浙江 杭州市", ui.user("100001").get("district"));
    }

    @Test
    public void addressIsModifiedAndAWrongPhoneNumberIsRefused() throws Exception {
        info("13800000001");
        ui.on(MyUserInforAddrActivity.class, ui.d.click(R.id.fragment_my_user_infor_addr_layout));
        // Row 0 opens the address detail, and its title action opens the edit form.
        ui.on(MyUserInforAddrDelActivity.class, ui.itemClick(R.id.fragment_my_user_infor_addr_listview, 0));
        ui.on(MyUserInforAddrModifActivity.class, ui.titleAction());
        // A seven-digit number is refused, since the toast asks for 11 digits.
        ui.type(R.id.my_user_infor_addr_modif_phone, "1380000");
        ui.titleAction();
        assertEquals("填写正确的11位手机号码", ui.toast());
        ui.type(R.id.my_user_infor_addr_modif_phone, "13800000001");
        ui.type(R.id.my_user_infor_addr_modif_addr, "北京市东城区东四北大街99号");
        ui.on(MyUserInforAddrDelActivity.class, ui.titleAction());
        assertEquals("北京市东城区东四北大街99号", ui.text(R.id.fragment_my_user_infor_addr_del_addr));
        Map<?, ?> saved = (Map<?, ?>) ((List<?>) ui.user("100001").get("addresses")).get(0);
        assertEquals("北京市东城区东四北大街99号", saved.get("receiver_full_address"));
        // The saved address carries a district object whose title reads 北京 东城区.
        assertEquals("北京 东城区", ((Map<?, ?>) saved.get("district")).get("title"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void phoneIsChangedAfterTheOldOneAndAnSmsCodeAreChecked() throws Exception {
        info("13800000001");
        ui.on(MyUserInforPhoneVerifyActivity.class, ui.d.click(R.id.fragment_my_user_infor_phone_layout));
        // The old-phone check refuses a number other than the account's own, 13800000009 here, and
        // passes 13800000001.
        ui.type(R.id.activity_my_user_infor_phone_verify, "13800000009");
        ui.d.click(R.id.activity_my_user_infor_phone_verify_btn);
        assertEquals("手机号码不正确", ui.toast());
        ui.type(R.id.activity_my_user_infor_phone_verify, "13800000001");
        ui.on(MyUserInforPhoneActivity.class, ui.d.click(R.id.activity_my_user_infor_phone_verify_btn));
        // 13800000002 belongs to another seeded login, so asking for a code for it is refused.
        ui.type(R.id.fragment_my_user_infor_phone_edit, "13800000002");
        ui.d.click(R.id.button_get_auth_code);
        assertEquals("该手机号已被注册或绑定", ui.toast());
        ui.type(R.id.fragment_my_user_infor_phone_edit, "13900000001");
        ui.d.click(R.id.button_get_auth_code);
        // The code issued for 13900000001 is read by reflection from the server state's private
        // captchas map, keyed by phone number.
        Field f = Class.forName("server.State").getDeclaredField("captchas");
        f.setAccessible(true);
        String code = ((Map<String, String>) f.get(AppTestRunner.SERVER.state())).get("13900000001");
        ui.type(R.id.edit_authcode, code);
        ui.on(MyUserInforActivity.class, ui.d.click(R.id.fragment_my_user_info_phone_save_btn));
        // The profile shows only the first three and last four digits of the new phone.
        assertEquals("139****0001", ui.text(R.id.fragment_my_user_infor_phone));
        assertEquals("13900000001", ui.user("100001").get("phone"));
    }

    @Test
    public void loginPasswordChangeNeedsTheOldPassword() throws Exception {
        info("13800000001");
        ui.on(MyUserInforTradePwdActivity.class, ui.d.click(R.id.fragment_my_user_infor_login_pwd_layout));
        // Ui.mine logs in with 123456, so 111111 is a wrong old password and nothing is changed.
        ui.type(R.id.fragment_my_user_infor_trade_pwd_edit, "111111");
        ui.type(R.id.fragment_my_user_infor_trade_pwd_confirm, "abc456");
        ui.type(R.id.fragment_my_user_infor_trade_pwd_confirm_again, "abc456");
        ui.d.click(R.id.next_button);
        assertEquals("原登录密码错误", ui.toast());
        ui.type(R.id.fragment_my_user_infor_trade_pwd_edit, "123456");
        ui.on(MyUserInforActivity.class, ui.d.click(R.id.next_button));
        // The stored login password is the hex SHA-256 of the new password.
        assertEquals(sha256("abc456"), ui.user("100001").get("password"));
    }

    @Test
    public void forgottenTradePasswordIsResetAfterTheSecurityAnswers() throws Exception {
        // Answer one is set to today in yyyy-MM-dd form. The date picker confirmed untouched must
        // yield exactly that text for the first answer to be accepted.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The puts go straight into the server's user map, so the app sees the questions, and me
        // later shows the new hash.
        Map<String, Object> me = ui.user("100001");
        me.put("pwdProtectionOne", "您母亲的生日是？");
        me.put("pwdProtectionTwo", "您最喜欢的一枚钱币是？");
        me.put("answerOne", today);
        me.put("answerTwo", "袁大头");
        info("13800000001");
        ui.on(MyUserinfoAnswerQuestionActivity.class, ui.d.click(R.id.fragment_my_user_infor_trade_pwd_layout));
        assertEquals("您母亲的生日是？", ui.text(R.id.verify_question1_text));
        ui.d.click(R.id.verify_answer1_layout);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Letting 300 ms run lets the chosen date reach the answer field before the next step.
        ui.d.run(300);
        // A wrong second answer is refused with 密保答案错误 and the screen stays.
        ui.type(R.id.verify_answer2_input, "孙小头");
        ui.d.click(R.id.verify_question_net_button);
        assertEquals("密保答案错误", ui.toast());
        ui.type(R.id.verify_answer2_input, "袁大头");
        ui.on(MyUserInforTradePwdActivity.class, ui.d.click(R.id.verify_question_net_button));
        ui.type(R.id.fragment_my_user_infor_trade_pwd_edit, "xyz789");
        // A confirmation that differs in its last character is refused before anything is stored.
        ui.type(R.id.fragment_my_user_infor_trade_pwd_confirm, "xyz788");
        ui.d.click(R.id.next_button);
        assertEquals("两次输入的交易密码不一致", ui.toast());
        ui.type(R.id.fragment_my_user_infor_trade_pwd_confirm, "xyz789");
        ui.on(MyUserInforActivity.class, ui.d.click(R.id.next_button));
        assertEquals(sha256("xyz789"), me.get("transaction_password"));
    }

    @Test
    public void myQrCodeCarriesMyInviteLinkAndIsSavedOnAStorageCard() throws Exception {
        ui.mine("13800000001");
        ui.on(MyUserInforQrcodeActivity.class, ui.d.click(R.id.icon_qr_code));
        ui.d.screenshot("my_qrcode");
        // The bitmap is read from the ImageView and its ARGB pixels are copied into an array for
        // ZXing to binarize and decode.
        Bitmap b = ((BitmapDrawable) ((ImageView) ui.d.top().findViewById(R.id.my_qrcode_image)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        // The decoded text is passed as the assertion message, so a failure shows the whole link.
        assertTrue(text, text.endsWith("share/toApp.html?friend_accid=100001"));
        assertEquals("老张收藏", ui.text(R.id.my_qrcode_name));
        // A long press offers to save the code to the gallery, which needs a storage card.
        ui.d.top().findViewById(R.id.my_qrcode_image).performLongClick();
        ui.popup(R.id.save_picture_to_gallery).performClick();
        ui.d.run(1000);
        // Until the storage state is set to mounted, saving is refused with the no-storage-card
        // toast.
        assertEquals("没有存储卡，无法保存图片", ui.toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fresh long press opens the save popup again for the second try.
        ui.d.top().findViewById(R.id.my_qrcode_image).performLongClick();
        ui.popup(R.id.save_picture_to_gallery).performClick();
        ui.d.run(1000);
        assertEquals("图片已保存到相册", ui.toast());
    }

    @Test
    public void accountNumberChangesOnceAndMustBe5To12LettersOrDigits() throws Exception {
        info("13800000001");
        ui.on(MyUserInforLWTActActivity.class, ui.d.click(R.id.fragment_my_user_infor_lwt_account_rl));
        // Two letters fall below the 5–12 range and are refused. zhang2026 has nine characters and
        // is accepted.
        ui.type(R.id.my_user_infor_lwt_act_edit, "ab");
        ui.titleAction();
        assertEquals("拍卖通号须为5-12位字母或数字", ui.toast());
        ui.type(R.id.my_user_infor_lwt_act_edit, "zhang2026");
        ui.on(MyUserInforActivity.class, ui.titleAction());
        assertEquals("zhang2026", ui.text(R.id.fragment_my_user_infor_lwt_account));
        assertEquals("zhang2026", ui.user("100001").get("lwt_account"));
        // Changed once: the row no longer opens the editor.
        ui.on(MyUserInforActivity.class, ui.d.click(R.id.fragment_my_user_infor_lwt_account_rl));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFavouriteLotIsListedAndUnstarred() throws Exception {
        // The first goods row is marked as a favourite of 100001. List.of cannot be changed, so it
        // is wrapped in an ArrayList that unstarring can remove the id from.
        Map<String, Object> lot = AppTestRunner.SERVER.state().table("goods").get(0);
        lot.put("favorites", new ArrayList<>(List.of("100001")));
        ui.mine("13800000001");
        ui.on(MyFavoriteActivity.class, ui.d.click(R.id.fragment_my_main_favor_layout));
        ui.d.screenshot("favourites");
        // The lot's name must appear among the visible texts of the favourites list.
        assertTrue(ui.d.texts().contains((String) lot.get("name")));
        ui.d.top().findViewById(R.id.adapter_my_favorite_fav).performClick();
        ui.d.run(3000);
        // lot is the server's own row, so an empty favorites list here shows the unstar reached
        // the server.
        assertTrue(((List<String>) lot.get("favorites")).isEmpty());
    }

    @Test
    public void aboutShowsTheVersionSharingNeedsWechatAndEmptyFeedbackIsRefused() throws Exception {
        ui.mine("13800000001");
        // Sharing with no WeChat package installed gives only the install toast.
        ui.d.click(R.id.fragment_my_main_share_layout);
        assertEquals("请先下载并安装微信", ui.toast());
        ui.on(MyUserInforAboutActivity.class, ui.d.click(R.id.fragment_my_main_about_layout));
        assertTrue(ui.text(R.id.app).endsWith("1.0"));
        ui.home();
        ui.on(MyUserInforFeedbackActivity.class, ui.d.click(R.id.fragment_my_main_feedback_layout));
        // Feedback made only of spaces is refused, the screen stays, and the feedback table
        // remains empty.
        ui.type(R.id.my_user_infor_feedback_content, "   ");
        ui.on(MyUserInforFeedbackActivity.class, ui.titleAction());
        assertEquals("请输入反馈内容", ui.toast());
        assertTrue(AppTestRunner.SERVER.state().table("feedback").isEmpty());
    }
}
