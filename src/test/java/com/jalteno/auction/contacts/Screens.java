package com.jalteno.auction.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalteno.auction.AppDriver;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Small steps on the contact and group screens: typing, and tapping a list row by its text. */
class Screens {
    private Screens() {
    }

    static void type(AppDriver d, int id, String text) {
        ((EditText) d.top().findViewById(id)).setText(text);
    }

    /** Taps the row of the list that shows this text and runs until the screens settle. */
    static Activity tapRow(AppDriver d, int listId, String text) {
        pressRow(d, listId, text);
        return d.run(3000);
    }

    /** Taps the row that shows this text, without running the app on. */
    static void pressRow(AppDriver d, int listId, String text) {
        AbsListView list = (AbsListView) d.top().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        throw new AssertionError("no row shows " + text + " in\n" + d.texts());
    }

    /** Clicks the view with this id inside the row of the list that shows this text. */
    static Activity tapInRow(AppDriver d, int listId, String text, int id) {
        ViewGroup list = (ViewGroup) d.top().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                row.findViewById(id).performClick();
                return d.run(3000);
            }
        }
        throw new AssertionError("no row shows " + text + " in\n" + d.texts());
    }

    /** Clicks the shown view that reads this text. */
    static Activity tapText(AppDriver d, String text) {
        View v = find(d.top().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no view shows " + text + " in\n" + d.texts());
        }
        v.performClick();
        return d.run(3000);
    }

    /** Clicks the shown view that reads this text, without running the app on. */
    static void press(AppDriver d, String text) {
        View v = find(d.top().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no view shows " + text + " in\n" + d.texts());
        }
        v.performClick();
    }

    /**
     * Plays the outside app (gallery, camera, crop) that the top screen just asked for a result:
     * hands back this result for the request and returns the request.
     */
    static Intent answer(AppDriver d, int resultCode, Intent data) {
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(d.top()).receiveResult(asked, resultCode, data);
        d.run(3000);
        return asked;
    }

    /** Picks a picture in the gallery and crops it, as the two outside apps would. */
    static void pickAndCropPicture(AppDriver d) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        writePng(picture);
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(d.top()).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        writePng(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(d.top()).receiveResult(crop, Activity.RESULT_OK, new Intent());
        d.run(3000);
    }

    /** Takes a picture, as the camera app would: writes it where asked and answers OK. */
    static void takePicture(AppDriver d) throws Exception {
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        writePng(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(d.top()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        d.run(500);
    }

    private static void writePng(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
