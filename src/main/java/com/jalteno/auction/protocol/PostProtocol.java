/*
 * Collects the parameters of one POST call into a JSON object owned by the protocol instance, and
 * apiParams hands that object out as the request body. The two nested handlers take the reply: one
 * takes no data and the other takes a parsed T. Both send failures to NetworkUtils.handleErrorCode
 * unless a subclass overrides onFailure.
 */
package com.jalteno.auction.protocol;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jalteno.auction.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the POST endpoints: the parameters are collected into the JSON body.
 */
public abstract class PostProtocol extends ApiProtocol {

    private JSONObject params;

    public PostProtocol(Context context, Object requestTag) {
        super(context, requestTag);
        this.params = new JSONObject();
    }

    /**
     * Returns the live object, not a copy, so params added after this call still show in it.
     */
    public final JSONObject apiParams() {
        return this.params;
    }

    public final void addParam(String key, Object value) {
        try {
            this.params.put(key, value);
        } catch (JSONException e) {
            // JSONObject.put rejects a null key and NaN or infinite numbers; the checked error
            // becomes unchecked so callers need no try.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * For endpoints whose reply carries nothing the caller reads.
     */
    public static class PostProtocolHandler {

        private final Context context;

        public PostProtocolHandler(@NonNull Context context) {
            this.context = context;
        }

        public void onSuccess() {
        }

        public void onFailure(int code, String msg) {
            NetworkUtils.handleErrorCode(context, code, msg);
        }
    }

    /**
     * For endpoints whose reply is parsed into a T.
     */
    public static class PostProtocolHandler2<T> {

        private final Context context;

        public PostProtocolHandler2(@NonNull Context context) {
            this.context = context;
        }

        public void onSuccess(T data) {
        }

        public void onFailure(int code, String msg) {
            NetworkUtils.handleErrorCode(context, code, msg);
        }
    }
}
