/*
 * Drives the app's chat screens under Robolectric and checks both what the screens show and what
 * the test server holds afterwards. Each test logs an account in through the shared Chat helper
 * and opens the conversation list, a one-to-one chat or a group chat. It then acts on the screen
 * with clicks, typed text or raw touch events. The other party's view is read back through a
 * Client built from a phone number, using the history helper. swipeDelete and downloaded are the
 * other shared pieces: one opens a row's swipe menu by touch, the other lets the voice test wait
 * for an audio attachment.
 */
package com.jalteno.auction.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AddPraseActivity;
import com.jalteno.auction.activity.ChooseMemberReplayActivity;
import com.jalteno.auction.activity.message.AbsMsgP2PActivity;
import com.jalteno.im.media.watch.WatchMessagePictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The conversation list and what a chat sends and does with its messages. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagingTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own helper, with the
     * driver and application context it uses.
     */
    private final Chat chat = new Chat();

    private Activity p2p(String accid) {
        // Starts the one-to-one chat screen with the other account's id in the "accid" extra and
        // returns whatever activity the driver reports on top.
        return chat.driver.start(new Intent(chat.app, AbsMsgP2PActivity.class).putExtra("accid", accid));
    }

    /** The session's messages as the other party's phone reads them from the server, newest first. */
    private static JsonArray history(Client c, String session, String stype) {
        // The "before" bound is one minute past the test's clock, so a message sent moments ago
        // still falls inside the window. At most 20 come back, and callers read get(0) as the
        // message just sent.
        return c.im("history", "session", session, "stype", stype, "before", String.valueOf(System.currentTimeMillis() + 60000),
                "limit", "20").getAsJsonArray("msgs");
    }

    /** Slides a row of a swipe-menu list to the left and taps its delete button. */
    private void swipeDelete(ListView list, int row) {
        // The row is a child position among the list's visible rows, not an adapter position.
        View v = list.getChildAt(row);
        // Touches the row at its vertical middle, in list coordinates, because the events go to
        // the list itself.
        float y = v.getTop() + v.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // The touch goes down near the right edge and moves 40 px to start a horizontal drag. It
        // then moves and lifts 10 px from the left edge, dragging the row across nearly the whole
        // width.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 40}, {MotionEvent.ACTION_MOVE, 10},
                {MotionEvent.ACTION_UP, 10}}) {
            // All four events share the one time stamp t. The float action code is cast back to
            // the int that MotionEvent expects.
            MotionEvent ev = MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0);
            list.dispatchTouchEvent(ev);
            // Each obtained event goes back to the pool once it has been dispatched.
            ev.recycle();
        }
        ((ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(0)).getChildAt(0).performClick();
        // Three seconds of looper time let the delete request and the list refresh finish before
        // the caller checks the list.
        chat.driver.run(3000);
    }

    @Test
    public void aConversationShowsInTheListOpensAndIsDeleted() throws Exception {
        // The message is sent before this user logs in, so the conversation has to appear from
        // what the server already holds.
        new Client("13800000002").sendText("100001", "P2P", "在吗？明晚有新拍品");
        chat.login("13800000001");
        chat.driver.click(R.id.tab2);
        // until polls until the message text shows; the sender's nickname must be on screen with
        // it.
        chat.until(() -> chat.driver.texts().contains("在吗？明晚有新拍品"));
        assertTrue(chat.driver.texts(), chat.driver.texts().contains("钱币小王"));
        // With the app in front a new message rings (the ringer on normal, as a phone's) and shows.
        new Client("13800000002").sendText("100001", "P2P", "还有一枚银元");
        chat.until(() -> chat.driver.texts().contains("还有一枚银元"));
        chat.driver.screenshot("conversations");
        // One row: the name, the last message and the time beside the avatar.
        View row = ((ListView) chat.driver.top().findViewById(R.id.auction_listview)).getChildAt(0);
        View avatar = row.findViewById(R.id.auction_image);
        int[] a = new int[2];
        int[] p = new int[2];
        avatar.getLocationOnScreen(a);
        // Each text view must start at or right of the avatar's right edge, and its vertical
        // middle must lie strictly inside the avatar's height. For example, an avatar at y 100
        // with height 80 accepts a middle at 140 and refuses one at 180.
        for (int id : new int[] {R.id.name, R.id.content, R.id.time}) {
            row.findViewById(id).getLocationOnScreen(p);
            int middle = p[1] + row.findViewById(id).getHeight() / 2;
            assertTrue(p[0] >= a[0] + avatar.getWidth() && middle > a[1] && middle < a[1] + avatar.getHeight());
        }
        // The opened chat shows the earlier message too; each row reads as type, sender id and
        // text.
        assertTrue(chat.clickText("还有一枚银元") instanceof AbsMsgP2PActivity);
        assertTrue(chat.rows().toString(), chat.rows().contains("text 100002 在吗？明晚有新拍品"));
        chat.back();
        ListView list = (ListView) chat.driver.top().findViewById(R.id.auction_listview);
        // Counted before the swipe, so the check below proves that exactly one row went.
        int before = list.getAdapter().getCount();
        swipeDelete(list, 0);
        chat.until(() -> !chat.driver.texts().contains("还有一枚银元"));
        assertFalse(chat.driver.texts(), chat.driver.texts().contains("还有一枚银元"));
        assertEquals(before - 1, list.getAdapter().getCount());
    }

    @Test
    public void typingAtInAGroupPicksAMemberWhoIsRemindedOfTheMessage() throws Exception {
        chat.login("13800000002");
        // The group chat is opened, left and opened again; the second opening is the chat the rest
        // of the test types into.
        chat.team("20001");
        chat.back();
        chat.team("20001");
        chat.chatBar();
        EditText edit = (EditText) chat.driver.top().findViewById(R.id.editTextMessage);
        // The field is emptied first so the expected text below starts with the mention.
        edit.setText("");
        edit.append("@");
        // In a group, typing "@" alone brings up the member picker within three seconds of looper
        // time.
        assertTrue(chat.driver.run(3000) instanceof ChooseMemberReplayActivity);
        chat.driver.screenshot("choose-member");
        // Shown by the remark this user gave the friend; mentioned by the member's name.
        chat.clickText("老张");
        // The picked member's name replaces the typed "@" and is followed by one space, ready for
        // the rest of the message.
        assertEquals("@老张收藏 ", edit.getText().toString());
        edit.append("请看二号拍品");
        chat.driver.click(R.id.buttonSendMessage);
        // Read as a third member of the group, with session type Team.
        JsonObject m = history(new Client("13800000003"), "20001", "Team").get(0).getAsJsonObject();
        assertEquals("@老张收藏 请看二号拍品", m.get("content").getAsString());
        // The mentioned member's account id travels in the message's ext as remindIDArray, here a
        // single id read as a string.
        assertEquals("100001", m.getAsJsonObject("ext").get("remindIDArray").getAsString());
    }

    @Test
    public void anAtInAOneToOneChatOpensNothing() throws Exception {
        chat.login("13800000001");
        p2p("100002");
        EditText edit = (EditText) chat.driver.top().findViewById(R.id.editTextMessage);
        edit.append("@");
        // In a one-to-one chat the "@" opens no picker, and the chat activity stays on top.
        assertTrue(chat.driver.run(1000) instanceof AbsMsgP2PActivity);
        chat.driver.click(R.id.buttonSendMessage);
        // The bare "@" goes out as ordinary text content.
        assertEquals("@", history(new Client("13800000002"), "100001", "P2P").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aPictureFromTheGalleryReachesTheOtherSideAndOpensFullScreen() throws Exception {
        chat.login("13800000001");
        p2p("100002");
        chat.sendPicture();
        JsonObject m = history(new Client("13800000002"), "100001", "P2P").get(0).getAsJsonObject();
        assertEquals("image", m.get("type").getAsString());
        // The image attachment arrives as a JSON string inside the message, so it is parsed a
        // second time to reach its url.
        String url = com.google.gson.JsonParser.parseString(m.get("attach").getAsString()).getAsJsonObject().get("url").getAsString();
        assertTrue(url, url.contains("/im/file/"));
        // The thumbnail is picked out as a shown, long-clickable view in the message list that is
        // not the sender's avatar.
        View thumb = Chat.find(chat.driver.top().findViewById(R.id.messageListView),
                v -> v.isShown() && v.isLongClickable() && v.getId() != R.id.imageViewHead);
        thumb.performClick();
        assertTrue(chat.driver.run(3000) instanceof WatchMessagePictureActivity);
        chat.driver.screenshot("watch-picture");
    }

    @Test
    public void aVoiceMessageIsSentAndASlideUpCancelsIt() throws Exception {
        chat.login("13800000001");
        p2p("100002");
        chat.sendVoice(2500);
        chat.driver.screenshot("voice");
        TextView length = (TextView) chat.driver.top().findViewById(R.id.textViewAudioLength);
        // The length label must read a positive whole number followed by a double quote, such as
        // 2"; a 0 or a leading zero fails the pattern.
        assertTrue(length.getText().toString(), length.isShown() && length.getText().toString().matches("[1-9][0-9]*\""));
        Client other = new Client("13800000002");
        JsonObject m = history(other, "100001", "P2P").get(0).getAsJsonObject();
        assertEquals("audio", m.get("type").getAsString());
        // The audio attachment must carry a dur or duration key whose value starts with a digit
        // from 1 to 9.
        assertTrue(m.get("attach").getAsString(), m.get("attach").getAsString().matches(".*\"dur(ation)?\":[1-9].*"));
        // Pressed, then the finger slides far above the button and lets go: nothing is sent.
        chat.driver.click(R.id.buttonAudioMessage);
        View b = chat.driver.top().findViewById(R.id.audioRecord);
        long t = SystemClock.uptimeMillis();
        // Each entry is an action and a y offset from the button's centre: down at the centre,
        // then a move and an up 400 px above it.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -400}, {MotionEvent.ACTION_UP, -400}}) {
            MotionEvent ev = MotionEvent.obtain(t, t, e[0], b.getWidth() / 2f, b.getHeight() / 2f + e[1], 0);
            ev.setLocation(b.getWidth() / 2f, b.getHeight() / 2f + e[1]);
            b.dispatchTouchEvent(ev);
            ev.recycle();
            // Half a second of looper time after each event lets the recorder react before the
            // next one.
            chat.driver.run(500);
        }
        // The history still holds one message, the first recording, so the slid-off recording
        // never reached the server.
        assertEquals(1, history(other, "100001", "P2P").size());
    }

    @Test
    public void aPhraseIsAddedThenSentByATapAndAnEmptyOneIsRefused() throws Exception {
        chat.login("13800000001");
        p2p("100002");
        chat.chatBar();
        chat.driver.click(R.id.buttonMoreFuntionInText);
        chat.driver.screenshot("more-functions");
        // The panel's items show whole, labels included; "+" again hides it.
        for (String label : new String[] {"相册", "拍照", "常用语"}) {
            // Each label is looked up across the whole window by its exact text.
            View v = Chat.find(chat.driver.top().getWindow().getDecorView(), x -> x instanceof TextView && label.contentEquals(((TextView) x).getText()));
            Rect r = new Rect();
            // getGlobalVisibleRect returns true if any part of the view shows. Comparing the
            // visible height with the full height also rules out a label cut off at the panel's
            // edge.
            assertTrue(label, v.getGlobalVisibleRect(r) && r.height() == v.getHeight());
        }
        chat.driver.click(R.id.buttonMoreFuntionInText);
        // The second tap on "+" hides the pager that holds the panel.
        assertFalse(chat.driver.top().findViewById(R.id.viewPager).isShown());
        chat.driver.click(R.id.buttonMoreFuntionInText);
        chat.clickText("常用语");
        assertTrue(chat.driver.click(R.id.add_prase_linear) instanceof AddPraseActivity);
        chat.driver.screenshot("add-phrase");
        chat.clickText("保存");
        // Saving with nothing typed is refused with this toast.
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        // Text pasted in the middle past the 300 characters loses what does not fit, just before the cursor.
        EditText phrase = (EditText) chat.driver.top().findViewById(R.id.activity_add_prase_edit);
        // Worked example: 298 characters plus the 5 inserted make 303, three over the limit. Only
        // the first 2 inserted characters are kept, giving 10 + 2 + 288 = 300, and the cursor ends
        // after the kept text at 12.
        phrase.setText("元".repeat(298));
        phrase.setSelection(10);
        phrase.getText().insert(10, "包邮三天内");
        assertEquals("元".repeat(10) + "包邮" + "元".repeat(288), phrase.getText().toString());
        assertEquals(12, phrase.getSelectionStart());
        // A short phrase replaces the long text before it is saved.
        phrase.setText("包邮，三天内付款");
        assertTrue(chat.clickText("保存") instanceof AbsMsgP2PActivity);
        chat.driver.screenshot("phrases");
        // Tapping a saved phrase sends it at once, with no press of the send button.
        chat.clickText("包邮，三天内付款");
        assertEquals("包邮，三天内付款", history(new Client("13800000002"), "100001", "P2P").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aMessageIsCopiedAndDeleted() throws Exception {
        chat.login("13800000001");
        p2p("100002");
        chat.sendText("袁大头多少钱");
        chat.clickText("袁大头多少钱");
        // The long press goes to the shown text view holding the message and opens the message's
        // menu.
        Chat.find(chat.driver.top().getWindow().getDecorView(), v -> v.isShown() && v instanceof android.widget.TextView
                && "袁大头多少钱".contentEquals(((android.widget.TextView) v).getText())).performLongClick();
        chat.driver.run(1000);
        // The menu item is matched by the text of a string resource, not by a literal.
        chat.clickInDialog(chat.app.getString(R.string.copy_has_blank));
        ClipboardManager cm = (ClipboardManager) chat.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("袁大头多少钱", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The message view is looked up again for the second long press, this time to delete.
        Chat.find(chat.driver.top().getWindow().getDecorView(), v -> v.isShown() && v instanceof android.widget.TextView
                && "袁大头多少钱".contentEquals(((android.widget.TextView) v).getText())).performLongClick();
        chat.driver.run(1000);
        chat.clickInDialog(chat.app.getString(R.string.delete_has_blank));
        assertFalse(chat.rows().toString(), chat.rows().toString().contains("袁大头多少钱"));
        // Deleted here for good: the chat opened again does not bring it back.
        chat.back();
        p2p("100002");
        assertFalse(chat.rows().toString(), chat.rows().toString().contains("袁大头多少钱"));
    }

    @Test
    public void theOtherSidePlaysTheVoiceMessage() throws Exception {
        // The phone's player knows every file as a 1.2 s clip.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1200, 0));
        chat.login("13800000001");
        p2p("100002");
        // The first account sends the clip, then the second account logs in on the same app and
        // opens the chat from its side.
        chat.sendVoice(1200);
        chat.login("13800000002");
        p2p("100001");
        // Looked up once; the check below reads its shown state on every poll.
        View play = chat.driver.top().findViewById(R.id.buttonViewStartPlayAudio);
        // Playable once the clip has come down from the server.
        chat.until(() -> play.isShown() && downloaded());
        play.performClick();
        // At 700 ms into the 1.2 s clip the player should still be running.
        chat.driver.run(700);
        assertTrue(com.jalteno.im.session.audio.MessageAudioControl.getInstance(chat.app).isPlayingAudio());
        // Three more seconds carry playback past the clip's end, after which no audio is reported
        // playing.
        chat.driver.run(3000);
        assertFalse(com.jalteno.im.session.audio.MessageAudioControl.getInstance(chat.app).isPlayingAudio());
    }

    /**
     * Returns true as soon as any message item in the chat's list has its attachment status at
     * transferred. Adapter entries of other kinds are skipped, and an empty list gives false.
     */
    private boolean downloaded() {
        android.widget.ListAdapter a = ((ListView) chat.driver.top().findViewById(R.id.messageListView)).getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof com.jalteno.im.session.model.MsgListItem && ((com.jalteno.im.session.model.MsgListItem) o).getMessage().getAttachStatus()
                    == com.netease.nimlib.sdk.msg.constant.AttachStatusEnum.transferred) {
                return true;
            }
        }
        return false;
    }
}
