/*
 * Lets the user replace their auction-pass number. The current value is prefilled with the cursor
 * at its end. Saving checks that the value changed and passes Utils.isLwtAccountValid, then posts
 * it as "lwt_account" to "mine/lwt_account". On success the new number goes back to the caller;
 * back closes with no result.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the user's account number (allowed once). The current number comes in as "lwtNum"; the
 * new one goes back under the same key after the server accepts it.
 */
public class MyUserInforLWTActActivity extends TActivity {
    private EditText mLwtEdit;
    private String mOldLwtNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_infor_lwt_act);
        mOldLwtNum = getIntent().getStringExtra("lwtNum");
        mLwtEdit = (EditText) findViewById(R.id.my_user_infor_lwt_act_edit);
        if (mOldLwtNum != null) {
            mLwtEdit.setText(mOldLwtNum);
            mLwtEdit.setSelection(mOldLwtNum.length());
        }

        CommonTitle title = new CommonTitle(this);
        title.setTitle("修改拍卖通号");
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not trimmed, so the value compared, checked and sent is exactly what was typed.
                String lwtNum = mLwtEdit.getText().toString();
                // Unchanged text is refused before validation. With no "lwtNum" extra the old
                // value is null, and this test never matches.
                if (lwtNum.equals(mOldLwtNum)) {
                    ToastUtil.showToast(MyUserInforLWTActActivity.this, "信息未做修改，无法保存");
                } else if (!Utils.isLwtAccountValid(lwtNum)) {
                    // The message promises 5 to 12 letters or digits; the rule itself is in
                    // Utils.isLwtAccountValid.
                    ToastUtil.showToast(MyUserInforLWTActActivity.this, "拍卖通号须为5-12位字母或数字");
                } else {
                    saveLwtNum(lwtNum);
                }
            }
        });
    }

    /**
     * lwtNum is final so the success handler returns the same value that was posted.
     */
    private void saveLwtNum(final String lwtNum) {
        JSONObject param = new JSONObject();
        try {
            param.put("lwt_account", lwtNum);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        NetworkUtils.getInstance().newPostRequest(null, "mine/lwt_account", param,
                new NetworkUtils.AuctionJSONObjectHandler(this) {
                    @Override
                    public void onResponse(JSONObject data) {
                        ToastUtil.showToast(MyUserInforLWTActActivity.this, "修改成功");
                        Intent intent = new Intent();
                        intent.putExtra("lwtNum", lwtNum);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }
}
