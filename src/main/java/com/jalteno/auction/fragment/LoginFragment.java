/*
 * Runs the login screen: a phone/password login against the auction backend and a WeChat
 * authorization login, each followed by a NIM login. On the password path, the button or an
 * auto-login message calls doLogin, which posts "login", stores the account through handleLogin,
 * starts LocalService and then starts the NIM login with this fragment as the callback. On the
 * WeChat path, a SendAuth request goes out, and when the host intent carries a code, wxLogin posts
 * "login.wechat" and follows the same handleLogin and NIM steps. onSuccess then routes to
 * IndexActivity, or to phone binding after a WeChat login with no phone number. isLoginCancel and
 * mLoginFuture let onWindowDismiss abandon a login in flight, and timeCount_lwt limits retries.
 */
package com.jalteno.auction.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforPhoneActivity;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.AESUtils;
import com.jalteno.auction.utils.AuctionConstants;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.wxapi.WxManager;
import com.jalteno.im.database.DatabaseManager;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements AuctionConstants,
        RequestCallback<LoginInfo> {

    /**
     * Message codes handled by onHandleMessage: MESSAGE_AUTO_LOGIN carries the stored encrypted
     * password in msg.obj, and MESSAGE_SHOW_LOGIN_LOADING only shows the loading layer.
     */
    private static final int MESSAGE_AUTO_LOGIN = 0x01;
    private static final int MESSAGE_SHOW_LOGIN_LOADING = 0x02;

    private EditText username;

    private EditText password;

    /**
     * Set by onWindowDismiss and cleared by each doLogin, so a backend response that arrives after
     * the dialog was dismissed only hides the loader and starts no NIM login.
     */
    private boolean isLoginCancel;

    /**
     * Pending NIM login, kept so onWindowDismiss can abort it; it is reset to null at the start of
     * each password login.
     */
    private AbortableFuture mLoginFuture;

    private View rootView;
    private IWXAPI mWxApi;
    /**
     * Authorization code read from the host activity's intent extra and sent as the "code" field
     * by wxLogin.
     */
    public String mWxCode;
    /**
     * True only while the current attempt came from wxLogin; onSuccess reads it to decide whether
     * phone binding is required, and doLogin sets it back to false.
     */
    private boolean wxLogin = false;


    /**
     * Maps a NIM error code to a string resource id, for example 408 gives the timeout message;
     * 998 and 999 share one message, and 500 and any code not listed fall back to the
     * unknown-failure message.
     */
    public static int getFailedDes(int errorCode) {
        switch (errorCode) {
            case 302:
                return R.string.nim_opreate_failed_by_uidpass;
            case 310:
                return R.string.nim_opreate_failed_by_addr_blocked;
            case 315:
                return R.string.nim_opreate_failed_by_ip_not_allowed;
            case 403:
                return R.string.nim_opreate_failed_by_forbidden;
            case 408:
                return R.string.nim_opreate_failed_by_timeout;
            case 414:
                return R.string.nim_opreate_failed_by_param;
            case 415:
                return R.string.nim_opreate_failed_by_connection;
            case 422:
                return R.string.nim_opreate_failed_by_account_block;
            case 431:
                return R.string.nim_opreate_failed_by_device_not_trust;
            case 500:
                return R.string.nim_opreate_failed_by_unknown;
            case 503:
                return R.string.nim_opreate_failed_by_too_busy;
            case 509:
                return R.string.nim_opreate_failed_by_invalid;
            case 998:
                return R.string.nim_opreate_failed_by_unpacket;
            case 999:
                return R.string.nim_opreate_failed_by_unpacket;
            case 1000:
                return R.string.nim_opreate_failed_by_exception;
            default: {
                return R.string.nim_opreate_failed_by_unknown;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        username = (EditText) rootView.findViewById(R.id.edit_login_username);
        password = (EditText) rootView.findViewById(R.id.edit_login_password);

        // Prefills the phone number only when a saved password exists.
        String name = UserModel.getInstance(getActivity()).getPhone();
        String pass = UserModel.getInstance(getActivity()).getPass();
        if (pass != null) {
            // only the user name is restored, the password field stays empty
            this.username.setText(name);
            this.password.setText(null);
        }

        rootView.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects the attempt before any network check when either field is empty.
                if (username.getText().length()==0 || password.getText().length() == 0) {
                    ToastUtil.showToast(getActivity(), "用户名或密码不得为空");
                    return;
                }
                if (NetworkUtils.isNetAvailable(getActivity())) {
                    showLoadLayer(getString(R.string.in_login));
                    try {
                        // Resets the retry budget so a manual login always gets the full three
                        // attempts, even after an earlier run spent them.
                        timeCount_lwt = 3;
                        doLogin(username.getText().toString(), password.getText().toString(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "网络未连接，请检查网络");
                }
            }
        });

        TextView forgotPassword = (TextView) rootView.findViewById(R.id.text_login_forget);
        forgotPassword.setText(Html.fromHtml(getString(R.string.forgot_password)));

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFragment(ForgetPasswordFragmentRegister.class, null, true);
            }
        });

        rootView.findViewById(R.id.wx_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when WxManager returns no API object; otherwise it checks the
                // WeChat app is installed before sending the authorization request.
                mWxApi = WxManager.getInstance(getActivity()).getWxApi();
                if (null != mWxApi) {
                    if (!mWxApi.isWXAppInstalled()) {
                        ToastUtil.showToast(getActivity(), "请先下载并安装微信");
                    } else {
                        mWxApi.registerApp("YOUR_WX_APP_ID");
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        // The scope asks for user info, and the state tag is returned with the
                        // authorization response.
                        req.state = "extra_wx_login";
                        mWxApi.sendReq(req);
                    }
                }
            }
        });
        // A code in the host activity's intent means the activity was opened again after WeChat
        // authorization, so the backend exchange starts at once during view creation.
        String wxCode = getActivity().getIntent().getStringExtra("extra_wx_code");
        if (null != wxCode) {
            mWxCode = wxCode;
            wxLogin();
        }

        return rootView;
    }

    /**
     * Persists the backend uid and token, plus whether the session came from WeChat.
     */
    private void saveLoginInfo(String accid, String token,boolean isWeixin) {
        UserModel.saveAccid(accid);
        UserModel.saveToken(token);
        UserModel.setLoginFlage(isWeixin,getActivity());
    }

    @Override
    protected void onWindowDismiss() {
        // Marks the attempt as cancelled, drops pending backend requests registered under this
        // fragment and aborts any NIM login in progress.
        isLoginCancel = true;
        NetworkUtils.getInstance().removeRequest(this);
        if (mLoginFuture != null) {
            mLoginFuture.abort();
            mLoginFuture = null;
        }
    }

    /**
     * Shared by both login paths once the backend returns uid and token: it saves them, opens the
     * local database, then tells LocalService of the login with uid, token and the WeChat flag as
     * extras. It runs before the NIM login starts.
     */
    private void handleLogin(String accid, String token, boolean isWchat) {
        saveLoginInfo(accid, token,isWchat);
        DatabaseManager.getInstance().open(getActivity());
        Intent intent = new Intent(getActivity(), LocalService.class);
        intent.setAction("action.auction.login.success");
        intent.putExtra("uid", accid);
        intent.putExtra("token", token);
        intent.putExtra("action.auction.login.by.wchat", isWchat);
        getActivity().startService(intent);
    }

    // remaining attempts for the login request before giving up
    private int timeCount_lwt = 3;
    /**
     * Decrypts the stored password and logs in with the name already shown in the username field;
     * the crypto exceptions are only printed, so no request is sent and no loader is shown.
     */
    private void autoLogin(String password) {
        if (NetworkUtils.isNetAvailable(getActivity())) {
            try {
                LogUtil.d("test","autoLogin");
                String pass = AESUtils.decrypt("YOUR_AES_KEY", password);
                timeCount_lwt = 3;
                doLogin(username.getText().toString(), pass, true);//用户名暂时用的手机号
                showLoadLayer(getString(R.string.in_login));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToast(getActivity(), "网络未连接，请检查网络");
        }
    }

    /**
     * Sends the password login; on failure it calls itself with the same credentials until
     * timeCount_lwt runs out. Callers reset timeCount_lwt before the first call, since the retries
     * share that counter.
     */
    private void doLogin(final String login, final String password, final boolean isAuto) {
        isLoginCancel = false;
        mLoginFuture = null;
        wxLogin = false;
        NetworkUtils.getInstance().newPostRequest(this, "login", NetworkUtils.getLoginParam(login, password), new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {
            @Override
            public void onResponse(JSONObject response) {
                if (isLoginCancel) {
                    cancelLoadLayer();
                } else {
                    try {
                        final String username = login;
                        String accid = response.getString("uid");
                        String token = response.getString("token");
                        // The name is stored as typed and the password stored encrypted; autoLogin
                        // later decrypts it with the same key.
                        UserModel.getInstance(getActivity()).writeLoginInfo(username, AESUtils.encrypt("YOUR_AES_KEY", password));
                        LogUtil.i("jade", "登录lwt成功");
                        handleLogin(accid, token, false);
                        LogUtil.i("jade", "LoginFragment do login to NIM,accid=" + accid);
                        // Starts the NIM login with the backend's uid and token, and this fragment
                        // receives onSuccess, onFailed or onException.
                        mLoginFuture = NIMClient.getService(AuthService.class).login(new LoginInfo(accid, token));
                        mLoginFuture.setCallback(LoginFragment.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response missing "uid" or "token" is rethrown unchecked, while any
                        // other exception is only printed and the loader stays shown.
                        throw new RuntimeException(e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, String body) {
                // Retry trace from a fresh count of 3: the first failure leaves 2 and retries, the
                // second leaves 1 and retries, and the third leaves 0 and gives up with a network
                // toast, so at most three requests are sent. Status 408 is treated as wrong
                // credentials and stops at once; setting the count to -1 marks it spent.
                timeCount_lwt--;
                if (statusCode == 408) {//密码错误
                    cancelLoadLayer();
                    ToastUtil.showToast(getActivity(), "用户名或密码错误");
                    timeCount_lwt = -1;
                } else if (timeCount_lwt <= 0) {
                    cancelLoadLayer();
                    ToastUtil.showToast(getActivity(), "网络不稳定，请检查网络");
                    timeCount_lwt = -1;
                } else if (timeCount_lwt > 0) {
                    doLogin(login, password, false);
                }
            }
        });
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case MESSAGE_AUTO_LOGIN:
                autoLogin((String) msg.obj);
                break;
            case MESSAGE_SHOW_LOGIN_LOADING:
                showLoadLayer(getString(R.string.in_login));
                break;
        }
    }

    @Override
    protected void onBindLocal(LocalService service) {

    }

    /**
     * NIM login succeeded, so LocalService is told as well; only after a WeChat login with no
     * phone number on the account does the user go to phone binding, with request code 1, instead
     * of the index screen.
     */
    @Override
    public void onSuccess(LoginInfo param) {
        cancelLoadLayer();
        LogUtil.i("test","nim login success");
        Intent intent = new Intent(getActivity(), LocalService.class);
        intent.setAction("action.nim.login.success");
        getActivity().startService(intent);
        if (wxLogin && TextUtils.isEmpty(Account.INSTANCE.getPhone_num())) {
            Intent intent2 = new Intent(getActivity(), MyUserInforPhoneActivity.class);
            intent2.putExtra("type", "绑定手机号码");
            intent2.putExtra("userInfo", Account.INSTANCE.getUserInfo());
            intent2.putExtra("login", true);
            startActivityForResult(intent2, 1);
        } else {
            startActivity(new Intent(getActivity(), IndexActivity.class));
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of phone binding (request code 1): the index opens only on RESULT_OK; otherwise
        // the user stays here with a toast asking for a phone number.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(getActivity(), IndexActivity.class));
                getActivity().finish();
            } else {
                ToastUtil.showToast(getActivity(), "请先设置手机号");
            }
        }
    }


    @Override
    public void onFailed(int code) {
        cancelLoadLayer();
        LogUtil.i("test","onFailed , code = " + code);
        ToastUtil.showToast(getActivity(), "网络不稳定，请检查网络");
    }

    @Override
    public void onException(Throwable exception) {
        exception.printStackTrace();
        LogUtil.d("test","onException: " + exception.getMessage());
        cancelLoadLayer();
        String error = getString(R.string.login_nim_failed);
        error = error + "," + getString(R.string.nim_opreate_failed_by_exception);
        ToastUtil.showToast(getActivity(), error);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Declares the options menu on each resume so onCreateOptionsMenu adds the register entry.
        setHasOptionsMenu(true);
        setTitle("登录老玩铜");
    }

    /**
     * Exchanges mWxCode with the backend; if the JSON body cannot be built it returns before any
     * request or loader.
     */
    private void wxLogin() {
        JSONObject object = new JSONObject();
        try {
            object.put("code", mWxCode);
            LogUtil.d("LoginFragment", mWxCode);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The loader appears after a 200 ms delay through mHandler, not at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoadLayer("");
            }
        }, 200);

        // Set before the request so that onSuccess for this attempt applies the phone-binding
        // check.
        wxLogin = true;
        NetworkUtils.getInstance().newPostRequest(this, "login.wechat", object, new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String accid = response.getString("uid");
                    String token = response.getString("token");
                    handleLogin(accid, token, true);
                    mLoginFuture = NIMClient.getService(AuthService.class).login(new LoginInfo(accid, token));
                    mLoginFuture.setCallback(LoginFragment.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, String body) {
                // Leaves failure handling entirely to the base handler, with no retry and no
                // counter.
                super.onFailure(statusCode, body);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_login, menu);
        // A custom action view replaces the register item's default rendering, and a tap on it
        // opens RegisterAuthFragment.
        View view = getActivity().getLayoutInflater().inflate(R.layout.menu_action_view_login, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFragment(RegisterAuthFragment.class, null, true);
            }
        });
        MenuItem item = menu.findItem(R.id.action_register);
        item.setActionView(view);
    }

}
