// Stand-in for the NetEase IM SDK (its service and cloud do not exist here); see NimCore.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    /** Starts the SDK; with login info it logs in at once (auto login). */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimCore.INSTANCE.init(context, info);
    }

    /** Every service interface is served by the one NimCore. */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(NimCore.INSTANCE);
    }

    public static StatusCode getStatus() {
        return NimCore.INSTANCE.status;
    }
}
