/*
 * Runs a screen where the user confirms identity with a real name, an ID number, a phone number
 * and two ID card photos, then posts these to the server and moves on to PaySelectActivity.
 * onCreate builds the views and then pre-fills them from Account.INSTANCE, hiding the captcha row
 * when the account already has a phone number. The next button checks the inputs and then takes
 * one of several paths: verify the captcha first, upload the local photos in
 * PrivateTransactionTask, or call VerifyIdentity directly. The upload task reports through
 * mHandler on the main thread, and on success the handler calls VerifyIdentity, which reads the
 * photo URLs that the task has just stored in Account. The shared fields phoneNum, realName,
 * identityNum and the two image paths carry state between these steps.
 */
package com.jalteno.auction.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.FileUtil;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.TimeCountUtil;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.auction.utils.ViewUtils;
import com.jalteno.im.media.model.PhotoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认身份
 */
public class ConfirmIdentityActivity extends BaseActivity {

    /**
     * What codes for mHandler: the upload task posts BEGIN from its worker thread and SUCCESS or
     * FAIL from onPostExecute.
     */
    private static final int MSG_UPLOAD_IMG_BEGIN = 100;
    private static final int MSG_UPLOAD_IMG_SUCCESS = 101;
    private static final int MSG_UPLOAD_IMG_FAIL = 102;

    /**
     * Which ID card side the picker is filling; BACK is 0, the default of an int field, so
     * mSelectPosition means BACK until a face view is tapped.
     */
    interface SelectPosition {
        int BACK = 0;
        int FACE = 1;
    }

    /**
     * Request codes passed to startActivityForResult; onActivityResult tests only for
     * SELECT_FROM_CAMERA and treats every other OK result as a gallery pick.
     */
    private static final int SELECT_FROM_GALLERY = 1;
    private static final int SELECT_FROM_CAMERA = 2;

    // 获取验证码按钮，验证码，电话号码，身份证号码
    private Button tv_verification_code;
    private EditText et_verification_code, et_telephone_number, et_id;
    private TextView btn_next;
    View rl_verification_code;
    /**
     * Values shared by the captcha and verify requests; checkParams overwrites them from the edit
     * fields before each submit, and checkInfo first seeds some of them from Account.
     */
    String phoneNum, captcha, identityNum, realName;

    private PopupWindow mPopupWindow;

    private EditText mEditName;
    private TextView mSelectFaceIdenPic;
    private ImageView mFaceIdenPicContent;
    private TextView mSelectBackIdenPic;
    private ImageView mBackIdenPicContent;

    // 暂时存储直接从相机上得到的照片存储的路径filePath
    private String mFilePath;

    private ImageView mDeleteName;

    /**
     * Local file paths of newly chosen photos, set only in onActivityResult; they stay null when
     * the images shown came from stored Account URLs, which is why the submit logic checks both
     * sources.
     */
    private String mFaceImagePath;
    private String mBackImagePath;

