/*
 * Adapts Tinker's log interface to LogUtil: each level maps to the LogUtil method of the same name
 * once the printf-style message is built, and stack traces go through LogUtil.e with the
 * throwable.
 */
package com.jalteno.auction.tinker.Log;

import com.jalteno.auction.utils.LogUtil;
import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Sends Tinker's log lines to LogUtil, so they go to logcat and to the app's log file.
 */
public class MyLogImp implements TinkerLog.TinkerLogImp {

    @Override
    public void v(String tag, String format, Object... params) {
        LogUtil.v(tag, format(format, params));
    }

    @Override
    public void i(String tag, String format, Object... params) {
        LogUtil.i(tag, format(format, params));
    }

    @Override
    public void w(String tag, String format, Object... params) {
        LogUtil.w(tag, format(format, params));
    }

    @Override
    public void d(String tag, String format, Object... params) {
        LogUtil.d(tag, format(format, params));
    }

    @Override
    public void e(String tag, String format, Object... params) {
        LogUtil.e(tag, format(format, params));
    }

    @Override
    public void printErrStackTrace(String tag, Throwable tr, String format, Object... params) {
        LogUtil.e(tag, format(format, params), tr);
    }

    private static String format(String format, Object... params) {
        // With no arguments the text is used as it stands, so a message holding '%', such as
        // "100%", is not run through String.format, which would throw on it.
        return params == null || params.length == 0 ? format : String.format(format, params);
    }
}
