/*
 * Drives a WeChat Pay payment from order creation to confirmation. onCreate asks the server for
 * prepay parameters: for a deposit when a "type" extra is present, otherwise for an existing
 * transaction id. The response handler builds a PayReq and sends it through the shared IWXAPI.
 * WeChat then returns through handleIntent to onResp, which asks the server for the transaction's
 * state before reporting it. transactionId carries the id between the order step and that query,
 * so it must be set before onResp runs.
 */
package com.jalteno.auction.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.im.ui.EasyAlertDialogHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;


    /**
     * Set in onCreate from the intent extra on the transaction path, or from the deposit order
     * response; the status query in onResp reads it.
     */
    private String transactionId;
    private View mProgressContainer;

    private static final String TAG = "WXPayEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WxManager.getInstance(this).getWxApi();

        // 有type时生成保证金账单，否则按交易号生成账单
        int type = getIntent().getIntExtra("type", -1);
        double deposit = getIntent().getDoubleExtra("deposit", 0);
        // -1 is the default when the extra is absent, so any supplied type, including 0, takes the
        // deposit path; deposit defaults to 0.
        if (type != -1) {
            String id = getIntent().getStringExtra("id");
            payDeposiByWX(deposit, type, id);
        } else {
            transactionId = getIntent().getStringExtra("BaseFragment.TRANSACTION_INFO");
            payByWx(getIntent().getStringExtra("BaseFragment.TRANSACTION_INFO"));
        }
        // The launching intent is also given to the SDK, so a launch that carries a WeChat
        // response is dispatched to onResp.
        api.handleIntent(getIntent(), this);
        View v = LayoutInflater.from(this)
                .inflate(R.layout.activity_wx_wait, null);
        mProgressContainer = v.findViewById(R.id.progressBar);
        setContentView(v);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current, then lets the SDK dispatch the pay result to onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // Only pay responses are handled. errCode 0, -1 and -2 are the SDK's ERR_OK, ERR_COMM and
        // ERR_USER_CANCEL, and any other code shows nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case 0:
                    // A client-side success is confirmed with the server by transaction id before
                    // anything is shown.
                    Map<String, String> map = new HashMap<>();
                    map.put("transaction_id", transactionId);
                    LogUtil.i("LoginFragment_dev", transactionId);
                    NetworkUtils
                            .getInstance()
                            .newGetRequest(
                                    null,
                                    "transaction/wechat/query",
                                    map,
                                    new NetworkUtils.AuctionJSONObjectHandler(WXPayEntryActivity.this) {
                                        @Override
                                        public void onResponse(JSONObject data) {
                                            // Only the SUCCESS, NOTPAY, CLOSED and REVOKED states
                                            // are handled; any other state shows nothing, and a
                                            // missing "state" key is caught and printed.
                                            try {
                                                //支付成功
                                                if (data.getString("state").toString()
                                                        .equals("SUCCESS")) {

                                                    // On success, the transaction list is told to reload
                                                    // over a local broadcast, LocalService is started
                                                    // with the pay-success action, and a dialog waits
                                                    // for acknowledgement.
                                                    Intent intent = new Intent(
                                                            new Intent(
                                                                    "ACTION_TRANSACTION_LIST_RELOAD"));
                                                    intent.putExtra(
                                                            "session_type",
                                                            104);
                                                    intent.putExtra(
                                                            "transaction_id",
                                                            transactionId);
                                                    LocalBroadcastManager
                                                            .getInstance(WXPayEntryActivity.this)
                                                            .sendBroadcast(intent);

                                                    Intent intent3 = new Intent(WXPayEntryActivity.this,
                                                            LocalService.class);
                                                    intent3.setAction("action.auction.pay.success");
                                                    startService(intent3);
                                                    EasyAlertDialogHelper
                                                            .showOneButtonDiolag(
                                                                    WXPayEntryActivity.this, "微信支付",
                                                                    "微信支付成功", getString(R.string.iknow), true, new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // The button reports RESULT_OK to the caller, closes
                                                                            // this screen and then calls
                                                                            // IndexActivity.switchToMine.
                                                                            setResult(RESULT_OK);
                                                                            finish();
                                                                            IndexActivity.switchToMine(WXPayEntryActivity.this);
                                                                        }
                                                                    });
                                                } else if (data
                                                        .getString("state").toString()
                                                        .equals("NOTPAY")) {
                                                    showDialog("微信未支付");
                                                } else if (data
                                                        .getString("state").toString()
                                                        .equals("CLOSED")) {
                                                    showDialog("微信支付已关闭");
                                                } else if (data
                                                        .getString("state").toString()
                                                        .equals("REVOKED")) {
                                                    showDialog("微信支付已撤销");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode,
                                                              String errorMsg) {
                                            // A failed status query gets the handler's default
                                            // failure handling plus a log line; no dialog is shown
                                            // here.
                                            super.onFailure(statusCode, errorMsg);
                                            LogUtil.i("dev", "query fail");
                                        }
                                    });
                    break;
                case -1:
                    showDialog("微信支付失败");
                    break;
                case -2:
                    showDialog("微信支付已取消");
                    break;
            }
        }
    }

    /**
     * 微信生成订单(专场需要支付保证金)
     */
    public void payDeposiByWX(double deposit, int type, String id) {
        // All values are sent as strings; a null id becomes the text "null" through
        // String.valueOf.
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("type", String.valueOf(type));
        paras.put("id", String.valueOf(id));
        paras.put("deposit", String.valueOf(deposit));
        NetworkUtils
                .getInstance()
                .newGetRequest(null, "transaction/wechat/deposit", paras,
                        new NetworkUtils.AuctionJSONObjectHandler(this) {
                            @Override
                            public void onResponse(JSONObject data) throws JSONException {
                                // The id is read before the prepay fields and outside their try,
                                // so a missing "transaction_id" leaves through onResponse's throws
                                // clause and no payment request is sent.
                                transactionId = data.getString("transaction_id");
                                PayReq request = new PayReq();
                                // A missing prepay field is caught and printed, leaving that field
                                // and the ones after it unset; the request is still sent.
                                try {
                                    request.appId = "YOUR_WX_APP_ID";
                                    request.partnerId = data.getString("partnerid");
                                    request.prepayId = data.getString("prepayid");
                                    request.packageValue = data.getString("package");
                                    request.nonceStr = data.getString("noncestr");
                                    request.timeStamp = data.getString("timestamp");
                                    request.sign = data.getString("sign");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // sendReq opens WeChat, and its result comes back through
                                // handleIntent to onResp.
                                api.registerApp("YOUR_WX_APP_ID");
                                api.sendReq(request);
                                LogUtil.i("dev", "生成专场保证金账单成功");
                            }

                            @Override
                            public void onFailure(int statusCode, String errorMsg) {
                                // A failed deposit order shows the server's message and closes the
                                // screen.
                                Toast.makeText(WXPayEntryActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
    }

    /**
     * 微信生成订单
     */
    private void payByWx(String wxTransactionId) {
        // Unlike payDeposiByWX, this does not set transactionId, because onCreate already stored
        // the same extra.
        Map<String, String> map = new HashMap<String, String>();
        map.put("transaction_id", wxTransactionId);
        LogUtil.d("LoginFragment", wxTransactionId);
        NetworkUtils
                .getInstance()
                .newGetRequest(null, "transaction/pay/wechat/order",
                        map,
                        new NetworkUtils.AuctionJSONObjectHandler(this) {
                            @Override
                            public void onResponse(JSONObject data) {
                                PayReq request = new PayReq();
                                try {
                                    request.appId = "YOUR_WX_APP_ID";
                                    request.partnerId = data.getString("partnerid");
                                    request.prepayId = data.getString("prepayid");
                                    request.packageValue = data.getString("package");
                                    request.nonceStr = data.getString("noncestr");
                                    request.timeStamp = data.getString("timestamp");
                                    request.sign = data.getString("sign");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                api.registerApp("YOUR_WX_APP_ID");
                                api.sendReq(request);
                                LogUtil.i("dev", "生成账单成功");
                            }

                            @Override
                            public void onFailure(
                                    int statusCode, String errorMsg) {
                                super.onFailure(
                                        statusCode,
                                        errorMsg);
                                LogUtil.i("dev", "生成账单失败");
                            }
                        });
    }

    /**
     * 显示dialog
     *
     * @param content
     */
    private void showDialog(String content) {
        // The dialog's only button closes this activity.
        EasyAlertDialogHelper.showOneButtonDiolag(WXPayEntryActivity.this,
                "微信支付", content, getString(R.string.iknow), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the spinner whenever the activity pauses, for example when WeChat opens to take
        // the payment.
        mProgressContainer.setVisibility(View.GONE);
    }
}
