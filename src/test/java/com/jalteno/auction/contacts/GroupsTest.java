/*
 * Checks the group screens: creating a group, my groups and leaving one, member removal, edits of
 * name, rules and avatar, bid settings, managers, the QR code, muting and the owner-qualification
 * application. Tests drive the app with an AppDriver and read the test server's State under its
 * lock to check what the screens saved. createGroup, openSettingsFromChat and cell are static and
 * take the driver as a parameter, so other classes in the package can call them. The private
 * overloads pass this class's driver.
 */
package com.jalteno.auction.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.ContactMygroupActivity;
import com.jalteno.auction.activity.group.GroupMemberAllActivity;
import com.jalteno.auction.activity.group.GroupQrcodeActivity;
import com.jalteno.auction.activity.group.GroupSetActivity;
import com.jalteno.auction.activity.group.GroupSetManagerActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.activity.newgroup.NewGroupAddActivity;
import com.jalteno.auction.activity.newgroup.NewGroupApplyActivity;
import com.jalteno.auction.activity.newgroup.NewGroupFriendsActivity;
import com.jalteno.auction.activity.newgroup.NewGroupNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.State;

/** My groups, creating a group, inviting, settings, managers, QR code. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsTest {
    private final AppDriver d = new AppDriver();
    private final State server = AppTestRunner.SERVER.state();

    /**
     * Launches the app, logs in and lets a second of looper time pass before the test's first
     * click.
     */
    private void loginAs(String phone) {
        d.launch();
        d.login(phone, "123456");
        d.run(1000);
    }

    /** Creates a group on the app's screens: avatar, name, rules; then invites these friends. */
    static Map<String, Object> createGroup(AppDriver d, State server, String name, String... friends) throws Exception {
        // The new-group screen is started directly rather than from a menu.
        d.start(new Intent(RuntimeEnvironment.getApplication(), NewGroupAddActivity.class));
        d.click(R.id.new_group_add_avatar_layout);
        // The avatar sheet's gallery choice is followed by a picked and cropped picture.
        Screens.press(d, "从图片库选择相片");
        Screens.pickAndCropPicture(d);
        assertTrue(d.click(R.id.new_group_add_name_layout) instanceof NewGroupNameActivity);
        Screens.type(d, R.id.new_group_name_edit, name);
        // Each edit screen saves with its title's right-hand button and returns to the new-group
        // screen.
        d.click(R.id.common_title_right_layout);
        d.click(R.id.new_group_add_post_layout);
        Screens.type(d, R.id.new_group_post_edit, "每周六晚八点开拍");
        d.click(R.id.common_title_right_layout);
        d.screenshot("new_group_add");
        assertTrue(d.click(R.id.new_group_add_confirm) instanceof NewGroupFriendsActivity);
        // Each named friend's row checkbox is ticked before the group is confirmed.
        for (String f : friends) {
            Screens.tapInRow(d, R.id.new_group_friends_list, f, R.id.adapter_new_group_friends_list_checkbox);
        }
        d.screenshot("new_group_friends");
        d.click(R.id.common_title_right_layout);
        // The new group is taken as the last in the server's list, read under its lock; this holds
        // only if no other group was added in between.
        synchronized (server) {
            List<Map<String, Object>> groups = server.groups();
            return groups.get(groups.size() - 1);
        }
    }

    /** A group made with an avatar, name and rules, with the chosen friends in it. */
    @Test
    public void createAGroupAndInviteFriends() throws Exception {
        loginAs("13800000001");
        Map<String, Object> g = createGroup(d, server, "周末钱币群", "钱币小王");
        System.out.println("TOP " + d.top() + " " + d.top().findViewById(R.id.tab3) + " " + d.top().findViewById(R.id.tab1) + " " + d.top().isFinishing() + " " + R.id.tab3);
        d.screenshot("group_chat");
        assertEquals("周末钱币群", g.get("name"));
        assertEquals("每周六晚八点开拍", g.get("announcement"));
        assertEquals("100001", g.get("owner"));
        // The members list the owner first, then the invited friend.
        assertEquals(List.of("100001", "100002"), g.get("members"));
        // The avatar was uploaded, so the stored URL is an http one.
        assertTrue(String.valueOf(g.get("favicon_url")).startsWith("http"));
    }

    /** Opens the group's chat from my groups, then its settings through the chat's menu. */
    private void settingsFromMyGroups(String group) {
        d.click(R.id.tab3);
        assertTrue(d.click(R.id.contact_group_layout) instanceof ContactMygroupActivity);
        assertTrue(Screens.tapRow(d, R.id.contact_mygroup_list, group) instanceof AbsMsgTeamActivity);
        openSettingsFromChat();
    }

    /** The chat's menu: straight to the settings, or for those who may publish, its popup's settings item. */
    private void openSettingsFromChat() {
        openSettingsFromChat(d);
    }

    static void openSettingsFromChat(AppDriver d) {
        // The chat's menu action is clicked through the Robolectric activity shadow.
        shadowOf(d.top()).clickMenuItem(R.id.message_activity_menu_action);
        // When the click does not reach the settings directly, a popup appeared instead. The most
        // recently added window view is that popup, and its settings item is clicked.
        if (!(d.run(3000) instanceof GroupSetActivity)) {
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            windows.get(windows.size() - 1).findViewById(R.id.group_chat_set_layout).performClick();
        }
        assertTrue(d.run(3000) instanceof GroupSetActivity);
    }

    /**
     * Copied under the lock, so assertions compare a snapshot rather than the server's live list.
     */
    private List<String> members(String tid) {
        synchronized (server) {
            return new ArrayList<>(server.members(tid));
        }
    }

    /** Clicks the avatar (or operation icon) of the member grid's cell at this position. */
    private void cell(int position, int id) {
        cell(d, position, id);
    }

    static void cell(AppDriver d, int position, int id) {
        cell(d, R.id.group_set_member_grid, position, id);
    }

    private void cell(int gridId, int position, int id) {
        cell(d, gridId, position, id);
    }

    /**
     * Three seconds of looper time follow the click for the removal or navigation it sets off.
     */
    static void cell(AppDriver d, int gridId, int position, int id) {
        GridView grid = (GridView) d.top().findViewById(gridId);
        grid.getChildAt(position).findViewById(id).performClick();
        d.run(3000);
    }

    /** My groups lists the groups I am in; I leave one, but not one with an open order. */
    @Test
    public void myGroupsAndLeavingOne() throws Exception {
        loginAs("13800000003");
        settingsFromMyGroups("纸币交流群");
        d.screenshot("group_set_member");
        // The first leave is refused, and the member stays in group 20002.
        d.click(R.id.group_set_option);
        assertTrue(members("20002").contains("100003"));
        d.top().finish();
        d.run(500);
        // Two finishes close the settings and then the group chat, landing back on my groups.
        d.top().finish();
        assertTrue(d.run(1000) instanceof ContactMygroupActivity);
        d.screenshot("my_groups");
        Screens.tapRow(d, R.id.contact_mygroup_list, "老张钱币拍卖群");
        openSettingsFromChat();
        // Leaving the second group succeeds and returns to my groups.
        assertTrue(d.click(R.id.group_set_option) instanceof ContactMygroupActivity);
        assertEquals(List.of("100001", "100002"), members("20001"));
        assertFalse(d.texts(), d.texts().contains("老张钱币拍卖群"));
        assertTrue(d.texts(), d.texts().contains("纸币交流群"));
    }

    /** The owner sees every member with their role and removes two plain members, one after the other. */
    @Test
    public void ownerSeesMembersAndRemovesTwo() throws Exception {
        // A fourth member is added straight into the server's list, under the lock, before the
        // owner logs in.
        synchronized (server) {
            server.members("20001").add("100004");
        }
        loginAs("13800000001");
        settingsFromMyGroups("老张钱币拍卖群");
        // The header carries the member count, then each member's name and role in order, the
        // owner first.
        assertTrue(d.texts(), d.texts().startsWith("拍场设置（4人）\n老张收藏\n群主\n小王\n管理员\n铜钱爱好者\n纸币达人"));
        d.screenshot("group_set");
        // Cell 5 lies beyond the four member cells and is an operation icon; after it, the cells
        // offer delete marks.
        cell(5, R.id.view_group_set_member_avatar);
        d.screenshot("group_set_remove");
        // Cell 2 is the third member. Removing it turns 100001, 100002, 100003, 100004 into
        // 100001, 100002, 100004.
        cell(2, R.id.view_group_set_member_delete);
        assertEquals(List.of("100001", "100002", "100004"), members("20001"));
        assertTrue(d.texts(), d.texts().startsWith("拍场设置（3人）\n老张收藏\n群主\n小王\n管理员\n纸币达人\n群头像"));
        // The second removal takes the member that the grid now shows in that cell.
        cell(2, R.id.view_group_set_member_delete);
        // The same cell now removes 100004.
        assertEquals(List.of("100001", "100002"), members("20001"));
        assertTrue(d.texts(), d.texts().startsWith("拍场设置（2人）\n老张收藏\n群主\n小王\n管理员\n群头像"));
        // Opened again, the settings show the members left.
        d.top().finish();
        d.run(500);
        openSettingsFromChat();
        assertTrue(d.texts(), d.texts().startsWith("拍场设置（2人）\n老张收藏\n群主\n小王\n管理员\n群头像"));
    }

    private Map<String, Object> group(String tid) {
        synchronized (server) {
            // A shallow copy under the lock: nested maps such as bidset are still the server's
            // own.
            return new HashMap<>(server.group(tid));
        }
    }

    /** A manager removes a plain member on the all-members screen. */
    @Test
    public void managerRemovesAMemberFromAllMembers() throws Exception {
        loginAs("13800000002");
        settingsFromMyGroups("老张钱币拍卖群");
        // For a manager, cell 5 leads to the all-members screen rather than to removal.
        cell(5, R.id.view_group_set_member_avatar);
        assertTrue(d.top() instanceof GroupMemberAllActivity);
        assertTrue(d.texts(), d.texts().startsWith("全部成员(3)"));
        // Cell 4 on that grid turns on removal, then cell 2 removes the third member.
        cell(R.id.group_member_all_grid, 4, R.id.view_group_set_member_avatar);
        d.screenshot("group_member_all");
        cell(R.id.group_member_all_grid, 2, R.id.view_group_set_member_delete);
        assertEquals(List.of("100001", "100002"), members("20001"));
        assertTrue(d.texts(), d.texts().startsWith("全部成员(2)"));
    }

    /** The owner renames the group, edits its rules, avatar and their own nickname in it. */
    @Test
    public void editTheGroupsNameRulesAvatarAndMyNickname() throws Exception {
        loginAs("13800000001");
        settingsFromMyGroups("老张钱币拍卖群");
        assertTrue(d.click(R.id.group_set_name_layout) instanceof NewGroupNameActivity);
        // This name is 16 characters, one over the 15 allowed, so it is refused and the name
        // screen stays.
        Screens.type(d, R.id.new_group_name_edit, "老张钱币拍卖群老张钱币拍卖群老张");
        assertTrue(d.click(R.id.common_title_right_layout) instanceof NewGroupNameActivity);
        assertEquals("群名称长度不能超过15个字符", ShadowToast.getTextOfLatestToast());
        Screens.type(d, R.id.new_group_name_edit, "老张精品钱币群");
        assertTrue(d.click(R.id.common_title_right_layout) instanceof GroupSetActivity);

        d.click(R.id.group_set_post_layout);
        Screens.type(d, R.id.new_group_post_edit, "周五晚八点开拍");
        assertTrue(d.click(R.id.common_title_right_layout) instanceof GroupSetActivity);

        d.click(R.id.group_set_myname_layout);
        Screens.type(d, R.id.fragment_my_user_infor_name_edit, "张老板");
        assertTrue(d.click(R.id.common_title_right_layout) instanceof GroupSetActivity);

        // The old avatar URL is kept to show that the upload replaced it.
        String oldAvatar = (String) group("20001").get("favicon_url");
        top(R.id.group_set_avatar_layout);
        // The avatar choices appear in a new window, the last window view, whose gallery entry is
        // tapped.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        windows.get(windows.size() - 1).findViewById(R.id.fragment_my_main_user_infor_layout_gallery).performClick();
        Screens.pickAndCropPicture(d);

        Map<String, Object> g = group("20001");
        assertEquals("老张精品钱币群", g.get("name"));
        assertEquals("周五晚八点开拍", g.get("announcement"));
        // The nickname is stored per member id under nicks.
        assertEquals(Map.of("100001", "张老板"), g.get("nicks"));
        assertFalse(oldAvatar.equals(g.get("favicon_url")));
        String texts = d.texts();
        d.screenshot("group_set_edited");
        assertTrue(texts, texts.contains("老张精品钱币群") && texts.contains("周五晚八点开拍") && texts.contains("张老板"));
    }

    /**
     * Clicks a view on the top activity without running the looper afterwards.
     */
    private void top(int id) {
        d.top().findViewById(id).performClick();
    }

    /** Commission, bid steps and the owner's switches; out-of-range values are refused. */
    @Test
    public void commissionBidStepsAndSwitches() throws Exception {
        loginAs("13800000001");
        settingsFromMyGroups("老张钱币拍卖群");
        d.click(R.id.group_set_commission_layout);
        // A commission of 100 percent is refused.
        Screens.type(d, R.id.new_group_commission_edit, "100");
        d.click(R.id.common_title_right_layout);
        assertEquals("请输入合适的佣金比例", ShadowToast.getTextOfLatestToast());
        // Text that is no number is refused the same way.
        ShadowToast.reset();
        Screens.type(d, R.id.new_group_commission_edit, ".");
        d.click(R.id.common_title_right_layout);
        assertEquals("请输入合适的佣金比例", ShadowToast.getTextOfLatestToast());
        Screens.type(d, R.id.new_group_commission_edit, "8");
        assertTrue(d.click(R.id.common_title_right_layout) instanceof GroupSetActivity);
        // The 8 typed is stored as the fraction 0.08 and shown back with two decimals as 8.00.
        assertEquals(0.08, ((Number) group("20001").get("commission_percent")).doubleValue(), 1e-9);
        assertTrue(d.texts(), d.texts().contains("8.00"));

        d.click(R.id.group_set_bidset_layout);
        d.screenshot("group_set_bid");
        // 200 seconds lies outside the 5 to 180 second countdown range.
        Screens.type(d, R.id.group_set_bid_remind_edit, "200");
        d.click(R.id.common_title_right_layout);
        assertEquals("倒计时在5秒~180秒之间", ShadowToast.getTextOfLatestToast());
        Screens.type(d, R.id.group_set_bid_remind_edit, "60");
        Screens.type(d, R.id.group_set_bid_100_edit, "2");
        assertTrue(d.click(R.id.common_title_right_layout) instanceof GroupSetActivity);
        Map<?, ?> bidset = (Map<?, ?>) group("20001").get("bidset");
        // Whole numbers come back from the server state as Long.
        assertEquals(60L, bidset.get("auction_duration_time"));
        assertEquals(2L, bidset.get("lower_100"));

        // All four switches start off; after one click each, every flag reads 1.
        d.click(R.id.group_set_verify_switch);
        d.click(R.id.group_set_hide_member_switch);
        d.click(R.id.group_set_auction_mute_switch);
        d.click(R.id.group_set_section_ignore_switch);
        Map<String, Object> g = group("20001");
        for (String k : new String[] {"need_verification", "is_hide_group_user", "is_auction_forbid_speak", "is_ignore_bid_ladder"}) {
            assertEquals(k, 1L, g.get(k));
        }
    }

    /** The owner appoints one member manager and removes another. */
    @Test
    public void appointAndRemoveManagers() throws Exception {
        loginAs("13800000001");
        settingsFromMyGroups("老张钱币拍卖群");
        assertTrue(d.click(R.id.group_set_manager_layout) instanceof GroupSetManagerActivity);
        d.screenshot("group_set_manager");
        // Ticking a plain member appoints them, and the saved list keeps the existing manager
        // first.
        Screens.tapInRow(d, R.id.group_set_manager_list, "铜钱爱好者", R.id.adapter_new_group_friends_list_checkbox);
        assertTrue(d.click(R.id.common_title_right_layout) instanceof GroupSetActivity);
        assertEquals(List.of("100002", "100003"), group("20001").get("managers"));
        d.click(R.id.group_set_manager_layout);
        // Unticking the existing manager removes them, leaving only 100003.
        Screens.tapInRow(d, R.id.group_set_manager_list, "小王", R.id.adapter_new_group_friends_list_checkbox);
        assertTrue(d.click(R.id.common_title_right_layout) instanceof GroupSetActivity);
        assertEquals(List.of("100003"), group("20001").get("managers"));
    }

    /** The group's QR code holds the group's link; saving it writes a picture. */
    @Test
    public void groupQrCodeHoldsTheGroupLink() throws Exception {
        loginAs("13800000003");
        settingsFromMyGroups("纸币交流群");
        assertTrue(d.click(R.id.group_set_qr_layout) instanceof GroupQrcodeActivity);
        d.screenshot("group_qrcode");
        assertTrue(d.texts(), d.texts().contains("纸币交流群"));
        // The QR picture is read straight from the image view's bitmap.
        Bitmap qr = ((BitmapDrawable) ((ImageView) d.top().findViewById(R.id.group_qrcode_image)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing decodes the pixels back to text, which must end with the group's share path and id
        // 20002.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertTrue(text, text.endsWith("share/toApp.html?group_id=20002"));
        // Saving needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        d.top().findViewById(R.id.group_qrcode_image).performLongClick();
        // The long press opens a popup window, reached through the application shadow's latest
        // popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.save_picture_to_gallery).performClick();
        d.run(1000);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    /** Muting the group stays set when the settings open again; clearing the history. */
    @Test
    public void muteTheGroupAndClearItsHistory() throws Exception {
        loginAs("13800000003");
        settingsFromMyGroups("纸币交流群");
        SwitchCompat mute = (SwitchCompat) d.top().findViewById(R.id.group_set_silent_switch);
        assertFalse(mute.isChecked());
        d.click(R.id.group_set_clean_layout);
        // The clear choice is the first item of the bottom sheet inside the settings screen.
        d.top().findViewById(R.id.group_set_slide).findViewById(R.id.view_bottom_slid_item1).performClick();
        assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
        d.click(R.id.group_set_silent_switch);
        assertEquals("已开启免打扰", ShadowToast.getTextOfLatestToast());
        d.top().finish();
        d.run(500);
        openSettingsFromChat();
        // The reopened settings show the mute switch still on.
        assertTrue(((SwitchCompat) d.top().findViewById(R.id.group_set_silent_switch)).isChecked());
    }

    /** One not yet qualified applies with three photos, and may then create a group. */
    @Test
    public void applyForGroupOwnerQualification() throws Exception {
        loginAs("13800000003");
        // Without the qualification, the new-group entry leads to the application screen.
        assertTrue(newGroupFromMenu() instanceof NewGroupApplyActivity);
        d.click(R.id.new_group_apply_confirm);
        // Confirming with no photos is refused.
        assertEquals("请上传全部三张照片", ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.new_group_apply_up_photo_image, R.id.new_group_apply_front_photo_image,
                R.id.new_group_apply_back_photo_image}) {
            // Each photo slot is tapped and then filled with a taken picture.
            top(id);
            Screens.takePicture(d);
        }
        d.screenshot("new_group_apply");
        d.click(R.id.new_group_apply_confirm);
        d.run(3000);
        assertEquals("申请成功，请等待审核结果", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            Map<String, Object> me = server.user("100003");
            // validate_state reads 1 after applying, and the back photo's URL is an uploaded one.
            assertEquals(1L, me.get("validate_state"));
            assertTrue(String.valueOf(me.get("identifier_back")).startsWith("http"));
        }
        d.top().finish();
        d.run(500);
        // After applying, the same menu entry opens group creation.
        assertTrue(newGroupFromMenu() instanceof NewGroupAddActivity);
    }

    /** The messages tab's "+" menu, then its 新建群 entry. */
    private Activity newGroupFromMenu() {
        d.click(R.id.tab2);
        d.click(R.id.common_title_right_layout);
        // The "+" menu is the newest window, and its new-group item is tapped there.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        windows.get(windows.size() - 1).findViewById(R.id.xinjianqun).performClick();
        return d.run(3000);
    }
}
