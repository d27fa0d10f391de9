/*
 * Gathers three camera photos for a qualification request. Tapping an image view remembers its
 * slot index and opens the camera with that index as the file name. The camera result stores the
 * file path in imageFileMap under that index and shows a thumbnail in the matching view. Confirm
 * needs three stored paths, uploads them on a background thread in index order into imageUrlList,
 * and posts to "user/verify" only when all three URLs are present.
 */
package com.jalteno.auction.activity.newgroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.FileUtil;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.PhotoUtil;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Qualification screen: three photos are taken, uploaded, and sent to "user/verify". On opening, a
 * reply from "user/isverify" whose validate_state is 1 (qualified) forwards straight to
 * NewGroupAddActivity.
 */
public class NewGroupApplyActivity extends TActivity {
	//三张照片存储的容器
	private static List<ImageView> imageList = new ArrayList<>();
	/**
	 * These are static, so they outlive any one instance. imageFileMap is cleared when the screen
	 * is newly opened, so paths from an earlier visit do not count toward the three photos.
	 */
	private static Map<Integer, String> imageFileMap = new HashMap<>();
	/**
	 * Filled by the background task and read by getApplyParam on the main thread in onPostExecute,
	 * after that task has finished.
	 */
	private static List<String> imageUrlList = new ArrayList<>();

	//三张照片
	private ImageView new_group_apply_up_photo_image, new_group_apply_front_photo_image,
		new_group_apply_back_photo_image;
	private Button new_group_apply_confirm;

	//事件监听器
	private View.OnClickListener onClickListener;

