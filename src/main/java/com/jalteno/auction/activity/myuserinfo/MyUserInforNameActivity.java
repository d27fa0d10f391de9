/*
 * Edits either the user's own nickname or the user's nickname inside one group, chosen by the
 * boolean "setGroupNickName" extra. In profile mode, saving posts the whole serialized profile
 * with a new nick_name to "mine" and updates Account.INSTANCE. In group mode it sends
 * GroupUpdateActionProtocol for the "tid" extra and then rewrites the member's remark in the local
 * database. Both paths hand the saved name back through setResult, under "nickName" or
 * "groupNickName", and finish. Only one of groupNickName and mUserInfoStruct is filled, depending
 * on the mode.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.protocol.GroupUpdateActionProtocol;
import com.jalteno.auction.protocol.PostProtocol;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置昵称
 *
 */
public class MyUserInforNameActivity extends TActivity {

	/**
	 * Set only in group mode. In profile mode it stays null, so the name.equals(groupNickName)
	 * branch in the save handler is never taken there.
	 */
	private String groupNickName;
	private boolean setGroupNickName = false;
	private EditText mNameEdit;

	/**
	 * Set only in profile mode. initView, editName and getEditNameParam all read it, so the
	 * "userInfo" extra is needed whenever setGroupNickName is false.
	 */
	private UserInformationStructure mUserInfoStruct;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_user_infor_name);
		mNameEdit = (EditText) findViewById(R.id.fragment_my_user_infor_name_edit);
		setGroupNickName = getIntent().getBooleanExtra("setGroupNickName", false);
		if (setGroupNickName) {
			groupNickName = getIntent().getStringExtra("groupNickName");
		} else {
			mUserInfoStruct = (UserInformationStructure) getIntent().getSerializableExtra("userInfo");
		}
		initTitle();
		initView();
	}

	private void initTitle(){
		CommonTitle title = new CommonTitle(this);
		title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		if (setGroupNickName) {
			title.setTitle("群昵称");
		} else {
			title.setTitle("昵称");
		}

		title.setRightText("保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = mNameEdit.getText().toString();
				// Branch order matters. In group mode an empty entry skips the length check and is
				// saved, falling back to the account nickname. An unchanged group name returns
				// RESULT_OK without a request. Otherwise the length must be 2–16, so "a" is
				// rejected, and in profile mode a name equal to the stored nick_name only shows a
				// toast.
				if (setGroupNickName && TextUtils.isEmpty(name)) {
					//群昵称为空
					editGroupNickName(name);
				} else if (name.equals(groupNickName)) {
					//没有更改群昵称
					Intent data = new Intent();
					data.putExtra("groupNickName", groupNickName);
					setResult(RESULT_OK, data);
					finish();
				} else if (name.length() > 16 || name.length() < 2) {
					ToastUtil.showToast(MyUserInforNameActivity.this, "昵称长度为2-16个字符");
				} else {
					if (!setGroupNickName) {
						if (name.equals(mUserInfoStruct.nick_name)) {
							ToastUtil.showToast(MyUserInforNameActivity.this, "信息未做修改，无法保存");
						} else
							editName(name);
					} else
						editGroupNickName(name);
				}
			}
		});
	}

	private void initView() {
		if (!setGroupNickName) {
			mNameEdit.setText(mUserInfoStruct.nick_name);
			mNameEdit.setSelection(mUserInfoStruct.nick_name.length());
		} else {
			mNameEdit.setText(groupNickName);
			mNameEdit.setSelection(groupNickName.length());
		}

		// Typing is stopped at 16 characters, the same upper bound the save handler checks.
		mNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		findViewById(R.id.fragment_my_user_infor_name_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mNameEdit.setText("");
			}
		});
	}

	private void editName(final String name) {
		JSONObject params = getEditNameParam(name);
		// Null means the JSON could not be built, so no request is sent and the screen stays open.
		if (params == null) {
			return;
		}
		NetworkUtils.getInstance().newPostRequest(null, "mine", params, new NetworkUtils.AuctionJSONObjectHandler(this) {

			@Override
			public void onResponse(JSONObject response) {
				ToastUtil.showToast(MyUserInforNameActivity.this, "保存成功");
				Intent data = new Intent();
				if(!TextUtils.isEmpty(name)){
					// The in-memory account is updated so later reads of Account.INSTANCE see the
					// new nickname, and the same value is returned to the caller.
					Account.INSTANCE.setNick_name(name);
					data.putExtra("nickName", name);
				}else{
					data.putExtra("nickName", Account.INSTANCE.getNick_name());
				}
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onFailure(int statusCode, String content) {
				super.onFailure(statusCode, content);
			}
		});
	}

	private JSONObject getEditNameParam(String name) {
		JSONObject params = null;
		try {
			Gson gson = new Gson();
			params = new JSONObject(gson.toJson(mUserInfoStruct));
			// As in the password screen, district_id is sent under the key "district".
			params.remove("district_id");
			params.put("district", mUserInfoStruct.district_id);
			// An empty name keeps the account's current nickname rather than sending an empty one.
			if(TextUtils.isEmpty(name)){
				params.put("nick_name", Account.INSTANCE.getNick_name());
			}else
			params.put("nick_name", name);
			LogUtil.v("Kite","MyUserInfoNameActivity editNameParam is " + params);
		} catch (JSONException e) {
			e.printStackTrace();
			params = null;
		}
		return params;
	}

	private void editGroupNickName(final String name) {
		// The "tid" extra selects the group. The request goes out only at protocol.invoke() below,
		// after the nick_name parameter has been added.
		GroupUpdateActionProtocol protocol = new GroupUpdateActionProtocol(this, null, getIntent().getStringExtra("tid"),
				new PostProtocol.PostProtocolHandler(this) {
					@Override
					public void onSuccess() {
						super.onSuccess();
						try {
							// Looks up the current uid's member row in that group and stores the
							// new remark. A SQLException is only printed; the success toast,
							// result and finish still follow.
							GroupMember user = DatabaseUtils.getGroupMember(Account.INSTANCE.getInfo(), getIntent().getStringExtra("tid"), Account.INSTANCE.getUid());
							if (!TextUtils.isEmpty(name)) {
								user.setRemark(name);
							} else {
								user.setRemark(Account.INSTANCE.getNick_name());
							}
							DatabaseUtils.updateMember(user);
							LogUtil.i("jzrf", name);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						ToastUtil.showToast(MyUserInforNameActivity.this, "保存成功");
						Intent data = new Intent();
						if (!TextUtils.isEmpty(name)) {
							data.putExtra("groupNickName", name);
						} else {
							data.putExtra("groupNickName", Account.INSTANCE.getNick_name());
						}
						setResult(RESULT_OK, data);
						finish();
					}
				});
		// An empty entry sends the account nickname instead, the same value onSuccess returns to
		// the caller and writes as the remark.
		if (TextUtils.isEmpty(name)) {
			protocol.addParam("nick_name", Account.INSTANCE.getNick_name());
		} else {
			protocol.addParam("nick_name", name);
		}
		protocol.invoke();
	}
}