    /**
     * Written by the click handler before selectImage and read in onActivityResult to decide which
     * slot a returned photo fills.
     */
    private int mSelectPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_identity);
        initTitle();
        // initView must run before checkInfo, because checkInfo writes into the views that
        // initView looks up.
        initView();

        checkInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the picture popup whenever the screen stops, so it is not left showing over a
        // hidden activity.
        cancelPopWindow();
    }

    private PrivateTransactionTask mPrivateTransactionTask;
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPrivateTransactionTask != null) {
            // cancel(true) interrupts the upload; a cancelled AsyncTask skips onPostExecute, so no
            // SUCCESS message and no VerifyIdentity follow after the activity is gone.
            mPrivateTransactionTask.cancel(true);
        }
    }



    /**
     * 标题栏
     */
    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("确认身份");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmIdentityActivity.this.finish();
            }
        });
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        tv_verification_code = (Button) findViewById(R.id.tv_verification_code);
        rl_verification_code = findViewById(R.id.rl_verification_code);
        // Both captcha views start hidden; checkInfo shows them again only when the account has no
        // usable phone number.
        tv_verification_code.setVisibility(View.GONE);
        rl_verification_code.setVisibility(View.GONE);
        // One TimeCountUtil is bound to the captcha button with 60000 and 1000; it is started only
        // after the typed number passes Utils.isMobileNo.
        final TimeCountUtil tcu = new TimeCountUtil(this, 60000, 1000, tv_verification_code);
        tv_verification_code.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Stores the typed number in the shared phoneNum
                                                        // field, which getCaptcha then sends as the "phone"
                                                        // query parameter.
                                                        phoneNum = et_telephone_number.getText().toString();
                                                        if (phoneNum != null && Utils.isMobileNo(phoneNum)) {
                                                            // 计时
                                                            tcu.start();
                                                            // 通知服务器获取验证码
                                                            getCaptcha();
                                                        } else {
                                                            ToastUtil.showToast(ConfirmIdentityActivity.this, "手机号码为空或者格式不正确");
                                                        }

                                                    }
                                                }
        );

        mEditName = (EditText) findViewById(R.id.et_name);
        // Only the name and ID fields get the watcher; typing in the phone field does not
        // recompute the next-button background.
        mEditName.addTextChangedListener(myTextWatcher);
        et_telephone_number = (EditText) findViewById(R.id.et_telephone_number);

        et_id = (EditText) findViewById(R.id.et_id);
        et_id.addTextChangedListener(myTextWatcher);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);

        mSelectFaceIdenPic = (TextView) findViewById(R.id.select_face_image);
        mSelectFaceIdenPic.setOnClickListener(mOnClickListener);
        mSelectBackIdenPic = (TextView) findViewById(R.id.select_back_image);
        mSelectBackIdenPic.setOnClickListener(mOnClickListener);
        mFaceIdenPicContent = (ImageView) findViewById(R.id.face_image_content);
        mFaceIdenPicContent.setOnClickListener(mOnClickListener);
        // Photo views start hidden and the "select" labels visible; a photo view replaces its
        // label once an image is loaded from Account or a picker.
        mFaceIdenPicContent.setVisibility(View.GONE);
        mBackIdenPicContent = (ImageView) findViewById(R.id.back_image_content);
        mBackIdenPicContent.setOnClickListener(mOnClickListener);
        mBackIdenPicContent.setVisibility(View.GONE);
        mDeleteName = (ImageView) findViewById(R.id.delete_name);
        mDeleteName.setOnClickListener(mOnClickListener);
        btn_next = (TextView) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(mOnClickListener);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewID = view.getId();
            switch (viewID) {
                case R.id.delete_name:
                    mEditName.setText("");
                    break;
                case R.id.face_image_content:
                case R.id.select_face_image:
                    // Tapping either the label or an already shown photo re-opens the picker for
                    // that side, so a chosen photo can be replaced.
                    mSelectPosition = SelectPosition.FACE;
                    selectImage();
                    break;
                case R.id.back_image_content:
                case R.id.select_back_image:
                    mSelectPosition = SelectPosition.BACK;
                    selectImage();
                    break;
                case R.id.btn_next:
                    // These locals hold the stored Account values for comparison; the local
                    // identityNum shadows the field, while VerifyIdentity sends the field that
                    // checkParams fills from et_id.
                    String userName = Account.INSTANCE.getRealName();
                    String identityNum = Account.INSTANCE.getIdentityNum();
                    // 姓名、身份证号、电话号码都已填写
                    if (mEditName.getText().toString().length() > 0
                            && et_id.getText().toString().length() > 0
                            && et_telephone_number.getText().length() > 0) {
                        // checkParams also refreshes realName, phoneNum, captcha and identityNum
                        // from the edit fields, so every later step in this branch uses the typed
                        // values.
                        if(!checkParams()){
                            ToastUtil.showToast(ConfirmIdentityActivity.this, "请把信息填写完整");
                            return;
                        }
                        if (!Utils.isIdNumValid(et_id.getText().toString())) {
                            ToastUtil.showToast(ConfirmIdentityActivity.this, "请输入正确的身份证");
                            return;
                        }
                        // Photos are required only when Account has neither a front nor a back
                        // URL; in that case both local paths must be set, and the toast names the
                        // first missing side.
                        if(!(!TextUtils.isEmpty(Account.INSTANCE.getFrontPhotoURL()) || !TextUtils.isEmpty(
                                Account.INSTANCE.getBackPhotoURL()))) {
                            if(TextUtils.isEmpty(mFaceImagePath) || TextUtils.isEmpty(mBackImagePath)) {
                                if(TextUtils.isEmpty(mFaceImagePath)) {
                                    ToastUtil.showToast(ConfirmIdentityActivity.this, "请上传身份证正面照片");
                                } else if(TextUtils.isEmpty(mBackImagePath)) {
                                    ToastUtil.showToast(ConfirmIdentityActivity.this, "请上传身份证反面照片");
                                }
                                return;
                            }
                        }
                        // An account without a phone number that passes Utils.isNameValid goes
                        // through captcha verification first; checkCaptcha then uploads or
                        // verifies on success.
                        if (!Utils.isNameValid(Account.INSTANCE.getPhone_num())) {
                            // 电话号码不存在，需要填写验证码
                            checkCaptcha();
                        } else {
                            // 当前姓名不为null, 但不等于填写的姓名
                            if ((!TextUtils.isEmpty(userName) && !mEditName.getText().toString().equals(userName))
                                    // 当前身份证号码不为null, 但是不等于填写的身份证号码
                                    || (!TextUtils.isEmpty(identityNum) && !et_id.getText().toString().equals(identityNum))) {
                                // When stored name or ID differ from the typed ones, both new
                                // photos are needed before upload; e.g. stored name "A" and typed
                                // "B" with only a face photo shows the re-upload toast.
                                if (TextUtils.isEmpty(mFaceImagePath) || TextUtils.isEmpty(mBackImagePath)) {
                                    ToastUtil.showToast(ConfirmIdentityActivity.this, "请重新上传身份证照片");
                                } else {
                                    mPrivateTransactionTask = new PrivateTransactionTask();
                                    mPrivateTransactionTask.execute();
                                }
                            } else {
                                // Same data as stored: upload if at least one new photo was
                                // chosen, otherwise verify at once using the stored photo URLs.
                                if (!TextUtils.isEmpty(mFaceImagePath) || !TextUtils.isEmpty(mBackImagePath)) {
                                    mPrivateTransactionTask = new PrivateTransactionTask();
                                    mPrivateTransactionTask.execute();
                                } else {
                                    VerifyIdentity();
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToast(ConfirmIdentityActivity.this, "请把信息填写完整");
                    }
                    break;
            }
        }
    };

    private void selectImage() {
        // Builds a fresh bottom popup on every call and keeps it in mPopupWindow so
        // cancelPopWindow and onStop can dismiss it.
        mPopupWindow = ViewUtils.createBottomSlideDarkWindow(getWindow().getDecorView(),
                R.layout.select_picture_layout, this.getWindow(), null);
        View content = mPopupWindow.getContentView();
        TextView selectCamera = (TextView) content
                .findViewById(R.id.view_bottom_slid_camera);
        TextView selectPhoto = (TextView) content
                .findViewById(R.id.view_bottom_slid_gallery);
        TextView cancel = (TextView) content
                .findViewById(R.id.view_bottom_slid_cancel);
        cancel.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelPopWindow();
                    }
                }
        );
        selectPhoto.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The gallery option closes the popup right away, whereas the camera
                        // option closes it inside selectFromCamera only when the camera is
                        // actually launched.
                        selectLocalImage();
                        cancelPopWindow();
                    }
                }
        );
        selectCamera.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectFromCamera();
                    }
                }
        );
    }

    private void cancelPopWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            // Cleared after dismissal so a repeated call, for example from onStop, does nothing.
            mPopupWindow = null;
        }
    }

    private void selectLocalImage() {
        Intent chooseFromGalleryIntent = new Intent();
        ComponentName componentName = new ComponentName(ConfirmIdentityActivity.this,
                "com.jalteno.im.activity.PickImageActivity");
        chooseFromGalleryIntent.setComponent(componentName);
        // Opens the IM module's picker in multi-select mode capped at one image; onActivityResult
        // reads the result back from the "photo_list" extra.
        chooseFromGalleryIntent.putExtra("muti_select_mode", true);
        chooseFromGalleryIntent.putExtra("muti_select_size_limit", 1);
        chooseFromGalleryIntent.putExtra("support_original", true);
        startActivityForResult(chooseFromGalleryIntent, SELECT_FROM_GALLERY);
    }

    /**
     * 相机获取图片
     */
    private void selectFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Reset first so a stale path from an earlier capture is never used if this launch fails.
        mFilePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // File name comes from the current time with an IMG prefix, e.g. IMG_20240101_120000,
            // so separate captures get separate names.
            String filename = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())).toString();
            File filelPath = null;
            try {
                filelPath = FileUtil.getInstance().getImgFilePath(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (filelPath != null) {
                mFilePath = filelPath.getAbsolutePath();
                Uri uri = Uri.fromFile(filelPath);
                // The camera writes the full image to this file Uri, and onActivityResult reads it
                // back from mFilePath instead of from the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, SELECT_FROM_CAMERA);
                // Reached only when the file was created; on either failure a toast is shown and
                // the popup stays open.
                cancelPopWindow();
            } else {
                ToastUtil.showToast(ConfirmIdentityActivity.this, R.string.select_from_camera_failed_by_create_file_failed);
            }
        } else {
            ToastUtil.showToast(ConfirmIdentityActivity.this, R.string.select_from_camera_failed_by_no_sdcard);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks return here and leave the current paths and previews
        // unchanged.
        if(resultCode != RESULT_OK) {
            return ;
        }

        // For camera results the photo path is the one prepared before launch in mFilePath; the
        // slot is chosen by mSelectPosition, with any value other than FACE going to the back
        // side.
        if (SELECT_FROM_CAMERA == requestCode) {
            if(mSelectPosition == SelectPosition.FACE) {
                mFaceImagePath = mFilePath;
                String imageURI = Uri.parse("file://" +mFilePath).toString();
                ImageLoader.getInstance().displayImage(imageURI, mFaceIdenPicContent,
                        ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
                mSelectFaceIdenPic.setVisibility(View.GONE);
                mFaceIdenPicContent.setVisibility(View.VISIBLE);
            } else {
                mBackImagePath = mFilePath;
                String imageURI = Uri.parse("file://" +mFilePath).toString();
                ImageLoader.getInstance().displayImage(imageURI, mBackIdenPicContent,
                        ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
                mSelectBackIdenPic.setVisibility(View.GONE);
                mBackIdenPicContent.setVisibility(View.VISIBLE);
            }
        } else {
            // Gallery results arrive as a serialized PhotoInfo list; only the first entry is used,
            // matching the limit of one set in selectLocalImage, and an empty or absent list
            // leaves both slots unchanged.
            List<PhotoInfo> photoList = (List<PhotoInfo>)data.getSerializableExtra("photo_list");
            if(photoList != null && !photoList.isEmpty()) {
                if (mSelectPosition == SelectPosition.FACE) {
                    mFaceImagePath = photoList.get(0).getAbsolutePath();
                    String imageURI = Uri.parse("file://" + mFaceImagePath).toString();
                    ImageLoader.getInstance().displayImage(imageURI, mFaceIdenPicContent,
                            ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
                    mSelectFaceIdenPic.setVisibility(View.GONE);
                    mFaceIdenPicContent.setVisibility(View.VISIBLE);
                } else {
                    mBackImagePath = photoList.get(0).getAbsolutePath();
                    String imageURI = Uri.parse("file://" + mBackImagePath).toString();
                    ImageLoader.getInstance().displayImage(imageURI, mBackIdenPicContent,
                            ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
                    mSelectBackIdenPic.setVisibility(View.GONE);
                    mBackIdenPicContent.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // 检查信息
    private void checkInfo(){
        // Seeds the shared phoneNum from Account, so checkCaptcha and VerifyIdentity have a value
        // even before the user edits anything.
        phoneNum = Account.INSTANCE.getPhone_num();
        //当前手机有号码
        if(Utils.isNameValid(phoneNum)){
            // A stored phone number is shown read-only and the captcha row is hidden, because the
            // submit logic then skips captcha checking for this account.
            et_telephone_number.setText(phoneNum);
            // edittext失去焦点
            et_telephone_number.clearFocus();
            // 		电话栏置为不可用状态
            et_telephone_number.setEnabled(false);
            // 获取验证码条隐藏
            tv_verification_code.setVisibility(View.GONE);
            rl_verification_code.setVisibility(View.GONE);
        }else{
            tv_verification_code.setVisibility(View.VISIBLE);
            rl_verification_code.setVisibility(View.VISIBLE);
        }
        // 查看姓名，点出来自动填入姓名栏
        realName = Account.INSTANCE.getRealName();
        // The literal string "null" is treated as missing as well, so such a stored value is not
        // copied into the field.
        if (realName != null && realName.length() > 0
                && !"null".equals(realName)) {
            mEditName.setText(realName);
            mEditName.clearFocus();
        }

        identityNum = Account.INSTANCE.getIdentityNum();
        //有身份证号，则填入身份证号一栏中
        if (identityNum != null && identityNum.length() > 0
                && !"null".equals(identityNum)) {
            // setText on the name and ID fields fires myTextWatcher, so the next button is
            // highlighted if the phone field was filled above.
            et_id.setText(identityNum);
            et_id.clearFocus();
        }
        // Stored photo URLs are only displayed; mFaceImagePath and mBackImagePath stay null, so
        // submit relies on the Account URLs for these sides.
        if(!TextUtils.isEmpty(Account.INSTANCE.getFrontPhotoURL())) {
            ImageLoader.getInstance().displayImage(Account.INSTANCE.getFrontPhotoURL(), mFaceIdenPicContent,
                    ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
            mSelectFaceIdenPic.setVisibility(View.GONE);
            mFaceIdenPicContent.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(Account.INSTANCE.getBackPhotoURL())) {
            ImageLoader.getInstance().displayImage(Account.INSTANCE.getBackPhotoURL(), mBackIdenPicContent,
                    ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
            mSelectBackIdenPic.setVisibility(View.GONE);
            mBackIdenPicContent.setVisibility(View.VISIBLE);
        }
    }

    // 检查校验码
    private void checkCaptcha() {
        // Reads the typed captcha; an empty one, as judged by Utils.isNameValid, stops here with a
        // toast and no request.
        captcha = et_verification_code.getText().toString();
        if (!Utils.isNameValid(captcha)) {
            ToastUtil.showToast(ConfirmIdentityActivity.this, "请输入验证码");
        } else {
            JSONObject params = null;
            try {
                // Sends phoneNum as the submit path set it via checkParams, paired with the typed
                // captcha.
                params = new JSONObject().put("phone_number", phoneNum).put("captcha_value", captcha);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 开始校验
            NetworkUtils.getInstance().newPostRequest(ConfirmIdentityActivity.this, "register/captcha.auth", params,
                    new NetworkUtils.AuctionJSONObjectHandler(ConfirmIdentityActivity.this) {
                        @Override
                        public void onResponse(JSONObject data) {
                            // After a valid captcha, any newly chosen photo triggers the upload
                            // task, which calls VerifyIdentity itself on success; otherwise
                            // verification runs right away.
                            if (!TextUtils.isEmpty(mFaceImagePath) || !TextUtils.isEmpty(mBackImagePath)) {
                                mPrivateTransactionTask = new PrivateTransactionTask();
                                mPrivateTransactionTask.execute();
                            } else {
                                VerifyIdentity();
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            // 406 gets its own message here, and it also clears the entered
                            // captcha.
                            if (errCode == 406) {
                                ToastUtil.showToast(ConfirmIdentityActivity.this, "验证码错误或已过期，请重新获取");
                                et_verification_code.setText("");
                            } else {
                                ToastUtil.showToast(ConfirmIdentityActivity.this, "网络连接错误，请稍后重试");
                            }
                        }
                    });
        }
    }

    /**
     * Requires a valid name and a phone that passes both Utils.isNameValid and Utils.isMobileNo;
     * the ID number and captcha are only copied into fields here and are checked by the caller and
     * checkCaptcha.
     */
    private boolean checkParams() {
        realName = mEditName.getText().toString();
        phoneNum = et_telephone_number.getText().toString();
        captcha = et_verification_code.getText().toString();
        identityNum = et_id.getText().toString();

        if (!Utils.isNameValid(realName)) {
            return false;
        }
        if (!Utils.isNameValid(phoneNum)) {
            return false;
        }
        if (!Utils.isMobileNo(phoneNum)) {
            return false;
        }
        return true;
    }

    TextWatcher myTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // 姓名、身份证号、电话号码都已填写时按钮高亮
            if (mEditName.getText().toString().length() > 0
                    && et_id.getText().toString().length() > 0
                    && et_telephone_number.getText().toString().length() > 0) {
                btn_next.setBackgroundResource(R.drawable.special_auction_button_bg);
            } else {
                btn_next.setBackgroundResource(R.drawable.special_auction_button_bg_grey);
            }
        }
    };

    // 获取校验码
    private void getCaptcha() {
        // Sends the phone number as a GET query parameter; only the success case is handled here,
        // with a toast.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNum);
        NetworkUtils.getInstance().newGetRequest(null, "register/captcha", params,
                new NetworkUtils.AuctionJSONObjectHandler(ConfirmIdentityActivity.this) {
                    @Override
                    public void onResponse(JSONObject data) {
                        ToastUtil.showToast(ConfirmIdentityActivity.this, "验证码已发送至您的手机");
                    }
                });
    }

    /**
     * Sends the values that checkParams stored in the fields, not the Account copies; it runs
     * directly or after a successful upload.
     */
    private void VerifyIdentity() {

        JSONObject params = null;
        try {
            params = new JSONObject().put("identity_number", identityNum).put("full_name", realName);
            //没有电话号码，要传入电话号码
            if (!Utils.isNameValid(Account.INSTANCE.getPhone_num())) {
                params.put("phone", phoneNum);
            }
            // The photo URLs come from Account, which the upload task updates before posting
            // SUCCESS, so a fresh upload is included here.
            if(!TextUtils.isEmpty(Account.INSTANCE.getFrontPhotoURL())) {
                params.put("front_photo_url", Account.INSTANCE.getFrontPhotoURL());
            }
            if(!TextUtils.isEmpty(Account.INSTANCE.getBackPhotoURL())) {
                params.put("back_photo_url", Account.INSTANCE.getBackPhotoURL());
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        NetworkUtils.getInstance().newPostRequest(ConfirmIdentityActivity.this, "auction/user/identity", params,
                new NetworkUtils.AuctionJSONObjectHandler(ConfirmIdentityActivity.this) {

                    @Override
                    public void onResponse(JSONObject data) {
                        // Account is updated only after the server accepts the request, so a
                        // failed call leaves the stored name, ID and phone as they were.
                        Account.INSTANCE.setRealName(realName);
                        Account.INSTANCE.setIdentity_num(identityNum);
                        Account.INSTANCE.setPhone_num(phoneNum);
                        // Copies the intent that opened this screen, extras included, so
                        // PaySelectActivity gets the same data; finish then removes this screen
                        // from the back stack.
                        Intent intent = new Intent(getIntent());
                        intent.setClass(ConfirmIdentityActivity.this, PaySelectActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        ToastUtil.showToast(ConfirmIdentityActivity.this,
                                "身份验证失败，请检查重试");
                    }
                });
    }

    /**
     * Uploads the chosen ID photos off the main thread and reports the outcome through mHandler;
     * its result list holds one URL per successful upload.
     */
    private class PrivateTransactionTask extends AsyncTask<Void, Void,
            List<String>> {
        public PrivateTransactionTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            // Posted from the worker thread; mHandler was created on the main thread, so the toast
            // is shown there.
            mHandler.sendEmptyMessage(MSG_UPLOAD_IMG_BEGIN);

            List<String> tmpSuccessImgUrlList = new ArrayList<String>();
            String loggerTag = ConfirmIdentityActivity.class.getName();

            // Each side is uploaded only if a local path exists; a failure is logged and skipped
            // so the other side is still tried, e.g. face fails and back succeeds gives a one-item
            // list.
            if(!TextUtils.isEmpty(mFaceImagePath)) {
                try {
                    String imgUrl = BitmapUtils.syncUploadBitmap(mFaceImagePath);
                    if (!TextUtils.isEmpty(imgUrl)) {
                        tmpSuccessImgUrlList.add(imgUrl);
                        // Stores the new URL in Account straight away, so VerifyIdentity later
                        // sends it even though the list itself is not read there.
                        Account.INSTANCE.setFrontPhotoURL(imgUrl);
                    }
                } catch (Exception e) {
                    LogUtil.e(loggerTag,
                            "Bitmap upload failed: " + mFaceImagePath);
                }
            }

            if(!TextUtils.isEmpty(mBackImagePath)) {
                try {
                    String imgUrl = BitmapUtils.syncUploadBitmap(mBackImagePath);
                    if (!TextUtils.isEmpty(imgUrl)) {
                        tmpSuccessImgUrlList.add(imgUrl);
                        Account.INSTANCE.setBackPhotoURL(imgUrl);
                    }
                } catch (Exception e) {
                    LogUtil.e(loggerTag,
                            "Bitmap upload failed: " + mBackImagePath);
                }
            }

            return tmpSuccessImgUrlList;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<String> aVoid) {
            super.onPostExecute(aVoid);

            // Counts how many uploads were attempted, from the same path checks used in
            // doInBackground.
            int successNum = 0;
            if(!TextUtils.isEmpty(mFaceImagePath)) {
                successNum++;
            }

            if(!TextUtils.isEmpty(mBackImagePath)) {
                successNum++;
            }

            // Success needs every attempted upload to have returned a URL: two paths with one URL
            // gives 1 != 2 and posts FAIL, and zero paths posts FAIL because the list is empty.
            if (!aVoid.isEmpty() && aVoid.size() == successNum) {
                mHandler.sendEmptyMessage(MSG_UPLOAD_IMG_SUCCESS);
            } else {
                mHandler.sendEmptyMessage(MSG_UPLOAD_IMG_FAIL);
            }
        }
    }

    /**
     * Created while the activity is built, so it runs on the main thread; SUCCESS chains into
     * VerifyIdentity, while FAIL only shows a toast and the user has to press next again.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPLOAD_IMG_BEGIN:
                    ToastUtil.showToast(ConfirmIdentityActivity.this, "开始上传图片");
                    break;
                case MSG_UPLOAD_IMG_SUCCESS:
                    ToastUtil.showToast(ConfirmIdentityActivity.this, "图片上传成功");
                    VerifyIdentity();
                    break;
                case MSG_UPLOAD_IMG_FAIL:
                    ToastUtil.showToast(ConfirmIdentityActivity.this, "图片上传失败");
                    break;
            }
        }
    };
}
