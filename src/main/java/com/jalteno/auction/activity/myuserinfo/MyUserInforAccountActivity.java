/*
 * Shows the user's account balance and gates the recharge and withdraw buttons behind two setup
 * checks. The trade password state is checked first, then the phone number. On resume, the "mine"
 * endpoint is queried and the shared Account singleton's balance is refreshed; the label shows the
 * cached balance until the response arrives. A missing trade password or phone number leads
 * through a dialog to the matching setup screen. With both set, recharge opens a bottom popup of
 * pay types and withdraw opens the bank card screen. showDialog keeps its dialog in a field that
 * every dialog listener dismisses through, and onActivityResult writes setup results back into
 * Account.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.MyAccountCheckInActivity;
import com.jalteno.auction.activity.MyBankCardActivity;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.SwitchToggle;
import com.jalteno.auction.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUserInforAccountActivity extends TActivity {
    /**
     * Request code 0 is handled in onActivityResult, where the returned phone is stored and
     * password setup may follow.
     */
    private static final int REQUEST_PHONE_EDIT = 0;
    private static final int REQUEST_TRADE_PASSWORD = 1;
    /**
     * Assigned in initView during onCreate, which runs before onResume, so onResume can write the
     * balance into it.
     */
    private TextView mAountView;

    private boolean isCheck_in =false;
    // Cleared once the trade password dialog was shown, so the phone step opens directly
    private boolean flag1 = true;
    /**
     * Same role as flag1 but for the withdraw button; the two flags are cleared independently.
     */
    private boolean flag2 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_info_account);
        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        LogUtil.i("jzrf","MyUserInforAccountActivity-----onResume");
        super.onResume();
        // The request runs asynchronously; the handler below fires later, after the line that
        // shows the cached balance has already run.
        NetworkUtils.getInstance().newGetRequest(null, "mine", null, new NetworkUtils.AuctionJSONObjectHandler(this) {
            @Override
            public void onResponse(JSONObject o) {
                try {
                    double balance1 = o.getDouble("balance");
                    // The shared Account and the label are rewritten only when the server balance
                    // differs from the cached one, so an unchanged balance causes no extra UI
                    // update.
                    if((balance1 !=Account.INSTANCE.getBalance())){
                        Account.INSTANCE.setBalance(o.getDouble("balance"));
                        mAountView.setText(Utils.formatFloatNumber(Account.INSTANCE.getBalance()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs immediately after enqueuing, so the user sees the last known balance until the
        // handler above replaces it.
        mAountView.setText(Utils.formatFloatNumber(Account.INSTANCE.getBalance()));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }


    /**
     * Title bar with a back button that just finishes this activity.
     */
    private void initTitle() {
        CommonTitle mCommonTitle = new CommonTitle(this);
        mCommonTitle.setTitle("账户信息");
        mCommonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mAountView = (TextView) findViewById(R.id.account_amount_view);
        View detail = findViewById(R.id.user_account_detail);
        View checkIn = findViewById(R.id.user_account_check_in);
        View checkOut = findViewById(R.id.user_account_check_out);

        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUserInforTransactionDetailActivity.startWithUserInfo(MyUserInforAccountActivity.this);
            }
        });
        checkIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCheck_in = true;

                //设置交易密码
                if (Account.INSTANCE.getUserInfo().transaction_password_state==0){

                    // Fires from the dialog's positive button; it dismisses via the setPWD_dialog
                    // field, which showDialog assigns before any click can happen.
                    View.OnClickListener pwd_listener=new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setPWD_dialog.dismiss();
                            Intent intent = new Intent(MyUserInforAccountActivity.this, MyUserinfoSetQuestionActivity.class);
                            intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                            // Request code 1 matches the case in onActivityResult that marks the
                            // trade password as set on Account.
                            startActivityForResult(intent, 1);
                        }
                    };
                    showDialog("需要设置交易密码",pwd_listener);
                    flag1=false;

                }else if (Account.INSTANCE.getPhone_num()==null || (Account.INSTANCE.getPhone_num().length()==0)){
                    String msg="请先设置手机号";
                    // For example, a first click with no password shows the password dialog and
                    // clears flag1. After the password is set, a click with no phone skips this
                    // dialog and opens phone binding at once.
                    if (flag1){

                        View.OnClickListener phone_listener=new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setPWD_dialog.dismiss();
                                Intent intent = new Intent(MyUserInforAccountActivity.this, MyUserInforPhoneActivity.class);
                                // The phone screen receives a "type" label and the current user
                                // info as extras.
                                intent.putExtra("type", "绑定手机号码");
                                intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                                startActivity(intent);
                            }
                        };
                        showDialog(msg,phone_listener);

                    }else {
                        Intent intent = new Intent(MyUserInforAccountActivity.this, MyUserInforPhoneActivity.class);
                        intent.putExtra("type", "绑定手机号码");
                        intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                        startActivity(intent);
                    }

                }else if (Account.INSTANCE.getUserInfo().transaction_password_state==1
                        && Account.INSTANCE.getPhone_num()!=null){


                        // Reached only when the password state is 1 and a non-empty phone exists;
                        // any other state value with a phone set makes the click do nothing.
                        initCheckInSelectorPopwindow(v);

                }

            }
        });


        // Same two checks as recharge, in the same order, but tracked with flag2 and ending at the
        // bank card screen instead of the pay type popup.
        checkOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置交易密码
                if (Account.INSTANCE.getUserInfo().transaction_password_state==0){

                    View.OnClickListener pwd_listener=new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setPWD_dialog.dismiss();
                            Intent intent = new Intent(MyUserInforAccountActivity.this, MyUserinfoSetQuestionActivity.class);
                            intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                            startActivityForResult(intent, 1);
                        }
                    };
                    showDialog("需要设置交易密码",pwd_listener);
                    // Lets a later withdraw click with no phone open phone binding directly,
                    // without a second dialog.
                    flag2=false;

                }else if (Account.INSTANCE.getPhone_num()==null || (Account.INSTANCE.getPhone_num().length()==0)){
                    String msg="请先设置手机号";
                    if (flag2){

                        View.OnClickListener phone_listener=new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setPWD_dialog.dismiss();
                                Intent intent = new Intent(MyUserInforAccountActivity.this, MyUserInforPhoneActivity.class);
                                intent.putExtra("type", "绑定手机号码");
                                intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                                startActivity(intent);
                            }
                        };
                        showDialog(msg,phone_listener);

                    }else {
                        Intent intent = new Intent(MyUserInforAccountActivity.this, MyUserInforPhoneActivity.class);
                        intent.putExtra("type", "绑定手机号码");
                        intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                        startActivity(intent);
                    }

                }else if (Account.INSTANCE.getUserInfo().transaction_password_state==1
                        && Account.INSTANCE.getPhone_num()!=null){
                    Intent intent = new Intent(MyUserInforAccountActivity.this, MyBankCardActivity.class);
                    // If the bank card screen is already in the task, the activities above it are
                    // cleared and that instance comes to the front instead of a new one stacking
                    // up.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MyUserInforAccountActivity.this.startActivity(intent);
                }

            }
        });
    }

    /**
     * Reuses a popup layout whose three rows are relabeled as UnionPay, Alipay and WeChat
     * recharge. Each row starts MyAccountCheckInActivity with its pay type extra and then
     * dismisses the popup.
     */
    private void initCheckInSelectorPopwindow(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_my_user_info_photo_popup, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
        // A background drawable is set so outside taps and the back key can dismiss the popup,
        // which is the standard PopupWindow requirement.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims the activity behind the popup. The dismiss listener restores full opacity, so every
        // way of closing it (a row, cancel, an outside tap) undims the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // Pay types: 0 WeChat, 1 Alipay, 2 UnionPay
        if (!SwitchToggle.isUPayAble) {
            // SwitchToggle flags decide which rows appear; a hidden row is still labeled and wired
            // below, but it cannot be tapped while GONE.
            view.findViewById(R.id.fragment_my_main_user_infor_layout_title).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.fragment_my_main_user_infor_layout_title)).setText("银联充值");
        ((TextView) view.findViewById(R.id.fragment_my_main_user_infor_layout_title)).setTextColor(getResources().getColor(R.color.text_primary));
        view.findViewById(R.id.fragment_my_main_user_infor_layout_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyUserInforAccountActivity.this, MyAccountCheckInActivity.class);
                intent.putExtra("my.account.check.in.pay.type", 2);
                startActivity(intent);
                // Dismissing after starting the activity also runs the dismiss listener, which
                // resets the window alpha.
                popupWindow.dismiss();
            }
        });
        // Cancel only closes the popup; the alpha reset comes from the dismiss listener.
        view.findViewById(R.id.fragment_my_main_user_infor_layout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        if (!SwitchToggle.isZfbPayAble) {
            view.findViewById(R.id.fragment_my_main_user_infor_layout_gallery).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.fragment_my_main_user_infor_layout_gallery)).setText("支付宝充值");
        view.findViewById(R.id.fragment_my_main_user_infor_layout_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyUserInforAccountActivity.this, MyAccountCheckInActivity.class);
                intent.putExtra("my.account.check.in.pay.type", 1);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        if (!SwitchToggle.isWxPayAble) {
            view.findViewById(R.id.fragment_my_main_user_infor_layout_take_photo).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.fragment_my_main_user_infor_layout_take_photo)).setText("微信充值");
        view.findViewById(R.id.fragment_my_main_user_infor_layout_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyUserInforAccountActivity.this, MyAccountCheckInActivity.class);
                intent.putExtra("my.account.check.in.pay.type", 0);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Only RESULT_OK results are acted on; cancelled setup screens leave Account unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case REQUEST_PHONE_EDIT:
                    if(resultCode==RESULT_OK){
                        // The returned number is saved on the shared Account. If no trade password
                        // exists yet, password setup is chained with request code 1, so both setup
                        // steps can finish in one pass.
                        String phone=data.getStringExtra("phone");
                        Account.INSTANCE.setPhone_num(phone);
                        if (Account.INSTANCE.getUserInfo().transaction_password_state==0){
                            Intent intent = new Intent(this, MyUserinfoSetQuestionActivity.class);
                            intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                            startActivityForResult(intent, 1);
                        }
                    }
                    break;
                case 1:
                    if (resultCode==RESULT_OK){
                        // Marks the password as set locally, so the next tap on either button
                        // skips the password branch without a server round trip.
                        Account.INSTANCE.setTradePwdState(1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds only the most recently shown dialog; each showDialog call replaces it, and every
     * listener dismisses through this field.
     */
    private AlertDialog setPWD_dialog;
    public void showDialog(String msg, View.OnClickListener listener){

        // show() runs before findViewById because the dialog's custom layout is created only when
        // the dialog is shown.
        setPWD_dialog=new AlertDialog
                .Builder(MyUserInforAccountActivity.this)
                .setView(R.layout.dialog_simple)
                .setCancelable(true)
                .show();
        ((TextView) setPWD_dialog.findViewById(R.id.dialog_simple_text)).setText(msg);

        // The caller's listener is responsible for dismissing the dialog before it navigates away.
        setPWD_dialog.findViewById(R.id.dialog_simple_positive).setOnClickListener(listener);
        // The negative button only closes the dialog; because the dialog is cancelable, back and
        // outside taps close it too.
        setPWD_dialog.findViewById(R.id.dialog_simple_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPWD_dialog.dismiss();
            }
        });
    }
}
