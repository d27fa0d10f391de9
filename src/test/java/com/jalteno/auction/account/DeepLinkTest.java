package com.jalteno.auction.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.net.Uri;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.chat.Client;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app opened from a link (a group, a friend) or from a notification. */
@RunWith(AppTestRunner.class)
public class DeepLinkTest {
    private final AppDriver driver = new AppDriver();

    /**
     * Runs before each test, so every link and notification is handled while a session is in
     * place.
     */
    @Before
    public void loggedIn() {
        driver.launch();
        driver.login("13800000001", "123456");
    }

    /**
     * A group the user is not in opens nothing new: the app stays on the hub, shows a toast and
     * leaves a verification row with applicant 100001 and target 20002 on the server.
     */
    @Test
    public void linkToAGroupNotJoinedSendsAJoinRequest() {
        assertTrue(open("jalteno://auction?group_id=20002") instanceof IndexActivity);
        assertEquals("已申请加入拍卖群", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestRunner.SERVER.state().table("verifications").stream()
                .anyMatch(v -> "100001".equals(v.get("applicant")) && "20002".equals(v.get("target"))));
    }

    @Test
    public void linkToMyGroupOpensItsChat() {
        Activity chat = open("jalteno://auction?group_id=20001");
        assertTrue(chat instanceof AbsMsgTeamActivity);
        assertEquals("20001", chat.getIntent().getStringExtra("group_id"));
    }

    @Test
    public void linkToAUserOpensTheProfile() {
        assertTrue(open("jalteno://auction?friendAccid=100004") instanceof PersonalInfoActivity);
        assertTrue(driver.texts().contains("纸币达人"));
    }

    /**
     * The group message arrives between two person-to-person ones, so the newest message is not
     * the group's, yet the notification under id 100 is still expected to open group 20001. Each
     * run(3000) gives one push time to arrive before the next is sent.
     */
    @Test
    public void tappingAGroupsNotificationOpensItsChat() throws Exception {
        SessionTest.inTheBackground();
        new Client("13800000002").sendText("100001", "P2P", "在吗？");
        driver.run(3000);
        new Client("13800000002").sendText("20001", "Team", "今晚八点开拍");
        driver.run(3000);
        new Client("13800000003").sendText("100001", "P2P", "群里见");
        driver.run(3000);
        Activity chat = tap(100);
        assertTrue(chat instanceof AbsMsgTeamActivity);
        assertEquals("20001", chat.getIntent().getStringExtra("group_id"));
    }

    /**
     * With only a person-to-person message, the same notification id leads to the hub with its
     * second tab checked. An unchanged toast count shows that no join request was started, unlike
     * with the unjoined-group link.
     */
    @Test
    public void tappingOnlyPersonsNotificationsOpensTheGroupsTabWithoutAJoin() throws Exception {
        SessionTest.inTheBackground();
        new Client("13800000002").sendText("100001", "P2P", "在吗？");
        driver.run(3000);
        int toasts = ShadowToast.shownToastCount();
        Activity hub = tap(100);
        assertTrue(hub instanceof IndexActivity);
        assertTrue(((android.widget.RadioButton) hub.findViewById(R.id.tab2)).isChecked());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void tappingAFriendRequestsNotificationOpensContacts() throws Exception {
        SessionTest.inTheBackground();
        SessionTest.call("13800000004", "POST", "friend", "{\"method\":\"2\",\"uid\":\"100001\",\"verifyInfo\":\"你好\"}");
        driver.run(3000);
        Activity hub = tap(101);
        assertTrue(hub instanceof IndexActivity);
        assertTrue(((android.widget.RadioButton) hub.findViewById(R.id.tab3)).isChecked());
        assertTrue(((FragmentActivity) hub).getSupportFragmentManager().findFragmentById(R.id.content1)
                instanceof com.jalteno.auction.fragment.ContactFragment);
    }

    /** Taps the notification LocalService posted under this id, as the phone's notification shade does. */
    private Activity tap(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent tap = shadowOf(nm).getNotification(id).contentIntent;
        assertTrue(shadowOf(tap).isImmutable());
        return driver.start(shadowOf(tap).getSavedIntent());
    }

    private Activity open(String link) {
        return driver.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
