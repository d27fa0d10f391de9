/*
 * Base for one API call. A subclass names its endpoint in apiMethodName and sends the request in
 * invoke through the shared NetworkUtils instance, passing requestTag along.
 */
package com.jalteno.auction.protocol;

import android.content.Context;

import com.jalteno.auction.utils.NetworkUtils;

public abstract class ApiProtocol {

    protected NetworkUtils networkUtils;
    protected Context context;
    protected Object requestTag;

    public ApiProtocol(Context context, Object requestTag) {
        this.networkUtils = NetworkUtils.getInstance();
        this.context = context;
        this.requestTag = requestTag;
    }

    public abstract String apiMethodName();

    public abstract void invoke();

}
