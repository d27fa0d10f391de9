/*
 * Fetches group information for a group id given to the constructor, so invoke can be called right
 * away. The Gson from GsonCreator maps the response to a GroupInfo for the handler.
 */
package com.jalteno.auction.protocol;

import android.content.Context;

import com.jalteno.auction.model.GroupInfo;
import com.jalteno.auction.model.GsonCreator;
import com.jalteno.auction.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoProtocol extends GetProtocol {

    private GetProtocolHandler<GroupInfo> handler;

    public GroupInfoProtocol(Context context, Object requestTag, String tid, GetProtocolHandler<GroupInfo> handler) {
        super(context, requestTag);
        this.handler = handler;
        // The tid is sent under the key "id".
        addParam("id", tid);
    }

    @Override
    public String apiMethodName() {
        return "group/info";
    }

    @Override
    public void invoke() {

        networkUtils.newGetRequest(requestTag, apiMethodName(), apiParams(), new NetworkUtils.AuctionJSONObjectHandler(context) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {

                // Parsing runs even when the handler is null; a Gson parse error is thrown out of
                // onResponse and no onFailure call follows.
                GroupInfo groupInfo = GsonCreator.getGson().fromJson(data.toString(), GroupInfo.class);

                if (handler != null) {
                    handler.onSuccess(groupInfo);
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
