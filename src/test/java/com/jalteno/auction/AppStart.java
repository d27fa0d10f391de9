package com.jalteno.auction;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: mvn test -Dtest=AppStart [-Dstart.ms=8000]. Launches the app from the launcher intent
 * with the stand-in server running, follows what it starts, prints the screen it reaches and saves
 * it as target/screens/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        driver.launch();
        Activity top = driver.run(Long.getLong("start.ms", 5000));
        System.out.println("Server: " + AppTestRunner.SERVER.url());
        System.out.println("Screen: " + top.getClass().getName());
        System.out.println(driver.texts());
        System.out.println("Saved: " + driver.screenshot("start").getAbsolutePath());
    }
}
