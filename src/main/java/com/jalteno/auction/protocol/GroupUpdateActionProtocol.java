/*
 * Posts group/update.action for the tid given to the constructor. The response content is not
 * read; success is reported by onSuccess with no arguments.
 */
package com.jalteno.auction.protocol;

import android.content.Context;

import com.jalteno.auction.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupUpdateActionProtocol extends PostProtocol {

    private PostProtocolHandler handler;

    public GroupUpdateActionProtocol(Context context, Object requestTag, String tid, PostProtocolHandler handler) {
        super(context, requestTag);
        this.handler = handler;
        // Sent under the key "tid", while GroupInfoProtocol sends its id as "id".
        addParam("tid", tid);
    }

    @Override
    public String apiMethodName() {
        return "group/update.action";
    }

    @Override
    public void invoke() {

        networkUtils.newPostRequest(requestTag, apiMethodName(), apiParams(), new NetworkUtils.AuctionJSONObjectHandler(context) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                // The response data is ignored; only the fact that the call succeeded is passed
                // on.
                if (handler != null) {
                    handler.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                if (handler != null) {
                    handler.onFailure(code, msg);
                }
            }
        });

    }

}
