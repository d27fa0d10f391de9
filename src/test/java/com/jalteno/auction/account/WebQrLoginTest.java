/*
 * Checks logging the website in by its QR code from the scan screen, reached through the hub.
 * Three inputs are tried: a code handed over as if the camera decoded it, a PNG of the same code
 * returned from the gallery, and a blank picture. Native graphics mode gives bitmaps real pixels,
 * which drawing and decoding the generated picture need. Success is read from the toast and from a
 * web_logins row pairing the code's id with accid 100001.
 */
package com.jalteno.auction.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.QrCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Log in to the website by scanning its QR code, with the camera or from a picture. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebQrLoginTest {
    /**
     * The part after the slash is the id that assertWebsiteLoggedIn expects the server to store as
     * qr_code_id.
     */
    private static final String WEB_CODE = "com.jalteno.auction:web_login_uuid/5f1c2a9e-web";
    private final AppDriver driver = new AppDriver();

    @Before
    public void scanScreenFromTheHub() {
        // The scan screen's beep: Robolectric's media player plays any sound as 200 ms of silence.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        driver.launch();
        driver.login("13800000001", "123456");
        assertTrue(driver.click(R.id.common_title_left_layout) instanceof QrCodeActivity);
    }

    @Test
    public void scanningTheWebsiteCodeLogsTheWebsiteIn() {
        // What the camera's decode handler hands over once it has read a code.
        ((QrCodeActivity) driver.top()).handleDecode(new Result(WEB_CODE, null, null, BarcodeFormat.QR_CODE), null);
        // Running 2 s lets the login request and its toast happen before they are checked.
        driver.run(2000);
        assertEquals("wed端登录成功", ShadowToast.getTextOfLatestToast());
        assertWebsiteLoggedIn();
    }

    @Test
    public void aPictureOfTheWebsiteCodeLogsTheWebsiteIn() throws Exception {
        pick(qrPicture(WEB_CODE));
        assertEquals("wed端登录成功", ShadowToast.getTextOfLatestToast());
        assertWebsiteLoggedIn();
    }

    @Test
    public void aPictureWithoutACodeIsRefused() throws Exception {
        // A 200 by 200 white bitmap holds no code, so decoding finds nothing and no login row is
        // written.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pick(save(blank));
        assertEquals("无法识别有效信息", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.top() instanceof QrCodeActivity);
        assertTrue(AppTestRunner.SERVER.state().table("web_logins").isEmpty());
    }

    private void assertWebsiteLoggedIn() {
        assertTrue(AppTestRunner.SERVER.state().table("web_logins").stream()
                .anyMatch(w -> "5f1c2a9e-web".equals(w.get("qr_code_id")) && "100001".equals(w.get("accid"))));
    }

    /** The gallery hands the picked picture back to the scan screen (request 1002). */
    private void pick(Uri picture) {
        Activity scan = driver.top();
        // callOnActivityResult calls the activity's onActivityResult directly, so no gallery
        // activity is involved. run(2000) leaves time for decoding and the server call.
        shadowOf(scan).callOnActivityResult(1002, Activity.RESULT_OK, new Intent().setData(picture));
        driver.run(2000);
    }

    private static Uri qrPicture(String text) throws Exception {
        // Each module of the 300 by 300 matrix becomes one pixel, black when set; m.get takes x as
        // the column and y as the row.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return save(b);
    }

    private static Uri save(Bitmap b) throws Exception {
        File f = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality of 100 is ignored. The file goes in the cache dir
            // and is passed on as a file Uri.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }
}
