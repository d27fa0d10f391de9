package com.jalteno.auction.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

/**
 * Tried as a new user would: two users of one group. The owner starts the going-going-gone on the
 * lot on the block, so the next lot starts; a manager bids on it and the owner sees the bid. Each
 * sends a text, a sticker, a picture and a voice message and the other sees them.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupAuctionChatTest {
    private final Chat chat = new Chat();

    private String lot() {
        if (chat.driver.top().findViewById(R.id.group_chat_ongoing_name) == null) {
            throw new AssertionError(chat.driver.top() + "\n" + chat.driver.texts());
        }
        return ((TextView) chat.driver.top().findViewById(R.id.group_chat_ongoing_name)).getText() + " "
                + ((TextView) chat.driver.top().findViewById(R.id.group_chat_ongoing_price)).getText();
    }

    private static int count(List<String> rows, String prefix) {
        int n = 0;
        for (String r : rows) {
            n += r.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    private void sendAll(String text) {
        chat.sendText(text);
        chat.sendSticker();
        chat.sendPicture();
        chat.sendVoice(1500);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void twoMembersRunALotAndChat() throws Exception {
        ((Map<String, Object>) AppTestRunner.SERVER.state().group("20001").get("bidset")).put("auction_duration_time", 2L);
        chat.login("13800000001");
        chat.team("20001");
        chat.back();
        chat.team("20001");
        assertTrue(lot(), lot().startsWith("Lot1：乾隆通宝"));
        chat.driver.click(R.id.group_chat_auction_action);
        // Lot 1 goes to its leader; the sale screen shows, then the chat shows lot 2.
        chat.until(() -> chat.driver.top().findViewById(R.id.group_chat_ongoing_name) != null && lot().startsWith("Lot2"));
        assertTrue(lot(), lot().startsWith("Lot2：袁大头"));
        sendAll("大家好，二号拍品开拍");
        chat.driver.screenshot("owner-sent");

        chat.login("13800000002");
        chat.team("20001");
        List<String> rows = chat.rows();
        assertTrue(rows.toString(), rows.contains("text 100001 大家好，二号拍品开拍"));
        assertEquals(rows.toString(), 1, count(rows, "file 100001"));
        assertEquals(rows.toString(), 1, count(rows, "image 100001"));
        assertEquals(rows.toString(), 1, count(rows, "audio 100001"));
        chat.bid("800");
        assertTrue(lot(), lot().contains("800"));
        sendAll("收到");
        chat.driver.screenshot("manager-sent");

        chat.login("13800000001");
        chat.team("20001");
        assertTrue(lot(), lot().startsWith("Lot2：袁大头") && lot().contains("800"));
        rows = chat.rows();
        assertTrue(rows.toString(), rows.contains("text 100002 收到"));
        assertEquals(rows.toString(), 1, count(rows, "file 100002"));
        assertEquals(rows.toString(), 1, count(rows, "image 100002"));
        assertEquals(rows.toString(), 1, count(rows, "audio 100002"));
        chat.driver.screenshot("owner-sees");
    }
}
