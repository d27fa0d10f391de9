/*
 * Checks what the logged-in app does when the server pushes to it: badges, the contact list and
 * notifications update. Logging in elsewhere or holding an ended token sends it back to the login
 * screen with the account id cleared. Other users act through call, which logs in over HTTP as a
 * seeded phone and sends one authenticated request. post sends a raw request, and both end in
 * send. inTheBackground and call are static and are also used from DeepLinkTest.
 */
package com.jalteno.auction.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.activity.LoginActivity;
import com.jalteno.auction.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The server's pushes reaching the background service, and being logged out. */
@RunWith(AppTestRunner.class)
public class SessionTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void loggedIn() {
        driver.launch();
        driver.login("13800000001", "123456");
    }

    /**
     * The seed already gives a count of 1, so the join push has to raise it to 2 rather than just
     * show the badge.
     */
    @Test
    public void aJoinRequestPushUpdatesTheContactsBadge() throws Exception {
        TextView badge = driver.top().findViewById(R.id.new_contact_tip);
        assertEquals("1", badge.getText().toString());
        applyToJoinMyGroup();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void contactsAreSyncedAtLoginAndANewFriendArrivesByPush() throws Exception {
        driver.click(R.id.tab3);
        String contacts = contacts();
        assertTrue(contacts, contacts.contains("100002") && !contacts.contains("100004"));
        call("13800000001", "POST", "friend", "{\"method\":\"2\",\"uid\":\"100004\",\"verifyInfo\":\"你好\"}");
        Object id = AppTestRunner.SERVER.state().table("verifications").stream()
                .filter(v -> "100001".equals(v.get("applicant")) && "100004".equals(v.get("target"))).findFirst().get().get("id");
        // 100004 agrees: the server pushes type 203 (a new friend) to 100001.
        call("13800000004", "POST", "verify", "{\"data\":[{\"id\":\"" + id + "\",\"state\":\"1\"}]}");
        driver.run(3000);
        assertTrue(contacts().contains("100004"));
    }

    /** The friends the Contacts tab lists, as "accid name" lines (letter headings left out). */
    private String contacts() {
        android.widget.ListAdapter list = ((android.widget.ListView) driver.top().findViewById(R.id.contact_list)).getAdapter();
        StringBuilder out = new StringBuilder();
        // The adapter holds every item, so rows scrolled out of view are listed too.
        for (int i = 0; i < list.getCount(); i++) {
            com.jalteno.auction.model.Contact c = (com.jalteno.auction.model.Contact) list.getItem(i);
            if (c.getUid() != null) {
                out.append(c.getUid()).append(' ').append(c.getName()).append('\n');
            }
        }
        return out.toString();
    }

    @Test
    public void pushesInTheBackgroundPostNotificationsThatNameTheApplicant() throws Exception {
        inTheBackground();
        applyToJoinMyGroup();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("入群申请", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains("老张钱币拍卖群"));
        // A second request replaces it: 100003, no longer a friend, asks to be one again.
        AppTestRunner.SERVER.state().table("friends").removeIf(f -> "100003".equals(f.get("owner")));
        call("13800000003", "POST", "friend", "{\"method\":\"2\",\"uid\":\"100001\",\"verifyInfo\":\"你好\"}");
        driver.run(3000);
        n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("验证消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("铜钱爱好者 申请添加您为好友", n.extras.getString(Notification.EXTRA_TEXT));
    }

    /** The app's process goes to the background (the user left it), so the service notifies. */
    static void inTheBackground() {
        // Robolectric's ActivityManager shadow reports just this one process, with the app's
        // package name and background importance, from getRunningAppProcesses. Shadow state is
        // reset between tests, so each test that needs it calls this.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = RuntimeEnvironment.getApplication().getPackageName();
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(p));
    }

    @Test
    public void logInElsewhereLogsThisPhoneOut() throws Exception {
        // The server's current token for 100001 is reused in an im/login post, so the server sees
        // the account log in again from somewhere else.
        String token = (String) AppTestRunner.SERVER.state().user("100001").get("token");
        post("im/login", "sid=x&accid=100001&token=" + token);
        // run(3000) returns the activity on top once the push is handled. The account id being ""
        // shows that the logout also cleared the locally stored user.
        assertTrue(driver.run(3000) instanceof LoginActivity);
        assertEquals("", UserModel.getInstance(driver.top()).getAccid());
    }

    @Test
    public void anEndedSessionLogsOutAtTheNextRequest() {
        // Only the server's token changes; the app meets it at its next request, which opening the
        // fourth tab makes.
        AppTestRunner.SERVER.state().user("100001").put("token", "ended");
        assertTrue(driver.click(R.id.tab4) instanceof LoginActivity);
        assertEquals("", UserModel.getInstance(driver.top()).getAccid());
    }

    /** 100004 asks to join 100001's group 20001, made to need approval: the server pushes type 201 to its owner. */
    private void applyToJoinMyGroup() throws Exception {
        // need_verification set to 1 makes the join answer carry "verify":1, which is checked
        // before waiting 3 s for the push.
        AppTestRunner.SERVER.state().group("20001").put("need_verification", 1L);
        assertTrue(call("13800000004", "POST", "group/join.action", "{\"tid\":\"20001\"}").contains("\"verify\":1"));
        driver.run(3000);
    }

    /** Calls the server as another user of the seed (logged in with password 123456); returns the answer. */
    static String call(String phone, String method, String path, String body) throws Exception {
        // Every seeded phone shares the password 123456 here. Each regex matches the whole
        // one-line answer and keeps only its group, e.g. {"uid":"100004","token":"ab12"} gives
        // 100004 and ab12. Because . does not match line breaks, the answer must be on one line.
        String login = post("api/login", "{\"login_name\":\"" + phone + "\",\"password\":\"123456\"}");
        String uid = login.replaceAll(".*\"uid\":\"(\\d+)\".*", "$1");
        String token = login.replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
        // The uid and token travel in the query string as accid and token, while the body carries
        // the request's own data.
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.SERVER.url() + "api/" + path
                + "?accid=" + uid + "&token=" + token).openConnection();
        c.setRequestMethod(method);
        return send(c, body);
    }

    static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.SERVER.url() + path).openConnection();
        c.setRequestMethod("POST");
        return send(c, body);
    }

    private static String send(HttpURLConnection c, String body) throws Exception {
        // setDoOutput must be set before getOutputStream. The body is written and closed before
        // the answer is read, and getInputStream throws for an error status, so a refused call
        // fails the test.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
