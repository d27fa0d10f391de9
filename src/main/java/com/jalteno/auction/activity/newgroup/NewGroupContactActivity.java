/*
 * Loads the phone's contacts into a list of maps, sorts them by the pinyin of each name and
 * inserts a letter header map before each run of names that share a first letter. The phone
 * numbers are then posted to the "phoneaddressbook" endpoint. The response array is matched to the
 * contacts in order, skipping header maps, to add a "state" to each one. Only after that response
 * does showData bind the list and its index scroller, so the screen stays empty until the request
 * succeeds.
 */
package com.jalteno.auction.activity.newgroup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.adapter.NewGroupContactListAdapter;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.PinyinComparator;
import com.jalteno.auction.views.IndexScroller;
import com.jalteno.auction.views.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupContactActivity extends TActivity {

    private NewGroupContactListAdapter mAdapter;
    private IndexableListView new_group_contact_list;
    private IndexScroller new_group_contact_list_indicator;

    /**
     * Shared by every step and read by the adapter. Contact maps hold "name" and "phone", gain
     * "index" after sorting and "state" after the response; header maps hold only "index".
     */
    private List<Map<String, Object>> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group_contact);

        new_group_contact_list = (IndexableListView) findViewById(R.id.new_group_contact_list);
        new_group_contact_list_indicator = (IndexScroller) findViewById(R.id.new_group_contact_list_indicator);

        initTitle();
        initViews();
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewGroupContactActivity.this.finish();
            }
        });
        commonTitle.setTitle("查看手机通讯录");
    }

    private void initViews() {
        getData();
    }

    /**
     * Contacts must be read and sorted before the request, because the response is mapped back
     * onto mData by position.
     */
    private void getData() {
        getContactInPhone();
        sortContactNames("name");
        JSONArray phoneArray = new JSONArray();
        // Header maps carry no "phone" key, so get returns null and they are left out of the
        // request array.
        for (int i = 0; i < mData.size(); i++) {
            String phoneNo = (String) mData.get(i).get("phone");
            if (phoneNo != null) {
                phoneArray.put(phoneNo);
            }
        }

        JSONObject phoneObject = new JSONObject();
        try {
            phoneObject.put("phone_num", phoneArray);
            NetworkUtils.getInstance().newPostRequest(null, "phoneaddressbook", phoneObject, new NetworkUtils.AuctionJSONArrayHandler(this) {
                @Override
                public void onResponse(JSONArray data) {
                    LogUtil.v("Kite", "NewGroupContactActivity data is " + data.toString());
                    // j walks mData while i walks the response; the i-th response object is
                    // applied to the i-th contact in sorted order. Example: [hA, Amy, Anna, hB,
                    // Bob] with three results sets state on positions 1, 2 and 4.
                    int j = 0;
                    try {
                        for (int i = 0; i < data.length(); i++) {
                            // skip index header entries, which carry no phone number
                            while (!mData.get(j).containsKey("phone")) {
                                j++;
                            }
                            mData.get(j++).put("state", data.getJSONObject(i).getString("state"));
                        }
                        showData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the adapter to the full list, headers included, and links list and scroller both ways
     * for the letter index.
     */
    private void showData() {
        mAdapter = new NewGroupContactListAdapter(this, mData);
        new_group_contact_list.setAdapter(mAdapter);
        new_group_contact_list.setFastScrollEnabled(true, new_group_contact_list_indicator);
        new_group_contact_list_indicator.setListView(new_group_contact_list);
    }

    private void getContactInPhone() {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver cr = getContentResolver();
        Cursor contactsCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (contactsCursor != null) {
            contactsCursor.close();
        }
        String[] projection = {
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };
        // Each row of the phone data table is one number, so a contact with two numbers becomes
        // two maps with the same name.
        Cursor cursor2 = getContentResolver().query(uri, projection, null, null, null);
        int nameFieldColumnIndex = cursor2.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
        int numberFieldColumnIndex = cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        // With no rows the cursor is closed and mData stays empty.
        if (!cursor2.moveToFirst()) {
            cursor2.close();
            return;
        }
        do {
            String name = cursor2.getString(nameFieldColumnIndex);
            String phoneNo = cursor2.getString(numberFieldColumnIndex);

            Map<String, Object> temp = new HashMap<>();
            temp.put("name", name);
            temp.put("phone", phoneNo);

            mData.add(temp);
        } while (cursor2.moveToNext());
        cursor2.close();
    }

    public void sortContactNames(String key) {
        // 对联系人列表按姓名进行排序
        Collections.sort(mData, new PinyinComparator(key));
        // '-' starts the run, so the first name opens a header unless its pinyin begins with '-'.
        char lastLetter = '-';

        for (int i = 0; i < mData.size(); i++) {
            String pingyinName = (String) mData.get(i).get(key);
            if (pingyinName == null) {
                // 姓名是空的情况
                mData.remove(i--);
                continue;
            }

            String finalName = PinyinHelper.convertToPinyinString(
                    (String) mData.get(i).get(key), " ", PinyinFormat.WITHOUT_TONE);
            char letter = finalName.charAt(0);
            // A new first letter inserts a header at i, which pushes the contact to i+1. The next
            // pass finds the same letter there and tags the contact, so each contact gets "index".
            // Example: [Amy, Anna, Bob] becomes [hA, Amy, Anna, hB, Bob].
            if (letter != lastLetter) {
                Map<String, Object> temp = new HashMap<>();
                temp.put("index", String.valueOf(letter));
                mData.add(i, temp);
            } else {
                mData.get(i).put("index", String.valueOf(letter));
            }
            lastLetter = letter;
        }
    }
}
