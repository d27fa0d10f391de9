/*
 * Sends every call to logcat and, once init has set a folder and level, appends lines of that
 * priority or higher to a file per day. All levels funnel through log, which decides on the file,
 * and writeFile, which is synchronized so lines from several threads are appended one at a time.
 */
package com.jalteno.auction.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Wrapper of android.util.Log. After init, every line at or above the given level (android.util.Log
 * priorities, e.g. 4 = INFO) is also appended to a daily file in the given directory.
 */
public class LogUtil {

    private static String logDir;
    /**
     * ASSERT is the highest priority, so before init no line reaches the file.
     */
    private static int fileLevel = Log.ASSERT + 1;

    public static void init(String dir, int level) {
        logDir = dir;
        fileLevel = level;
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        // The stack trace follows the message on new lines, both in logcat and in the file.
        log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void vincent(String msg) {
        log(Log.DEBUG, "vincent", msg);
    }

    private static void log(int priority, String tag, String msg) {
        // A null message is printed as "null".
        Log.println(priority, tag, String.valueOf(msg));
        if (priority >= fileLevel && logDir != null) {
            writeFile(tag, msg);
        }
    }

    private static synchronized void writeFile(String tag, String msg) {
        Date now = new Date();
        // A line logged at 09:05:03.120 goes to that day's yyyyMMdd.log as "09:05:03.120 tag:
        // msg".
        File file = new File(logDir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w("LogUtil", "log file not written: " + e);
        }
    }
}
