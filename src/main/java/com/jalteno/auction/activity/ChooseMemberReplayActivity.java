/*
 * Shows the members of the group named by the "groupId" extra, read from the local database,
 * leaves out the signed-in user, and returns the tapped member as the activity result. Loading
 * runs on a worker thread that fills mMembers and then posts message 1 to mHandler. The handler
 * runs on the main thread, passes the list to the adapter and hides the progress dialog.
 * getGroupMembers runs from initView during onCreate and again from onResume, so the first showing
 * loads the list twice.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.adapter.ChooseMembersReplayAdapter;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;

import java.sql.SQLException;
import java.util.List;

public class ChooseMemberReplayActivity extends TActivity {
	/**
	 * 成员列表的显示list
	 **/
	private ListView contact_mygroup_list;
	private ChooseMembersReplayAdapter groupAdapter;
	/**
	 * Written by the worker thread and read by the handler and the click listener. The click
	 * listener indexes rows by position, so it relies on this being the same list the adapter was
	 * given.
	 */
	private List<GroupMember> mMembers = null;
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_mygroup);

		groupId = getIntent().getStringExtra("groupId");

		contact_mygroup_list = (ListView) this
				.findViewById(R.id.contact_mygroup_list);
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the list current after the user returns from another
		// screen.
		getGroupMembers();
	}

	private void initTitle() {
		CommonTitle title = new CommonTitle(this);
		title.setTitle("选择回复的人");
		title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title.setRightText("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		groupAdapter = new ChooseMembersReplayAdapter(null);
		contact_mygroup_list.setAdapter(groupAdapter); 
		contact_mygroup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override 
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                 Intent intent = new Intent();
                 // The caller reads the choice from the "memberId" and "memberName" extras when
                 // the result is RESULT_OK.
                 intent.putExtra("memberId", mMembers.get(position).getMember_id());
                 intent.putExtra("memberName", mMembers.get(position).getName());
                 setResult(RESULT_OK,intent);
                 finish();
              	}
		});
		getGroupMembers();
	}

	/**
	 * 从数据库获取群成员列表，并去掉自己
	 */
	private void getGroupMembers() {
		ActivityProgressUtils.showProgress(ChooseMemberReplayActivity.this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					mMembers = DatabaseUtils.getGroupMembers(
							Account.INSTANCE.getInfo(), groupId);
					// Only the first entry matching the current uid is removed. The break stops
					// the loop right after remove, so the shifted indexes are never used.
					for (int i = 0; i < mMembers.size(); i++) {
						if (mMembers.get(i).getMember_id()
								.equals(Account.INSTANCE.getUid())) {
							mMembers.remove(i);
							break;
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Sent even after an SQLException so that the progress dialog is still hidden.
				mHandler.obtainMessage(1).sendToTarget();
			}
		};
		Thread mThread = new Thread(runnable);
		mThread.start(); 
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, the main
	 * thread, so handleMessage may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				groupAdapter.dataSetChanged(mMembers);
				ActivityProgressUtils.hideProgress(ChooseMemberReplayActivity.this);
				break;
			}
		}
	};
}
