/*
 * Lists incoming friend requests and group join requests fetched from the "verifications"
 * endpoint, and lets the user approve all, clear the list, or edit the remark for a request.
 * getData turns each entry into a ContactNewFriendStruct in mData, keeping unhandled entries ahead
 * of handled ones. It hands matching AccountMessage records to LocalService for storage, then
 * builds the adapter, whose callbacks open RemarkActivity or report a single decision to
 * LocalService. The bottom slide menu, toggled from the title's right button, runs
 * dealAllApplication or clearMessages; each changes mData in place and refreshes the adapter after
 * the server accepts. The slide also closes on the back key or on a touch above it.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.adapter.ContactNewFriendsListAdapter;
import com.jalteno.auction.database.AccountMessage;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.RemarkStructure;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ProtocolUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.views.BottomSlideView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactNewFriendsActivity extends TActivity {
	
	private ListView contact_newfriends_list;
	
	private BottomSlideView contact_newfriends_slide;
						
	private ImageView contact_newfriends_empey;
	
	private ContactNewFriendsListAdapter mAdapter;
	
	/**
	 * Rows in display order, unhandled requests first and handled ones (state 1) after; getData
	 * fills it, and later actions change its items in place.
	 */
	private List<ContactNewFriendsListAdapter.ContactNewFriendStruct> mData = new ArrayList<ContactNewFriendsListAdapter.ContactNewFriendStruct>();
	
	/**
	 * Values sent as "state" in the verify request; APPROVE is also the action string the adapter
	 * reports for an approval.
	 */
	private static final String REJECT = "0";
	
	private static final String APPROVE = "1";
	
	/**
	 * Request code for RemarkActivity, matched in onActivityResult.
	 */
	public final int EDIT_REMARK = 0;
	/**
	 * 修改的备注对应的position
	 */
	private int editPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_newfriends);
		contact_newfriends_list = (ListView)findViewById(R.id.contact_newfriends_list);
		contact_newfriends_slide = (BottomSlideView)findViewById(R.id.contact_newfriends_slide);
		contact_newfriends_empey = (ImageView)findViewById(R.id.contact_newfriends_empey);
		initTitle();
		// Only warns; getData still sends its request.
		if (!NetworkUtils.isNetAvailable(this)) {
			ToastUtil.showToast(this, "网络未连接，请检查网络");
		}
		initViews();
	}
	
	private void initTitle() {
		CommonTitle commonTitle = new CommonTitle(this);
		commonTitle.setTitle(getString(R.string.verify_message_title));
		commonTitle.setLeftButton(R.drawable.title_icon_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		commonTitle.setRightButton(R.drawable.ic_dots_vertical, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap of the right title button toggles the slide.
				if(contact_newfriends_slide.getVisibility() == View.VISIBLE){
					contact_newfriends_slide.hide();
				} else 
					contact_newfriends_slide.show();
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
		
	//slide隐藏，当触碰屏幕的slide上方时
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A finger lift above the slide's pivotY closes a visible slide and consumes the event;
		// other touches get the default handling.
		if(event.getAction() == MotionEvent.ACTION_UP && event.getY() < contact_newfriends_slide.getPivotY()){
			if(contact_newfriends_slide.getVisibility() == View.VISIBLE){
				contact_newfriends_slide.hide();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
	
	//slide隐藏，当点击物理回退键时
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes a visible slide instead of leaving the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && contact_newfriends_slide.getVisibility() == View.VISIBLE){
			contact_newfriends_slide.hide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		contact_newfriends_list.setEmptyView(contact_newfriends_empey);
		// Only positions 0 and 1 do work; "取消" at 2 just closes the slide below.
		String[] list = {"全部通过", "清空列表", "取消"};
		contact_newfriends_slide.init(list, new BottomSlideView.OnItemClickListener(){
			@Override
			public void OnItemClick(int position) {
				switch (position) {
				case 0:
					// Approving everything is the only bulk action offered; REJECT is never passed
					// here.
					dealAllApplication(APPROVE);
					break;
				case 1:
					clearMessages();
					break;
				}
				contact_newfriends_slide.hide();
			}
		});
		getData();
	}

	//获取数据
	private void getData() {
		ActivityProgressUtils.showProgress(this);
		String url = "verifications";
		NetworkUtils.getInstance().newGetRequest(null, url, null, new NetworkUtils.AuctionJSONArrayHandler(this) {

			@Override
			public void onResponse(JSONArray list) {
				// Each entry is parsed inside its own try: if any read field is missing, the
				// JSONException skips that entry for both mData and messages, and the rest still
				// load.
				int size = list.length();
				List<AccountMessage> messages = new ArrayList<AccountMessage>(size);
				int receivedCount = 0;
				for(int i = 0; i < size; i++){
					try {
						JSONObject obj = list.getJSONObject(i);
						int type = obj.getInt("type");
						String id = obj.getString("id");
						int state = obj.getInt("state");
						// viewType is 1 for a handled request (state 1) and 0 otherwise.
						int viewType = 0;
						if(state == 1){
							viewType = 1;
						}
						String result = obj.getString("result");
						String verifyMessage = obj.getString("verifyMessage");
						ContactNewFriendsListAdapter.ContactNewFriendStruct struct = new ContactNewFriendsListAdapter.ContactNewFriendStruct();
						struct.id = id;
						struct.state = state;
						struct.result = result;
						struct.viewType = viewType;
						struct.verifyMessage = verifyMessage;
						//申请者信息
						JSONObject applicant = obj.getJSONObject("applicant");
						String imageUrl = applicant.getString("favicon_url");
						String applicantName = applicant.getString("nick_name");
						String acid = applicant.getString("accid");
						struct.imageUrl = imageUrl;
						struct.applicantName = applicantName;
						struct.userId = acid;
						// type 0 is a friend request (recipientType 1); any other type is a group
						// request (recipientType 0) and needs a "group" object with name and tid,
						// or the entry is skipped.
						if(type == 0){
							// 申请添加好友
							struct.recipientType = 1;
						}
						else {
							// 申请加入群组
							struct.recipientType = 0;
							JSONObject group = obj.getJSONObject("group");
							String group_name = group.getString("name");
							String group_id = group.getString("tid");
							struct.groupName = group_name;
							struct.groupId = group_id;
						}
						//新消息位于列表前
						if(state == 1){
							// Handled entries are appended at the end and counted; unhandled ones
							// go just before that handled block. With A (state 1), B (0), C (0): A
							// gives [A] with count 1, B goes to index 1-1=0 giving [B, A], and C
							// to index 2-1=1 giving [B, C, A].
							mData.add(struct);
							receivedCount += 1;
						}
						else mData.add(mData.size() - receivedCount, struct);
						
						// 200 marks a friend request and 201 a group request.
						int message_type = 200;
						if(type == 0)message_type = 200;
						else message_type = 201;
						
						AccountMessage message = new AccountMessage();
						message.setAccount(Account.INSTANCE.getInfo());
						message.setRead(state == 1 ? true : false);
						// Key is the applicant's accid. Title and content are the applicant name
						// for a friend request, or the group name and group id for a group
						// request. Extra keeps the verification id.
						message.setKey(struct.userId);
						message.setImage(imageUrl);
						message.setTitle(type == 0 ? struct.applicantName : struct.groupName);
						message.setType(message_type);
						message.setContent(type == 0 ? struct.applicantName : struct.groupId);
						message.setExtra(id);
						messages.add(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//存储数据库
				Intent intent = new Intent(ContactNewFriendsActivity.this, LocalService.class);
				intent.setAction("action.update.verify.message");
				// All parsed requests, handled ones included, go to LocalService in one intent.
				intent.putExtra("action.param_1", (Serializable)messages);
				startService(intent);
				
				// The adapter is created only here, so mAdapter stays null if this request fails.
				mAdapter = new ContactNewFriendsListAdapter(ContactNewFriendsActivity.this, mData);
				//注册编辑备注及验证处理完成时的事件监听
				mAdapter.setOnEditClickListener(new ContactNewFriendsListAdapter.OnEditClickListener(){

					@Override
					public void onEditClick(int position) {
						// Saved for onActivityResult, which updates this row when RemarkActivity
						// returns.
						editPosition = position;
						Intent intent = new Intent(ContactNewFriendsActivity.this, RemarkActivity.class);
						intent.putExtra("uid", mData.get(position).userId);
						startActivityForResult(intent, EDIT_REMARK);
					}

					@Override
					public void onVerifyDone(String action, String id) {
						Intent intent = new Intent(ContactNewFriendsActivity.this, LocalService.class);
						intent.setAction("action.handle.verify.message");
						// param_1 is true only when the adapter reports APPROVE; param_2 is the
						// verification id.
						intent.putExtra("action.param_1", APPROVE.equals(action));
						intent.putExtra("action.param_2", id);
						startService(intent);
					}
				});
				mAdapter.notifyDataSetChanged();
				contact_newfriends_list.setAdapter(mAdapter);
				ActivityProgressUtils.hideProgress(ContactNewFriendsActivity.this);
			}
			
			@Override
			public void onFailure(int statusCode, String response) {
				// On failure mData stays empty and mAdapter stays null.
				super.onFailure(statusCode, response);
				ActivityProgressUtils.hideProgress(ContactNewFriendsActivity.this);
			}

		});
	}
	
	//点击通过或拒绝全部时触发
	private void dealAllApplication(final String action) {
		ActivityProgressUtils.showProgress(this);
		try {
			//提交所有申请状态
			JSONArray jsonArray = new JSONArray();
			// Every row in mData is sent, including already handled ones, as {"data":[{"id":…,
			// "state":"1"}, …]}.
			for (int i = 0; i < mData.size(); i++) {
				JSONObject ob = new JSONObject();
				ob.put("id", mData.get(i).id);
				ob.put("state", action);
				jsonArray.put(ob);
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("data", jsonArray);
			NetworkUtils.getInstance()
					.newPostRequest(null, "verify", jsonObject,
							new NetworkUtils.AuctionJSONObjectHandler(this) {

								@Override
								public void onResponse(JSONObject data) {
									ActivityProgressUtils
											.hideProgress(ContactNewFriendsActivity.this);
									ToastUtil.showToast(
											ContactNewFriendsActivity.this,
											"操作成功");
									// Local verify messages are cleaned first, then each row is
									// marked handled: approve gives viewType 1 and result "1",
									// reject gives viewType 2 and result "0".
									deleteVerifyMessages(APPROVE.equals(action));
									// If getData failed, mData is empty, so this loop never
									// reaches the null mAdapter.
									for (int i = 0; i < mData.size(); i++) {
										if(action.equals(APPROVE)){
											mData.get(i).state = 1;
											mData.get(i).viewType = 1;
											mData.get(i).result = APPROVE;
										}
										else{
											mData.get(i).state = 1;
											mData.get(i).viewType = 2;
											mData.get(i).result = REJECT;
										}
										mAdapter.notifyDataSetChanged();
									}
								}

								@Override
								public void onFailure(int statusCode,
										String response) {
									// Any failure shows this toast and skips the base handler.
									ToastUtil.showToast(
											ContactNewFriendsActivity.this,
											"暂无验证消息");
									ActivityProgressUtils
											.hideProgress(ContactNewFriendsActivity.this);
								}
							});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//清理本地验证消息
	private void deleteVerifyMessages(boolean isAllAgree){
		// param_1 tells LocalService whether the cleanup follows an approve-all.
		Intent intent = new Intent(this, LocalService.class);
		intent.setAction("action.clean.verify.message");
		intent.putExtra("action.param_1", isAllAgree);
		startService(intent);
	}
	
	//清空列表
	private void clearMessages() {
		ActivityProgressUtils.showProgress(this);
		// The server is asked to close the verification list; local state changes only after it
		// succeeds.
		ProtocolUtils.verificationsCloseAction(new NetworkUtils.AuctionJSONObjectHandler(this) {
			@Override
			public void onResponse(JSONObject data) {
				ActivityProgressUtils.hideProgress(ContactNewFriendsActivity.this);
				ToastUtil.showToast(ContactNewFriendsActivity.this, "清空列表成功");
				deleteVerifyMessages(false);
				// mData is emptied in place; the null check covers the case where getData never
				// built an adapter.
				mData.clear();
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, String response) {
				super.onFailure(statusCode, response);
				ActivityProgressUtils.hideProgress(ContactNewFriendsActivity.this);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EDIT_REMARK:
			if(resultCode == RESULT_OK){
				// On RESULT_OK the data intent must carry a RemarkStructure under "remark"; the
				// row at editPosition switches to viewType 2 and takes the structure's seller
				// flag.
				ContactNewFriendsListAdapter.ContactNewFriendStruct struct = mData.get(editPosition);
				RemarkStructure remark = (RemarkStructure)data.getSerializableExtra("remark");
				struct.viewType = 2;
				struct.isSeller = remark.friend_is_seller;
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
