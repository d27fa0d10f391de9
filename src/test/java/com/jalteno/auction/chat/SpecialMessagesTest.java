/*
 * Checks message kinds beyond plain text: a sticker saved from the gallery and then deleted, and a
 * contact card shared into a group or to a friend. It also covers the notices a winning bidder
 * gets after an auction ends, and order and preview cards that arrive as custom messages. Each
 * test drives screens through the Chat helper. Where it matters, the test then reads the result
 * back from the test server's state or from a message history.
 */
package com.jalteno.auction.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AuctionInfoActivity;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.RemarkActivity;
import com.jalteno.auction.activity.ShareFriendActivity;
import com.jalteno.auction.activity.message.AbsMsgP2PActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.im.session.emoji.EmojiAddActivity;
import com.jalteno.im.session.emoji.GifEmojiParserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

/** My stickers, a contact card shared into a group, the auction notices. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecialMessagesTest {
    private final Chat chat = new Chat();

    @Test
    public void aPictureFromTheGalleryBecomesMySticker() throws Exception {
        chat.login("13800000001");
        chat.team("20001");
        chat.chatBar();
        chat.driver.click(R.id.emoji_button);
        chat.driver.click(R.id.message_activity_emoji_gif);
        // The GIF page is found inside the emoji pager by its adapter's type, not by an id.
        AdapterView<?> grid = (AdapterView<?>) Chat.find(chat.driver.top().findViewById(R.id.message_activity_emoji_viewpager),
                v -> v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() instanceof com.jalteno.im.session.emoji.GifEmojiAdapter);
        // The first cell of the GIF grid leads to the add-sticker screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(chat.driver.run(3000) instanceof EmojiAddActivity);
        chat.driver.screenshot("emoji-add");
        // The static path list is counted before adding, so the new sticker's path is expected at
        // index before.
        int before = GifEmojiParserUtil.pathList.size();
        AdapterView<?> mine = (AdapterView<?>) chat.driver.top().findViewById(R.id.activity_emoji_add_gridview);
        // The last cell of the user's stickers is tapped by position, with no view passed.
        int last = mine.getAdapter().getCount() - 1;
        mine.performItemClick(null, last, last);
        chat.driver.run(3000);
        assertEquals(before + 1, GifEmojiParserUtil.pathList.size());
        String saved = GifEmojiParserUtil.pathList.get(before);
        // The saved file lies under the logged-in account's emoji folder and is not empty.
        assertTrue(saved, saved.contains("/100001/emoji/") && new File(saved).length() > 0);
        // Edit mode: the new sticker is marked and deleted.
        chat.driver.top().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_emoji_add_title_edit));
        mine.performItemClick(mine.getChildAt(before), before, before);
        chat.driver.click(R.id.activity_emoji_add_del_btn);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        chat.driver.run(1000);
        assertEquals(before, GifEmojiParserUtil.pathList.size());
        // Deleting removes both the list entry and the file on disk.
        assertTrue(!new File(saved).exists());
    }

    @Test
    public void aContactCardIsSharedIntoAGroup() throws Exception {
        chat.login("13800000001");
        chat.driver.start(new Intent(chat.app, PersonalInfoActivity.class).putExtra("uid", "100002"));
        assertTrue(chat.driver.click(R.id.common_title_right_layout) instanceof RemarkActivity);
        assertTrue(chat.driver.click(R.id.remark_share_layout) instanceof ShareFriendActivity);
        chat.driver.screenshot("share-friend");
        chat.driver.click(R.id.share_groups_text);
        // Picking the group opens its chat with a confirm question shown over it.
        assertTrue(chat.clickText("老张钱币拍卖群") instanceof AbsMsgTeamActivity);
        assertTrue(chat.dialogTexts(), chat.dialogTexts().contains("确定分享名片？"));
        chat.clickInDialog("确定");
        // The card shows as a custom row from 100001 with the card label.
        assertTrue(chat.rows().toString(), chat.rows().contains("custom 100001 [名片]"));
        // A single message is fetched as a third member of the group, and its attach JSON must
        // name the shared account.
        JsonObject m = new Client("13800000003").im("history", "session", "20001", "stype", "Team", "before",
                String.valueOf(System.currentTimeMillis() + 60000), "limit", "1").getAsJsonArray("msgs").get(0).getAsJsonObject();
        assertTrue(m.toString(), m.get("attach").getAsString().contains("100002"));
    }

    @Test
    public void aContactCardIsSharedToAnotherFriend() throws Exception {
        chat.login("13800000001");
        chat.driver.start(new Intent(chat.app, PersonalInfoActivity.class).putExtra("uid", "100002"));
        chat.driver.click(R.id.common_title_right_layout);
        chat.driver.click(R.id.remark_share_layout);
        chat.driver.click(R.id.share_friends_text);
        chat.driver.screenshot("share-friend-friends");
        assertTrue(chat.clickText("铜钱爱好者") instanceof AbsMsgP2PActivity);
        // The first chat's guide lies over the question.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Every shown dialog is checked, and only the one holding the question gets its
            // positive button tapped, whatever else lies over it.
            if (dialog.isShowing() && Chat.texts(dialog.getWindow().getDecorView()).contains("确定分享名片？")) {
                dialog.findViewById(R.id.dialog_simple_positive).performClick();
            }
        }
        chat.driver.run(3000);
        assertTrue(chat.rows().toString(), chat.rows().contains("custom 100001 [名片]"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theWinnersNoticesAreListedAndOpenTheOrder() throws Exception {
        ((Map<String, Object>) AppTestRunner.SERVER.state().group("20001").get("bidset")).put("auction_duration_time", 1L);
        // With the group's auction duration set to 1 just above, the countdown started below can
        // end within the test's wait.
        chat.login("13800000003");
        chat.driver.click(R.id.tab2);
        // The seller starts the countdown for good 40001 in group 20001 through the HTTP API.
        new Client("13800000002").api("POST", "auction/countdown", "{\"auction_good_id\":\"40001\",\"tid\":\"20001\"}");
        chat.until(() -> chat.driver.texts().contains("乾隆通宝"));
        // The payment reminder in the list opens the auction info; the same text there then opens
        // the order.
        assertTrue(chat.clickText("付款提醒") instanceof AuctionInfoActivity);
        chat.driver.screenshot("auction-info");
        assertTrue(chat.clickText("付款提醒") instanceof com.jalteno.auction.activity.transaction.TransactionGoodActivity);
    }

    @Test
    public void anOrderCardOpensMyOrdersAndAPreviewCardItsPage() throws Exception {
        Client seller = new Client("13800000002");
        String img = AppTestRunner.SERVER.url() + "img/good_40002_1.png";
        // A custom message of type 101 is the card that opens the order screen, and type 103 is
        // the preview card carrying a web link. Both reuse one image served by the test server.
        seller.send("100001", "P2P", "custom", "[去支付]",
                "{\"type\":101,\"data\":{\"title\":\"点击去支付...\",\"detial\":\"袁大头三年\",\"detailImageURL\":\"" + img + "\"}}");
        seller.send("100001", "P2P", "custom", "[预展]", "{\"type\":103,\"data\":{\"title\":\"周末古钱精品拍\",\"detail\":\"周六晚八点\","
                + "\"detailImageURL\":\"" + img + "\",\"webURL\":\"" + AppTestRunner.SERVER.url() + "share/auction.html?id=30002\"}}");
        chat.login("13800000001");
        chat.driver.start(new Intent(chat.app, com.jalteno.auction.activity.message.AbsMsgP2PActivity.class).putExtra("accid", "100002"));
        chat.driver.screenshot("p2p-cards");
        // Tapping the first card's title opens the order screen.
        assertTrue(chat.clickText("点击去支付...") instanceof com.jalteno.auction.activity.transaction.TransactionGoodActivity);
        chat.driver.screenshot("p2p-cards-after");
        chat.back();
        assertTrue(chat.clickText("周末古钱精品拍") instanceof com.jalteno.auction.activity.WebViewActivity);
        // The web screen gets the card's webURL in its "url" extra.
        assertTrue(chat.driver.top().getIntent().getStringExtra("url").endsWith("share/auction.html?id=30002"));
    }
}
