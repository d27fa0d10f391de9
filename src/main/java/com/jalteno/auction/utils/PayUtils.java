package com.jalteno.auction.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalteno.auction.activity.transaction.TransactionConfirmWxQRActivity;
import com.jalteno.auction.activity.transaction.TransactionConfirmZfbQRActivity;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.wxapi.WXPayEntryActivity;
import com.jalteno.auction.wxapi.WxManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order or a deposit through the chosen channel and reports to the onFinishPay listener.
 * Balance: the backend makes the bill (deposits only) and takes the money after the trade
 * password dialog. WeChat: an order with a known seller is paid by the seller's WeChat receiving
 * code (TransactionConfirmWxQRActivity); otherwise WXPayEntryActivity asks the backend for the
 * prepay order and talks to the WeChat app, once it is installed. UnionPay: the backend gives the
 * order number (tn) and the UnionPay plug-in takes over; its answer comes back to the activity's
 * onActivityResult as "pay_result". Alipay: an order with a known seller is paid by the seller's
 * Alipay receiving code (TransactionConfirmZfbQRActivity); otherwise, as its SDK is not part of
 * this build, that channel answers unpaid.
 */
public class PayUtils implements AuctionConstants {

    private static final String TAG = "PayUtils";

    /**
     * The payType codes of confirmPayType.
     */
    private static final int PAYMENT_TYPE_WEIXIN = 0;
    private static final int PAYMENT_TYPE_ALIPAY = 1;
    private static final int PAYMENT_TYPE_BALANCE = 2;
    private static final int PAYMENT_TYPE_UP = 3;

    public interface onFinishPay {
        /**
         * vip_number is the bidder number given for a deposit; null for an order.
         */
        void onSuccess(String vip_number);

        void onFail();
    }

    private final Activity activity;
    private onFinishPay result_pay;

    public PayUtils(Activity activity) {
        this.activity = activity;
    }

    public void setResult_pay(onFinishPay result_pay) {
        this.result_pay = result_pay;
    }

