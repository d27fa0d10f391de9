/*
 * Collects feedback text and an optional contact, checks only that the text is not blank, and
 * posts both to "feedback". The screen closes with RESULT_OK and a thank-you toast only after the
 * server answers.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "意见反馈": sends the user's feedback text, with an optional contact, and closes on success.
 */
public class MyUserInforFeedbackActivity extends TActivity {
    private EditText mContentEdit;
    private EditText mContactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_infor_feedback);
        mContentEdit = (EditText) findViewById(R.id.my_user_infor_feedback_content);
        mContactEdit = (EditText) findViewById(R.id.my_user_infor_feedback_contact);

        CommonTitle title = new CommonTitle(this);
        title.setTitle("意见反馈");
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setRightText("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so whitespace-only input is refused before any request is made.
                String content = mContentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(MyUserInforFeedbackActivity.this, "请输入反馈内容");
                    return;
                }
                // The contact is trimmed too and may be empty. It is then sent as an empty string,
                // not left out.
                sendFeedback(content, mContactEdit.getText().toString().trim());
            }
        });
    }

    private void sendFeedback(String content, String contact) {
        JSONObject param = new JSONObject();
        try {
            param.put("content", content);
            param.put("contact", contact);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Only the success path is overridden here; failure handling is left to
        // AuctionJSONObjectHandler.
        NetworkUtils.getInstance().newPostRequest(null, "feedback", param,
                new NetworkUtils.AuctionJSONObjectHandler(this) {
                    @Override
                    public void onResponse(JSONObject data) {
                        ToastUtil.showToast(MyUserInforFeedbackActivity.this, "感谢您的反馈");
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}
