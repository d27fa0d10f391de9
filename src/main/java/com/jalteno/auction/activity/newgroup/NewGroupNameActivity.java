/*
 * Lets the user enter a group name and hands it back to the calling screen. When the intent extra
 * "modifyName" is false, the checked name is returned as the activity result and nothing else
 * happens. When it is true, the name is posted with the group's "tid" to group/update.action, and
 * only after the response arrives is the local contact renamed, a toast shown and the result
 * returned. Empty input, or input equal to the "tname" extra, returns "tname" unchanged.
 */
package com.jalteno.auction.activity.newgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupNameActivity extends TActivity {
	private EditText group_name_edit;
	private ImageView new_group_name_delete;
	/**
	 * False means the create flow, which only returns the name. True means the name of the
	 * existing group identified by the "tid" extra is changed on the server.
	 */
	private boolean modifyName=false;
	private String tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group_name);
		group_name_edit = (EditText) findViewById(R.id.new_group_name_edit);
		new_group_name_delete = ((ImageView) findViewById(R.id.new_group_name_delete));
		// Must be read before initViews runs, because initViews prefills the field only when this
		// is true.
		modifyName=getIntent().getBooleanExtra("modifyName", false);
		initTitle();
		initViews();
		
	}

	private void initTitle() {
		CommonTitle commonTitle = new CommonTitle(this);
		commonTitle.setTitle(getString(R.string.group_name));
		commonTitle.setLeftButton(R.drawable.title_icon_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		commonTitle.setRightText("保存", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				String tname=getIntent().getStringExtra("tname");
				final String name = group_name_edit.getText().toString();
				// A name is saved only if it is non-empty and differs from "tname". For example,
				// with "tname" equal to "A" and input "A", the else branch returns "A" without any
				// request.
				if(!TextUtils.isEmpty(name)&&!name.equals(tname)) {
					// Length counts UTF-16 chars, so a 16-char name shows a toast and the screen
					// stays open.
					if(name.length()>15)
						ToastUtil.showToast(NewGroupNameActivity.this, "群名称长度不能超过15个字符");
					else {
							if(!modifyName) {
								Intent intent=new Intent();
								intent.putExtra("name", name);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}else {
								tid = getIntent().getStringExtra("tid");
								String announcement = getIntent().getStringExtra("announcement");
								JSONObject param = new JSONObject();
								try {
									param.put("tid", tid);
									param.put("tname", name);
									// The null argument is cast to BaseFragment to pick that
									// overload. The result is set only inside onResponse, so the
									// screen stays open until the server answers.
									NetworkUtils.getInstance().newPostRequest((BaseFragment) null,"group/update.action", param,
											new NetworkUtils.AuctionJSONObjectHandler(NewGroupNameActivity.this){

												@Override
												public void onResponse(JSONObject obj) {
													try {

													    // The local contact is renamed only after the server
													    // call returns. A SQLException is printed, and the
													    // toast, result and finish still follow.
													    Contact contact = DatabaseUtils.getContact(
																tid, Contact.Type.GROUP,
																Account.INSTANCE.getInfo());
														contact.setName(name);
														DatabaseUtils.updateContact(contact);
												        
											
											} catch (SQLException e) {
												e.printStackTrace();
											}
													ToastUtil.showToast(NewGroupNameActivity.this, "保存成功");
													Intent intent=new Intent();
													intent.putExtra("name", name);
													setResult(Activity.RESULT_OK, intent);
													finish();
													
												}
												
											});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					}
				}else {
					Intent intent=new Intent();
					intent.putExtra("name", tname);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});

	}

	private void initViews() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.new_group_name_delete:
					group_name_edit.setText("");
					break;
				default:
					break;
				}
			}
		};
		
		// Prefills the current name and puts the cursor at its end, so editing appends.
		if(modifyName){
			String tname = getIntent().getStringExtra("tname");
			group_name_edit.setText(tname);
			group_name_edit.setSelection(tname.length());
		}

		
		// The delete icon clears the field, which is the only case the switch handles.
		new_group_name_delete.setOnClickListener(onClickListener);
	}

}
