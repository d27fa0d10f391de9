/*
 * Holds four process-wide flags for the payment options and the transaction fee, each read from
 * its own server toggle endpoint. getStates sends one GET request per flag. Each response handler
 * writes its flag from the response's boolean "value", so a flag stays false until a response sets
 * it.
 */
package com.jalteno.auction.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchToggle {

    /**
     * Other code reads these as plain static fields, and the response handlers write them with no
     * synchronization.
     */
    public static boolean isWxPayAble = false;

    public static boolean isZfbPayAble = false;

    public static boolean isUPayAble = false;

    public static boolean neddPoundage = false;

    public static void getStates(Context mContext) {
        getWxPayState(mContext);
        getZfbPayState(mContext);
        getUPayState(mContext);
        neddPoundage(mContext);
        // Logs the flags as they stand at this moment, which may still be the defaults if no
        // response has been handled yet.
        LogUtil.i("jade","isWxPayAble :" + isWxPayAble + " isZfbPayAble:" + isZfbPayAble + " isUPayAble: " + isUPayAble + " neddPoundage:" + neddPoundage);
    }

    public static void getWxPayState(Context mContext) {
        NetworkUtils.getInstance().newGetRequest(null, "toggle/weixinpay", null,
                new NetworkUtils.AuctionJSONObjectHandler(mContext.getApplicationContext()) {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        // getBoolean throws JSONException when "value" is missing or is not a
                        // boolean or boolean string, and then the flag keeps its previous value.
                        isWxPayAble = response.getBoolean("value");
                    }
                }
        );
    }

    public static void getZfbPayState(Context mContext) {
        NetworkUtils.getInstance().newGetRequest(null, "toggle/alipay", null,
                new NetworkUtils.AuctionJSONObjectHandler(mContext.getApplicationContext()) {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        isZfbPayAble = response.getBoolean("value");
                    }
                }
        );
    }

    public static void getUPayState(Context mContext) {
        NetworkUtils.getInstance().newGetRequest(null, "toggle/unionpay", null,
                new NetworkUtils.AuctionJSONObjectHandler(mContext.getApplicationContext()) {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        isUPayAble = response.getBoolean("value");
                    }
                }
        );
    }

    public static void neddPoundage(Context mContext) {
        NetworkUtils.getInstance().newGetRequest(null, "toggle/poundage/transaction", null,
                new NetworkUtils.AuctionJSONObjectHandler(mContext.getApplicationContext()) {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        neddPoundage = response.getBoolean("value");
                    }
                }
        );
    }

}
