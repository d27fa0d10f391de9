/*
 * Edits the remark and state of one friend whose id, name, avatar and saved remark arrive in the
 * launching intent. onCreate reads the extras, and getRemark takes the serialized RemarkStructure
 * and lets initView fill the editor and switches. The title's done button compares the edits with
 * the saved values and passes only the changed fields to postRemark. The bottom sheet passes a
 * state-0 deletion to postRemark. A successful save finishes with result 2, and a deletion
 * finishes with result 3, both carrying the updated structure. The share row opens a friend picker
 * and forwards its result with this friend's details.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.ContactManager;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.model.RemarkStructure;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.views.BottomSlideView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RemarkActivity extends TActivity {
	private EditText remark_edit;
	private RelativeLayout remark_block_layout;
	private SwitchCompat remark_block_switch;
	private SwitchCompat remark_seller_switch;
	private Button remark_clean_button;
	private Button remark_delete_button;
	private BottomSlideView remark_bottom_slide;
	/**
	 * Last saved remark and state; the done button compares edits against these, and a successful
	 * save overwrites them.
	 */
	private String originalRemark;
	private int originState;
	private int originIsSeller;
	private RemarkStructure remarkStructure;
	private String uid;
	private String nick_name;
	/**
	 * Set only when the screen is opened from a group; when present, a save also updates that
	 * group's member row.
	 */
	private String group_id;
	private String favicon_url;
	private String lwt_accout;
	private RelativeLayout remark_share_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark);
		remark_edit = (EditText)findViewById(R.id.remark_edit);
		remark_block_layout = (RelativeLayout)findViewById(R.id.remark_block_layout);
		remark_block_switch = (SwitchCompat)findViewById(R.id.remark_block_switch);
		remark_clean_button = (Button)findViewById(R.id.remark_clean_button);
		remark_delete_button = (Button)findViewById(R.id.remark_delete_button);
		remark_bottom_slide = (BottomSlideView)findViewById(R.id.remark_bottom_slide);
		// Friend id; postRemark adds it to every request body, and it keys the history clear and
		// the contact removal.
		uid = getIntent().getStringExtra("uid");
		nick_name = getIntent().getStringExtra("nick_name");
		group_id = getIntent().getStringExtra("group_id");
		favicon_url = getIntent().getStringExtra("favicon_url");
		lwt_accout = getIntent().getStringExtra("lwt_account");
		remark_share_layout = (RelativeLayout) findViewById(R.id.remark_share_layout);
		remark_share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RemarkActivity.this, ShareFriendActivity.class);
                // Request code matched in onActivityResult.
                startActivityForResult(intent, 8193);
            }
        });
		// getRemark must run after the views are found, because initView reads remarkStructure and
		// writes into those views.
		initTitle();
		getRemark();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // The picked share target comes back as an intent; this friend's name, avatar, id and
        // account are added, and it is started with shareContentType 0.
        if (requestCode == 8193 && resultCode == RESULT_OK) {
            data.putExtra("name", nick_name);
            data.putExtra("favicon_url", favicon_url);
            data.putExtra("uid", uid);
            data.putExtra("lwt_account", lwt_accout);
            data.putExtra("shareContentType", 0);
            startActivity(data);
        }
	}
	
	private void initTitle() {
		CommonTitle title = new CommonTitle(this);
		title.setTitle("资料设置");
		title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setRightText("完成", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try{
					String remark = remark_edit.getText().toString();
					// An empty remark stops the save silently: nothing is sent and the screen
					// stays open.
					if(remark.length() == 0){
						return;
					}
					// A saved state of 0 stays 0; otherwise the block switch picks 2 when on and 1
					// when off. Example: saved state 1 with the switch turned on gives 2, which
					// differs, so state 2 is sent.
					int localState;
                    if (originState == 0){
                        localState = 0;
                    }else if (remark_block_switch.isChecked()){
                        localState = 2;
                    }else {
                        localState = 1;
                    }
					// Nothing changed, so the screen closes without a request.
					if(remark.equals(originalRemark) && originState == localState){
						ToastUtil.showToast(RemarkActivity.this, "保存成功");
						finish();
					}else{
						JSONObject jsonObject = new JSONObject();
						if(remark.equals("")) {
							remark = nick_name;
							jsonObject.put("friend_remark", remark);
						}
						// Only changed fields go into the body; a new remark with the same state
						// sends just friend_remark, plus the uid that postRemark adds.
						if(!remark.equals(originalRemark)) {
							jsonObject.put("friend_remark", remark);
						}
						if(localState != originState) {
							jsonObject.put("state", localState);
						}
						postRemark(false,jsonObject);
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		remark_edit.setText(originalRemark);
		// Puts the cursor after the existing text; a null remark places it at 0.
		remark_edit.setSelection(originalRemark == null ? 0 : originalRemark.length());
		remark_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		// State 0 hides the block row and the clear and delete buttons; any other state checks the
		// switch only when the state is 2.
		switch (remarkStructure.state){
			case 0:
				remark_block_layout.setVisibility(View.GONE);
				remark_delete_button.setVisibility(View.GONE);
				remark_clean_button.setVisibility(View.GONE);
				break;
			default:{
				remark_block_switch.setChecked(remarkStructure.state == 2);
				remark_clean_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// This friend's history is cleared here; the broadcast carries the friend's
						// id, so only an open chat with this friend empties its list.
						NIMClient.getService(MsgService.class).clearChattingHistory(uid, SessionTypeEnum.P2P);
						Intent intent = new Intent("action.ptp.msg.clean");
						intent.putExtra("action.extra.contact_id", uid);
						LocalBroadcastManager.getInstance(RemarkActivity.this).sendBroadcast(intent);
						ToastUtil.showToast(RemarkActivity.this, "聊天记录已清空");
					}
				});
				remark_delete_button.setVisibility(View.VISIBLE);
				remark_delete_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						remark_bottom_slide.show();
					}
				});
				String items[] = {"删除","取消"};
				// The sheet is set up once here and shown by the delete button; item 0 posts state
				// 0 as a deletion, and any other item only closes the sheet.
				remark_bottom_slide.init("确定删除与此好友的一切信息、聊天记录？", items, new BottomSlideView.OnItemClickListener() {
					@Override
					public void OnItemClick(int item) {
						switch (item){
							case 0:
								try {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("state",0);
									postRemark(true,jsonObject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							default:
								break;
						}
						remark_bottom_slide.hide();
					}
				});
			}
				break;
		}
	}

	private void getRemark(){
		// The "remark" extra must be present, because its fields are read at once.
		remarkStructure = (RemarkStructure)getIntent().getSerializableExtra("remark");
		originalRemark = remarkStructure.friend_remark;
		originState = remarkStructure.state;
		initView();
	}
	
	/**
	 * Loads the same structure from the server instead of the intent and, on success, fills the
	 * same fields and builds the view as getRemark does.
	 */
	private void getRemarkByNet(String friend_uid){
		ActivityProgressUtils.showProgress(this);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", friend_uid);
		NetworkUtils.AuctionJSONObjectHandler handler = new NetworkUtils.AuctionJSONObjectHandler(this) {

			@Override
			public void onResponse(JSONObject response) {
				ActivityProgressUtils.hideProgress(RemarkActivity.this);
				remarkStructure = new Gson().fromJson(response.toString(), RemarkStructure.class);
				originalRemark = remarkStructure.friend_remark;
				originState = remarkStructure.state;
				initView();
			}
			
			@Override
			public void onFailure(int errorcode, String errormessage) {
				super.onFailure(errorcode, errormessage);
				ActivityProgressUtils.hideProgress(RemarkActivity.this);
			}
		};
		NetworkUtils.getInstance().newGetRequest(null, "remark", param, handler);
	}
	
	/**
	 * Adds the uid and posts the body to the remark endpoint; delete selects the success branch.
	 * On failure the spinner is hidden and the screen stays open.
	 */
	private void postRemark(final boolean delete,final JSONObject jsonObject){
		try {
			jsonObject.put("uid",uid);
			ActivityProgressUtils.showProgress(RemarkActivity.this);
			NetworkUtils.AuctionJSONObjectHandler handler = new NetworkUtils.AuctionJSONObjectHandler(this) {
				@Override
				public void onResponse(JSONObject response) {
					ActivityProgressUtils.hideProgress(RemarkActivity.this);
					// A deletion returns result 3 with state 0, then asks LocalService to remove
					// the contact by id.
					if (delete) {
						ToastUtil.showToast(RemarkActivity.this, "删除成功");
						remarkStructure.state = 0;
						Intent intent = new Intent();
						intent.putExtra("remark", remarkStructure);
						setResult(3, intent);
						finish();
						Intent intent_clear = new Intent(RemarkActivity.this,
								LocalService.class);
						intent_clear.setAction("action.remove.contact");
						intent_clear.putExtra("action.extra.contact_id", uid);
						startService(intent_clear);
					} else {
						try {
							// Keys absent from the sent body keep their previous values, so the
							// structure changes only in the fields that were sent.
							if (jsonObject.has("friend_remark")) {
								originalRemark = jsonObject
										.getString("friend_remark");
							}
							if (jsonObject.has("state")) {
								originState = jsonObject.getInt("state");
							}
						} catch (JSONException e) {
						   e.printStackTrace();
						}
						remarkStructure.friend_remark = originalRemark;
						remarkStructure.state = originState;
						// The group member row and the person contact both take the new remark, so
						// local lists show the same name as the server.
						if (group_id != null) {
							try {
								GroupMember member = DatabaseUtils
										.getGroupMember(Account.INSTANCE.getInfo(),
												group_id, uid);
								if (member != null) {
									member.setRemark(originalRemark);
									DatabaseUtils.updateMember(member);
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						Contact contact = ContactManager.INSTANCE.getContact(
								Account.INSTANCE.getInfo(), uid,
								Contact.Type.PERSON);
						if (contact != null) {
							try {
								contact.setName(originalRemark);
								DatabaseUtils.updateContact(contact);// 修改数据库联系人备注
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}

						// Result code 2 tells the caller that the remark or state was saved.
						Intent intent = new Intent();
						intent.putExtra("remark", remarkStructure);
						setResult(2, intent);
						finish();
						ToastUtil.showToast(RemarkActivity.this, "保存成功");
					}
				}

				@Override
				public void onFailure(int errorcode, String errormessage) {
					super.onFailure(errorcode, errormessage);
					ActivityProgressUtils.hideProgress(RemarkActivity.this);
				}
			};
			NetworkUtils.getInstance().newPostRequest(null, "remark", jsonObject, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
