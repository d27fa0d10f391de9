package com.jalteno.auction;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: mvn test -Dtest=AppStart [-Dstart.login=PHONE:PASSWORD] [-Dstart.ms=5000]. Launches
 * the app from the launcher intent with the stand-in server running, follows what it starts, prints
 * the screen it reaches and saves it as target/screens/start.png. With start.login it first logs in
 * through the guide and the login screen, then starts the app again with that stored login.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        driver.launch();
        String login = System.getProperty("start.login");
        if (login != null) {
            driver.login(login.split(":")[0], login.split(":")[1]);
            driver.launch();
        }
        Activity top = driver.run(Long.getLong("start.ms", 5000));
        System.out.println("Server: " + AppTestRunner.SERVER.url());
        System.out.println("Screen: " + top.getClass().getName());
        System.out.println(driver.texts());
        System.out.println("Saved: " + driver.screenshot("start").getAbsolutePath());
    }
}
