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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 53: friends from the phone's contacts, and invitations to those not registered. */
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
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {1, "王小明", "138 0000 0002"});
            c.addRow(new Object[] {2, "赵四", "13800000004"});
            c.addRow(new Object[] {3, "张三", "13900000000"});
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
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        d.launch();
        d.login("13800000001", "123456");
        d.start(new Intent(RuntimeEnvironment.getApplication(), AddFriendsActivity.class));
        assertTrue(d.click(R.id.add_friends_contacts_layout) instanceof AddFriendsContactsActivity);
        d.screenshot("phone_contacts");
        String texts = d.texts();
        assertTrue(texts, texts.contains("W\n王小明\n138 0000 0002\n已添加"));
        assertTrue(texts, texts.contains("Z\n张三\n13900000000\n邀请\n赵四\n13800000004\n添加"));

        // A registered stranger opens the profile with the add-friend button.
        assertTrue(Screens.tapRow(d, R.id.contact_list, "赵四") instanceof PersonalInfoActivity);
        assertTrue(d.texts(), d.texts().contains("纸币达人") && d.texts().contains("加好友"));
        d.top().finish();
        d.run(500);
        // One not registered gets an SMS invitation.
        Screens.pressRow(d, R.id.contact_list, "张三");
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000000", sms.getDataString());
    }
}
