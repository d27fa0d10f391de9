/*
 * Posts a bid, made of a goods id and a price, to auction/good/bid/add. Gson turns the response
 * JSON into a Bid for the caller's handler. Both setters must run before invoke.
 */
package com.jalteno.auction.protocol;

import android.content.Context;

import com.google.gson.Gson;
import com.jalteno.auction.model.Bid;
import com.jalteno.auction.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuctionGoodBidAddProtocol extends PostProtocol {

    private PostProtocolHandler2<Bid> handler;

    public AuctionGoodBidAddProtocol(Context context, Object requestTag, PostProtocolHandler2<Bid> handler) {
        super(context, requestTag);
        this.handler = handler;
    }

    public void setGoodId(long goodId) {
        addParam("goodId", goodId);
    }

    public void setPrice(double price) {
        addParam("price", price);
    }

    @Override
    public String apiMethodName() {
        return "auction/good/bid/add";
    }

    @Override
    public void invoke() {
        networkUtils.newPostRequest(requestTag, apiMethodName(), apiParams(), new NetworkUtils.AuctionJSONObjectHandler(context) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                // A null handler is allowed; the response is then not parsed at all.
                if (handler != null) {
                    Bid bid = new Gson().fromJson(data.toString(), Bid.class);
                    handler.onSuccess(bid);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Runs the base failure handling first, then tells the caller's handler.
                super.onFailure(code, msg);

                if (handler != null) {
                    handler.onFailure(code, msg);
                }

            }
        });
    }

}
