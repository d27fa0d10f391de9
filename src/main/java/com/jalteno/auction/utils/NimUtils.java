package com.jalteno.auction.utils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

/**
 * IM SDK system observers. Friend and group requests reach this app from the backend as custom
 * notifications (handled in LocalService), so the system side watched here is the IM link status,
 * logged on every change while the user is logged in.
 */
public class NimUtils {

    private static final Observer<StatusCode> STATUS_OBSERVER = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            LogUtil.i("NimUtils", "IM status: " + statusCode);
        }
    };

    public static void registerSystemObserver(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(STATUS_OBSERVER, register);
    }
}
