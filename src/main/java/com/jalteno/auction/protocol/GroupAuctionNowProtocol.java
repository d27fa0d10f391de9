/*
 * Sends a GET to group/auction.now with an id. No caller handler is taken and the response body is
 * ignored, so only the request and the base failure handling take place.
 */
package com.jalteno.auction.protocol;

import android.content.Context;

import com.jalteno.auction.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAuctionNowProtocol extends GetProtocol {

    public GroupAuctionNowProtocol(Context context, Object requestTag) {
        super(context, requestTag);
    }

    public void addId(String id) {
        // Calling this again replaces the earlier id.
        addParam("id", id);
    }

    @Override
    public String apiMethodName() {
        return "group/auction.now";
    }

    @Override
    public void invoke() {
        networkUtils.newGetRequest(requestTag, apiMethodName(), apiParams(), new NetworkUtils.AuctionJSONObjectHandler(context) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
            }
        });
    }

}
