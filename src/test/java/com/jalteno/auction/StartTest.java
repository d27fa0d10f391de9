/*
 * Drives the app through AppDriver against the server that AppTestRunner starts, checking which
 * activity each launch, click or login leaves on top. A first launch shows the guide, whose button
 * leads to the login screen, and a relaunch then skips the guide. A correct login reaches the hub
 * and survives a relaunch, while a wrong password keeps the login screen with an error toast.
 */
package com.jalteno.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jalteno.auction.activity.GuideActivity;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The first start, logging in, and a start with the stored login. */
@RunWith(AppTestRunner.class)
public class StartTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Test
    public void firstStartShowsTheGuideThenTheLoginScreen() {
        assertTrue(driver.launch() instanceof GuideActivity);
        assertTrue(driver.click(R.id.guide_start) instanceof LoginActivity);
        // The guide is shown once only.
        assertTrue(driver.launch() instanceof LoginActivity);
    }

    @Test
    public void loginThenStartWithTheStoredLoginReachesTheHubWithFiveTabs() {
        driver.launch();
        assertTrue(driver.login("13800000001", "123456") instanceof IndexActivity);
        // Relaunching after the login lands on the hub directly, so the login was stored.
        Activity hub = driver.launch();
        assertTrue(hub instanceof IndexActivity);
        for (int tab : new int[] {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5}) {
            assertEquals(View.VISIBLE, hub.findViewById(tab).getVisibility());
        }
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() {
        driver.launch();
        // This password differs from the one accepted in the test above, so the driver stays on
        // LoginActivity.
        assertTrue(driver.login("13800000001", "654321") instanceof LoginActivity);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
