package com.jalteno.auction.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** What a user does on the profile and wallet screens, on the top screen of an AppDriver. */
class Ui {
    final AppDriver d = new AppDriver();

    /** Logs in and opens the Mine tab. */
    Activity mine(String phone) {
        d.launch();
        d.login(phone, "123456");
        return d.click(R.id.tab4);
    }

    Map<String, Object> user(String accid) {
        return AppTestRunner.SERVER.state().user(accid);
    }

    void type(int id, String text) {
        ((EditText) d.top().findViewById(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) d.top().findViewById(id)).getText().toString();
    }

    /** The title bar's right-hand text button (保存, 提交, ...). */
    Activity titleAction() {
        return d.click(R.id.common_title_right_layout);
    }

    Activity back() {
        return d.click(R.id.common_title_left_layout);
    }

    Activity choose(int spinnerId, String item) {
        Spinner s = (Spinner) d.top().findViewById(spinnerId);
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
            }
        }
        return d.run(300);
    }

    Activity itemClick(int listId, int position) {
        ListView list = (ListView) d.top().findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return d.run(3000);
    }

    /** The view with this id in the latest popup window (pickers, menus). */
    View popup(int id) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView().findViewById(id);
    }

    /** Touches a picker column and lets go without turning it: it settles on the text shown. */
    void touch(View picker) {
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        d.run(1000);
    }

    /** Touches each picker of the latest popup as given, then its 确定. */
    Activity pickInPopup(int... pickers) {
        for (int id : pickers) {
            touch(popup(id));
        }
        popup(R.id.select_sure).performClick();
        return d.run(500);
    }

    /** Clicks the view with this id in the latest dialog. */
    Activity dialogClick(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return d.run(3000);
    }

    /** Leaves screens as the back key would until the hub is on top again. */
    Activity home() {
        while (!(d.top() instanceof com.jalteno.auction.activity.IndexActivity)) {
            d.top().finish();
            d.run(300);
        }
        return d.top();
    }

    /** Swipes the list row to the left to open its menu and clicks the menu's first button. */
    Activity swipeDelete(int listId, int position) {
        ListView list = (ListView) d.top().findViewById(listId);
        android.view.ViewGroup row = (android.view.ViewGroup) list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        ((android.view.ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        return d.run(3000);
    }

    /** Clicks a view that opens another app (gallery, crop) and returns that app's intent, left unopened. */
    android.content.Intent clickOutside(View v) {
        v.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Plays the other app: hands its answer to the request back to the screen on top (the caller then runs the app). */
    Activity answer(android.content.Intent request, android.content.Intent result) {
        shadowOf(d.top()).receiveResult(request, Activity.RESULT_OK, result);
        return d.top();
    }

    /** A picture of a QR code of the text, as a file in the app's cache. */
    android.net.Uri qrPicture(String text) throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "qr" + text.hashCode() + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return android.net.Uri.fromFile(f);
    }

    /** Asserts the screen on top, telling what is shown instead. */
    void on(Class<? extends Activity> expected, Activity top) {
        if (!expected.isInstance(top)) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but on " + top.getClass().getSimpleName()
                    + " [" + d.texts().replace('\n', '|') + "] toast: " + toast());
        }
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
