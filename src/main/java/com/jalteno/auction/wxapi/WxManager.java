/*
 * Keeps one process-wide IWXAPI, created and registered with the app id on the first getInstance
 * call; later calls return it whatever context they pass.
 */
package com.jalteno.auction.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxManager {

    private Context mContext;

    private IWXAPI mWxApi;

    public static WxManager sWxManager;

    private WxManager(Context context) {
        mContext = context;
        mWxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        mWxApi.registerApp("YOUR_WX_APP_ID");
    }

    public static WxManager getInstance(Context context) {
        if (sWxManager == null) {
            // The application context is kept, so the singleton holds no activity.
            sWxManager = new WxManager(context.getApplicationContext());
        }
        return sWxManager;
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }
}
