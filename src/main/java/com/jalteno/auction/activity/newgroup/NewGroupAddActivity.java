/*
 * Collects an avatar, a name and an optional announcement for a new group, then creates the group
 * with a POST to "group". The avatar is chosen from the gallery or the camera through a bottom
 * slide menu, then cropped and uploaded, and the returned URL is kept in imageUrl. The name and
 * announcement come back from two editor activities through onActivityResult. Confirm goes ahead
 * only when imageUrl is set and the name is non-empty. On success the group is stored as a
 * contact, the local service is told about it, the member picker opens, and this screen closes.
 */
package com.jalteno.auction.activity.newgroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.FileUtil;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.PhotoUtil;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.auction.views.BottomSlideView;

import java.io.File;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupAddActivity extends TActivity {
	//控件变量
	private RelativeLayout new_group_add_avatar_layout, new_group_add_name_layout, new_group_add_post_layout;
	private ImageView new_group_add_avatar_Image;
	private TextView new_group_add_name_content, new_group_add_post_content;
	private Button new_group_add_confirm;
	private BottomSlideView new_group_add_slide;

	//事件变量
	private View.OnClickListener onClickListener;

	//上传图片变量
	private String photoName = new String();
	/**
	 * Stays null until an avatar upload reports a URL in onPostUpload, and confirm refuses to send
	 * while it is null.
	 */
	private String imageUrl;
	//图片大小常量
	private final int TARGET_WIDTH_DP = 50;
	private final int TARGET_HEIGHT_DP = 50;
	//编辑按钮常量
	private final int EDIT_NAME = 1;
	/**
	 * Both request codes are matched in onActivityResult alongside 1001, 1002 and 6709, so they
	 * must stay distinct from those values.
	 */
	private final int EDIT_POST = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group_add);

		initTitle();
		new_group_add_avatar_layout = (RelativeLayout) this.findViewById(R.id.new_group_add_avatar_layout);
		new_group_add_name_layout = (RelativeLayout) this.findViewById(R.id.new_group_add_name_layout);
		new_group_add_post_layout = (RelativeLayout) this.findViewById(R.id.new_group_add_post_layout);
		new_group_add_avatar_Image = (ImageView) this.findViewById(R.id.new_group_add_avatar_Image);
		new_group_add_name_content = (TextView) this.findViewById(R.id.new_group_add_name_content);
		new_group_add_post_content = (TextView) this.findViewById(R.id.new_group_add_post_content);
		new_group_add_confirm = (Button) this.findViewById(R.id.new_group_add_confirm);
		new_group_add_slide = (BottomSlideView) this.findViewById(R.id.new_group_add_slide);

		// Must run after the findViewById calls, because it sets the image and listeners on the
		// fields bound above.
		initViews();
	}

	private void initViews() {
		// Avatar sizes below are multiplied by Utils.density, so a density of 0 would give 0-pixel
		// bitmaps; it is initialised on first use.
		if (Utils.density == 0) {
			Utils.init(this);
		}

		// This placeholder stays until an upload succeeds, so the picture alone does not show
		// whether imageUrl is set.
		new_group_add_avatar_Image.setImageResource(R.drawable.default_group);

		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.new_group_add_avatar_layout:
					new_group_add_slide.show();
					break;
				case R.id.new_group_add_name_layout://跳转修改群名称的activity
					Intent nameIntent = new Intent(NewGroupAddActivity.this, NewGroupNameActivity.class);
					startActivityForResult(nameIntent, EDIT_NAME);
					break;
				case R.id.new_group_add_post_layout://跳转修改群公告的activity
					Intent fillPostIntent = new Intent(NewGroupAddActivity.this, NewGroupPostActivity.class);
					startActivityForResult(fillPostIntent, EDIT_POST);
					break;
				case R.id.new_group_add_confirm:
					//点击完成请求网络添加新群
					LogUtil.v("Kite", "NewGroupAddActivity imageUrl is " + imageUrl + " name is " + new_group_add_name_content.getText() + " post is " + new_group_add_post_content.getText());
					//判断头像和群名是否为空
					if (imageUrl != null && new_group_add_name_content.getText().length() != 0) {
						// The progress indicator is hidden in both onResponse and onFailure, so
						// each path of the request clears it.
						ActivityProgressUtils.showProgress(NewGroupAddActivity.this);
						// getAddParam is evaluated here, after validation, and it may rewrite an
						// empty announcement field to a single space before building the body.
						NetworkUtils.getInstance().newPostRequest(null, "group", getAddParam(), new NetworkUtils.AuctionJSONObjectHandler(NewGroupAddActivity.this) {
							@Override
							public void onResponse(JSONObject data) {
								LogUtil.d("test", "NewGroupAddActivity data is " + data.toString());
								ActivityProgressUtils.hideProgress(NewGroupAddActivity.this);

								try {
									//在Contact表中增加群聊记录
									String groupId = data.getString("tid");
									// The server's "tid" becomes the group id, and the locally
									// known imageUrl and name are stored with it rather than
									// values from the reply.
									Contact contact = new Contact(groupId, imageUrl, new_group_add_name_content.getText().toString(), Contact.Type.GROUP);
									// The row id joins account id and group id, e.g. account "u7"
									// and tid "g3" give "u7_g3", so the same group is stored once
									// per account.
									contact.setId(Account.INSTANCE.getInfo().getId() + "_" + groupId);
									contact.setAccount(Account.INSTANCE.getInfo());
									// A failed insert is only printed, and the service notice and
									// navigation below still run.
									try {
										DatabaseUtils.createContact(contact);
									} catch (SQLException e) {
										e.printStackTrace();
									}

									//告诉本地服务新建一个群
									Intent intent = new Intent(NewGroupAddActivity.this, LocalService.class);
									// The new group id travels as the "group_id" extra with this
									// action, and the same key is used for the member picker
									// below.
									intent.setAction("action.auction.new.group");
									intent.putExtra("group_id", groupId);
									startService(intent);

									//跳转好友选择页面
									Intent groupIntent = new Intent(NewGroupAddActivity.this, NewGroupFriendsActivity.class);
									groupIntent.putExtra("group_id", groupId);
									groupIntent.putExtra("group_name", true);
									startActivity(groupIntent);
									// Closing here means backing out of the member picker does not
									// return to this form for the already created group.
									NewGroupAddActivity.this.finish();
								} catch (JSONException e) {
									// A reply without "tid" lands here; the progress is already
									// hidden and the user stays on the form.
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int errorType, String errorMsg) {
								super.onFailure(errorType, errorMsg);
								ActivityProgressUtils.hideProgress(NewGroupAddActivity.this);
							}
						});
					} else {
						ToastUtil.showToast(NewGroupAddActivity.this, "信息填写不完整");
					}
					break;
				}
			}
		};

		new_group_add_avatar_layout.setOnClickListener(onClickListener);
		new_group_add_name_layout.setOnClickListener(onClickListener);
		new_group_add_post_layout.setOnClickListener(onClickListener);
		new_group_add_confirm.setOnClickListener(onClickListener);

		// Array positions 0, 1 and 2 are the itemId values handled in the switch below.
		String[] itemNames = { "从图片库选择相片", "拍照", "取消" };
		new_group_add_slide.init("上传头像", itemNames, new BottomSlideView.OnItemClickListener() {
			@Override
			public void OnItemClick(int itemId) {
				switch (itemId) {
				case 0://从图库选取
					PhotoUtil.getInstance().getPhotoFromGallery(NewGroupAddActivity.this);
					break;
				case 1://拍照
					// A fresh timestamp name is kept in photoName so the camera result can rebuild
					// the same file path in onActivityResult.
					photoName = String.valueOf(System.currentTimeMillis());
					PhotoUtil.getInstance().takePhoto(NewGroupAddActivity.this, photoName);
					break;
				case 2://取消
					new_group_add_slide.hide();
					break;
				}
			}
		});
	}

	private void initTitle() {
		CommonTitle title = new CommonTitle(this);
		title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NewGroupAddActivity.this.finish();
			}
		});
		title.setTitle("新建群");
	}

	/**
	 * Builds the "group" request body from imageUrl and the two text fields, with an empty members
	 * array.
	 */
	private JSONObject getAddParam() {
		// An empty announcement is replaced by a single space, and the visible field is changed
		// too, so the body never sends "".
		if (new_group_add_post_content.getText().length() == 0) {
			new_group_add_post_content.setText(" ");
		}

		JSONObject result = null;
		try {
			JSONArray members = new JSONArray();
			result = new JSONObject().put("favicon_url", imageUrl).put("name", new_group_add_name_content.getText().toString())
				.put("announcement", new_group_add_post_content.getText().toString())
				.put("members", members);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returns null if any put throws, which is then passed on to the request unchanged.
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case EDIT_NAME:
			if (resultCode == RESULT_OK) {
				new_group_add_name_content.setText(data.getStringExtra("name"));
			}
			break;
		case EDIT_POST:
			if (resultCode == RESULT_OK) {
				new_group_add_post_content.setText(data.getStringExtra("post"));
			}
			break;
		case 1001://拍照返回
			if (resultCode == RESULT_OK) {
				// The path is rebuilt from the photoName set when the camera was launched, so
				// photoName must not change in between.
				final File file = FileUtil.getInstance().getOutputMediaFile(0, photoName);
				file.getPath();
				// A new name is set before cropping; the 6709 case later reads the file under this
				// latest name.
				photoName = String.valueOf(System.currentTimeMillis());
				PhotoUtil.getInstance().corpPhoto(this, file, photoName);
			}
			break;
		case 1002://图库返回
			if (resultCode == RESULT_OK) {
				Uri imageUri = data.getData();
				// As with the camera path, the crop output is read back in the 6709 case under
				// this name.
				photoName = String.valueOf(System.currentTimeMillis());
				PhotoUtil.getInstance().corpPhoto(this, imageUri, photoName);
			}
			break;
		case 6709://裁剪返回
			if (resultCode == RESULT_OK) {
				// The file is looked up by the photoName set just before the crop was started.
				File file = FileUtil.getInstance().getOutputMediaFile(0, photoName);
				BitmapUtils.setIsReduse(true);
				PhotoUtil.getInstance().uploadAvatarByPath(file.getPath(),
						new PhotoUtil.OnPreUploadListener() {
					@Override
					public void onPreUpload() {
						ActivityProgressUtils.showProgress(NewGroupAddActivity.this);
					}
				}, new PhotoUtil.OnPostUploadListener() {
					@Override
					public void onPostUpload(String imageUrl, String filePath) {
						ActivityProgressUtils.hideProgress(NewGroupAddActivity.this);
						// A null URL is treated as a failed upload, so any earlier imageUrl and
						// avatar are kept.
						if (imageUrl != null) {
							NewGroupAddActivity.this.imageUrl = imageUrl;
							// The bitmap is decoded to the on-screen size in pixels, e.g. 50 dp at
							// density 2.0 gives 100 by 100.
							Bitmap bitmap = PhotoUtil.getInstance().getBitmap(filePath, (int)(TARGET_WIDTH_DP*Utils.density), (int)(TARGET_HEIGHT_DP*Utils.density));
							new_group_add_avatar_Image.setImageBitmap(BitmapUtils.getCircularBitmap(bitmap, TARGET_WIDTH_DP));
						} else {
							ToastUtil.showToast(NewGroupAddActivity.this, "截图保存失败");
						}
					}
				});
			} else if (resultCode == 404) {
				ToastUtil.showToast(NewGroupAddActivity.this, "不能上传动态图片作为头像");
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While the menu is open, Back only hides it and the event is consumed; otherwise the
			// default handling closes the screen.
			if (new_group_add_slide.isShown()) {
				new_group_add_slide.hide();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
