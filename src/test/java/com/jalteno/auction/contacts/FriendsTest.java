/*
 * Checks the contacts tab and the friend flows behind it: the list, requests, search, remarks,
 * blocking, clearing a chat and deleting a friend. Each test drives the app through an AppDriver
 * and then reads the test server's state directly. There a friendship is a row of the friends
 * table keyed by owner and friend account ids, with a state field and a remark. Every read of that
 * state is made inside a block synchronized on the State object.
 */
package com.jalteno.auction.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AddFriendsActivity;
import com.jalteno.auction.activity.AddFriendsVerifyActivity;
import com.jalteno.auction.activity.ContactNewFriendsActivity;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.RemarkActivity;
import com.jalteno.auction.activity.message.AbsMsgP2PActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import server.State;

/** Contacts, friend requests, profiles, remarks. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTest {
    private final AppDriver d = new AppDriver();
    /**
     * The test runner's shared server state, read only while holding its lock.
     */
    private final State server = AppTestRunner.SERVER.state();

    /**
     * Launches the app, logs in with the shared test password and opens the contacts tab.
     */
    private void contactsAs(String phone) {
        d.launch();
        d.login(phone, "123456");
        d.click(R.id.tab3);
    }

    /**
     * Returns the first friends row from owner to friend, or null if there is none. Each direction
     * is a separate row, so the tests check both ways.
     */
    private Map<String, Object> relation(String owner, String friend) {
        synchronized (server) {
            for (Map<String, Object> f : server.table("friends")) {
                if (owner.equals(f.get("owner")) && friend.equals(f.get("friend"))) {
                    return f;
                }
            }
            return null;
        }
    }

    /** Friends sorted by pinyin under letter headers; a tap opens the profile. */
    @Test
    public void contactsListFriendsByPinyinAndOpenTheirProfile() throws Exception {
        contactsAs("13800000001");
        String texts = d.texts();
        d.screenshot("contacts");
        // Letter headers and names come in order as separate lines of the screen text.
        assertTrue(texts, texts.contains("Q\n钱币小王\nT\n铜钱爱好者"));
        TextView badge = (TextView) d.top().findViewById(R.id.new_verify_tip);
        assertTrue(badge.isShown());
        // The one pending request shows as the badge's count.
        assertEquals("1", badge.getText().toString());
        assertTrue(Screens.tapRow(d, R.id.contact_list, "钱币小王") instanceof PersonalInfoActivity);
        d.screenshot("profile");
        texts = d.texts();
        assertTrue(texts, texts.contains("小王") && texts.contains("昵称：钱币小王") && texts.contains("老玩铜号：lwt100002")
                && texts.contains("上海 黄浦区") && texts.contains("私聊"));
    }

    /** Accepting a request makes both friends and adds the friend to the contacts. */
    @Test
    public void acceptingAFriendRequestMakesBothFriends() throws Exception {
        contactsAs("13800000001");
        assertTrue(d.click(R.id.contact_new_friends_layout) instanceof ContactNewFriendsActivity);
        assertTrue(d.texts().contains("我是纸币达人，想和您交流"));
        d.screenshot("new_friends");
        Screens.tapInRow(d, R.id.contact_newfriends_list, "纸币达人", R.id.adapter_contact_newfriends_approve);
        assertTrue(d.texts(), d.texts().contains("已通过验证"));
        // State 1 marks a friendship; both directions carry it after accepting.
        assertEquals(1L, relation("100001", "100004").get("state"));
        assertEquals(1L, relation("100004", "100001").get("state"));
        d.top().finish();
        // Finishing the requests screen returns to the home activity, whose contacts now list the
        // new friend.
        assertTrue(d.run(1000) instanceof IndexActivity);
        assertTrue(d.texts(), d.texts().contains("纸币达人"));
    }

    /** A refused request makes no friends; clearing the list closes every request. */
    @Test
    public void refusingThenClearingTheRequests() throws Exception {
        contactsAs("13800000001");
        d.click(R.id.contact_new_friends_layout);
        Screens.tapInRow(d, R.id.contact_newfriends_list, "纸币达人", R.id.adapter_contact_newfriends_reject);
        assertTrue(d.texts(), d.texts().contains("已拒绝好友申请"));
        // A refused request writes no friends row.
        assertEquals(null, relation("100001", "100004"));
        d.click(R.id.common_title_right_layout);
        d.screenshot("new_friends_menu");
        Screens.tapText(d, "清空列表");
        assertFalse(d.texts(), d.texts().contains("纸币达人"));
        synchronized (server) {
            // The request cleared is the first verifications row, and it is now marked closed.
            assertEquals(true, server.table("verifications").get(0).get("closed"));
        }
        // Reopened, the list stays empty.
        d.top().finish();
        // Half a second of looper time lets the home activity return before the requests screen is
        // opened again.
        d.run(500);
        d.click(R.id.contact_new_friends_layout);
        assertFalse(d.texts(), d.texts().contains("纸币达人"));
    }

    /** Find a user by phone and send a friend request; it shows among the other's requests. */
    @Test
    public void findAUserAndSendAFriendRequest() throws Exception {
        d.launch();
        d.login("13800000003", "123456");
        d.start(new Intent(RuntimeEnvironment.getApplication(), AddFriendsActivity.class));
        // An unregistered number comes first and is refused with a notice.
        Screens.type(d, R.id.add_friends_edit, "13800000009");
        d.click(R.id.add_friends_button);
        assertTrue(d.texts(), d.texts().contains("该用户尚未注册"));
        Screens.type(d, R.id.add_friends_edit, "13800000004");
        d.click(R.id.add_friends_button);
        d.screenshot("add_friends_found");
        assertTrue(d.click(R.id.add_friends_result_layout) instanceof PersonalInfoActivity);
        assertTrue(d.texts(), d.texts().contains("纸币达人") && d.texts().contains("加好友"));
        assertTrue(d.click(R.id.personal_info_option) instanceof AddFriendsVerifyActivity);
        d.screenshot("add_friends_verify");
        Screens.type(d, R.id.add_friends_verify_edit, "我是铜钱爱好者，求加");
        // Sending the request returns to the profile.
        assertTrue(d.click(R.id.common_title_right_layout) instanceof PersonalInfoActivity);
        synchronized (server) {
            // The new request is the second verifications row, after the one at index 0 that the
            // other request tests act on.
            Map<String, Object> v = server.table("verifications").get(1);
            assertEquals("100003", v.get("applicant"));
            assertEquals("100004", v.get("target"));
            assertEquals("我是铜钱爱好者，求加", v.get("verifyMessage"));
        }
    }

    /** Set a remark, then block the friend; an empty remark is not saved. */
    @Test
    public void remarkAndBlockAFriend() throws Exception {
        contactsAs("13800000001");
        Screens.tapRow(d, R.id.contact_list, "钱币小王");
        assertTrue(d.click(R.id.common_title_right_layout) instanceof RemarkActivity);
        d.screenshot("remark");
        // An empty remark keeps the remark screen open, so nothing is saved.
        Screens.type(d, R.id.remark_edit, "");
        assertTrue(d.click(R.id.common_title_right_layout) instanceof RemarkActivity);
        Screens.type(d, R.id.remark_edit, "王老板");
        assertTrue(d.click(R.id.common_title_right_layout) instanceof PersonalInfoActivity);
        assertEquals("王老板", relation("100001", "100002").get("remark"));
        assertTrue(d.texts(), d.texts().contains("王老板"));

        d.click(R.id.common_title_right_layout);
        d.click(R.id.remark_block_switch);
        assertTrue(d.click(R.id.common_title_right_layout) instanceof PersonalInfoActivity);
        // Blocking sets the relation's state to 2 and keeps the remark.
        assertEquals(2L, relation("100001", "100002").get("state"));
        assertEquals("王老板", relation("100001", "100002").get("remark"));

        // Opened again, a blocked friend shows as a friend, and the menu undoes the block.
        d.start(new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class).putExtra("uid", "100002"));
        // A blocked friend's profile still offers a private chat and shows the remark.
        assertTrue(d.texts(), d.texts().contains("王老板") && d.texts().contains("私聊"));
        assertTrue(d.click(R.id.common_title_right_layout) instanceof RemarkActivity);
        d.click(R.id.remark_block_switch);
        assertTrue(d.click(R.id.common_title_right_layout) instanceof PersonalInfoActivity);
        // Unblocking brings the state back to 1.
        assertEquals(1L, relation("100001", "100002").get("state"));
    }

    /** Clearing a friend's chat from their profile clears it alone, with another chat open. */
    @Test
    public void clearOneFriendsChatWithAnothersOpen() throws Exception {
        contactsAs("13800000001");
        // Two chats get one message each. The second chat stays open under the profile, so the
        // clearing happens with it open.
        chat("100002", "给小王的消息");
        back();
        chat("100003", "给铜钱的消息");
        d.start(new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class).putExtra("uid", "100002"));
        d.click(R.id.common_title_right_layout);
        // The clean button on the remark screen clears the chat with this friend.
        d.click(R.id.remark_clean_button);
        // The first back leaves the remark screen; the next leaves the profile and lands on the
        // second chat.
        back();
        assertTrue(back() instanceof AbsMsgP2PActivity);
        assertTrue(d.texts(), d.texts().contains("给铜钱的消息"));
        back();
        // Reopened with no text, to see whether the cleared messages come back.
        chat("100002", null);
        assertFalse(d.texts(), d.texts().contains("给小王的消息"));
    }

    /** Opens the chat with this friend and sends this text, if any. */
    private void chat(String accid, String text) {
        d.start(new Intent(RuntimeEnvironment.getApplication(), AbsMsgP2PActivity.class).putExtra("accid", accid));
        if (text != null) {
            Screens.type(d, R.id.editTextMessage, text);
            d.click(R.id.buttonSendMessage);
        }
    }

    private android.app.Activity back() {
        // Finishes the top activity and returns whatever is on top after a second of looper time.
        d.top().finish();
        return d.run(1000);
    }

    /** Deleting a friend ends the friendship both ways and takes them off the contacts. */
    @Test
    public void deleteAFriend() throws Exception {
        contactsAs("13800000001");
        // The T header is checked as a whole line, so a name merely containing T does not count.
        assertTrue(d.texts(), java.util.Arrays.asList(d.texts().split("\n")).contains("T"));
        Screens.tapRow(d, R.id.contact_list, "铜钱爱好者");
        d.click(R.id.common_title_right_layout);
        d.click(R.id.remark_delete_button);
        d.screenshot("remark_delete");
        // Confirming the delete returns to the profile, which now offers to add the friend again.
        assertTrue(Screens.tapText(d, "删除") instanceof PersonalInfoActivity);
        // The friendship rows in both directions are gone.
        assertEquals(null, relation("100001", "100003"));
        assertEquals(null, relation("100003", "100001"));
        assertTrue(d.texts(), d.texts().contains("加好友"));
        d.top().finish();
        assertTrue(d.run(1000) instanceof IndexActivity);
        assertFalse(d.texts(), d.texts().contains("铜钱爱好者"));
        // The letter they stood alone under goes with them.
        assertFalse(d.texts(), java.util.Arrays.asList(d.texts().split("\n")).contains("T"));
        assertTrue(d.texts(), d.texts().contains("钱币小王"));
    }
}
