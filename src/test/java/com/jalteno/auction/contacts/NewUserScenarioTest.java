package com.jalteno.auction.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AddFriendsActivity;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.activity.LoginActivity;
import com.jalteno.auction.activity.group.GroupSetActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforActivity;
import com.jalteno.auction.activity.newgroup.NewGroupNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import server.State;

/**
 * Two users as new users would go: one finds the other and sends a friend request, the other
 * accepts; one creates a group, invites the other, renames it, makes the other manager and
 * removes a member.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewUserScenarioTest {
    private final AppDriver d = new AppDriver();
    private final State server = AppTestRunner.SERVER.state();

    private void logOut() {
        d.start(new Intent(RuntimeEnvironment.getApplication(), MyUserInforActivity.class));
        assertTrue(d.click(R.id.fragment_my_user_infor_logout) instanceof LoginActivity);
    }

    @Test
    public void twoUsersBefriendThenRunAGroupTogether() throws Exception {
        // 纸币达人 (13800000004) finds 钱币小王 (13800000002) and asks to be friends.
        d.launch();
        d.login("13800000004", "123456");
        d.start(new Intent(RuntimeEnvironment.getApplication(), AddFriendsActivity.class));
        Screens.type(d, R.id.add_friends_edit, "13800000002");
        d.click(R.id.add_friends_button);
        d.click(R.id.add_friends_result_layout);
        d.click(R.id.personal_info_option);
        d.click(R.id.common_title_right_layout);
        logOut();

        // 钱币小王 sees the request and accepts it: both are friends.
        assertTrue(d.login("13800000002", "123456") instanceof IndexActivity);
        d.run(1000);
        d.click(R.id.tab3);
        d.click(R.id.contact_new_friends_layout);
        Screens.tapInRow(d, R.id.contact_newfriends_list, "纸币达人", R.id.adapter_contact_newfriends_approve);
        synchronized (server) {
            assertTrue(server.friends("100002").contains("100004"));
            assertTrue(server.friends("100004").contains("100002"));
        }
        d.top().finish();
        d.run(1000);
        assertTrue(d.texts(), d.texts().contains("纸币达人"));

        // 钱币小王 creates a group with 纸币达人 and 铜钱爱好者 in it, and renames it.
        Map<String, Object> g = GroupsTest.createGroup(d, server, "小王的钱币群", "纸币达人", "铜钱爱好者");
        String tid = (String) g.get("tid");
        assertTrue(d.top() instanceof AbsMsgTeamActivity);
        assertEquals(List.of("100002", "100004", "100003"), server.members(tid));
        GroupsTest.openSettingsFromChat(d);
        assertTrue(d.click(R.id.group_set_name_layout) instanceof NewGroupNameActivity);
        Screens.type(d, R.id.new_group_name_edit, "小王钱币拍卖群");
        assertTrue(d.click(R.id.common_title_right_layout) instanceof GroupSetActivity);
        assertEquals("小王钱币拍卖群", server.group(tid).get("name"));

        // 纸币达人 becomes manager; 铜钱爱好者 is removed.
        d.click(R.id.group_set_manager_layout);
        Screens.tapInRow(d, R.id.group_set_manager_list, "纸币达人", R.id.adapter_new_group_friends_list_checkbox);
        assertTrue(d.click(R.id.common_title_right_layout) instanceof GroupSetActivity);
        assertEquals(List.of("100004"), server.group(tid).get("managers"));
        d.screenshot("scenario_group_set");
        GroupsTest.cell(d, 4, R.id.view_group_set_member_avatar);
        GroupsTest.cell(d, 2, R.id.view_group_set_member_delete);
        assertEquals(List.of("100002", "100004"), server.members(tid));
        logOut();

        // 纸币达人 sees the renamed group among their groups, as its manager.
        d.login("13800000004", "123456");
        d.run(1000);
        d.click(R.id.tab3);
        d.click(R.id.contact_group_layout);
        assertTrue(d.texts(), d.texts().contains("小王钱币拍卖群"));
        Screens.tapRow(d, R.id.contact_mygroup_list, "小王钱币拍卖群");
        GroupsTest.openSettingsFromChat(d);
        d.screenshot("scenario_manager_view");
        assertTrue(d.texts(), d.texts().startsWith("拍场设置（2人）\n钱币小王\n群主\n纸币达人\n管理员"));
    }
}
