package com.jalteno.auction.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.ContactMygroupActivity;
import com.jalteno.auction.activity.group.GroupSetActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.activity.newgroup.NewGroupAddActivity;
import com.jalteno.auction.activity.newgroup.NewGroupFriendsActivity;
import com.jalteno.auction.activity.newgroup.NewGroupNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.State;

/** Jobs 56 to 65: my groups, creating a group, inviting, settings, managers, QR code. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsTest {
    private final AppDriver d = new AppDriver();
    private final State server = AppTestRunner.SERVER.state();

    private void loginAs(String phone) {
        d.launch();
        d.login(phone, "123456");
        d.run(1000);
    }

    /** Creates a group on the app's screens: avatar, name, rules; then invites these friends. */
    static Map<String, Object> createGroup(AppDriver d, State server, String name, String... friends) throws Exception {
        d.start(new Intent(RuntimeEnvironment.getApplication(), NewGroupAddActivity.class));
        d.click(R.id.new_group_add_avatar_layout);
        Screens.press(d, "从图片库选择相片");
        Screens.pickAndCropPicture(d);
        assertTrue(d.click(R.id.new_group_add_name_layout) instanceof NewGroupNameActivity);
        Screens.type(d, R.id.new_group_name_edit, name);
        d.click(R.id.common_title_right_layout);
        d.click(R.id.new_group_add_post_layout);
        Screens.type(d, R.id.new_group_post_edit, "每周六晚八点开拍");
        d.click(R.id.common_title_right_layout);
        d.screenshot("new_group_add");
        assertTrue(d.click(R.id.new_group_add_confirm) instanceof NewGroupFriendsActivity);
        for (String f : friends) {
            Screens.tapInRow(d, R.id.new_group_friends_list, f, R.id.adapter_new_group_friends_list_checkbox);
        }
        d.screenshot("new_group_friends");
        d.click(R.id.common_title_right_layout);
        synchronized (server) {
            List<Map<String, Object>> groups = server.groups();
            return groups.get(groups.size() - 1);
        }
    }

    /** Jobs 57 and 58: a group made with an avatar, name and rules, with the chosen friends in it. */
    @Test
    public void createAGroupAndInviteFriends() throws Exception {
        loginAs("13800000001");
        Map<String, Object> g = createGroup(d, server, "周末钱币群", "钱币小王");
        System.out.println("TOP " + d.top() + " " + d.top().findViewById(R.id.tab3) + " " + d.top().findViewById(R.id.tab1) + " " + d.top().isFinishing() + " " + R.id.tab3);
        d.screenshot("group_chat");
        assertEquals("周末钱币群", g.get("name"));
        assertEquals("每周六晚八点开拍", g.get("announcement"));
        assertEquals("100001", g.get("owner"));
        assertEquals(List.of("100001", "100002"), g.get("members"));
        assertTrue(String.valueOf(g.get("favicon_url")).startsWith("http"));
    }

    /** Opens the group's chat (which syncs its members), then its settings as the chat's menu does. */
    private void groupSet(String tid) {
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), com.jalteno.auction.activity.message.AbsMsgTeamActivity.class);
        chat.putExtra("group_id", tid);
        d.start(chat);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.jalteno.auction.activity.group.GroupSetActivity.class);
        i.putExtra("tid", tid);
        d.start(i);
    }

    /** Opens the group's chat from my groups, then its settings through the chat's menu. */
    private void settingsFromMyGroups(String group) {
        d.click(R.id.tab3);
        assertTrue(d.click(R.id.contact_group_layout) instanceof ContactMygroupActivity);
        assertTrue(Screens.tapRow(d, R.id.contact_mygroup_list, group) instanceof AbsMsgTeamActivity);
        shadowOf(d.top()).clickMenuItem(R.id.message_activity_menu_action);
        assertTrue(d.run(3000) instanceof GroupSetActivity);
    }

    private List<String> members(String tid) {
        synchronized (server) {
            return new ArrayList<>(server.members(tid));
        }
    }

    /** Clicks the avatar (or operation icon) of the member grid's cell at this position. */
    private void cell(int position, int id) {
        GridView grid = (GridView) d.top().findViewById(R.id.group_set_member_grid);
        grid.getChildAt(position).findViewById(id).performClick();
        d.run(3000);
    }

    /** Job 56: my groups lists the groups I am in; I leave one, but not one with an open order. */
    @Test
    public void myGroupsAndLeavingOne() throws Exception {
        loginAs("13800000003");
        settingsFromMyGroups("纸币交流群");
        d.screenshot("group_set_member");
        d.click(R.id.group_set_option);
        assertTrue(members("20002").contains("100003"));
        d.top().finish();
        d.run(500);
        d.top().finish();
        assertTrue(d.run(1000) instanceof ContactMygroupActivity);
        d.screenshot("my_groups");
        Screens.tapRow(d, R.id.contact_mygroup_list, "老张钱币拍卖群");
        shadowOf(d.top()).clickMenuItem(R.id.message_activity_menu_action);
        d.run(3000);
        assertTrue(d.click(R.id.group_set_option) instanceof ContactMygroupActivity);
        assertEquals(List.of("100001", "100002"), members("20001"));
        assertFalse(d.texts(), d.texts().contains("老张钱币拍卖群"));
        assertTrue(d.texts(), d.texts().contains("纸币交流群"));
    }

    /** Job 59: the owner sees every member with their role and removes a plain member. */
    @Test
    public void ownerSeesMembersAndRemovesOne() throws Exception {
        loginAs("13800000001");
        settingsFromMyGroups("老张钱币拍卖群");
        assertTrue(d.texts(), d.texts().startsWith("拍场设置（3人）\n老张收藏\n群主\n小王\n管理员\n铜钱爱好者"));
        d.screenshot("group_set");
        cell(4, R.id.view_group_set_member_avatar);
        d.screenshot("group_set_remove");
        cell(2, R.id.view_group_set_member_delete);
        assertEquals(List.of("100001", "100002"), members("20001"));
        // Opened again, the settings show the members left.
        d.top().finish();
        d.run(500);
        shadowOf(d.top()).clickMenuItem(R.id.message_activity_menu_action);
        d.run(3000);
        assertTrue(d.texts(), d.texts().startsWith("拍场设置（2人）\n老张收藏\n群主\n小王\n管理员\n群头像"));
    }

    @Test
    public void explore() throws Exception {
        loginAs("13800000001");
        groupSet("20001");
        System.out.println("EXPLORE\n" + d.texts());
        d.screenshot("x_group_set");
    }
}
