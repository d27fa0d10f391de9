/*
 * Raises the server's advertised version in @Before, then checks the update dialog the hub shows
 * after login. Once offered and accepted, it opens the store listing, and a relaunch shows no
 * dialog. A forced update leaves only the update button and cannot be dismissed.
 */
package com.jalteno.auction.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.activity.IndexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** The hub tells of a newer version on the server (index/version). */
@RunWith(AppTestRunner.class)
public class NewVersionTest {
    private final AppDriver driver = new AppDriver();
    /**
     * The first row of the server's version table, which the tests edit in place before the app
     * launches and asks for it.
     */
    private final Map<String, Object> version = AppTestRunner.SERVER.state().table("version").get(0);

    @Before
    public void newerVersionOnTheServer() {
        version.put("version", 2L);
    }

    @Test
    public void theNewVersionIsOfferedOnceAndLeadsToTheStore() {
        driver.launch();
        assertTrue(driver.login("13800000001", "123456") instanceof IndexActivity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复已知问题，提升稳定性", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted to it before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jalteno.auction", store.getDataString());

        // Clearing the recorded dialogs makes the null check below see only dialogs from the
        // second launch.
        ShadowAlertDialog.reset();
        assertTrue(driver.launch() instanceof IndexActivity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aForcedUpdateHasOnlyTheUpdateButton() {
        // force is set before launch so the first version check already sees it.
        version.put("force", true);
        driver.launch();
        driver.login("13800000001", "123456");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("马上更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
