/*
 * Shared constants: server URLs, preference keys, user-facing error texts, countdown settings,
 * price limits and entrust result codes.
 */
package com.jalteno.auction.utils;

public interface AuctionConstants {
    // The system property auction.server (e.g. http://127.0.0.1:8080/) points the app at another server.
    String BASE_URL = System.getProperty("auction.server", "https://www.auction-shop.example/") + "api/";
    String WX_APP_API = "YOUR_WX_APP_ID";
    String UNION_PAP_MODE = "00"; // 银联支付 00 直接生产环境， 01 测试环境
    String BASE_IMG_URL = System.getProperty("auction.server", "https://www.auction-shop.example/");
    String PREFERENCE_USER = "PREFERENCE_USER";
    String KEY_USER_ACCID = "KEY_USER_ACCID";
    String KEY_USER_TOKEN = "KEY_USER_TOKEN";
    String KEY_USER_PHONE = "KEY_USER_PHONE";
    String KEY_USER_PASS = "KEY_USER_PASS";
    String KEY_USER_SERVICE = "KEY_USER_SERVICE";

    String IS_WX_LOGIN = "IS_WX_LOGIN";
    String EXTRA_AUTHCODE_TOKEN = "EXTRA_AUTHCODE_TOKEN";

    String USER_GUIDE = "user_guide";
    String ERROR_MSG_GENERIC =  "网络连接错误，请稍后再试";
    String ERROR_MSG_SERVER_EXCEPTION = "服务器异常，请稍后再试";
    String ACTION_TRANSACTION_LIST_RELOAD = "ACTION_TRANSACTION_LIST_RELOAD";

    /**
     * Integer.MIN_VALUE lies outside any HTTP status range, so this marker cannot be mistaken for
     * a server response code.
     */
    int MAGIC_NETWORK_FAILURE_CODE = Integer.MIN_VALUE;

    int MAX_LENGTH_NUMBER_PRICE = 100000;
    int MAX_PRICE = 100000000;

    int MSG_UPDATE_COUNT_DOWN_DELAY = 1000;
    int DEFAULT_COUNT_DOWN_SECOND = 180;
    int MSG_UPDATE_COUNT_DOWN = 1;
    int PAYMENT_FORM_DIRECT = 1;


    /**
     * Result codes from the entrust-bid flow, numbered 600 through 606.
     */
    interface ENTRUST_CODE {
        int ENTRUST_NOT_EXIST = 600;
        int ENTRUST_EXIST = 601;
        int ENTRUST_NOT_MODIFY = 602;
        int ENTRUST_NO_AUHORIZED = 603;
        int ENTRUST_NO_TIME = 604;
        int ENTRUST_BID_FAIL = 605;
        int ENTRUST_BID_FIRST = 606;
    }
}
