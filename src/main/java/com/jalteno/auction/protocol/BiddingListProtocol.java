/*
 * Fetches biddinglist for an auction and turns its bidding_list array into an int[] for the
 * handler.
 */
package com.jalteno.auction.protocol;

import android.content.Context;

import com.jalteno.auction.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiddingListProtocol extends GetProtocol {

    private GetProtocolHandler<int[]> handler;

    public BiddingListProtocol(Context context, Object requestTag, GetProtocolHandler<int[]> handler) {
        super(context, requestTag);

        this.handler = handler;

    }

    @Override
    public String apiMethodName() {
        return "biddinglist";
    }

    /**
     * The query key here is auction_id, unlike the auctionId used by the page-list protocols.
     */
    public void setAuctionId(String auctionId){
        addParam("auction_id",auctionId);
    }

    @Override
    public void invoke() {

        // Passes null as the tag, not requestTag, so this request is not sent under the caller's
        // tag.
        networkUtils.newGetRequest(null, apiMethodName(), apiParams(), new NetworkUtils.AuctionJSONObjectHandler(context) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                // A missing array or a non-numeric element throws JSONException out of onResponse,
                // and onSuccess is not called. Example: [3,5] gives {3,5}; an empty array still
                // delivers int[0].
                JSONArray jsonArray = data.getJSONArray("bidding_list");
                int[] biddingList = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    biddingList[i] = jsonArray.getInt(i);
                }
            if(handler != null){
                handler.onSuccess(biddingList);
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