    /**
     * Pays order transactionId of totalPrice. des describes the goods in the balance dialog.
     */
    public void confirmPayType(int addressSelectIndex, int payType, String transactionId, String totalPrice, String des,
                               String sellerName, String sellerPhotoUri, String sellerID) {
        LogUtil.i(TAG, "pay order " + transactionId + " type " + payType + " total " + totalPrice + " seller " + sellerID);
        switch (payType) {
            case PAYMENT_TYPE_WEIXIN:
                if (!TextUtils.isEmpty(sellerID)) {
                    paySellerByQR(TransactionConfirmWxQRActivity.class, sellerName, sellerPhotoUri, sellerID);
                } else if (isWXAppInstalled()) {
                    Intent intent = new Intent(activity, WXPayEntryActivity.class);
                    intent.putExtra("BaseFragment.TRANSACTION_INFO", transactionId);
                    activity.startActivity(intent);
                }
                break;
            case PAYMENT_TYPE_ALIPAY:
                if (!TextUtils.isEmpty(sellerID)) {
                    paySellerByQR(TransactionConfirmZfbQRActivity.class, sellerName, sellerPhotoUri, sellerID);
                } else {
                    payByZfb();
                }
                break;
            case PAYMENT_TYPE_BALANCE:
                TransactionPasswordUtils.showTransactionPasswordDialog(activity, transactionId, totalPrice, des,
                        new TransactionPasswordUtils.OnPasswordFinished() {
                            @Override
                            public void onFailure() {
                                result_pay.onFail();
                            }

                            @Override
                            public void onSuccess() {
                                result_pay.onSuccess(null);
                            }
                        });
                break;
            case PAYMENT_TYPE_UP:
                Map<String, String> params = new HashMap<>();
                params.put("transaction_id", transactionId);
                requestUpPay("transaction/unionpay/order", params);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the backend whether the UnionPay payment of transactionId went through; when it did,
     * LocalService is told of the payment as after any other payment.
     */
    public void checkUpResult(String transactionId) {
        Map<String, String> params = new HashMap<>();
        params.put("transaction_id", transactionId);
        NetworkUtils.getInstance().newGetRequest(null, "transaction/unionpay/query", params,
                new NetworkUtils.AuctionJSONObjectHandler(activity) {
                    @Override
                    public void onResponse(JSONObject data) throws JSONException {
                        String state = data.getString("state");
                        LogUtil.i(TAG, "unionpay state " + state);
                        if ("SUCCESS".equals(state)) {
                            Intent intent = new Intent(activity, LocalService.class);
                            intent.setAction("action.auction.pay.success");
                            activity.startService(intent);
                        }
                    }
                });
    }

    /**
     * Deposits: type and id name what the deposit is for (as in GET auction/deposit).
     */
    public void payDeposiByWX(double deposit, int type, String id) {
        if (!isWXAppInstalled()) {
            return;
        }
        Intent intent = new Intent(activity, WXPayEntryActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("deposit", deposit);
        activity.startActivity(intent);
    }

    public void payDepositByZfb(double deposit, int type, String id) {
        payByZfb();
    }

    public void payDepositByUp(double deposit, int type, String id) {
        requestUpPay("transaction/unionpay/deposit", depositParams(deposit, type, id));
    }

    /**
     * The backend makes the deposit bill, the trade password dialog pays it from the balance,
     * then the bidder number is read from the paid deposit.
     */
    public void payDepositByBalance(final double deposit, final int type, final String id) {
        NetworkUtils.getInstance().newGetRequest(null, "transaction/balance/deposit", depositParams(deposit, type, id),
                new NetworkUtils.AuctionJSONObjectHandler(activity) {
                    @Override
                    public void onResponse(JSONObject data) throws JSONException {
                        String transactionId = data.getString("transaction_id");
                        TransactionPasswordUtils.showTransactionPasswordDialog(activity, transactionId,
                                String.valueOf(deposit), "保证金", new TransactionPasswordUtils.OnPasswordFinished() {
                                    @Override
                                    public void onFailure() {
                                        result_pay.onFail();
                                    }

                                    @Override
                                    public void onSuccess() {
                                        reportVipNumber(type, id);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        result_pay.onFail();
                    }
                });
    }

    private void reportVipNumber(int type, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("type", String.valueOf(type));
        NetworkUtils.getInstance().newGetRequest(null, "auction/deposit", params,
                new NetworkUtils.AuctionJSONObjectHandler(activity) {
                    @Override
                    public void onResponse(JSONObject data) {
                        Deposit paid = new Gson().fromJson(data.toString(), Deposit.class);
                        result_pay.onSuccess(paid.getVipNumber());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The money is taken already; only the number is missing.
                        super.onFailure(code, msg);
                        result_pay.onSuccess(null);
                    }
                });
    }

    private Map<String, String> depositParams(double deposit, int type, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("id", id);
        params.put("deposit", String.valueOf(deposit));
        return params;
    }

    /**
     * Gets the UnionPay order number (tn) from the backend and opens the UnionPay plug-in with it.
     */
    private void requestUpPay(String requestKey, Map<String, String> params) {
        NetworkUtils.getInstance().newGetRequest(null, requestKey, params, new NetworkUtils.AuctionJSONObjectHandler(activity) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, data.getString("tn"), UNION_PAP_MODE);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                result_pay.onFail();
            }
        });
    }

    /**
     * Opens the seller's receiving code screen, which shows the code the seller uploaded or else
     * the seller's name, photo and a chat button.
     */
    private void paySellerByQR(Class<?> screen, String sellerName, String sellerPhotoUri, String sellerID) {
        Intent intent = new Intent(activity, screen);
        intent.putExtra("seller_name", sellerName);
        intent.putExtra("seller_favicon", sellerPhotoUri);
        intent.putExtra("seller_id", sellerID);
        activity.startActivity(intent);
    }

    /**
     * As ShareUtils and LoginFragment do, asks to install WeChat when it is not on the phone.
     */
    private boolean isWXAppInstalled() {
        IWXAPI api = WxManager.getInstance(activity).getWxApi();
        if (api != null && !api.isWXAppInstalled()) {
            ToastUtil.showToast(activity, "请先下载并安装微信");
            return false;
        }
        return api != null;
    }

    /**
     * Stand-in for the Alipay channel: the Alipay SDK (a billing service) is not in this build,
     * so nothing can be paid this way and the payment is reported as not made.
     */
    private void payByZfb() {
        LogUtil.w(TAG, "Alipay is not available in this build: unpaid");
        result_pay.onFail();
    }
}
