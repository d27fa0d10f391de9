/*
 * Shares a web page link to WeChat through the API object held by WxManager, using either the
 * app's default title and description or caller-supplied text and thumbnail. The scene value goes
 * unchanged into the request. Nothing is sent when the API object is null, or when WeChat is not
 * installed, which shows a toast.
 */
package com.jalteno.auction.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalteno.auction.R;
import com.jalteno.auction.wxapi.WxManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class ShareUtils {
    public static void shareToWx(Context context, int scene, String url) {
        String title = context.getString(R.string.share_wx_title);
        String description = context.getString(R.string.share_wx_description);
        shareToWx(context, scene, url, title, description, null);
    }

    public static void shareToWx(Context context, int scene, String url, String title, String description, Bitmap thumb) {
        IWXAPI api = WxManager.getInstance(context).getWxApi();
        if (api != null) {
            if (!api.isWXAppInstalled()) {
                ToastUtil.showToast(context, "请先下载并安装微信");
            } else {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = description;
                // Without a thumbnail, the app icon resource is decoded; a given bitmap first
                // passes through BitmapUtils.compress with the argument 100.
                msg.setThumbImage(thumb == null
                        ? BitmapFactory.decodeResource(context.getResources(), R.drawable.app)
                        : BitmapUtils.compress(thumb, 100));
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction is a fixed prefix plus the current time in milliseconds, so
                // requests made in different milliseconds get different identifiers.
                req.transaction = "webpage: " + String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = scene;
                api.sendReq(req);
            }
        }
    }
}
