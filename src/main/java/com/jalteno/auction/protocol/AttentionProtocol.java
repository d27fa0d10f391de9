/*
 * Sends a GET to good/attention and hands the caller's handler to NetworkUtils directly, so that
 * handler sees the raw response.
 */
package com.jalteno.auction.protocol;

import android.content.Context;

import com.jalteno.auction.utils.NetworkUtils;

public class AttentionProtocol extends GetProtocol {

    NetworkUtils.AuctionJSONObjectHandler handler;

    public AttentionProtocol(Context context, Object requestTag, NetworkUtils.AuctionJSONObjectHandler handler) {
        super(context, requestTag);
        this.handler = handler;
    }

    /**
     * Must be called before invoke, which reads the parameter map when it sends the request.
     */
    public void setGoodId(String goodId){
        addParam("goodId",goodId);
    }

    @Override
    public String apiMethodName() {
        return "good/attention";
    }

    @Override
    public void invoke() {
        networkUtils.newGetRequest(requestTag, apiMethodName(), apiParams(), handler);
    }
}
