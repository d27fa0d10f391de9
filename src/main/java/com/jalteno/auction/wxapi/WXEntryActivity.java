/*
 * Receives WeChat SDK results for login and sharing. onCreate and onNewIntent hand each incoming
 * intent to the shared IWXAPI from WxManager, which calls back onReq or onResp on this activity.
 * onResp sends login outcomes back to LoginActivity and shows a toast for the other outcomes. It
 * calls finish at the end of every response, so the waiting layout stays only until a response is
 * handled.
 */
package com.jalteno.auction.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.LoginActivity;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWxApi;
    private View mProgressContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("test", "WXEntryActivity onCreate,TaskId = " + getTaskId() + ",intent = " + getIntent());
        super.onCreate(savedInstanceState);
        // The API object comes from the WxManager singleton, so it is the same registered instance
        // the payment screen uses.
        mWxApi = WxManager.getInstance(WXEntryActivity.this).getWxApi();
        Intent intent = getIntent();
        mWxApi.handleIntent(intent, this);
        View v = LayoutInflater.from(WXEntryActivity.this)
                .inflate(R.layout.activity_wx_wait, null);
        mProgressContainer = v.findViewById(R.id.progressBar);
        setContentView(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("WXEntryActivity", this + "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("WXEntryActivity", "1");
        // setIntent keeps getIntent pointing at the latest delivery; a reused instance would
        // otherwise still report its first intent.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.d("WXEntryActivity", "2");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Intent intent;
        // errCode picks the branch, and getType tells a login response (COMMAND_SENDAUTH) apart
        // from others such as sharing.
        LogUtil.d("test", "WXEntryActivity onResp,errCode = " + baseResp.errCode + ",getType = " + baseResp.getType());
        switch (baseResp.errCode) {
            //用户拒绝
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // A refused or cancelled login reopens LoginActivity without a code, with
                // NEW_TASK|CLEAR_TOP bringing an existing instance forward; the toast is shown for
                // every response type.
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    intent = new Intent(WXEntryActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                ToastUtil.showToast(WXEntryActivity.this,"已拒绝");
                break;
            //取消
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    intent = new Intent(WXEntryActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                ToastUtil.showToast(WXEntryActivity.this,"已取消");
                break;
            //成功
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
                        intent = new Intent(WXEntryActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // LoginActivity receives the authorisation code from the response under
                        // "extra_wx_code".
                        intent.putExtra("extra_wx_code", sendAuthResp.code);
                        startActivity(intent);
                        break;
                    default:
                        //分享成功
                        ToastUtil.showToast(WXEntryActivity.this, "分享成功");
                        break;
                }
                break;
            // Any other error code shows nothing and goes straight to finish.
            default:
                break;
        }
        finish();
    }
}
