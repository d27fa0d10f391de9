/*
 * First step of phone registration: checks a phone number, gets a captcha sent for it, and
 * verifies the code the user types. On "get code", the number is checked locally, then
 * register/status is asked whether it is already registered. Only status 0 leads to a captcha
 * request on register/captcha, after which the button is locked for a countdown. On "next", the
 * phone and typed code are posted to register/captcha.auth, and the returned captcha_token is
 * passed on to RegisterInfoFragment in a Bundle. The pending counter is the shared state: the
 * get-code branch runs only while it is 0, getCaptcha sets it to 60, and the Handler countdown
 * brings it back to 0.
 */
package com.jalteno.auction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.LoginActivity;
import com.jalteno.auction.activity.ProtocolActivity;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.utils.AuctionConstants;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAuthFragment extends BaseFragment implements View.OnClickListener, AuctionConstants {

    private static int PROROCOL_ACTIVITY = 1;
    private EditText edtUsername;
    private EditText edtAuthCode;
    private TextView btnGetAuthCode;
    private TextView btnNext;
    private TextView itemText;
    /**
     * Seconds left before another captcha may be requested; 0 means a get-code tap is acted on.
     */
    private int pending = 0;

    public RegisterAuthFragment() {
        super();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_regiter_auth, container, false);
        edtUsername = (EditText) view.findViewById(R.id.edit_username);
        edtAuthCode = (EditText) view.findViewById(R.id.edit_authcode);
        btnGetAuthCode = (TextView) view.findViewById(R.id.button_get_auth_code);
        btnGetAuthCode.setOnClickListener(this);
        btnNext = (TextView) view.findViewById(R.id.button_next);
        btnNext.setOnClickListener(this);
        itemText = (TextView) view.findViewById(R.id.item);
        // The license string is HTML, so fromHtml renders its markup. The whole TextView is
        // clickable, and onClick routes it to ProtocolActivity with protocol_type 0.
        itemText.setText(Html.fromHtml(getString(R.string.register_to_agree_auction_license)));
        itemText.setOnClickListener(this
        );
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(false);
        setTitle("注册老玩铜");
        setShowBackIcon(true);
        ((BaseActivity) getActivity()).getToolbar().setNavigationIcon(R.drawable.title_icon_back_with_padding_white);
    }

    @Override
    public void onClick(View v) {

        // The pending check ignores taps while a countdown runs, whatever the button's enabled
        // state. The local checks come first, so no request is made for an empty or malformed
        // number.
        if (v == btnGetAuthCode && pending == 0) {
            if (edtUsername.getText().length() == 0) {
                ToastUtil.showToast(getActivity(), R.string.phone_number_is_empty);
                return;
            }

            if (!Utils.isMobileNo(edtUsername.getText().toString())) {
                ToastUtil.showToast(getActivity(), R.string.phone_number_invalid);
                return;
            }

            // The map is final because the status callback reuses it for the captcha request, so
            // both calls send the identical phone value.
            final Map<String, String> params = new HashMap<>();
            params.put("phone", edtUsername.getText().toString());
            NetworkUtils.getInstance().newGetRequest(this,
                    "register/status",
                    params,
                    new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {
                        @Override
                        public void onResponse(JSONObject data) {
                            try {
                                // Only status 0 passes checkPhoneNumState; any other value shows
                                // the already-registered dialog and stops here. A missing status
                                // key lands in the catch and is only printed, so no captcha is
                                // requested.
                                int status = data.getInt("status");
                                boolean valid = checkPhoneNumState(status);
                                if (valid) {
                                    getCaptcha(params);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        // This branch does not look at pending, so a code can be submitted during the countdown.
        // Only emptiness is checked here; whether the code is correct is decided by the server.
        if (v == btnNext) {
            if (edtUsername.getText().length() == 0 || edtAuthCode.getText().length() == 0) {
                ToastUtil.showToast(getActivity(), "请输入帐号和验证码");
                return;
            }
            try {
                JSONObject params = new JSONObject()
                        .put("phone_number", edtUsername.getText().toString())
                        .put("captcha_value", edtAuthCode.getText().toString());
                NetworkUtils.getInstance().newPostRequest(this,
                        "register/captcha.auth",
                        params,
                        new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {
                            @Override
                            public void onResponse(JSONObject data) {
                                try {
                                    // The token shows the captcha was verified.
                                    // RegisterInfoFragment reads it back under the same
                                    // EXTRA_AUTHCODE_TOKEN key and sends it with the final
                                    // registration.
                                    String token = data.getString("captcha_token");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("EXTRA_AUTHCODE_TOKEN", token);
                                    onNext(bundle);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(getActivity(), "网络连接错误，请稍后重试");
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // Code 406 is the one failure told apart: it gets the
                                // wrong-or-expired-code message, and every other code gets the
                                // generic network message.
                                if (code == 406) {
                                    ToastUtil.showToast(getActivity(), "验证码错误或已过期，请重新获取");
                                } else {
                                    ToastUtil.showToast(getActivity(), "网络连接错误，请稍后重试");
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (v == itemText) {
            Intent intent = new Intent(getActivity(), ProtocolActivity.class);
            intent.putExtra("protocol_type", 0);
            startActivity(intent);
        }
    }


    /**
     * Runs only after the status check passed. On a successful response it locks the button and
     * starts a self-rescheduling countdown. Failures fall to the base handler's onFailure, and
     * pending stays 0, so the user can tap again.
     */
    private void getCaptcha(Map<String, String> params) {
        NetworkUtils.getInstance().newGetRequest(this,
                "register/captcha",
                params,
                new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {
                    @Override
                    public void onResponse(JSONObject data) {
                        LogUtil.i("captcha", data.toString());
                        // The first tick runs at once and decrements to 59. The label then shows
                        // 59 down to 1, one per second, and the button comes back on the tick that
                        // reaches 0.
                        pending = 60;
                        btnGetAuthCode.setEnabled(false);
                        btnGetAuthCode.setTextColor(getResources().getColor(R.color._ff999999));
                        btnGetAuthCode.setBackgroundResource(R.drawable.rectangle_stroke_radius_ff999999);
                        // Countdown: ticks once per second until the button can be used again
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the fragment has been detached, the tick neither updates
                                // views nor reschedules itself, so the chain ends there.
                                if (isAttached()) {
                                    --pending;
                                    if (pending > 0) {
                                        btnGetAuthCode.setText(pending + "秒后重新发送");
                                        mHandler.postDelayed(this, 1000);
                                    } else {
                                        btnGetAuthCode.setEnabled(true);
                                        btnGetAuthCode.setText(getResources().getText(R.string.auth_btn_text));
                                        btnGetAuthCode.setTextColor(getResources().getColor(R.color.color_primary));
                                        btnGetAuthCode.setBackgroundResource(R.drawable.rectangle_stroke_radius_primary);
                                    }
                                }
                            }
                        });
                    }
                });
    }


    /**
     * Returns true only for state 0. For any other value it shows a dialog offering to log in and
     * returns false at once, without waiting for the user's choice. It uses getView(), so it must
     * run while the fragment has a view.
     */
    protected boolean checkPhoneNumState(int state) {
        boolean valid = true;
        if (state != 0) {
            valid = false;
            // findViewById on the dialog finds the custom layout's views only after show() has
            // inflated it, which is why the lookups follow show().
            AlertDialog dialog = new AlertDialog.Builder(getView().getContext())
                    .setView(R.layout.dialog_simple)
                    .setCancelable(true)
                    .show();
            ((TextView) dialog.findViewById(R.id.dialog_simple_text)).setText("该手机号已经注册");
            ((Button) dialog.findViewById(R.id.dialog_simple_positive)).setText("去登录");
            dialog.findViewById(R.id.dialog_simple_positive).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The dialog is dismissed before Login is started from the view's
                            // context; the registration screen itself is not finished.
                            Intent intent = new Intent(v.getContext(), LoginActivity.class);
                            getView().getContext().startActivity(intent);
                        }
                    });
            dialog.findViewById(R.id.dialog_simple_negative).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );

        }
        return valid;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHandler.removeCallbacks(null);
    }

    /**
     * Being protected, this can be overridden to send the verified token elsewhere. The default
     * moves to RegisterInfoFragment, which reads the token from its arguments.
     */
    protected void onNext(Bundle bundle) {
        gotoFragment(RegisterInfoFragment.class, bundle, false);
    }
}
