/*
 * Adds string query parameters to ApiProtocol: addParam collects them in a HashMap and subclasses
 * pass apiParams() to the request in invoke. It also defines two callback bases, one for a single
 * object and one for a list. Both send failures to NetworkUtils.handleErrorCode with their own
 * context by default.
 */
package com.jalteno.auction.protocol;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jalteno.auction.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GetProtocol extends ApiProtocol {

    private Map<String, String> params;

    public GetProtocol(Context context, Object requestTag) {
        super(context, requestTag);
        this.params = new HashMap<>();
    }

    /**
     * Returns the map itself, not a copy, so any later addParam call is visible to the caller.
     */
    public final Map<String, String> apiParams() {
        return this.params;
    }

    protected final void addParam(String key, String value) {
        // Adding a key a second time replaces the earlier value; the order of the keys is not
        // kept.
        this.params.put(key, value);
    }

    public static class GetProtocolHandler<T> {

        private final Context context;

        public GetProtocolHandler(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Empty by default so callers override only what they need; in the list handler below it
         * is abstract instead.
         */
        public void onSuccess(T data) {
        }

        public void onFailure(int code, String msg) {
            NetworkUtils.handleErrorCode(context, code, msg);
        }
    }

    public static abstract class GetListProtocolHandler<T> {

        private final Context context;

        public GetListProtocolHandler(@NonNull Context context) {
            this.context = context;
        }

        public abstract void onSuccess(List<T> data);

        public void onFailure(int code, String msg) {
            NetworkUtils.handleErrorCode(context, code, msg);
        }
    }

}
