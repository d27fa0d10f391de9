/*
 * Keeps session data and one-time UI flags in several SharedPreferences files. The static accid
 * and token methods use the "Demo" file reached through DemoCache.getContext(), so that context
 * must be available before they run. The flag methods that take a Context each use a file named
 * after their own key. The singleton holds the application context and reads and writes phone and
 * pass in PREFERENCE_USER; writeLoginOff empties that file.
 */
package com.jalteno.auction.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalteno.auction.utils.AuctionConstants;
import com.jalteno.im.DemoCache;

import org.json.JSONException;

public class UserModel implements AuctionConstants {

    /**
     * Created on the first getInstance call; any later call ignores its context argument.
     */
    private static UserModel mInstance;

    private final Context mContext;

    private UserModel(Context context) {
        this.mContext = context;
    }

    public static UserModel getInstance(Context context) {
        if (mInstance == null) {
            // Holds the application context, not the caller's, so the singleton does not keep an
            // Activity alive.
            mInstance = new UserModel(context.getApplicationContext());
        }
        return mInstance;
    }

    public static void saveAccid(String accid) {
        saveString("KEY_USER_ACCID", accid);
    }

    public static String getAccid() {
        return getString("KEY_USER_ACCID");
    }

    public static void saveToken(String token) {
        saveString("KEY_USER_TOKEN", token);
    }

    public static String getToken() {
        return getString("KEY_USER_TOKEN");
    }

    /**
     * Each of these flag pairs uses its own preferences file whose name equals its key, and reads
     * false until a value is written.
     */
    public static boolean getServiceFlage(Context context) {
        SharedPreferences perfer = context.getSharedPreferences("KEY_USER_SERVICE", Context.MODE_PRIVATE);
        return perfer.getBoolean("KEY_USER_SERVICE", false);
    }

    public static void setServiceFlage(boolean flage, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("KEY_USER_SERVICE", Context.MODE_PRIVATE).edit();
        editor.putBoolean("KEY_USER_SERVICE", flage).apply();
    }

    /**
     * preferenceName is both the file name and the key, so the setter must be given the same
     * string to affect this result.
     */
    public static boolean getUserGuideDialgoFlage(Context context,String preferenceName) {
        SharedPreferences perfer = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return perfer.getBoolean(preferenceName, false);
    }

    public static void setUserGuideDialogFlage(boolean flage, Context context,String keyName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(keyName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(keyName, flage).apply();
    }

    public static boolean getLoginFlage(Context context){
        return context.getSharedPreferences("IS_WX_LOGIN",Context.MODE_PRIVATE)
                .getBoolean("IS_WX_LOGIN",false);
    }

    public static void setLoginFlage(boolean flage,Context context){
         context.getSharedPreferences("IS_WX_LOGIN",Context.MODE_PRIVATE)
                .edit().putBoolean("IS_WX_LOGIN",flage).apply();
    }

    /**
     * commit writes synchronously, unlike the apply calls elsewhere, so the value is on disk when
     * this returns.
     */
    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static String getString(String key) {
        // Returns null when the key was never saved.
        return getSharedPreferences().getString(key, null);
    }

    /**
     * Package-private; every accid and token call goes through DemoCache.getContext().
     */
    static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("Demo", Context.MODE_PRIVATE);
    }

    public static void setGuideDone(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_guide", Context.MODE_PRIVATE).edit();
        editor.putBoolean("user_guide", true).apply();
    }

    /**
     * Only presence decides, not the stored value: after setGuideDone has run once, this returns
     * false for good.
     */
    public static boolean needGuide(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("user_guide", Context.MODE_PRIVATE);
        return !preferences.contains("user_guide");
    }

    /**
     * 用户信息读写
     */
    public String getPhone() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("PREFERENCE_USER", Context.MODE_PRIVATE);
        return sharedPreferences.getString("KEY_USER_PHONE", null);
    }

    public String getPass(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("PREFERENCE_USER", Context.MODE_PRIVATE);
        return sharedPreferences.getString("KEY_USER_PASS", null);
    }

    public void writeLoginInfo(String phone, String pass) throws JSONException {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("PREFERENCE_USER", Context.MODE_PRIVATE).edit();
        // Phone and pass go into one editor so both are applied together; apply writes to disk
        // asynchronously.
        editor.putString("KEY_USER_PHONE", phone)
                .putString("KEY_USER_PASS", pass).apply();
    }

    public void writeLoginOff() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("PREFERENCE_USER", Context.MODE_PRIVATE).edit();
        // clear removes every key in PREFERENCE_USER, so getPhone and getPass return null
        // afterwards; the other preference files are left as they are.
        editor.clear().apply();
    }
}
