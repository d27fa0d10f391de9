/*
 * Edits a group's auction-rules text in one of three modes chosen by the intent extras. With
 * "modifyName" false, the typed text is returned as the "post" result. With "modifyName" and
 * "flag" both true, the text is posted as "announcement" with "tid" to group/update.action and
 * returned once the response arrives. With "modifyName" true and "flag" false, the screen is
 * read-only, with key input removed and no save button. A counter shows the current length against
 * 1000.
 */
package com.jalteno.auction.activity.newgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupPostActivity extends TActivity {

	private EditText new_group_post_edit;
	private TextView new_group_post_rest_text;
	/**
	 * This limit only drives the counter and the warning toast. This code never truncates the
	 * text.
	 */
	private final int MAX_TEXT_TO_INPUT = 1000;
	/**
	 * Matters only in modify mode, where true allows editing and saving.
	 */
	private Boolean flag=false;
	private boolean modifyName=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group_post);
		new_group_post_edit = (EditText) findViewById(R.id.new_group_post_edit);
		new_group_post_rest_text = (TextView) findViewById(R.id.activity_new_group_post_rest_text);
		modifyName=getIntent().getBooleanExtra("modifyName", false);
		flag=getIntent().getBooleanExtra("flag", false);
		// A null key listener blocks keyboard input. Together with the check in initTile, this
		// makes the screen view-only.
		if(!flag&&modifyName) {
			new_group_post_edit.setKeyListener(null);
		}
		initTile();
		initViews();
	}

	private void initTile() {
		CommonTitle commonTitle = new CommonTitle(this);
		commonTitle.setTitle("拍卖规则");
		commonTitle.setLeftButton(R.drawable.title_icon_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		// For example, modifyName true with flag false adds no right-hand button, so the only exit
		// is back.
		if((flag&&modifyName)||!modifyName) {
			commonTitle.setRightText("保存", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					final String post=new_group_post_edit.getText().toString();
					// The create flow returns the text as typed, an empty string included.
					if(!modifyName) {
						Intent intent=new Intent();
						intent.putExtra("post", post);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}else{
						String tid = getIntent().getStringExtra("tid");
						String tname = getIntent().getStringExtra("tname");
						String announcement = getIntent().getStringExtra("announcement");
						JSONObject param = new JSONObject();
						try {
							param.put("tid", tid);
							param.put("announcement", post);
							// The body carries only "tid" and the new announcement text.
							NetworkUtils.getInstance().newPostRequest((BaseFragment) null,"group/update.action", param,
									new NetworkUtils.AuctionJSONObjectHandler(NewGroupPostActivity.this){

										@Override
										public void onResponse(JSONObject obj) {
											// The result is set only after the response, so the
											// caller receives the text the server accepted.
											ToastUtil.showToast(NewGroupPostActivity.this, "保存成功");
											Intent intent=new Intent();
											intent.putExtra("post", post);
											setResult(Activity.RESULT_OK, intent);
											finish();
											
										}
										
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	private void initViews() {
		// Starting counter value, which modify mode overwrites with the existing text's length.
		new_group_post_rest_text.setText("0/" + MAX_TEXT_TO_INPUT);
		if(modifyName){
			String announcement = getIntent().getStringExtra("announcement");
			new_group_post_edit.setText(announcement);
			// For example, a 12-char announcement shows "12/1000".
			new_group_post_rest_text.setText(announcement.length()+ "/" + MAX_TEXT_TO_INPUT);
			new_group_post_edit.setSelection(announcement.length());
		}

		new_group_post_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit. For example, at 1001 chars the counter reads "1001/1000",
				// a toast appears and the cursor moves to position 1000, but the text is kept.
				new_group_post_rest_text.setText(s.length() + "/"
						+ MAX_TEXT_TO_INPUT);
				if (s.length() > MAX_TEXT_TO_INPUT) {
					ToastUtil.showToast(NewGroupPostActivity.this,
							"你输入的字数已经超过了限制");
					new_group_post_edit.setSelection(MAX_TEXT_TO_INPUT);
				}
			}
		});

	}
}
