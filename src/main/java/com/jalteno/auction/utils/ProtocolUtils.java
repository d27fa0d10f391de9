/*
 * Names the server endpoints and their parameters, and each method forwards to the NetworkUtils
 * singleton, which supplies the address, credentials, retry policy and envelope parsing. The GET
 * methods pass their parameters as strings, converting numbers with String.valueOf. Because each
 * map is a HashMap, the parameters appear after accid and token in hash order, not in insertion
 * order.
 */
package com.jalteno.auction.utils;

import java.util.HashMap;
import java.util.Map;

public class ProtocolUtils {
    public static void verificationsCloseAction(NetworkUtils.AuctionJSONObjectHandler handler) {
        // The null JSON object selects a POST with no body, and the null tag leaves the request
        // outside any tag-based cancel.
        NetworkUtils.getInstance().newPostRequest(null, "verifications/close.action", null, handler);
    }

    public static void mineGetPassword(NetworkUtils.AuctionJSONObjectHandler handler) {
        NetworkUtils.getInstance().newPostRequest(null, "mine/get_password", null, handler);
    }

    /* 查看当前可参数的拍品列表 */
    public static void hasPayDepositList(Object tag, int auctionId, int page, int count, NetworkUtils.AuctionJSONArrayHandler handler) {
        // count is sent as the limit parameter. auctionId is an int here but a String in
        // noPayDepositList, though both become the same query value.
        Map<String, String> map = new HashMap<>();
        map.put("auctionId", String.valueOf(auctionId));
        map.put("page", String.valueOf(page));
        map.put("limit", String.valueOf(count));
        NetworkUtils.getInstance().newGetRequest(tag, "auction/good/mine/has_pay_deposit/list", map, handler);
    }

    /* 查看当前可参数的拍品列表 */
    public static void noPayDepositList(Object tag, String auctionId, int page, int count, NetworkUtils.AuctionJSONArrayHandler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("auctionId", auctionId);
        map.put("page", String.valueOf(page));
        map.put("limit", String.valueOf(count));
        NetworkUtils.getInstance().newGetRequest(tag, "auction/good/mine/no_pay_deposit/list", map, handler);
    }

    // get deposit info
    public static void getDepositInfo(Object tag, String auctionId, NetworkUtils.AuctionJSONObjectHandler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("auctionId", auctionId);
        NetworkUtils.getInstance().newGetRequest(tag, "deposit/info", map, handler);
    }

    public static void getDelayDepositInfo(Object tag, NetworkUtils.AuctionJSONObjectHandler handler) {
        // Uses the same deposit/info endpoint as getDepositInfo, told apart by type=2 instead of
        // an auctionId.
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        NetworkUtils.getInstance().newGetRequest(tag, "deposit/info", map, handler);
    }

    // refund
    public static void refundQuotaDeposit(Object tag, String auctionGoodsId, NetworkUtils.AuctionJSONObjectHandler handler) {
        // The three refund calls share deposit/refund and differ by type: 0 and 1 carry an id, and
        // 2 carries a deposit amount.
        Map<String, String> map = new HashMap<>();
        map.put("type", "0");
        map.put("id", auctionGoodsId);
        NetworkUtils.getInstance().newGetRequest(tag, "deposit/refund", map, handler);
    }

    // type = 1
    public static void refundSpecialDeposit(Object tag, String goodId, NetworkUtils.AuctionJSONObjectHandler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("id", goodId);
        NetworkUtils.getInstance().newGetRequest(tag, "deposit/refund", map, handler);
    }

    // type = 2
    public static void refundDelayDeposit(Object tag, double refund, NetworkUtils.AuctionJSONObjectHandler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        // String.valueOf on a double gives forms such as "12.5" or "100.0", and values of ten
        // million or more use exponent form such as "1.0E7".
        map.put("deposit", String.valueOf(refund));
        NetworkUtils.getInstance().newGetRequest(tag, "deposit/refund", map, handler);
    }
}
