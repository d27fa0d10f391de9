package com.jalteno.auction.orders;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.myuserinfo.MyUserInforActivity;
import com.jalteno.auction.activity.transaction.TransactionGoodActivity;
import com.jalteno.im.media.model.PhotoInfo;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the order tests share: switching users, finding shown texts and playing the picture picker. */
final class Orders {
    private Orders() {
    }

    /** A phone with no notification sound installed: order pushes vibrate only. */
    static AppDriver driver() {
        AppDriver driver = new AppDriver();
        try {
            // A new process: the order rows' view pool starts empty (it keeps the first screen it served).
            java.lang.reflect.Field f = com.jalteno.auction.activity.transaction.TranscationGoodViewCache.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return driver;
    }

    /** Logs out (when logged in) through the profile screen's button, then logs in as phone. */
    static Activity loginAs(AppDriver driver, String phone) {
        if (driver.top() != null && !(driver.top() instanceof com.jalteno.auction.activity.LoginActivity)
                && !(driver.top() instanceof com.jalteno.auction.activity.GuideActivity)) {
            driver.start(new Intent(driver.top(), MyUserInforActivity.class));
            driver.click(R.id.fragment_my_user_infor_logout);
        }
        return driver.login(phone, "123456");
    }

    static Activity orders(AppDriver driver, int type) {
        return driver.start(new Intent(driver.top(), TransactionGoodActivity.class).putExtra("transaction_type", type));
    }

    /** The shown view with exactly this text, in the newest showing dialog or else on the top screen. */
    static View find(AppDriver driver, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
        return v != null ? v : find(driver.top().getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static Activity clickText(AppDriver driver, String text) {
        View v = find(driver, text);
        assertNotNull(text + " not shown in\n" + driver.texts(), v);
        // A tap lands on the nearest view that listens for it.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        return driver.run(3000);
    }

    /** Confirms the newest SimpleDialogUtils dialog. */
    static Activity confirm(AppDriver driver) {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_positive).performClick();
        return driver.run(3000);
    }

    /** Types the trade password into the newest password dialog and confirms it. */
    static Activity password(AppDriver driver, String password) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.transaction_password)).setText(password);
        d.findViewById(R.id.dialog_positive).performClick();
        return driver.run(3000);
    }

    /** Plays the picture picker's part: hands one picture back to the fragment that asked, as PickImageActivity does. */
    static void pickPicture(Activity activity) throws Exception {
        File file = File.createTempFile("good", ".png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff996633);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        photos.add(new PhotoInfo(file.getAbsolutePath()));
        Intent data = new Intent().putExtra("photo_list", photos).putExtra("from_local", true);
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            f.onActivityResult(1, Activity.RESULT_OK, data);
        }
    }

    static Map<String, Object> order(String description) {
        for (Map<String, Object> o : AppTestRunner.SERVER.state().table("orders")) {
            if (description.equals(o.get("description"))) {
                return o;
            }
        }
        return null;
    }

    static long state(Map<String, Object> o) {
        return ((Number) o.get("state")).longValue();
    }

    static double balance(String accid) {
        return ((Number) AppTestRunner.SERVER.state().user(accid).get("balance")).doubleValue();
    }

    static List<Map<String, Object>> orders() {
        return AppTestRunner.SERVER.state().table("orders");
    }
}
