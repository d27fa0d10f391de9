/*
 * Replaces the phone's contacts provider with a fixed three-entry address book, then checks two
 * screens that read it as the user signed in as 13800000001. The contacts screen should group
 * entries under letter headers and tag each one as already a friend, addable or invitable. Tapping
 * an entry should open a profile or start an SMS intent. From a group's invite screen, the per-row
 * button should either send an SMS invitation or file a friend request on the test server.
 */
package com.jalteno.auction.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AddFriendsActivity;
import com.jalteno.auction.activity.AddFriendsContactsActivity;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.newgroup.NewGroupContactActivity;
import com.jalteno.auction.activity.newgroup.NewGroupFriendsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.State;

/** Friends from the phone's contacts, and invitations to those not registered. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneContactsTest {
    private final AppDriver d = new AppDriver();

    /** The phone's address book, as the contacts provider answers for phone numbers. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only these three columns can be served; a requested column outside them makes
            // indexOf return -1 and the row lookup throw.
            String[] all = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            // The first number is spaced, yet the test below expects that entry tagged 已添加, so the
            // app has to match it to a friend despite the spaces.
            Object[][] rows = {{1, "王小明", "138 0000 0002"}, {2, "赵四", "13800000004"}, {3, "张三", "13900000000"}};
            String[] columns = projection == null ? all : projection;
            MatrixCursor c = new MatrixCursor(columns);
            for (Object[] row : rows) {
                Object[] out = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Reorders each row to the requested projection, e.g. projection {NUMBER,
                    // DISPLAY_NAME} turns row 1 into {"138 0000 0002", "王小明"}.
                    out[i] = row[java.util.Arrays.asList(all).indexOf(columns[i])];
                }
                c.addRow(out);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneContactsAreTaggedAndOpenProfileOrSms() throws Exception {
        // Registered under the contacts authority before launch, so the app's contact queries
        // reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        d.launch();
        d.login("13800000001", "123456");
        d.start(new Intent(RuntimeEnvironment.getApplication(), AddFriendsActivity.class));
        assertTrue(d.click(R.id.add_friends_contacts_layout) instanceof AddFriendsContactsActivity);
        d.screenshot("phone_contacts");
        String texts = d.texts();
        assertTrue(texts, texts.contains("W\n王小明\n138 0000 0002\n已添加"));
        // Under the Z header, 张三 (not registered) shows 邀请 and 赵四 (registered, not a friend) shows
        // 添加.
        assertTrue(texts, texts.contains("Z\n张三\n13900000000\n邀请\n赵四\n13800000004\n添加"));

        // A registered stranger opens the profile with the add-friend button.
        assertTrue(Screens.tapRow(d, R.id.contact_list, "赵四") instanceof PersonalInfoActivity);
        assertTrue(d.texts(), d.texts().contains("纸币达人") && d.texts().contains("加好友"));
        d.top().finish();
        // Lets the profile close so the contacts list is on top again before the next press.
        d.run(500);
        // One not registered gets an SMS invitation.
        Screens.pressRow(d, R.id.contact_list, "张三");
        // pressRow does not run the app, so the SMS intent is still the next started activity to
        // pop here.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000000", sms.getDataString());
        // A letter header opens nothing.
        Screens.pressRow(d, R.id.contact_list, "Z");
        // null means the header press started no activity at all.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** From a group's invite screen, phone contacts are friend-requested or invited. */
    @Test
    public void inviteFromThePhoneContactsIntoAGroup() throws Exception {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        d.launch();
        d.login("13800000001", "123456");
        Intent invite = new Intent(RuntimeEnvironment.getApplication(), NewGroupFriendsActivity.class);
        // The invite screen needs the group id as an extra.
        invite.putExtra("group_id", "20001");
        d.start(invite);
        assertTrue(d.click(R.id.new_group_friends_contact_layout) instanceof NewGroupContactActivity);
        d.screenshot("new_group_contact");
        Screens.tapInRow(d, R.id.new_group_contact_list, "张三", R.id.new_group_contact_list_button);
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        Screens.tapInRow(d, R.id.new_group_contact_list, "赵四", R.id.new_group_contact_list_button);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        State server = AppTestRunner.SERVER.state();
        // Holds the server state's lock while reading the verifications table.
        synchronized (server) {
            // Reads the row at index 1 of the verifications table and expects it to be the request
            // from 100001 to 赵四 (100004).
            Map<String, Object> v = server.table("verifications").get(1);
            assertEquals("100001", v.get("applicant"));
            assertEquals("100004", v.get("target"));
        }
    }
}
