/*
 * Lists the device's phone contacts, asks the server which numbers belong to registered users and
 * friends, then sorts them by pinyin with letter headers for an indexed list. onCreate reads the
 * contacts into mData, sends every number in one request, and binds an adapter over that same
 * mData list. When the request answers or fails, a worker thread sorts a copy, the main thread
 * swaps it into mData, and mHandler refreshes the adapter, hides the progress and shows a toast.
 * Tapping a row either sends an SMS invite or opens a registered user's profile.
 */
package com.jalteno.auction.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.adapter.ContactListAdapter;
import com.jalteno.auction.contract.Launcher;
import com.jalteno.auction.model.Person;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.views.IndexScroller;
import com.jalteno.auction.views.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsContactsActivity extends TActivity {

	/**
	 * Shared by the request callback, the adapter and the sort. After binding it is only cleared
	 * and refilled in place, never reassigned, so the adapter keeps holding the same list object.
	 */
	private List<Person> mData = new ArrayList<>();
	/**
	 * Built in initViews. Its dismiss listener sets this field to null.
	 */
	private PopupWindow mPop;
	private ContactListAdapter mAdapter;
	private IndexableListView contact_list;
	private IndexScroller contact_list_indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends_contacts);

		initTitle();
		initViews();
		// The contacts are read synchronously before the request is built, so the order of numbers
		// sent matches the order of mData.
		mData = getPhoneContact();
		chackIsRegister();
		// This runs after the request is sent, yet mAdapter is set before mHandler uses it. The
		// refresh message is queued on the main looper, which cannot process it until onCreate
		// returns.
		setDataToList();
	}

	/** 判断是否已注册，添加是否已经是好友字段是否是好友字段 */
	private void chackIsRegister() {
		ActivityProgressUtils.showProgress(this);
		// Numbers go in mData order, one per contact row. The reply is matched back to contacts by
		// position.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mData.size(); i++) {
			jsonArray.put(mData.get(i).getPhoneNumber());
		}
		JSONObject param = new JSONObject();
		try {
			param.put("phone_num", jsonArray);
			NetworkUtils.getInstance().newPostRequest(null, "phoneaddressbook", param, new NetworkUtils.AuctionJSONArrayHandler(this) {
				@Override
				public void onResponse(JSONArray data) {
					try {
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject object = (JSONObject) data.get(i);
								// State "1" marks a registered user, which also carries uid and
								// is_friend. Any other state is stored alone, and the click
								// handler treats "0" as a non-user to invite.
								if (object.getString("state").equals("1")) {
									// Reply entry i is applied to contact i. This holds only
									// because the sort, which reorders mData and inserts headers,
									// starts afterwards in finally.
									mData.get(i).setUid(object.getString("uid"));
									mData.get(i).setIsLwtUser(object.getString("state"));
									mData.get(i).setIsFriend(object.getString("is_friend"));
								} else {
									mData.get(i).setIsLwtUser(object.getString("state"));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The result is reported to mHandler with what = 1.
						sortInBackground(1);
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					// A failed request still sorts and shows the list, reported with what = 0,
					// with the contacts' registration fields left unset.
					sortInBackground(0);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private List<Person> getPhoneContact() {
		// Stays null when the query returns no cursor. Phone rows are one per number, so a contact
		// with several numbers yields one Person per number.
		List<Person> persons = null;
		ContentResolver resolver = getContentResolver();
		// The projection order fixes the indexes read below: 0 is _ID, 1 the display name and 2
		// the number.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
		if (phoneCursor != null) {
			persons = new ArrayList<Person>();
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(2);
				// 当手机号码为空时 跳过当前循环
				if (phoneNumber == null)
					continue;
				// 得到联系人名称
				String name = phoneCursor.getString(1);
				// This is the phone data row's _ID, not the contact's id.
				String id = phoneCursor.getString(0);
				Person person = new Person(name, phoneNumber, id);
				persons.add(person);
			}
			phoneCursor.close();
		}
		return persons;
	}

	private void initTitle() {
		CommonTitle commonTitle = new CommonTitle(this);
		commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commonTitle.setTitle("添加手机通讯录好友");
	}

	private void initViews() {
		contact_list = (IndexableListView) findViewById(R.id.contact_list);
		contact_list_indicator = (IndexScroller) findViewById(R.id.contact_list_indicator);
		View content = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
		// The empty BitmapDrawable background, together with outside-touchable and focusable, lets
		// a touch outside or the back key dismiss this wrap-content popup.
		mPop = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPop.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mPop = null;
			}
		});
	}

	private void setDataToList() {
		// mData is passed as the list object, and sortInBackground refills that same object before
		// notifyDataSetChanged rather than assigning a new one.
		mAdapter = new ContactListAdapter(this, mData);
		contact_list.setAdapter(mAdapter);
		contact_list.setFastScrollEnabled(true, contact_list_indicator);
		contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A letter header (no phone number) and a friend do nothing. A non-user ("0") gets
				// an SMS invite with the share_contact text. A registered non-friend opens the profile.
				if (mData.get(position).getPhoneNumber() == null) {
					return;
				}
				if (mData.get(position).getIsLwtUser().equals("0")) {
					String phone_number = mData.get(position).getPhoneNumber();
					String messageStr = getString(R.string.share_contact);
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone_number));
					intent.putExtra("sms_body", messageStr);
					startActivity(intent);
				} else if (mData.get(position).getIsFriend().equals("0")) {
					Launcher.startPersonalInfoActivity(AddFriendsContactsActivity.this, mData.get(position).getUid());
				}
			}
		});
		contact_list_indicator.setListView(contact_list);
	}

	/**
	 * Created as a field on the main thread, so the runnables and messages posted by the sort
	 * thread run on the main thread in queue order. Messages 0 and 1 differ only in the toast,
	 * failure or updated.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mAdapter.notifyDataSetChanged();
				ActivityProgressUtils.hideProgress(AddFriendsContactsActivity.this);
				ToastUtil.showToast(AddFriendsContactsActivity.this, "刷新好友失败");
				break;
			case 1:
				mAdapter.notifyDataSetChanged();
				ActivityProgressUtils.hideProgress(AddFriendsContactsActivity.this);
				ToastUtil.showToast(AddFriendsContactsActivity.this, "已更新");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sorts a copy of mData off the main thread, because every comparison converts two names to
	 * pinyin. The copy replaces mData on the main thread, and then mHandler gets what.
	 */
	private void sortInBackground(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The copy is sorted on the worker thread. mData itself is changed only by the
				// runnable posted below.
				final List<Person> sorted = new ArrayList<>(mData);
				sortFriendsNames(sorted);
				// Posted before the message on the same queue, so mData is refilled before
				// handleMessage calls notifyDataSetChanged.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mData.clear();
						mData.addAll(sorted);
					}
				});
				Message message = new Message();
				message.what = what;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	// 将所有好友进行排序
	public void sortFriendsNames() {
		// Sorts mData and inserts headers in place on the calling thread, unlike sortInBackground.
		sortFriendsNames(mData);
	}

	private void sortFriendsNames(List<Person> list) {
		Collections.sort(list, new ContactFriendComparator());
		char lastfirstName = '-';
		String fristName = null;
		// list.size() is read on each pass because headers are inserted during the walk. After a
		// header goes in at i, the next pass reaches the same person at i + 1, finds its letter
		// equal to lastfirstName and only stores the index. For example, Bai, Bo, Chen become
		// header B, Bai, Bo, header C, Chen.
		for (int i = 0; i < list.size(); i++) {
			fristName = PinyinHelper.convertToPinyinString(list.get(i).getName(), " ", PinyinFormat.WITHOUT_TONE);
			char testfirstName = fristName.toUpperCase().charAt(0);
			if (testfirstName != lastfirstName) {
				// Header rows are new Persons with only the index set, the first character of the
				// uppercased toneless pinyin.
				Person person = new Person();
				person.setIndex(String.valueOf(testfirstName));
				list.add(i, person);
			} else {
				list.get(i).setIndex(String.valueOf(testfirstName));
			}
			lastfirstName = testfirstName;
		}
	}

	// 自定义好友排序
	public static class ContactFriendComparator implements Comparator<Person> {

		// 实现排序
		public int compare(Person leftFriendInfor, Person rightFriendInfor) {
			// Both names are converted again on every comparison. Collections.sort is stable, so
			// names that compare equal ignoring case keep their contact order.
			String leftName = PinyinHelper.convertToPinyinString(leftFriendInfor.getName(), " ", PinyinFormat.WITHOUT_TONE);
			String rightName = PinyinHelper.convertToPinyinString(rightFriendInfor.getName(), " ", PinyinFormat.WITHOUT_TONE);
			return leftName.compareToIgnoreCase(rightName);
		}
	}
}
