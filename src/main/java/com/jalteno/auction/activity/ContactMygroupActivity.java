/*
 * Shows the current account's groups in a swipe list sorted by name, and opens the group chat for
 * a tapped row. getGroupContact reads the groups from the database on a new thread, sorts them
 * with ContactNameComparator, and posts them to mHandler. mHandler then updates the adapter and
 * hides the progress indicator on the main thread. A load runs from initView, again from every
 * onResume, and whenever the bound LocalService pushes a kicked-out message. A chat that returns
 * RESULT_GROUP_QUIT removes the row remembered in groupIndex. The service is bound in onCreate,
 * and in onDestroy its listener is cleared before unbinding.
 */
package com.jalteno.auction.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.adapter.ContactMyGroupAdapter;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.AuctionMessageManager;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactMygroupActivity extends TActivity{
		
	private ImageView contact_mygroup_empty;
	
	private SwipeMenuListView contact_mygroup_list;
	
	private ContactMyGroupAdapter groupAdapter;
	
	private final int REQUEST_GROUP_CHAT = 100;
	
	/**
	 * Position of the row whose chat was last opened, or -1 before any row is tapped; being
	 * static, it is shared by all instances of this activity.
	 */
	private static int groupIndex = -1;
	
	protected LocalService mService;
	
	/**
	 * Last loaded group list; only mHandler writes it, so it changes on the main thread.
	 */
	private List<Contact> mGroups = null;
	
	 /**
	  * Created on the thread that builds the activity, so messages posted by the loader thread are
	  * handled on the main thread, where the adapter may be changed.
	  */
	 private Handler mHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// A null list comes from a failed query; mGroups then keeps its previous value, so
				// the list stays as it was while the progress indicator is still hidden.
				if (msg.obj != null) {
					mGroups = (List<Contact>) msg.obj;
				}
				groupAdapter.dataSetChanged(mGroups);
				ActivityProgressUtils.hideProgress(ContactMygroupActivity.this);
				break;
			default:
				break;
			}
		}		
	};
	
	//service监听回调
	LocalService.OnPushMessageListener mCallback = new LocalService.OnPushMessageListener(){

		@Override
		public void onNotify(String message) {
			// A message that is not JSON or has no integer "type" throws and is only printed.
			try {
				JSONObject msg = new JSONObject(message);
				int type = msg.getInt("type");
				// Only MESSAGE_GROUP_KICKED_OUT triggers a reload. Every other push type is ignored.
				if (type == AuctionMessageManager.MESSAGE_GROUP_KICKED_OUT) {
					//联系人列表信息改变，刷新通知
					getGroupContact();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int interestedType() {
			return 0;
		}
		
	};
	
	private ServiceConnection conn = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast expects LocalService's own MyBinder.
			LocalService.MyBinder binder = (LocalService.MyBinder)service;
			mService = binder.getService();
			// Until this runs, mService is null and pushes are not seen by this activity.
			mService.setOnPushMessageListener(mCallback);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_mygroup);
		// BIND_AUTO_CREATE starts the service if needed; the connection arrives later through
		// conn.
		bindService(new Intent(this, LocalService.class), conn, BIND_AUTO_CREATE);
		contact_mygroup_list = (SwipeMenuListView)findViewById(R.id.contact_mygroup_list);
		contact_mygroup_empty = (ImageView)findViewById(R.id.contact_mygroup_empey);
		initTitle();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//刷新群组数据
		getGroupContact();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mService != null){
			// The listener is cleared first so the service stops calling back into this finished
			// activity, then the binding is released.
			mService.setOnPushMessageListener(null);
			mService = null;
		}
		unbindService(conn);
	}
		
	private void initTitle(){
		CommonTitle commonTitle = new CommonTitle(this);
		commonTitle.setTitle("我的群组");
		commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView(){
		contact_mygroup_list.setEmptyView(contact_mygroup_empty);
		groupAdapter = new ContactMyGroupAdapter(null);
		contact_mygroup_list.setAdapter(groupAdapter);
		contact_mygroup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View itemView,
					int position, long id) {		
				// The group id is read from the tag the adapter put on the row's name view, so
				// that view must carry a non-null tag.
				String group_id = itemView.findViewById(R.id.adapter_contact_group_name).getTag().toString();
				Intent intent = new Intent();
				intent.putExtra("group_id", group_id);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				LogUtil.d("ididid",group_id);
				intent.setClass(ContactMygroupActivity.this, AbsMsgTeamActivity.class);
				// This is remembered so a result of RESULT_GROUP_QUIT can remove the same row.
				groupIndex = position;
				startActivityForResult(intent, REQUEST_GROUP_CHAT);
			}
			
		});
		getGroupContact();
	}
	
	//刷新listview数据
	private void getGroupContact(){
		// The indicator is hidden when the loader's message reaches mHandler.
		ActivityProgressUtils.showProgress(this);
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				List<Contact> groups = null;
				try {
					// On SQLException the thread posts null, which mHandler treats as keep the old
					// list.
					groups = DatabaseUtils.getContacts(Account.INSTANCE.getInfo(), Contact.Type.GROUP);
					Collections.sort(groups, mComparator);
				} catch (SQLException e) {
					e.printStackTrace();
					groups = null;
				}
				// what is 1 to match the only case mHandler handles; obj carries the sorted list.
				mHandler.obtainMessage(1, groups).sendToTarget();
			}
		};
		Thread mThread = new Thread(runnable);
		mThread.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_GROUP_QUIT: 已退出该群，从列表中移除
		if(requestCode == REQUEST_GROUP_CHAT && resultCode == AbsMsgTeamActivity.RESULT_GROUP_QUIT){
			// -1 means no row was tapped, so nothing is removed.
			if(groupIndex != -1){
				if(groupAdapter != null)
					groupAdapter.remove(groupIndex);
			}
		}
	}
	
	//退出群组
	@SuppressWarnings("unused")
	private void quitGroup(final String tid, final int pos) {
		// Posts the group's tid to group/quit.action; on success LocalService is asked to remove
		// the group contact as a non-forced removal, and row pos is dropped from the adapter.
		try {
			JSONObject quitGroupParam = new JSONObject();
			quitGroupParam.put("tid", tid);
			NetworkUtils.getInstance().newPostRequest(null, "group/quit.action", quitGroupParam, new NetworkUtils.AuctionJSONObjectHandler(this){

				@Override
				public void onResponse(JSONObject data) {
					ToastUtil.showToast(ContactMygroupActivity.this, "退群成功");
					//发送service请求,重新获取联系人列表信息
					Intent intent = new Intent(ContactMygroupActivity.this, LocalService.class);
					intent.setAction("action.remove.contact");
					intent.putExtra("action.extra.contact_id", tid);
					intent.putExtra("extra.is_group", true);
					intent.putExtra("extra.is_forced", false);
					ContactMygroupActivity.this.startService(intent);
					//刷新群聊数据，移除已退出的群终端
					groupAdapter.remove(pos);
				}

				@Override
				public void onFailure(int statusCode, String response) {
					// A 460 status gets its own toast; every other failure goes to the base
					// handler.
					if (statusCode == 460) {
						ToastUtil.showToast(ContactMygroupActivity.this, "由于有未完成的交易订单，您无法退群");
					} else {
						super.onFailure(statusCode, response);
					}
				}
				
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Orders contacts by name: null names first, then names not starting with a character in
	 * U+4E00–U+9FA5, then names that do; within each band, names compare by tone-less pinyin,
	 * ignoring case. For example "Alice" sorts before "张三", and "李四" ("li si") before "王五" ("wang
	 * wu").
	 */
	public static class ContactNameComparator implements Comparator<Contact>{
		
		private static final String REGEX = "[\\u4e00-\\u9fa5]";

		private boolean firstIsChinese(String str) {
			if (str == null || str.isEmpty()) {
				return false;
			}

			// Only the first UTF-16 unit is tested against the range.
			String first = str.substring(0, 1);

			return first.matches(REGEX);
		}
		
		private int comparePinyin(String lName, String rName) {
			// Syllables are separated by spaces, so "李四" becomes "li si".
			String lPinyin = PinyinHelper.convertToPinyinString(lName, " ",
					PinyinFormat.WITHOUT_TONE);
			String rPinyin = PinyinHelper.convertToPinyinString(rName, " ",
					PinyinFormat.WITHOUT_TONE);
			return lPinyin.compareToIgnoreCase(rPinyin);
		}

		@Override
		public int compare(Contact lhs, Contact rhs) {
			// Stays 1 when only the left name is Chinese, placing it after the right one.
			int result = 1;
			String lName = lhs.getName();
			String rName = rhs.getName();

			if (lName == null) {
				return rName == null ? 0 : -1;
			}
			if (rName == null) {
				return 1;
			}

			boolean lType = firstIsChinese(lName);// 首字母true为中文姓名
			boolean rType = firstIsChinese(rName);// false为英文姓名

			// 字符串首字符为中文
			if (lType) {
				// 字符串首字符为中文
				if (firstIsChinese(rName)) {
					result = comparePinyin(lName, rName);
				}
			} else {
				// 字符串首字符为英文
				if (rType) {
					// A non-Chinese left name always precedes a Chinese right name.
					result = -1;
				} else {
					result = comparePinyin(lName, rName);
				}
			}

			return result;
		}
	}

	/**
	 * An instance field, so it is set before onCreate runs and is ready when the loader thread
	 * sorts.
	 */
	private Comparator<Contact> mComparator = new ContactNameComparator();
}
