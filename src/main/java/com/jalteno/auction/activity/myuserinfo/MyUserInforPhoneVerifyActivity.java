/*
 * Checks that the user knows the complete phone number before letting them change it. The prompt
 * names the number received as "tmpPhone", and the button posts the typed number to the server's
 * phone-validation endpoint. On success it opens MyUserInforPhoneActivity, passing the user info
 * along. When that screen returns RESULT_OK, the new "phone" value is relayed to this activity's
 * caller and this screen closes, so the caller gets the new number as a single result.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号码
 */
public class MyUserInforPhoneVerifyActivity extends TActivity {
    /**
     * Request code that onActivityResult matches to recognise the return from the new-number
     * screen.
     */
    private static final int REQUEST_PHONE_EDIT = 0;
    Button phone_verify_btn;
    EditText phone_verify_edit;
    TextView phone_verify_remind;
    private UserInformationStructure userInformationStructure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_infor_verify_phone);

        // Forwarded unchanged to the edit screen; getSerializableExtra gives null if the caller
        // supplied no "userInfo" extra.
        userInformationStructure = (UserInformationStructure) getIntent().getSerializableExtra("userInfo");
        iniTitle();
        initView();
    }
    private void initView() {
        phone_verify_remind = (TextView) findViewById(R.id.activity_my_user_infor_phone_verify_remind);
        phone_verify_edit = (EditText) findViewById(R.id.activity_my_user_infor_phone_verify);
        String tmpPhone = getIntent().getStringExtra("tmpPhone");
        // If the "tmpPhone" extra is absent, string concatenation shows the literal text "null" in
        // the prompt.
        phone_verify_remind.setText("请输入" + tmpPhone + "的完整手机号码");
        phone_verify_btn = (Button) findViewById(R.id.activity_my_user_infor_phone_verify_btn);
        phone_verify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty input is rejected locally; whether the number is well formed or
                // correct is left to the server.
                if (phone_verify_edit.getText().length() <= 0) {
                    ToastUtil.showToast(MyUserInforPhoneVerifyActivity.this, "请填写手机号码");
                } else {
                    JSONObject param = new JSONObject();
                    try {
                        param.put("phoneNumber", phone_verify_edit.getText().toString());
                        // The edit screen is opened only from onResponse, so a number the server
                        // rejects never reaches it, and onFailure leaves error handling to the
                        // base handler.
                        NetworkUtils.getInstance()
                                .newPostRequest(this, "mine/validate_phone", param, new NetworkUtils.AuctionJSONObjectHandler(MyUserInforPhoneVerifyActivity.this) {
                                    @Override
                                    public void onResponse(JSONObject data) {
                                        Intent intent = new Intent(MyUserInforPhoneVerifyActivity.this, MyUserInforPhoneActivity.class);
                                        // 跳转到修改新手机号码页
                                        intent.putExtra("userInfo", userInformationStructure);
                                        intent.putExtra("type", "修改手机号码");
                                        startActivityForResult(intent, REQUEST_PHONE_EDIT);
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        super.onFailure(code, msg);
                                    }
                                });
                    } catch (JSONException e) {
                        // A failure while building the JSON body is only logged, so the tap then
                        // has no visible effect.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void iniTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("验证手机号码");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled edit, leaves this screen open so the user can try
        // again.
        if (requestCode == REQUEST_PHONE_EDIT && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            // Re-sent under the same "phone" key, so the caller reads it as if it came straight
            // from the edit screen.
            intent.putExtra("phone", data.getStringExtra("phone"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
