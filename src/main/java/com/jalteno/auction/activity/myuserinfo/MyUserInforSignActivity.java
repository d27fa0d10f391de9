/*
 * Edits the user's signature, capped at 30 characters, and saves it to the server. The field
 * starts with the stored description and shows a live "n/30" counter, and a text watcher trims
 * input past the cap. Save rejects empty or unchanged text. Otherwise it posts the whole user
 * record with the new text and returns that text under "signature".
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUserInforSignActivity extends TActivity {
    private TextView mSignNo;//已输 入的签名字数显示
    private EditText mSignEdit;//输 入签名
    private UserInformationStructure mUserInfoStruct;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_infor_sign);
        //获取Intent中传入的UserInfo信息
        mUserInfoStruct = (UserInformationStructure) getIntent().getSerializableExtra("userInfo");
        //设置标题栏
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("个性签名");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();//用于结束当前个性签名Activity界面
            }
        });
        commonTitle.setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String signature = mSignEdit.getText().toString();
                // A null stored description never equals the typed text, so in that case any
                // non-empty input is sent.
                if (signature.equals("")) {//当输入签名框内为空时
                    ToastUtil.showToast(MyUserInforSignActivity.this, "输入内容不能为空");
                } else if (signature.equals(mUserInfoStruct.description)) {//个性签名无变动时
                    ToastUtil.showToast(MyUserInforSignActivity.this, "信息未做修改，无法保存");
                } else {
                    editSignature(signature);
                }
            }
        });
        //获取组件
        mSignEdit = (EditText) findViewById(R.id.fragment_my_user_infor_sign_edit);
        mSignNo = (TextView) findViewById(R.id.fragment_my_user_infor_sign_no);
        mSignEdit.setText(mUserInfoStruct.description);
        if (mUserInfoStruct.description != null) {
            // Puts the cursor at the end of the prefilled text.
            mSignEdit.setSelection(mUserInfoStruct.description.length());
        }
        // The counter counts characters; for example, a 12-character signature shows "12/30".
        mSignNo.setText(mSignEdit.getText().length() + "/30");//设置已输入数字文本值
        mSignEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence mSignStrTemp;//已修改的个性签名内容
            private int editStart;//修改字符串的开始位置
            private int editEnd;//修改字符串的结束位置

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keeps the current text so that afterTextChanged can measure it.
                mSignStrTemp = s;
            }
            @Override
            public void afterTextChanged(Editable s) {
                editStart = mSignEdit.getSelectionStart();
                editEnd = mSignEdit.getSelectionEnd();
                //字数判断
                mSignNo.setText(mSignStrTemp.length() + "/30");
                // Over the cap, this removes the character just before the cursor, together with
                // any selected range. For example, typing a 31st character at the end leaves the
                // cursor at 31, so range 30 to 31 is deleted and 30 characters remain.
                if (mSignStrTemp.length() > 30) {//字数大于30个，提示并删除多余字符
                    ToastUtil.showToast(MyUserInforSignActivity.this, "你输入的字数已经超过了限制");
                    s.delete(editStart - 1, editEnd);//删除多出输入字数
                    int tempSelection = editStart;
                    // setText notifies this watcher again, which rewrites the counter from the
                    // shortened text.
                    mSignEdit.setText(s);
                    mSignEdit.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * Nothing is sent if the body can't be built, and the result is set only after the server's
     * response.
     */
    private void editSignature(final String signature) {
        JSONObject param = getEditSignatureParam(signature);
        if (param != null) {
            NetworkUtils.getInstance().newPostRequest((BaseFragment)null, "mine", param, new NetworkUtils.AuctionJSONObjectHandler(this) {
                @Override
                public void onResponse(JSONObject responseObject) {
                    ToastUtil.showToast(MyUserInforSignActivity.this, "保存成功");
                    Intent intent = new Intent();
                    intent.putExtra("signature", signature);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private JSONObject getEditSignatureParam(String signature) {
        JSONObject editSignatureParam = null;
        try {
            editSignatureParam = new JSONObject(new Gson().toJson(mUserInfoStruct));
            // Same body as the other profile screens: the whole record with "district_id" moved
            // into "district", plus the new text under "personalized_signature".
            editSignatureParam.remove("district_id");
            editSignatureParam.put("district", mUserInfoStruct.district_id);
            editSignatureParam.put("personalized_signature", signature);
        } catch (JSONException e) {
            e.printStackTrace();
            editSignatureParam = null;
        }
        return editSignatureParam;
    }
}
