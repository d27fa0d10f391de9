/*
 * Wraps one Volley request queue for the app's HTTP calls and turns the server's JSON envelope
 * into callbacks on two handler types, one for object data and one for array data. Each GET, POST
 * or DELETE method builds its address through buildURL, which picks a base address, escapes the
 * path segments, appends accid and token from UserModel (except for the login key) and then the
 * form-escaped params. Responses pass through parseString, which calls onResponse for code 200 and
 * onFailure otherwise. By default onFailure goes to handleErrorCode, which logs out, shows a toast
 * or does nothing. getInstance must have created the singleton before any non-login address is
 * built, because the credential lookup reads its context.
 */
package com.jalteno.auction.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.google.common.net.UrlEscapers;
import com.jalteno.auction.AuctionApplicationContext;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.service.LocalService;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求接口具体使用：{@link ProtocolUtils}
 */
public final class NetworkUtils implements AuctionConstants {
    /**
     * Request key for which buildURL leaves out the accid and token query.
     */
    public static final String LOGIN = "login";
    private static final String TAG = NetworkUtils.class.getName();

    /**
     * Created once by getInstance and read directly by the static getQueryString, which throws a
     * NullPointerException if no instance exists yet.
     */
    private static NetworkUtils INSTANCE;
    private final Context context;
    /**
     * A single queue serves every request; the tags set on requests let removeRequest and
     * cancleAll cancel them as a group.
     */
    private final RequestQueue requestQueue;

    private NetworkUtils(Context context) {
        // Keeps the application context, so the long-lived singleton holds no reference to
        // whatever activity or service was passed in.
        this.context = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(this.context);
    }

    /**
     * Returns false both when there is no active network and when getActiveNetworkInfo swallowed
     * an exception and returned null.
     */
    public static boolean isNetAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null ? info.isAvailable() : false;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Synchronized lazy creation: the first call throws if AuctionApplicationContext has no
     * context yet, and later calls return the existing instance without checking it.
     */
    public synchronized static NetworkUtils getInstance() {
        Context context = AuctionApplicationContext.Instance();
        if (INSTANCE == null) {
            if (context == null) {
                throw new RuntimeException("Network utils should init at application startup");
            }
            INSTANCE = new NetworkUtils(context);
        }
        return INSTANCE;
    }

    /**
     * 补全图片的URL
     */
    public static String getImageUrl(String data) {
        // Null or empty input gives an empty string, not the bare image base address.
        if (TextUtils.isEmpty(data)) {
            data = "";
        } else {
            // Any value containing "http" is returned unchanged; otherwise BASE_IMG_URL is
            // prefixed after removing one leading slash, so "/a/b.jpg" becomes BASE_IMG_URL +
            // "a/b.jpg".
            if (!data.contains("http") && !data.contains("https")) {
                StringBuilder builder = new StringBuilder(BASE_IMG_URL);
                if (data.startsWith("/")) {
                    data = builder.append(data.substring(1)).toString();
                } else {
                    data = builder.append(data).toString();
                }
            }
        }
        return data;
    }

