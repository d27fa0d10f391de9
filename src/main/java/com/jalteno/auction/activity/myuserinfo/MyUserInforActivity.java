/*
 * Shows the signed-in user's profile and routes each field to its own edit screen. onCreate binds
 * the views and calls updateMineInfo, which loads the "mine" record from the server, stores it in
 * the database and Account.INSTANCE, and only then calls initView to fill the labels and attach
 * the row click handlers. Each edit screen is opened with startActivityForResult, and
 * onActivityResult writes the returned value into both Account.INSTANCE and the matching label.
 * The avatar runs in a fixed order: camera or gallery, then crop, then upload, then a POST of
 * favicon_url, with the static photoName carrying the current file name between these steps.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.AESUtils;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.FileUtil;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.PhotoUtil;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.sql.SQLException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUserInforActivity extends TActivity {

    private Bitmap mPhotoBtp;

    /**
     * Holds the masked phone number, or "" when the account has no phone, and the phone row uses
     * it to pick between the bind screen and the verify screen. After a successful phone edit it
     * holds the unmasked number the edit screen returned, so a later tap passes that full number
     * as "tmpPhone".
     */
    private String tmpPhome;

    private CircleImageView mPhotoImageView;  // 头像
    private TextView fragment_my_user_infor_name; // 昵称
    private TextView fragment_my_user_infor_lwt_account; // 拍卖通号
    private TextView fragment_my_user_infor_sex; // 性别
    private TextView fragment_my_user_infor_sign; // 签名
    private TextView fragment_my_user_infor_region; // 地区
    private TextView fragment_my_user_infor_addr; //收货地址
    private TextView fragment_my_user_infor_phone; // 手机号
    private Button fragment_my_user_infor_logout; // 退出登录
    /**
     * Defaults to false and is set from the server's is_modified flag in updateMineInfo, then
     * cleared after one successful edit, so the auction-number row opens its editor only while the
     * server reports the number as unchanged.
     */
    private boolean modifyLwtAccount;

    private static final int AVATAR_WIDTH_DP = 57;
    private static final int REQUEST_PHOTO_GALLERY = 1;
    private static final int REQUEST_PHOTO_TAKE = 2;

    private static final int REQUEST_NAME_EDIT = 3;//修改昵称请求码
    private static final int REQUEST_GENDER_EDIT = 4;//修改性别请求码
    private static final int REQUEST_SIGNATURE_EDIT = 5;//修改签名请求码
    private static final int REQUEST_DISTRICT_EDIT = 6;//修改地区请求码
    private static final int REQUEST_ADDRESS_EDIT = 7;//修改收货地址请求码
    private static final int REQUEST_PHONE_EDIT = 8;//修改手机号码请求码
    private static final int REQUEST_LOGIN_PASSWORD = 9;//登陆密码请求码
    private static final int REQUEST_TRADE_PASSWORD = 10;//更改交易密码请求码
    private static final int REQUEST_LWTNUM_EDIT = 11; //修改拍卖通号

    /**
     * Static, so the name survives when the activity instance is recreated within the same
     * process. It is set before the camera starts, read when the camera result arrives, replaced
     * with a new timestamp that names the crop output, and read again when the crop result
     * arrives.
     */
    private static String photoName;

    /**
     * Views are bound before updateMineInfo runs because its response handler calls initView,
     * which writes into these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_infor);
        mPhotoImageView = (CircleImageView) findViewById(R.id.fragment_my_user_infor_photo);
        fragment_my_user_infor_name = (TextView) findViewById(R.id.fragment_my_user_infor_name);
        fragment_my_user_infor_lwt_account = (TextView) findViewById(R.id.fragment_my_user_infor_lwt_account);
        fragment_my_user_infor_sex = (TextView) findViewById(R.id.fragment_my_user_infor_sex);
        fragment_my_user_infor_sign = (TextView) findViewById(R.id.fragment_my_user_infor_sign);
        fragment_my_user_infor_region = (TextView) findViewById(R.id.fragment_my_user_infor_region);
        fragment_my_user_infor_addr = (TextView) findViewById(R.id.fragment_my_user_infor_addr);
        fragment_my_user_infor_phone = (TextView) findViewById(R.id.fragment_my_user_infor_phone);
        fragment_my_user_infor_logout = (Button) findViewById(R.id.fragment_my_user_infor_logout);

        initTitle();
        updateMineInfo();
    }

    /**
     * Fetches the profile with a GET on "mine" and shows the progress overlay until either
     * callback hides it. The click handlers are attached only when the response arrives, inside
     * initView, so the rows do nothing until the profile has loaded.
     */
    private void updateMineInfo() {
        ActivityProgressUtils.showProgress(MyUserInforActivity.this);
        NetworkUtils.getInstance().newGetRequest(null,
                "mine", null,
                new NetworkUtils.AuctionJSONObjectHandler(MyUserInforActivity.this) {
                    @Override
                    public void onResponse(JSONObject data) throws JSONException {
                        // Gson maps the response's JSON keys onto UserInformationStructure fields,
                        // and the two fields below are then replaced with encrypted values.
                        UserInformationStructure mine = new Gson().fromJson(data.toString(),UserInformationStructure.class);
                        // This is a second reference to the same object, not a copy, so the
                        // encryption below also changes mine.
                        UserInformationStructure en_mine = mine;

                        // real_name and identity_num are replaced with AES ciphertext of full_name
                        // and identityCardNumber only when Utils.isNameValid accepts the raw
                        // value, so the database and Account.INSTANCE hold the encrypted form. Any
                        // exception here is printed and ignored. If encryption throws, neither the
                        // database write nor setUserInfo runs, and initView later shows whatever
                        // Account.INSTANCE already held.
                        try {
                            if(Utils.isNameValid(data.optString("full_name",""))){
                                en_mine.real_name = AESUtils.encrypt("YOUR_AES_KEY",data.optString("full_name",""));
                            }
                            if(Utils.isNameValid(data.optString("identityCardNumber",""))){
                                en_mine.identity_num = AESUtils.encrypt("YOUR_AES_KEY",data.optString("identityCardNumber",""));
                            }
                            // The database write comes before setUserInfo, so an SQLException
                            // skips the in-memory update as well.
                            DatabaseUtils.createOrUpdatePersonInfoInfo(en_mine);
                            Account.INSTANCE.setUserInfo(en_mine);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } catch (NoSuchPaddingException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                        } catch (IllegalBlockSizeException e) {
                            e.printStackTrace();
                        } catch (BadPaddingException e) {
                            e.printStackTrace();
                        } catch (NoSuchProviderException e) {
                            e.printStackTrace();
                        }
                        // An is_modified value of 0 enables auction-number editing, and any other
                        // value disables it. getInt throws JSONException if the key is missing or
                        // not an integer, which leaves onResponse before the progress overlay is
                        // hidden and before initView runs.
                        modifyLwtAccount = (data.getInt("is_modified")==0);//允许修改

                        ActivityProgressUtils.hideProgress(MyUserInforActivity.this);

                        // initView reads everything from Account.INSTANCE, so it must run after
                        // setUserInfo above.
                        initView();
               }

                    // On failure the base handler's onFailure still runs, and the progress overlay
                    // is hidden, but initView is not called, so the labels stay empty and no row
                    // responds to taps.
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        ActivityProgressUtils.hideProgress(MyUserInforActivity.this);
                    }
                });
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        CommonTitle title = new CommonTitle(MyUserInforActivity.this);
        title.setTitle("个人信息");
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK to the screen that opened this one before closing.
                MyUserInforActivity.this.setResult(RESULT_OK);
                MyUserInforActivity.this.finish();
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        //头像
        String imageUrl = Account.INSTANCE.getFavicon_url();
        // The avatar is requested only when Utils.isImgUrlValid accepts the stored URL, and
        // NetworkUtils.getImageUrl builds the address the loader fetches. Otherwise the view keeps
        // its layout default.
        if (Utils.isImgUrlValid(imageUrl))
            ImageLoader.getInstance().displayImage(
                    NetworkUtils.getImageUrl(imageUrl),
                    mPhotoImageView,
                    ImageLoadConfig.INSTANCE.getPersonImageOptions());

        //手机号栏
        if (Account.INSTANCE.getPhone_num()==null || Account.INSTANCE.getPhone_num().length()==0) {
            // An empty string is what the phone row's click handler treats as the account having
            // no phone.
            tmpPhome = "";
        } else {
            // Keeps the first three and last four characters and masks the rest. For example,
            // 13812345678 gives substring(0, 3) = "138" and substring(7, 11) = "5678", so the
            // label shows 138****5678.
            tmpPhome = Account.INSTANCE.getPhone_num().substring(0, 3) + "****" + Account.INSTANCE.getPhone_num().substring(7, 11);
        }
        fragment_my_user_infor_phone.setText(tmpPhome);

        //个人信息
        fragment_my_user_infor_name.setText(Account.INSTANCE.getNick_name());
        fragment_my_user_infor_lwt_account.setText(Account.INSTANCE.getLwt_account());
        LogUtil.i("jade","Account.INSTANCE.getGender() = "+Account.INSTANCE.getGender());
        fragment_my_user_infor_sex.setText(getGenderStr(Account.INSTANCE.getGender()));
        fragment_my_user_infor_sign.setText(Account.INSTANCE.getDescription());
        // Addresses longer than 16 characters are cut to their first 16 with "..." appended. A
        // 20-character address shows 16 characters plus "...", while one of exactly 16 characters
        // is shown whole.
        if(Account.INSTANCE.getDefaultAddr() != null){
            if(Account.INSTANCE.getDefaultAddr().receiver_full_address.length()>16)
                fragment_my_user_infor_addr.setText(Account.INSTANCE.getDefaultAddr().receiver_full_address.substring(0,16)+"...");
            else
                fragment_my_user_infor_addr.setText(Account.INSTANCE.getDefaultAddr().receiver_full_address);
        } else {
            fragment_my_user_infor_addr.setText(R.string.unset_receiver_address);
        }
        // The district is shown only when Utils.isImgUrlValid accepts it, and an empty label is
        // shown otherwise.
        fragment_my_user_infor_region.setText(Utils.isImgUrlValid(Account.INSTANCE.getDistrict()) ? Account.INSTANCE.getDistrict() : "");

        //设置OnClickListener
        setOnClickItemLayout();
    }

    /**
     * Attaches every row's handler. Most handlers pass Account.INSTANCE.getUserInfo() as
     * "userInfo" and use a request code that onActivityResult matches to apply the result.
     */
    private void setOnClickItemLayout() {
        findViewById(R.id.fragment_my_user_infor_photo_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPhotoSelectorPopwindow(v);
            }
        });

        findViewById(R.id.fragment_my_user_infor_name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(MyUserInforActivity.this, MyUserInforNameActivity.class);
                // The nickname screen is expected to return "nickName", which the
                // REQUEST_NAME_EDIT case reads.
                mIntent.putExtra("userInfo",Account.INSTANCE.getUserInfo());
                startActivityForResult(mIntent,REQUEST_NAME_EDIT);
            }
        });

        findViewById(R.id.fragment_my_user_infor_lwt_account_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改拍卖通号
                if(modifyLwtAccount){
                    // The current number is passed as "lwtNum", and the same key carries the new
                    // value back to the REQUEST_LWTNUM_EDIT case.
                    Intent mIntent = new Intent(MyUserInforActivity.this, MyUserInforLWTActActivity.class);
                    mIntent.putExtra("lwtNum",Account.INSTANCE.getLwt_account());
                    startActivityForResult(mIntent, REQUEST_LWTNUM_EDIT);
                }
            }
        });

        findViewById(R.id.fragment_my_user_infor_qrcode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到二维码
                Intent mIntent = new Intent(MyUserInforActivity.this, MyUserInforQrcodeActivity.class);
                // The QR screen gets uid, avatar URL and nickname as separate extras and is
                // started without a request code, so nothing comes back here.
                mIntent.putExtra("uid",Account.INSTANCE.getUid());
                mIntent.putExtra("imageUrl",Account.INSTANCE.getFavicon_url());
                mIntent.putExtra("name",Account.INSTANCE.getNick_name());
                startActivity(mIntent);
            }
        });

        findViewById(R.id.fragment_my_user_infor_sex_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(MyUserInforActivity.this, MyUserInforSexActivity.class);
                mIntent.putExtra("userInfo",Account.INSTANCE.getUserInfo());
                startActivityForResult(mIntent, REQUEST_GENDER_EDIT);
            }
        });

        findViewById(R.id.fragment_my_user_infor_region_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(MyUserInforActivity.this, MyUserInforRegionActivity.class);
                mIntent.putExtra("userInfo",Account.INSTANCE.getUserInfo());
                startActivityForResult(mIntent,REQUEST_DISTRICT_EDIT);
            }
        });

        findViewById(R.id.fragment_my_user_infor_sign_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(MyUserInforActivity.this, MyUserInforSignActivity.class);
                mIntent.putExtra("userInfo",Account.INSTANCE.getUserInfo());
                startActivityForResult(mIntent,REQUEST_SIGNATURE_EDIT);
            }
        });

        findViewById(R.id.fragment_my_user_infor_addr_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.v("Kite", "MyUserInforActivity jsondata is " + new Gson().toJson(Account.INSTANCE));
                Intent mIntent = new Intent(MyUserInforActivity.this, MyUserInforAddrActivity.class);
                mIntent.putExtra("userInfo",Account.INSTANCE.getUserInfo());
                startActivityForResult(mIntent,REQUEST_ADDRESS_EDIT);
            }
        });

        findViewById(R.id.fragment_my_user_infor_phone_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty tmpPhome opens the binding screen with a "type" label. Otherwise the
                // verify screen opens with the current tmpPhome. Both return through
                // REQUEST_PHONE_EDIT.
                if(tmpPhome.equals("")){
                    //用户没有绑定手机
                    Intent mIntent = new Intent(MyUserInforActivity.this, MyUserInforPhoneActivity.class);//跳转到绑定手机页面
                    mIntent.putExtra("userInfo",Account.INSTANCE.getUserInfo());
                    mIntent.putExtra("type","绑定手机号码");
                    startActivityForResult(mIntent,REQUEST_PHONE_EDIT);

                } else {  //已经绑定了手机
                    Intent mIntent = new Intent(MyUserInforActivity.this, MyUserInforPhoneVerifyActivity.class);//跳转到修改手机页面
                    mIntent.putExtra("userInfo",Account.INSTANCE.getUserInfo());
                    mIntent.putExtra("tmpPhone",tmpPhome);
                    startActivityForResult(mIntent,REQUEST_PHONE_EDIT);
                }
            }
        });

        findViewById(R.id.fragment_my_user_infor_login_pwd_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login-password row opens the same screen class used for the trade password,
                // with "action.auction.login.success" set to true and REQUEST_LOGIN_PASSWORD as
                // the request code.
                Intent mIntent =new Intent(MyUserInforActivity.this, MyUserInforTradePwdActivity.class);
                mIntent.putExtra("action.auction.login.success",true);
                mIntent.putExtra("userInfo",Account.INSTANCE.getUserInfo());
                startActivityForResult(mIntent,REQUEST_LOGIN_PASSWORD);
            }
        });

        findViewById(R.id.fragment_my_user_infor_trade_pwd_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                // transaction_password_state picks the target: 0 opens the screen that sets a
                // security question, and 1 opens the screen that answers one.
                if(Account.INSTANCE.getUserInfo().transaction_password_state == 0){
                    mIntent.setClass(MyUserInforActivity.this,MyUserinfoSetQuestionActivity.class);
                }else if(Account.INSTANCE.getUserInfo().transaction_password_state == 1){
                    mIntent.setClass(MyUserInforActivity.this,MyUserinfoAnswerQuestionActivity.class);
                }

                mIntent.putExtra("userInfo",Account.INSTANCE.getUserInfo());
                startActivityForResult(mIntent,REQUEST_TRADE_PASSWORD);
            }
        });

        findViewById(R.id.fragment_my_user_infor_recipient_account_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyUserInforActivity.this,MyUserInforRecipientAccountActivity.class));
            }
        });

        fragment_my_user_infor_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the user as logged out in UserModel and then asks LocalService to handle
                // "action.auction.logout". This handler does not finish the activity itself.
                UserModel.getInstance(MyUserInforActivity.this).writeLoginOff();

                Intent intentService = new Intent(MyUserInforActivity.this, LocalService.class);
                intentService.setAction("action.auction.logout");
                startService(intentService);
            }
        });

    }


    /**
     * Maps -1 to an empty string, 0 to 女 and every other value to 男, so 1 and 5 both give 男.
     */
    private String getGenderStr(int gender) {
        return gender == -1 ? "" : gender == 0 ? "女" : "男";
    }


    /**
     * Shows the avatar source sheet at the bottom of the window, anchored to the tapped row.
     */
    private void initPhotoSelectorPopwindow(View parent) {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.fragment_my_user_info_photo_popup, null);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        pop.setAnimationStyle(R.style.PopupAnimStyle);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // the sheet or the back key dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 背景平暗
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Dims the activity window while the sheet is open. The dismiss listener below restores
        // full opacity, and every exit path calls pop.dismiss() so it fires on each of them.
        lp.alpha = 0.5f;
        this.getWindow().setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 背景平亮
                WindowManager.LayoutParams lp = MyUserInforActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                MyUserInforActivity.this.getWindow().setAttributes(lp);
            }
        });
        view.findViewById(R.id.fragment_my_main_user_infor_layout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        view.findViewById(R.id.fragment_my_main_user_infor_layout_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery result returns to onActivityResult, where the case for it reads the
                // picked image's Uri from data.getData().
                PhotoUtil.getInstance().getPhotoFromGallery(MyUserInforActivity.this);
                pop.dismiss();
            }
        });
        view.findViewById(R.id.fragment_my_main_user_infor_layout_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp must be stored before takePhoto so the camera-result case can find
                // the file through FileUtil.getOutputMediaFile(0, photoName).
                photoName = String.valueOf(System.currentTimeMillis()) ;
                PhotoUtil.getInstance().takePhoto(MyUserInforActivity.this, photoName);
                pop.dismiss();
            }
        });
    }

    /**
     * Each case acts only on RESULT_OK, except that the crop case also checks for a result code of
     * 404. Profile edits update Account.INSTANCE first or alongside the label, so other screens
     * reading the singleton see the new value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_NAME_EDIT://完成昵称修改
                if (RESULT_OK == resultCode) {
                    String nickName = data.getStringExtra("nickName");
                    fragment_my_user_infor_name.setText(nickName);
                    Account.INSTANCE.setNick_name(nickName);
                }
                break;
            case REQUEST_GENDER_EDIT://完成性别修改
                if (RESULT_OK == resultCode) {
                    // A missing "gender" extra falls back to -1, which getGenderStr shows as an
                    // empty label.
                    int gender = data.getIntExtra("gender", -1);
                    Account.INSTANCE.setGender(gender);
                    fragment_my_user_infor_sex.setText(getGenderStr(Account.INSTANCE.getGender()));
                }
                break;
            case REQUEST_SIGNATURE_EDIT://完成签名修改
                if (RESULT_OK == resultCode) {
                    String signature = data.getStringExtra("signature");
                    Account.INSTANCE.setDescription(signature);
                    fragment_my_user_infor_sign.setText(signature);
                }
                break;
            case REQUEST_DISTRICT_EDIT://完成地区修改
                if (RESULT_OK == resultCode) {
                    String district = data.getStringExtra("district");
                    Account.INSTANCE.setDistrict(district);
                    // A missing "district_id" extra stores 0.
                    Account.INSTANCE.setDistrict_id(data.getLongExtra("district_id", 0));
                    fragment_my_user_infor_region.setText(district);
                }
                break;
            case REQUEST_ADDRESS_EDIT://完成收货地址修改
                if (RESULT_OK == resultCode) {
                    // The address screen returns no extra here, so the label is rebuilt from
                    // Account.INSTANCE.getDefaultAddr() with the same 16-character cut used in
                    // initView.
                    if(Account.INSTANCE.getDefaultAddr()!=null){
                        if(Account.INSTANCE.getDefaultAddr().receiver_full_address.length() > 16){
                            fragment_my_user_infor_addr.setText(Account.INSTANCE.getDefaultAddr().receiver_full_address.substring(0,16)+"...");
                        }else{
                            fragment_my_user_infor_addr.setText(Account.INSTANCE.getDefaultAddr().receiver_full_address);
                        }

                    } else {
                        fragment_my_user_infor_addr.setText("未设置");
                    }

                }
                break;
            case REQUEST_PHONE_EDIT://完成手机号码修改
                if (RESULT_OK == resultCode) {
                    // The returned "phone" is stored unmasked in tmpPhome, and only the label is
                    // masked, using the same substring(0, 3) + "****" + substring(7, 11) pattern.
                    tmpPhome = data.getStringExtra("phone");
                    Account.INSTANCE.setPhone_num(tmpPhome);
                    fragment_my_user_infor_phone.setText(tmpPhome.substring(0, 3) + "****" + tmpPhome.substring(7, 11));
                }
                break;
            case REQUEST_LOGIN_PASSWORD://完成登陆密码修改
                if (RESULT_OK == resultCode) {
                    // Records that the login password is now set. No label on this screen changes.
                    Account.INSTANCE.setLoginPwdState(1);
                }
                break;
            case REQUEST_TRADE_PASSWORD://完成交易密码修改
                if (RESULT_OK == resultCode) {
                    // Refreshes the masked phone label from Account.INSTANCE and then records that
                    // the trade password is set.
                    if(Account.INSTANCE.getPhone_num()!=null && Account.INSTANCE.getPhone_num().length()>0)
                        fragment_my_user_infor_phone.setText(Account.INSTANCE.getPhone_num().substring(0, 3) + "****" + Account.INSTANCE.getPhone_num().substring(7, 11));
                    Account.INSTANCE.setTradePwdState(1);
                }
                break;
            case REQUEST_LWTNUM_EDIT: //完成修改拍卖通号码
                if (RESULT_OK == resultCode) {
                    String lwtNum = data.getStringExtra("lwtNum");
                    fragment_my_user_infor_lwt_account.setText(lwtNum);
                    Account.INSTANCE.setLwt_account(lwtNum);

                    // Disables further auction-number edits for the rest of this screen's life
                    // without asking the server again.
                    modifyLwtAccount = false;
                }
                break;
            case 1001: // 拍照返回
                if (RESULT_OK == resultCode) {
                    LogUtil.i("jzrf","photoName---"+photoName);
                    // Locates the photo the camera wrote under the name set in the take-photo
                    // handler.
                    File destFile = FileUtil.getInstance().getOutputMediaFile(0, photoName);
                    LogUtil.i("jzrf","file.length()---"+destFile.length());
                    // A fresh timestamp becomes the name of the crop output, which the crop-result
                    // case reads through photoName.
                    photoName = String.valueOf(System.currentTimeMillis()) ;
                    PhotoUtil.getInstance().corpPhoto(MyUserInforActivity.this, destFile,photoName);
                }
                break;
            case 1002: // 相册返回
                if (RESULT_OK == resultCode) {
                    Uri uri = data.getData();

                    // The gallery path also names the crop output with a new timestamp before
                    // cropping the picked Uri.
                    photoName = String.valueOf(System.currentTimeMillis()) ;
                    PhotoUtil.getInstance().corpPhoto(MyUserInforActivity.this, uri,photoName);
                }
                break;
            case 6709: // 裁剪返回
                if (RESULT_OK == resultCode) {
                    // Resolves the cropped file from the photoName set just before the crop was
                    // started.
                    File avatarFile = FileUtil.getInstance().getOutputMediaFile(0, photoName);
                    // BitmapUtils.setIsReduse(true) is called before the upload starts.
                    BitmapUtils.setIsReduse(true);
                    // onPreUpload shows the progress overlay. When onPostUpload gets a URL,
                    // postImageUrlByPath saves it and hides the overlay. A null URL shows an
                    // upload-failed toast and hides the overlay here instead.
                    PhotoUtil.getInstance().uploadAvatarByPath(avatarFile.getAbsolutePath(),new PhotoUtil.OnPreUploadListener() {
                        @Override
                        public void onPreUpload() {
                            ActivityProgressUtils.showProgress(MyUserInforActivity.this);
                        }
                    },new PhotoUtil.OnPostUploadListener() {
                        @Override
                        public void onPostUpload(final String imageUrl, final String filePath) {
                            if(imageUrl!=null){
                                postImageUrlByPath(imageUrl,filePath);
                            } else {
                                LogUtil.i("jade","imageUrl = null");
                                ToastUtil.showToast(MyUserInforActivity.this,"图片上传失败");
                                ActivityProgressUtils.hideProgress(MyUserInforActivity.this);
                            }
                        }
                    });
                } else if (resultCode == 404) {
                    // A crop result code of 404 shows this toast and uploads nothing.
                    ToastUtil.showToast(MyUserInforActivity.this,"不能上传动态图片作为头像");
                }
                break;
            default:
        }
    }

    /**
     * Saves the uploaded avatar URL to the profile with a POST on "mine". It always ends the
     * progress overlay that onPreUpload showed, on success and on failure.
     */
    private void postImageUrlByPath(final String imageUrl, final String filePath) {
        NetworkUtils.getInstance().newPostRequest(null, "mine", getUpdateAvatarParam(imageUrl),
        new NetworkUtils.AuctionJSONObjectHandler(MyUserInforActivity.this) {
            @Override
            public void onResponse(JSONObject data) {
                ToastUtil.showToast(MyUserInforActivity.this, "保存成功");

                // Decodes the local file at the favicon_img_size dimension in both directions
                // rather than downloading the new URL again.
                int size = getResources().getDimensionPixelSize(R.dimen.favicon_img_size);
                Bitmap bitmap = PhotoUtil.getInstance().getBitmap(filePath, size, size);
                mPhotoImageView.setImageBitmap(bitmap);
                // Later reads of Account.INSTANCE, such as the QR row's imageUrl extra, see the
                // new URL only after the server has accepted it.
                Account.INSTANCE.setFavicon_url(imageUrl);

                ActivityProgressUtils.hideProgress(MyUserInforActivity.this);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast(MyUserInforActivity.this, "保存失败");
                ActivityProgressUtils.hideProgress(MyUserInforActivity.this);
            }
        });
    }

    /**
     * Builds a body whose only key is favicon_url. For example, the URL "a/b.jpg" gives
     * {"favicon_url":"a/b.jpg"}.
     */
    private JSONObject getUpdateAvatarParam(String url) {
        JSONObject updateAvatarParam = null;
        try {
            updateAvatarParam = new JSONObject();
            updateAvatarParam.put("favicon_url", url);
            LogUtil.v("Kite", "MyUserInforActivity updateAvatarParam is " + updateAvatarParam);
        } catch (JSONException e) {
            e.printStackTrace();
            // If put throws, null is returned and passed to newPostRequest as the body.
            updateAvatarParam = null;
        }
        return updateAvatarParam;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //修改头像
        if (mPhotoBtp != null) {
            Intent i = new Intent(MyUserInforActivity.this, LocalService.class);
            i.setAction("action.modify.mine");
            i.putExtra("action.modify.mine.extra.content", mPhotoBtp);
            i.putExtra("action.modify.mine.extra.type", "favicon_url");
            startService(i);
            mPhotoBtp = null;
        }
    }
}
