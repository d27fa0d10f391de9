/*
 * Shows a web page through a JavaScript bridge and turns an order that the page submits into a
 * transaction request. startActivity puts the page URL and title into the intent. onCreate reads
 * both back, builds the title bar, loads the URL and registers the submitFromWeb handler. When the
 * page calls that handler, its JSON is parsed and passed to sendTransRequest, which posts to the
 * transaction endpoint and, on success, replaces this screen with TransactionGoodActivity.
 */
package com.jalteno.auction.activity.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.jsbridge.BridgeHandler;
import com.jsbridge.BridgeWebView;
import com.jsbridge.CallBackFunction;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.activity.transaction.TransactionGoodActivity;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindBannerDetailActivity extends BaseActivity {
    public static final String TAG = "FindBannerDetailActivity";

    private static final String LOAD_URL = "load_url";

    public static final String BANNER_TITLE = "banner_title";

    private BridgeWebView webView;

    /**
     * Both extras are read back in onCreate; a null url or title is passed to loadUrl and to the
     * title bar as it stands.
     */
    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, FindBannerDetailActivity.class);
        intent.putExtra(LOAD_URL, url);
        intent.putExtra(BANNER_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_banner_detail);
        webView = (BridgeWebView) findViewById(R.id.webView);

        String title = getIntent().getStringExtra(BANNER_TITLE);
        initTitle(title);

        String url = getIntent().getStringExtra(LOAD_URL);
        webView.loadUrl(url);

        // The handler does not call its CallBackFunction, so the page gets no reply. If the data
        // is not valid JSON once its backslashes are removed, the error is only printed and no
        // request is sent.
        webView.registerHandler("submitFromWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // the page sends its JSON with escaping backslashes
                    String translateData = data.replace("\\", "");
                    JSONObject jsonObject = new JSONObject(translateData);
                    sendTransRequest(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        User user = new User();
        user.buyerID = "1234";
        // Sends a User serialized by Gson to the page's functionInJs handler; the page's answer is
        // ignored.
        webView.callHandler("functionInJs", new Gson().toJson(user), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    private void initTitle(String title) {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle(title);
        // The back button closes the page with a slide that moves in from the left and out to the
        // right.
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
            }
        });
    }

    private BridgeHandler mBridgeHandler = new BridgeHandler() {
        @Override
        public void handler(String data, CallBackFunction function) {
            ArrayList<String> imageList = new ArrayList<>();
            imageList.add("http://images.example/fe5d40c6095d7f6f7d9814aad898c183.jpg");
        }
    };

    class User {
        String buyerID;
    }

    /**
     * Builds the request from the logged-in account id plus five fields of the page's order:
     * seller_id, description, price and freight read as strings, and favicon read as an array. A
     * missing field makes the org.json getter throw JSONException, so the request is not sent.
     */
    private void sendTransRequest(JSONObject orderInfo) {
        JSONObject params = new JSONObject();
        JSONArray picArray;
        try {
            params.put("buyer_id", UserModel.getAccid());
            params.put("seller_id", orderInfo.getString("seller_id"));
            params.put("description", orderInfo.getString("description"));
            picArray = orderInfo.getJSONArray("favicon");
            params.put("favicon", picArray);
            params.put("price", orderInfo.getString("price"));
            params.put("freight", orderInfo.getString("freight"));
            NetworkUtils networkUtils = NetworkUtils.getInstance();
            networkUtils.newPostRequest(null, "transaction", params, new NetworkUtils.AuctionJSONObjectHandler(FindBannerDetailActivity.this) {
                @Override
                public void onResponse(JSONObject data) {
                    ToastUtil.showToast(FindBannerDetailActivity.this, "发起交易，请前往支付");
                    // On success the app opens TransactionGoodActivity with transaction_type 0 and
                    // action_order_status 1, and this page is finished so Back does not return to
                    // it.
                    Intent intent = new Intent();
                    intent.setClass(FindBannerDetailActivity.this, TransactionGoodActivity.class);
                    intent.putExtra("transaction_type", 0);
                    intent.putExtra("action_order_status", 1);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // On failure only a toast is shown and this page stays open.
                    ToastUtil.showToast(FindBannerDetailActivity.this, "发起交易失败，请检查网络");
                }
            });
        } catch (JSONException e) {
            // Either exception only prints its stack trace; nothing is posted and no toast is
            // shown.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