	//图片大小常量
	private final int TARGET_WIDTH_DP = 50;
	private final int TARGET_HEIGHT_DP = 50;
	//当前拍照的图片序号
	private int imageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group_apply);

		// The request is sent before the views are bound. A reply without an integer
		// validate_state, or with another state than 1, leaves the user on this screen.
		NetworkUtils.getInstance().newGetRequest(null, "user/isverify", null, new NetworkUtils.AuctionJSONObjectHandler(this) {
			@Override
			public void onResponse(JSONObject data) {
				try {
					LogUtil.v("Kite", "NewGroupApplyActivity apply data is " + data.toString());
					// A missing or non-integer validate_state throws and is caught below, so such
					// a reply also leaves the user here.
					if (data.getInt("validate_state") != 1) {
						return;
					}

					Intent intent = new Intent(NewGroupApplyActivity.this, NewGroupAddActivity.class);
					startActivity(intent);
					// Finishing means Back from NewGroupAddActivity does not return to this
					// screen.
					NewGroupApplyActivity.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		LogUtil.v("Kite", "NewGroupApplyActivity onCreate.");

		initTitle();
		new_group_apply_up_photo_image = (ImageView) this.findViewById(R.id.new_group_apply_up_photo_image);
		new_group_apply_front_photo_image = (ImageView) this.findViewById(R.id.new_group_apply_front_photo_image);
		new_group_apply_back_photo_image = (ImageView) this.findViewById(R.id.new_group_apply_back_photo_image);
		//静态列表会保留上一个页面的控件，先清空
		imageList.clear();
		if (savedInstanceState == null) {
			imageFileMap.clear();
		}
		// The order of adding fixes the slot indices: 0 up photo, 1 front, 2 back, the same
		// indices used by takePhoto and the keys in getApplyParam.
		imageList.add(new_group_apply_up_photo_image);
		imageList.add(new_group_apply_front_photo_image);
		imageList.add(new_group_apply_back_photo_image);
		new_group_apply_confirm = (Button) this.findViewById(R.id.new_group_apply_confirm);

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.v("Kite", "NewGroupApplyActivity onResume.");
	}

	private void initViews() {
		// Thumbnail sizes are multiplied by Utils.density, so a value of 0 is replaced before any
		// photo is decoded.
		if (Utils.density == 0) {
			Utils.init(this);
		}

		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.new_group_apply_up_photo_image:
					takePhoto(0);
					break;
				case R.id.new_group_apply_front_photo_image:
					takePhoto(1);
					break;
				case R.id.new_group_apply_back_photo_image:
					takePhoto(2);
					break;
				case R.id.new_group_apply_confirm:
					// The map holds one entry per slot index, so retaking a photo replaces its
					// path, and only all three slots reach 3.
					if(imageFileMap.size() < 3) {
						ToastUtil.showToast(NewGroupApplyActivity.this, "请上传全部三张照片");
					} else {
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
							}

							@Override
							protected Void doInBackground(Void... params) {
								// Cleared on each attempt so that a retried confirm does not
								// append to URLs from an earlier run.
								imageUrlList.clear();
								for (int index = 0; index < 3; index++) {
									String imagePath = imageFileMap.get(index);
									if (imagePath != null) {
										try {
											// A failed upload is only printed and skipped, so the
											// list ends up shorter than three.
											String url = BitmapUtils.syncUploadBitmap(imagePath);
											imageUrlList.add(url);
											LogUtil.v("Kite", "NewGroupApplyActivity url is " + url);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void param) {
								super.onPostExecute(param);
								// For example, if slot 1 fails, the list holds two URLs and the
								// request is not sent, which also keeps getApplyParam's get(2)
								// from running.
								if (imageUrlList.size() < 3) {
									ToastUtil.showToast(NewGroupApplyActivity.this, "照片上传失败，请重试");
									return;
								}
								NetworkUtils.getInstance().newPostRequest((BaseFragment)null, "user/verify", getApplyParam(), new NetworkUtils.AuctionJSONObjectHandler(NewGroupApplyActivity.this) {
									@Override
									public void onResponse(JSONObject data) {
										// On success only a toast is shown and the user stays on
										// this screen.
										ToastUtil.showToast(NewGroupApplyActivity.this, "申请成功，请等待审核结果");
									}
								});
							}
						}.execute();
					}
					break;
				}
			}
		};

		for (int index = 0; index < imageList.size(); index++) {
			imageList.get(index).setOnClickListener(onClickListener);
		}
		new_group_apply_confirm.setOnClickListener(onClickListener);
	}

	/**
	 * Maps URL positions 0, 1 and 2 to user_favicon, identifier_front and identifier_back, relying
	 * on imageUrlList being filled in slot order.
	 */
	private JSONObject getApplyParam() {
		JSONObject result = null;
		try {
			result = new JSONObject().put("user_favicon", imageUrlList.get(0)).put("identifier_front", imageUrlList.get(1)).put("identifier_back", imageUrlList.get(2));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	private void takePhoto(int index) {
		// Stored so that onActivityResult knows which slot the returning photo belongs to.
		imageIndex = index;
		// The file name is the slot index, so taking a photo again for one slot writes to the same
		// name.
		PhotoUtil.getInstance().takePhoto(NewGroupApplyActivity.this, String.valueOf(imageIndex));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1001: //拍照返回
			if (resultCode == RESULT_OK) {
				// The path is rebuilt from the same index-based name passed to takePhoto.
				final File file = FileUtil.getInstance().getOutputMediaFile(0, String.valueOf(imageIndex));
				String filePath = file.getPath();
				imageFileMap.put(imageIndex, filePath);
				// Decoded to the displayed size in pixels, e.g. 50 dp at density 3.0 gives 150 by
				// 150.
				Bitmap bitmap = PhotoUtil.getInstance().getBitmap(imageFileMap.get(imageIndex), (int)(TARGET_WIDTH_DP*Utils.density), (int)(TARGET_HEIGHT_DP*Utils.density));
				imageList.get(imageIndex).setImageBitmap(bitmap);
			}
			break;
		default:
			break;
		}
	}

	private void initTitle() {
		CommonTitle title = new CommonTitle(this);
		title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NewGroupApplyActivity.this.finish();
			}
		});
		title.setTitle("资格审核");
	}
}
