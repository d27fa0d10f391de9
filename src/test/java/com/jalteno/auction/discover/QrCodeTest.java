/*
 * Tests what the QR scanner does with what it decodes. The test encodes text as a QR image with
 * the app's own encoder, saves it as a PNG in the cache and hands the file back to the scanner as
 * a gallery pick. The tests then check the screen, toast or server state that the decoded text
 * leads to: a user profile, a group join request, a group already joined, plain text, or a picture
 * with no code.
 */
package com.jalteno.auction.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.QrCodeActivity;
import com.jalteno.auction.activity.QrCodeResultTextActivity;
import com.jalteno.zxing.encoding.EncodeBitmapManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Scanning a QR code from the home page. There is no camera here, so the code comes as a
 * picture picked from the gallery ("相册"), which the screen decodes as it does any picture.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {
    /**
     * Each test gets its own driver, because JUnit builds a new instance for every test.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Runs before every test, because each one opens the scanner.
     */
    @Before
    public void beepSound() {
        // The scan screen loads its beep into a MediaPlayer, which here needs to be told the sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Opens the scanner from the home page and picks a picture showing bitmap from the gallery. */
    private Activity scan(Bitmap bitmap) throws Exception {
        // The scanner is opened from the left part of the home page's title bar.
        Discover.home(driver);
        Activity qr = driver.click(R.id.common_title_left_layout);
        assertTrue(qr instanceof QrCodeActivity);
        // The title's right part starts the gallery pick. Its intent is read from the shadow and
        // must be ACTION_PICK.
        qr.findViewById(R.id.common_title_right_layout).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = new File(qr.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 makes no difference to the picture that is
            // decoded.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file's URI is returned as an OK result to that same intent, just as the
        // gallery would send it.
        shadowOf(qr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Three seconds lets the screen decode the picture and open whatever the code leads to.
        return driver.run(3000);
    }

    private Activity scan(String text) throws Exception {
        // Encodes with the app's own encoder, so the scanner decodes the same kind of image it
        // would make itself.
        return scan(EncodeBitmapManager.getInstance().createQRImage(text));
    }

    @Test
    public void aUsersCodeOpensTheirProfile() throws Exception {
        // A friend_accid parameter opens that user's profile, with the id passed as the uid extra.
        Activity profile = scan("https://www.shop.example/share/toApp.html?friend_accid=100002");
        assertTrue(profile instanceof PersonalInfoActivity);
        assertEquals("100002", profile.getIntent().getStringExtra("uid"));
        assertTrue(driver.texts(), driver.texts().contains("钱币小王"));
    }

    @Test
    public void aGroupsCodeAsksToJoinIt() throws Exception {
        scan("com.jalteno.auction:tid/20002");
        // The expected toast is read from the app's string resources, not written out as literal
        // text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.auto_request_join_group),
                ShadowToast.getTextOfLatestToast());
        List<String> members = AppTestRunner.SERVER.state().members("20002");
        boolean asked = AppTestRunner.SERVER.state().table("verifications").stream()
                .anyMatch(v -> "100001".equals(v.get("applicant")) && "20002".equals(v.get("target")));
        // Either the user is already a member of group 20002 or a join request from 100001 is
        // recorded. Both show the join was asked for.
        assertTrue(members.contains("100001") || asked);
    }

    @Test
    public void theCodeOfAGroupAlreadyJoinedSaysSo() throws Exception {
        // The test user is already a member of group 20001, so the scan only shows the toast
        // saying so.
        scan("https://www.share.example/share/toApp.html?group_id=20001");
        assertEquals("您已在该群中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anyOtherTextIsShownAsItIs() throws Exception {
        Activity result = scan("钱币展 12月20日");
        // Text that is neither a user nor a group opens the plain result screen with the text as
        // it is.
        assertTrue(result instanceof QrCodeResultTextActivity);
        assertTrue(driver.texts().contains("钱币展 12月20日"));
    }

    @Test
    public void aPictureWithoutACodeIsNotUnderstood() throws Exception {
        // A plain white 200 by 200 picture holds no code.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // With nothing decoded, the scanner stays open and shows its toast that nothing could be
        // read.
        assertTrue(scan(blank) instanceof QrCodeActivity);
        assertEquals("无法识别有效信息", ShadowToast.getTextOfLatestToast());
    }
}
