/*
 * Lets the user set a new password after phone verification. It reads the verification token from
 * its arguments, checks the two password fields, and posts the token with the new password to
 * register/password.reset. On success it shows a toast and returns to the previous screen. Each
 * failed check shows a toast and sends nothing.
 */
package com.jalteno.auction.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordReset extends BaseFragment implements View.OnClickListener {
    private String authCodeToken;
    private EditText edtPassword1;
    private EditText edtPassword2;
    private Button btnConfirm;

    @Override
    public void onResume() {
        super.onResume();
        setTitle("重设密码");
        setShowBackIcon(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // The fragment must be created with arguments or this line throws; a missing key leaves
        // the token null.
        authCodeToken = getArguments().getString("EXTRA_AUTHCODE_TOKEN");
        edtPassword1 = (EditText) view.findViewById(R.id.edit_password);
        edtPassword2 = (EditText) view.findViewById(R.id.edit_password2);
        btnConfirm = (Button) view.findViewById(R.id.button_confirm);
        btnConfirm.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {
        // Checks run in order: both fields filled, both equal, then the format rule in
        // Utils.isPWDValid. Only the first failure is reported.
        if (edtPassword1.getText().length() == 0 || edtPassword2.getText().length() == 0) {
            ToastUtil.showToast(getActivity(), "请输入新密码与确认密码");
            return;
        }
        String p1 = edtPassword1.getText().toString();
        String p2 = edtPassword2.getText().toString();
        if (!p1.equals(p2)) {
            ToastUtil.showToast(getActivity(), "两次输入密码不一致");
        } else if (!Utils.isPWDValid(edtPassword1.getText().toString())) {
            ToastUtil.showToast(getActivity(), R.string.input_password_wrong_format);
        } else {
            try {
                JSONObject params = new JSONObject()
                        .put("captcha_token", authCodeToken)
                        .put("password", edtPassword1.getText().toString());
                // No onFailure is overridden here, so failures get whatever
                // AuctionJSONObjectHandler does by default.
                NetworkUtils.getInstance().newPostRequest(this, "register/password.reset", params,
                        new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {
                            @Override
                            public void onResponse(JSONObject data) {
                                ToastUtil.showToast(getActivity(), "密码修改成功，请重新登录");
                                goBack();
                            }

                        });
            } catch (JSONException e) {
                // If building the request body fails, the error is only logged and no request is
                // sent.
                e.printStackTrace();
            }

        }
    }
}
