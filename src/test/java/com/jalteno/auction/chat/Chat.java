package com.jalteno.auction.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.service.LocalService;
import com.jalteno.im.session.emoji.GifEmojiAdapter;
import com.jalteno.im.session.emoji.GifEmojiParserUtil;
import com.jalteno.im.session.model.MsgListItem;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What a user of the chat screens does, on top of AppDriver (taps by label, the gallery, holding the voice button). */
class Chat {
    final AppDriver driver = new AppDriver();
    final Application app = RuntimeEnvironment.getApplication();

    private boolean launched;

    Chat() {
        // The device's gallery: it hands back one picture file.
        driver.answer(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(picture("gallery.png"))));
        driver.answer(Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(picture("gallery.png"))));
    }

    /** Logs in as this phone (logging out whoever is logged in) and lands on the hub. */
    Activity login(String phone) {
        if (!launched) {
            launched = true;
            driver.launch();
        } else {
            app.startService(new Intent(app, LocalService.class).setAction("action.auction.logout"));
            driver.run(2000);
        }
        return driver.login(phone, "123456");
    }

    Activity team(String tid) {
        return driver.start(new Intent(app, AbsMsgTeamActivity.class).putExtra("group_id", tid));
    }

    /** Lets the app run until the condition holds (the server's clock and pushes run in real time), at most 15 s. */
    Activity until(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            driver.run(500);
        }
        return driver.top();
    }

    /** Leaves the top screen with the back key. */
    Activity back() {
        driver.top().onBackPressed();
        return driver.run(1000);
    }

    /** In a group chat the bid panel may cover the input bar: the keyboard button brings it back. */
    void chatBar() {
        if (driver.top().findViewById(R.id.group_chat_price_chat_layout) != null
                && driver.top().findViewById(R.id.group_chat_price_chat_layout).getVisibility() == View.VISIBLE) {
            driver.click(R.id.group_chat_input_keyboard);
        }
    }

    void sendText(String text) {
        chatBar();
        ((EditText) driver.top().findViewById(R.id.editTextMessage)).setText(text);
        driver.click(R.id.buttonSendMessage);
    }

    /** The first animated sticker of the GIF page of the emoji panel (cell 0 is "add"). */
    void sendSticker() {
        chatBar();
        driver.click(R.id.emoji_button);
        driver.click(R.id.message_activity_emoji_gif);
        AdapterView<?> grid = (AdapterView<?>) find(driver.top().findViewById(R.id.message_activity_emoji_viewpager),
                v -> v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() instanceof GifEmojiAdapter);
        int p = 1;
        while (!GifEmojiParserUtil.pathList.get(p - 1).endsWith(".gif.jpg")) {
            p++;
        }
        grid.performItemClick(grid.getChildAt(p), p, p);
        driver.run(3000);
    }

    /** "+" then 相册: the gallery answers with one picture. */
    void sendPicture() {
        chatBar();
        driver.click(R.id.buttonMoreFuntionInText);
        clickText("相册");
    }

    /** Holds the voice button for ms and lets go on it. */
    void sendVoice(long ms) {
        chatBar();
        driver.click(R.id.buttonAudioMessage);
        View b = driver.top().findViewById(R.id.audioRecord);
        int[] at = new int[2];
        b.getLocationOnScreen(at);
        touch(b, MotionEvent.ACTION_DOWN, at);
        driver.run(ms);
        touch(b, MotionEvent.ACTION_UP, at);
        driver.run(3000);
        driver.click(R.id.buttonTextMessage);
    }

    private static void touch(View b, int action, int[] at) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + b.getWidth() / 2f, at[1] + b.getHeight() / 2f, 0);
        b.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Bids this price on the lot on the block, from the bid panel. */
    void bid(String price) {
        if (driver.top().findViewById(R.id.group_chat_price_chat_layout).getVisibility() != View.VISIBLE) {
            driver.click(R.id.switchLayoutByAuction);
        }
        ((EditText) driver.top().findViewById(R.id.group_chat_price_edit)).setText(price);
        driver.click(R.id.group_chat_price_button);
    }

    /** The rows of the open chat, each as "type from content". */
    List<String> rows() {
        ListView list = (ListView) driver.top().findViewById(R.id.messageListView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof MsgListItem) {
                IMMessage m = ((MsgListItem) o).getMessage();
                out.add(m.getMsgType() + " " + m.getFromAccount() + " " + m.getContent());
            }
        }
        return out;
    }

    /** Taps what shows this text: the view listening for clicks, or the list row holding it. */
    Activity clickText(String text) {
        return clickText(driver.top().getWindow().getDecorView(), text);
    }

    /** Taps this text in the dialog on top. */
    Activity clickInDialog(String text) {
        return clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The texts of the dialog on top. */
    String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    static String texts(View root) {
        StringBuilder b = new StringBuilder();
        find(root, x -> {
            if (x.isShown() && x instanceof TextView && ((TextView) x).getText().length() > 0) {
                b.append(((TextView) x).getText()).append('\n');
            }
            return false;
        });
        return b.toString();
    }

    private Activity clickText(View root, String text) {
        View v = find(root,
                x -> x.isShown() && x instanceof TextView && text.contentEquals(((TextView) x).getText()));
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + driver.top() + ":\n" + driver.texts());
        }
        for (; v != null; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int p = list.getPositionForView(v);
                list.performItemClick(v, p, list.getItemIdAtPosition(p));
                break;
            }
        }
        return driver.run(3000);
    }

    static View find(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A small picture file as a camera or the gallery would hold it. */
    File picture(String name) {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(200, 120, 40));
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return f;
    }
}
