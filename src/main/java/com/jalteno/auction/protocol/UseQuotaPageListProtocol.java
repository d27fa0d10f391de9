/*
 * Loads one page of goods from auction/good/mine/use_quota/page_list with a GET using auctionId,
 * page and limit. The response's "data" array becomes AuctionGood objects through
 * AuctionGood.fromJsonArray. Any exception during parsing or delivery is turned into onFailure
 * with code 500.
 */
package com.jalteno.auction.protocol;

import android.content.Context;

import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.utils.NetworkUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UseQuotaPageListProtocol extends GetProtocol {

    private GetListProtocolHandler<AuctionGood> handler;

    public UseQuotaPageListProtocol(Context context, Object requestTag, GetListProtocolHandler<AuctionGood> handler) {
        super(context, requestTag);
        this.handler = handler;
    }

    public void setAuctionId(String auctionId) {
        addParam("auctionId", auctionId);
    }

    public void setPage(int page) {
        // Page and limit are kept as strings in the GET parameter map.
        addParam("page", String.valueOf(page));
    }

    public void setLimit(int limit) {
        addParam("limit", String.valueOf(limit));
    }

    @Override
    public String apiMethodName() {
        return "auction/good/mine/use_quota/page_list";
    }

    @Override
    public void invoke() {
        // Sent with a null tag rather than requestTag.
        networkUtils.newGetRequest(null, apiMethodName(), apiParams(), new NetworkUtils.AuctionJSONObjectHandler(context) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                try {
                    JSONArray jsonArray = data.getJSONArray("data");
                    List<AuctionGood> auctionGoods = AuctionGood.fromJsonArray(jsonArray);
                    if (handler != null) {
                        handler.onSuccess(auctionGoods);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        // The message is only the exception class's simple name. Example: a
                        // missing "data" array gives onFailure(500, "JSONException").
                        handler.onFailure(500, e.getClass().getSimpleName());
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Request-level failures keep the base handling, then reach the caller's handler.
                super.onFailure(code, msg);

                if (handler != null) {
                    handler.onFailure(code, msg);
                }
            }
        });

    }
}
