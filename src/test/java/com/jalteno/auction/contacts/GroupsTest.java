package com.jalteno.auction.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.newgroup.NewGroupAddActivity;
import com.jalteno.auction.activity.newgroup.NewGroupFriendsActivity;
import com.jalteno.auction.activity.newgroup.NewGroupNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        d.launch();
        d.login(phone, "123456");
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
        System.out.println("TOP " + d.top() + "\n" + d.texts());
        d.screenshot("group_chat");
        assertEquals("周末钱币群", g.get("name"));
        assertEquals("每周六晚八点开拍", g.get("announcement"));
        assertEquals("100001", g.get("owner"));
        assertEquals(List.of("100001", "100002"), g.get("members"));
        assertTrue(String.valueOf(g.get("favicon_url")).startsWith("http"));
    }
}