    /**
     * 获取URL（对以"/img"开头的url做了判定）
     */
    public static String buildURL(String requestKey, Map<String, String> params) {
        // Picks the prefix: keys starting with /img use BASE_IMG_URL with their first slash
        // removed, keys starting with http get no prefix, and all others use BASE_URL.
        String preUrl;
        if (requestKey.startsWith("/img")) {
            preUrl = BASE_IMG_URL;
            requestKey = requestKey.replaceFirst("/", "");
        } else if (requestKey.startsWith("http") || requestKey.startsWith("https")) {
            preUrl = "";
        } else {
            preUrl = BASE_URL;
        }
        StringBuilder builder = new StringBuilder(preUrl);
        // Each slash-separated segment is escaped on its own so the slashes stay separators.
        // String.split drops trailing empty pieces, so a trailing slash is lost, and a key made
        // only of slashes splits to an empty array, which the length check handles.
        String[] split = requestKey.split("[/]");
        for (int i = 0; i < split.length - 1; i++) {
            builder.append(UrlEscapers.urlPathSegmentEscaper().escape(split[i])).append("/");
        }
        if (split.length != 0) {
            builder.append(UrlEscapers.urlPathSegmentEscaper().escape(split[split.length - 1]));
        }
        // Credentials are appended first and start the query with '?', so any params added below
        // continue with '&'.
        if (!LOGIN.equals(requestKey)) {
            getQueryString(builder);
        } else {
            LogUtil.i("jade", "请求登录到shop");
        }
        if (params == null) {
            LogUtil.d(TAG, "URL: " + builder.toString());
            return builder.toString();
        }
        // Each entry starts with '?' or '&' depending on whether the builder already holds a
        // query, and is form-escaped, so a space becomes '+'. For example, "deposit/info" with
        // auctionId=7 gives BASE_URL + "deposit/info?accid=…&token=…&auctionId=7" for a logged-in
        // user, or "deposit/info?auctionId=7" without credentials.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.indexOf("?") != -1) {
                builder.append('&').append(UrlEscapers.urlFormParameterEscaper().escape(entry.getKey())).append('=')
                        .append(UrlEscapers.urlFormParameterEscaper().escape(entry.getValue()));
            } else {
                builder.append('?').append(UrlEscapers.urlFormParameterEscaper().escape(entry.getKey())).append('=')
                        .append(UrlEscapers.urlFormParameterEscaper().escape(entry.getValue()));
            }

        }

        LogUtil.i(TAG, "URL: " + builder.toString());
        return builder.toString();
    }

    /**
     * SHA-256 over the UTF-8 bytes, written as lowercase hex, so every result is 64 characters
     * long whatever the password length.
     */
    public static String encodePassword(String password) {
        return BaseEncoding.base16().encode(Hashing.sha256().newHasher()
                .putString(password, Charsets.UTF_8).hash().asBytes()).toLowerCase();
    }

    /**
     * 获取先验标识
     */
    public static String getQueryString(String url) {
        // Works on a copy and returns it; the url must not already have a query, because the
        // credentials are always appended after '?'.
        StringBuilder builder = new StringBuilder(url);
        getQueryString(builder);
        return builder.toString();
    }

    /**
     * 获取先验标识
     */
    public static void getQueryString(StringBuilder builder) {
        // Reads accid and token through UserModel with the singleton's context. When either one is
        // empty, nothing is appended and the request goes out without credentials.
        String uid = UserModel.getInstance(INSTANCE.context).getAccid();
        String token = UserModel.getInstance(INSTANCE.context).getToken();
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
            builder.append("?accid=").append(UrlEscapers.urlFormParameterEscaper().escape(uid))
                    .append("&token=").append(UrlEscapers.urlFormParameterEscaper().escape(token));
        }

    }

    public static JSONObject getLoginParam(String userName, String password) {
        try {
            // The keys are fixed strings; any JSONException is rethrown unchecked, so callers need
            // no try block.
            return new JSONObject().put("login_name", userName).put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("login info failed");
        }
    }

    /**
     * 400 marks the user logged off and starts LocalService with the logout action. 446 shows a
     * fixed message. Codes in the listed set show nothing and are left to the caller. Any other
     * code toasts msg, including MAGIC_NETWORK_FAILURE_CODE, which marks transport and parse
     * failures.
     */
    public static void handleErrorCode(Context context, int code, String msg) {
        // Codes are checked in the order 400, 446 and then the silent set; a handler that wants
        // text for a silent code must override onFailure.
        if (code == 400) {
            UserModel.getInstance(context.getApplicationContext()).writeLoginOff();
            Intent intent = new Intent(context.getApplicationContext(), LocalService.class);
            intent.setAction("action.auction.logout");
            context.getApplicationContext().startService(intent);
        } else if (code == 446) {
            ToastUtil.showToast(context, "微信订单已支付");
        } else if (!(code == 401 || code == 402 || code == 403 || code == 404 || code == 405
                || code == 422 || code == 423 || code == 424 || code == 429 || code == 436
                || code == 441 || code == 445 || code == 447 || code == 449 || code == 453
                || code == 454 || code == 455 || code == 457 || code == 458 || code == 463
                || code == 467 || code == 474 || code == 500 || code == 700)) {

            ToastUtil.showToast(context, msg);
        }
    }

    /**
     * Callback for endpoints whose data is a JSON array. onFailure defaults to handleErrorCode
     * with the stored context, so overriding it replaces the logout and toast handling. The tag is
     * only stored and returned here.
     */
    public static abstract class AuctionJSONArrayHandler {
        private final Context context;
        private Object tag;

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public AuctionJSONArrayHandler(@NonNull Context context) {
            this.context = context;
        }

        public void onFailure(int code, String msg) {
            handleErrorCode(context, code, msg);
        }

        public abstract void onResponse(JSONArray data);
    }

    /**
     * Same contract for endpoints whose data is a JSON object. onResponse may throw JSONException,
     * which parseString catches and reports through onFailure with MAGIC_NETWORK_FAILURE_CODE.
     */
    public static abstract class AuctionJSONObjectHandler {
        private final Context context;

        public AuctionJSONObjectHandler(Context context) {
            this.context = context;
        }

        public void onFailure(int code, String msg) {
            handleErrorCode(context, code, msg);
        }

        public abstract void onResponse(JSONObject data) throws JSONException;
    }

    /**
     * Same test as isNetAvailable, but it uses the stored application context and does not catch
     * exceptions.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null ? info.isAvailable() : false;
    }

    /**
     * Cancels every queued or running request carrying this tag, so their listeners are not
     * called; Volley rejects a null tag.
     */
    public void removeRequest(Object tag) {
        requestQueue.cancelAll(tag);
    }

    // GET METHOD
    public void newGetRequest(@Nullable Object tag, @NonNull String requestKey,
                              @Nullable Map<String, String> params, @NonNull final AuctionJSONArrayHandler handler) {
        // Transport errors and non-2xx HTTP responses both reach onFailure with
        // MAGIC_NETWORK_FAILURE_CODE, not the HTTP status. Only a 2xx body is parsed for the
        // envelope's own code.
        newGetString(tag, requestKey, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseString(s, handler);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // MAGIC_NETWORK_FAILURE_CODE falls outside every listed code, so handleErrorCode
                // toasts this message.
                handler.onFailure(MAGIC_NETWORK_FAILURE_CODE, "网络连接错误，请稍后再试");
            }
        });
    }

    /**
     * Object-data variant of the GET above. Volley delivers both listeners on the main thread, so
     * the handlers run there.
     */
    public void newGetRequest(@Nullable Object tag, @NonNull String requestKey,
                              @Nullable Map<String, String> params, @NonNull final AuctionJSONObjectHandler handler) {
        newGetString(tag, requestKey, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseString(s, handler);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                handler.onFailure(MAGIC_NETWORK_FAILURE_CODE, "网络连接错误，请稍后再试");
            }
        });
    }

    private void newGetString(Object tag, String requestKey, Map<String, String> params,
                              Response.Listener<String> success, Response.ErrorListener error) {
        // The address and credentials are fixed at enqueue time. DefaultRetryPolicy(30000, 1,
        // 1.0f) allows one retry and grows the timeout by 1.0 times itself, so the first attempt
        // waits 30 s and the retry 60 s.
        requestQueue.add(new StringRequest(buildURL(requestKey, params), success, error)
                .setTag(tag)
                .setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f)));
    }

    // POST METHOD
    public void newPostRequest(@Nullable final BaseFragment tag, final String uri, @NonNull final JSONObject jsonObject,
                               final AuctionJSONArrayHandler handler) {
        // The body is the JSON text in UTF-8, so jsonObject must be non-null here. Java always
        // supports UTF-8, so the catch only turns the checked exception into an unchecked one.
        try {
            newPostString(tag, uri, jsonObject.toString().getBytes("UTF-8"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseString(response, handler);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            handler.onFailure(MAGIC_NETWORK_FAILURE_CODE, "网络连接错误，请稍后再试");
                        }
                    }
            );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void newPostRequest(@Nullable Object tag, final String uri, final JSONObject jsonObject,
                               final AuctionJSONObjectHandler handler) {
        try {
            // A null jsonObject gives a null body; ProtocolUtils uses this for POSTs that carry no
            // payload.
            newPostString(tag, uri, jsonObject == null ? null : jsonObject.toString().getBytes("UTF-8"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseString(response, handler);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            handler.onFailure(MAGIC_NETWORK_FAILURE_CODE, "网络连接错误，请稍后再试");
                        }
                    }
            );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private void newPostString(@Nullable Object tag, String requestKey, final byte[] data,
                               Response.Listener<String> success, Response.ErrorListener error) {
        // Only the credentials go in the query, because buildURL gets null params; all request
        // data travels in the body.
        Request<?> request = new StringRequest(Request.Method.POST, buildURL(requestKey, null),
                success, error) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley calls getBody when sending, including on a retry, so the body is logged
                // for each attempt; returning null sends no body.
                if (data != null) {
                    LogUtil.d(TAG, "POST: " + new String(data, 0, data.length, Charsets.UTF_8));
                }
                return data;
            }

            @Override
            public String getBodyContentType() {
                // Replaces Volley's default form-encoded content type, so the server reads the
                // body as JSON.
                return "application/json";
            }
        }
                .setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f))
                .setTag(tag);
        requestQueue.add(request);

    }

    public void newDeleteRequest(@Nullable BaseFragment tag, @NonNull final String search,
                                 @Nullable Map<String, String> params, @NonNull final AuctionJSONObjectHandler handler) {
        // DELETE with params carried in the query string; success and failure follow the same
        // parse and MAGIC_NETWORK_FAILURE_CODE paths as GET.
        newDeleteString(tag, search, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseString(s, handler);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                handler.onFailure(MAGIC_NETWORK_FAILURE_CODE, "网络连接错误，请稍后再试");

            }
        });
    }

    private void newDeleteString(BaseFragment tag, String requestKey, Map<String, String> params,
                                 Response.Listener<String> success, Response.ErrorListener error) {
        LogUtil.i("jzrf", "newDeleteString");

        // Uses the same 30 s, one-retry policy as GET and POST.
        requestQueue.add(new StringRequest(Request.Method.DELETE, buildURL(requestKey, params),
                success, error).setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f)));
    }

    public void cancleAll(Object mTag) {
        requestQueue.cancelAll(mTag);
    }

    /**
     * The envelope is {code, msg, data}. Code 200 hands data to onResponse, and any other code
     * hands code and msg to onFailure. Bad JSON, missing fields and exceptions from onResponse end
     * in onFailure with MAGIC_NETWORK_FAILURE_CODE. A null or empty body does too, with a
     * server-error message.
     */
    private void parseString(String data, AuctionJSONObjectHandler handler) {
        LogUtil.d(TAG, "parse data with jsonobject: " + data);
        if (data != null && !data.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int rtnCode = jsonObject.getInt("code");
                if (rtnCode == 200) {
                    // If onResponse throws after it has started work, the catch below still calls
                    // onFailure, so a handler can get both calls for one response.
                    handler.onResponse(jsonObject.getJSONObject("data"));
                } else {
                    handler.onFailure(rtnCode, jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.onFailure(MAGIC_NETWORK_FAILURE_CODE, "网络连接错误，请稍后再试");
            }
        } else {
            handler.onFailure(MAGIC_NETWORK_FAILURE_CODE, "服务器异常，请稍后再试");
        }
    }

    /**
     * Array variant of the parser above, with the same envelope and failure paths, but data must
     * be a JSON array; an object or a missing data field fails getJSONArray and is reported with
     * MAGIC_NETWORK_FAILURE_CODE.
     */
    private void parseString(String data, AuctionJSONArrayHandler handler) {
        LogUtil.d(TAG, "parse data with jsonarray: " + data);
        if (data != null && !data.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int rtnCode = jsonObject.getInt("code");
                if (rtnCode == 200) {
                    handler.onResponse(jsonObject.getJSONArray("data"));
                } else {
                    handler.onFailure(rtnCode, jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.onFailure(MAGIC_NETWORK_FAILURE_CODE, "网络连接错误，请稍后再试");
            }
        } else {
            handler.onFailure(MAGIC_NETWORK_FAILURE_CODE, "服务器异常，请稍后再试");
        }
    }
}
