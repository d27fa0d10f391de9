/*
 * Loads a group's non-owner members from the local database on a worker thread, sorts them by
 * pinyin with letter header rows, and shows them in an indexed list where managers are chosen. On
 * confirm, removals are posted to the server first and additions only after the removal response,
 * and each response writes the new identity back to the local database. The operator field counts
 * finished or skipped steps, and reaching OPERATION either closes the screen directly or sends
 * SUCCESS so it closes with RESULT_OK. The handler carries work from the loader thread and network
 * callbacks into UI updates.
 */
package com.jalteno.auction.activity.group;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.adapter.group.GroupSetManagerListAdapter;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.PinyinComparator;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.auction.views.IndexScroller;
import com.jalteno.auction.views.IndexableListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSetManagerActivity extends TActivity {

	private IndexableListView group_set_manager_list;
	private IndexScroller group_set_manager_list_indicator;
	private CheckBox group_set_manager_all_checkbox;

	/**
	 * Rows for the adapter: member rows hold id, imageUrl, identity, originalIndex and name, while
	 * header rows hold only index; adapter positions point into this list, headers included.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private GroupSetManagerListAdapter mAdapter;
	/**
	 * Members in database order; originalIndex in each mData row points back here, so sorting
	 * mData keeps the link.
	 */
	private List<GroupMember> memberData;

	private String tid;
	
	/**
	 * Upper bound checked on confirm against the adapter's count of chosen managers.
	 */
	private static final int MAX_MANAGER_NUM = 2;
	/**
	 * Number of steps, removal and addition, that operator must count before the confirm flow
	 * ends; a skipped step counts too.
	 */
	private static final int OPERATION = 2;
	
	private static final int SUCCESS = 1;
	private static final int FAIL = 2;
	private static final int FINSH = 3;
	private int operator;

	/**
	 * Created with the activity, so its messages run on the main thread and getData can hand off
	 * from its worker thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				ToastUtil.showToast(GroupSetManagerActivity.this, "设置管理员成功");
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case FAIL:
				finish();
				break;
			// Sent once getData finishes; the adapter is built here because the list views must be
			// touched on the main thread.
			case FINSH:
				setDataToList();
				ActivityProgressUtils.hideProgress(GroupSetManagerActivity.this);
			default:
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_set_manager);
		ActivityProgressUtils.showProgress(GroupSetManagerActivity.this);
		tid = getIntent().getStringExtra("tid");
		group_set_manager_all_checkbox = (CheckBox) findViewById(R.id.group_set_manager_all_checkbox);
		group_set_manager_list = (IndexableListView) findViewById(R.id.group_set_manager_list);
		group_set_manager_list_indicator = (IndexScroller) findViewById(R.id.group_set_manager_list_indicator);
		initTitle();
		// Reading and sorting run off the UI thread; the progress shown above is hidden by the
		// FINSH message.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getData();
			}
		}).start();
	}

	private void initTitle() {
		CommonTitle commonTitle = new CommonTitle(this);
		commonTitle.setTitle("设置管理员");
		commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		commonTitle.setRightText("  确认  ", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (mAdapter != null) {
					// Over the limit, nothing is sent and the screen stays open.
					if (mAdapter.getSetManagerNum() > MAX_MANAGER_NUM) {
						ToastUtil.showToast(getBaseContext(), getString(R.string.team_manager_limit, MAX_MANAGER_NUM));
					} else {
						ActivityProgressUtils.showProgress(GroupSetManagerActivity.this);
						// Reset on each confirm. Trace with nothing removed or added: operator
						// becomes 1 below, then 2 in addManager, so the screen closes at once
						// without RESULT_OK.
						operator = 0;
						// Removal goes first and its response starts the addition, so the two
						// requests never run at the same time.
						if (isDeledManager()) {
							removeManager(mAdapter.getRemovedMemberIndex());
						} else {
							// Counts the skipped removal step.
							operator++;
							addManager();
						}
						if (operator == OPERATION)
							finish();
					}
				}
			}
		});
	}

	/**
	 * Sends the add request, or with nothing to add counts the add step as done.
	 */
	private void addManager() {
		if (isAddedManager()) {
			addManager(mAdapter.getAddedMemberIndex());
		} else {
			operator++;
		}
	}

	private boolean isDeledManager() {
		return mAdapter.getRemovedMemberIndex() != null && mAdapter.getRemovedMemberIndex().size() != 0;
	}

	private boolean isAddedManager() {
		return mAdapter.getAddedMemberIndex() != null && mAdapter.getAddedMemberIndex().size() != 0;
	}

	private void getData() {
		group_set_manager_all_checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (group_set_manager_all_checkbox.isChecked()) {
					mAdapter.setSelectAll(true);
				} else {
					mAdapter.setSelectAll(false);
				}
			}
		});
		try {
			memberData = DatabaseUtils.getNonOwnerGroupMembers(Account.INSTANCE.getInfo(), tid);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// The shown name is the remark when Utils.isNameValid accepts it, else the member's name;
		// originalIndex records position i in memberData.
		for (int i = 0; i < memberData.size(); i++) {
			GroupMember cur = memberData.get(i);
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put("id", cur.getMember_id());
			temp.put("imageUrl", cur.getFavicon_url());
			temp.put("identity", cur.getIdentity());
			temp.put("originalIndex", i);
			if (Utils.isNameValid(cur.getRemark())) {
				temp.put("name", cur.getRemark());
			} else {
				temp.put("name", cur.getName());
			}
			mData.add(temp);
		}
		sortFrinedsNames("name");
		// Hands off to the main thread, where the FINSH case builds the list.
		handler.sendEmptyMessage(FINSH);
	}

	// Sorts by pinyin and inserts a header entry before each new initial letter
	public void sortFrinedsNames(String key) {
		Collections.sort(mData, new PinyinComparator(key));
		char lastLetter = '-';
		int i = 0, offset = 0;
		// After a header is inserted at i, i steps onto the same member, whose letter now equals
		// lastLetter, so the else branch tags it. Example: sorted pinyin initials l, z, z give
		// header l, member, header z, member, member. lastLetter starts as '-' so the first member
		// normally gets a header.
		while (i < mData.size()) {
			char letter = PinyinHelper.convertToPinyinString((String) mData.get(i).get(key), " ", PinyinFormat.WITHOUT_TONE).charAt(0);
			if (letter != lastLetter) {
				Map<String, Object> temp = new HashMap<String, Object>();
				temp.put("index", String.valueOf(letter));
				mData.add(i, temp);
				offset++;

			} else {
				mData.get(i).put("index", String.valueOf(letter));
			}
			lastLetter = letter;
			i++;
		}
	}

	/**
	 * The adapter wraps mData itself, so the indices it later reports include header rows.
	 */
	private void setDataToList() {
		mAdapter = new GroupSetManagerListAdapter(this, mData);
		mAdapter.setOnUnselectListener(new GroupSetManagerListAdapter.OnUnselectListener() {
			
			@Override
			public void onUnselect() {
				group_set_manager_all_checkbox.setChecked(false);
				ToastUtil.showToast(getBaseContext(), "取消管理员身份");
				

			}
		});
		group_set_manager_list.setAdapter(mAdapter);
		group_set_manager_list.setFastScrollEnabled(true, group_set_manager_list_indicator);
		group_set_manager_list_indicator.setListView(group_set_manager_list);
	}

	/**
	 * Called from each server response; the call that brings operator to OPERATION sends SUCCESS.
	 */
	private void setOperationDone() {
		operator++;
		if (operator == OPERATION)
			handler.sendEmptyMessage(SUCCESS);
	}

	/**
	 * originalIndex indexes memberData, not mData; a SQLException from the update is only printed.
	 */
	private void setMemberIdentity(int originalIndex, int indentity) {
		GroupMember member = memberData.get(originalIndex);
		member.setIdentity(indentity);
		try {
			DatabaseUtils.updateMember(member);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The indices are mData positions from the adapter; each member id is read from those rows.
	 */
	private void removeManager(final List<Integer> removedMemberIndexList) {
		try {
			JSONObject removeManagerParam = new JSONObject();
			removeManagerParam.put("tid", tid);
			JSONArray members = new JSONArray();
			for (int i = 0; i < removedMemberIndexList.size(); i++) {
				String uid = (String) mData.get(removedMemberIndexList.get(i)).get("id");
				members.put(uid);
			}
			removeManagerParam.put("members", members);
			NetworkUtils.getInstance().newPostRequest(null, "group/remove_manager.action", removeManagerParam, new NetworkUtils.AuctionJSONObjectHandler(this) {

				@Override
				public void onResponse(JSONObject data) {
						// Each removed member gets identity 0 locally. addManager then sends the
						// addition or counts it as skipped, and setOperationDone counts the
						// removal. Trace with no additions: operator goes from 0 to 1 in
						// addManager, then to 2 here, sending SUCCESS.
						for (int i = 0; i < removedMemberIndexList.size(); i++) {
							int originalIndex = (Integer) mData.get(removedMemberIndexList.get(i)).get("originalIndex");
							LogUtil.v("Kite", "GroupSetManagerActivity remove originalIndex is " + originalIndex);
							setMemberIdentity(originalIndex, 0);
						}
						addManager();
						setOperationDone();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same request shape as removeManager, posted to the add endpoint; members get identity 1 on
	 * success.
	 */
	private void addManager(final List<Integer> addedMemberIndexList) {
		try {
			JSONObject addManagerParam = new JSONObject();
			addManagerParam.put("tid", tid);
			JSONArray members = new JSONArray();
			for (int i = 0; i < addedMemberIndexList.size(); i++) {
				String uid = (String) mData.get(addedMemberIndexList.get(i)).get("id");
				members.put(uid);
			}
			addManagerParam.put("members", members);
			NetworkUtils.getInstance().newPostRequest(null, "group/add_manager.action", addManagerParam, new NetworkUtils.AuctionJSONObjectHandler(this) {

				@Override
				public void onResponse(JSONObject data) {
					for (int i = 0; i < addedMemberIndexList.size(); i++) {
						int originalIndex = (Integer) mData.get(addedMemberIndexList.get(i)).get("originalIndex");
						LogUtil.v("Kite", "GroupSetManagerActivity add originalIndex is " + originalIndex);
						setMemberIdentity(originalIndex, 1);
					}
					setOperationDone();
				}

				@Override
				public void onFailure(int code, String msg) {
					super.onFailure(code, msg);
					if (isDeledManager())
						handler.sendEmptyMessage(SUCCESS);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
