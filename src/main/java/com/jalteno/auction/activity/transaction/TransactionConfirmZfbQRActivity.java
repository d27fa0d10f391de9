/*
 * Shows a seller's type-1 payment QR code in a WebView, fetched from the mine/QR endpoint, over a
 * fallback panel with the seller's name, photo and a chat button. onCreate reads the seller
 * extras, sets up the image loader and title, and fills the fallback panel. It then fetches the
 * code unless restored state says the code was already loaded. The hasZfbQR flag links the steps:
 * the response sets it, onSaveInstanceState keeps it across recreation, and onResume uses it to
 * close the screen on the next return once the page has been loaded.
 */
package com.jalteno.auction.activity.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.message.AbsMsgP2PActivity;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TransactionConfirmZfbQRActivity extends TActivity {
    private CommonTitle commonTitle;
    private String mSellerStrName;
    private String mSellerPhotoUri;
    private String mSellerID;
    private TextView mNameTextView;
    private ImageView mPhotoImageView;
    private Button mChatBtn;

    /**
     * True once a QR page has been loaded into the WebView; onResume clears it and finishes, so it
     * acts as a one-shot close-on-return signal.
     */
    private boolean hasZfbQR = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_confirm_zfb_qr);
        Intent intent = getIntent();
        mSellerStrName = intent.getStringExtra("seller_name");
        mSellerPhotoUri = intent.getStringExtra("seller_favicon");
        mSellerID = intent.getStringExtra("seller_id");
        // Restoring the flag stops a recreated activity from fetching again; when true is
        // restored, getZfbQR is skipped and the following onResume finishes at once.
        if (savedInstanceState != null) {
            this.hasZfbQR = savedInstanceState.getBoolean("hasZfbQR");
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // This screen initialises the shared ImageLoader itself with the library's default
        // configuration before showing the seller photo.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        commonTitle = new CommonTitle(this);
        commonTitle.setTitle("支付宝支付");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNameTextView=(TextView) findViewById(R.id.activity_transaction_confirm_zfbqr_invisible_name);
        mPhotoImageView=(ImageView)findViewById(R.id.activity_transaction_confirm_zfbqr_invisible_photo);
        mChatBtn=(Button)findViewById(R.id.activity_transaction_confirm_zfbqr_invisible_btn);
        mNameTextView.setText(mSellerStrName);
        if (!TextUtils.isEmpty(mSellerPhotoUri)) {
            imageLoader.displayImage(mSellerPhotoUri, mPhotoImageView);
        }
        mChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the chat ends this screen, so going back from the chat does not return
                // here.
                Intent intent =new Intent(TransactionConfirmZfbQRActivity.this, AbsMsgP2PActivity.class);
                intent.putExtra("accid",mSellerID);
                startActivity(intent);
                finish();
            }
        });
        if (!hasZfbQR) {
            getZfbQR();
        }
    }

    private void getZfbQR() {
        Map<String, String> params = new HashMap<>();
        params.put("seller_id", mSellerID);
        NetworkUtils.getInstance().newGetRequest(null, "mine/QR", params, new NetworkUtils.AuctionJSONArrayHandler(this){
            @Override
            public void onResponse(JSONArray list) {
                // A type-1 card with an empty qrCode lets the loop go on to later cards; the first
                // type-1 card with a non-empty code stops the scan after loading it. A card that
                // fails to parse is logged and skipped.
                for(int i=0;i<list.length();i++) {
                    JSONObject card = new JSONObject();
                    try {
                        card = list.getJSONObject(i);
                        if(1==card.getInt("type")) {
                            String url = card.getString("qrCode");
                            if (!TextUtils.isEmpty(url)) {
                                // Setting the flag here rather than closing keeps the screen open
                                // while the page shows; it finishes on the next resume, for
                                // example when the user comes back from another screen.
                                hasZfbQR = true;
                                WebView webView=(WebView) findViewById(R.id.activity_transaction_confirm_zfbqr_visible);
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(url);
                                return ;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasZfbQR) {
            // The flag is cleared before finishing, so a repeated resume does not act on it again.
            hasZfbQR = false;
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the loaded state so a recreated screen neither refetches nor stays open on its
        // next resume.
        outState.putBoolean("hasZfbQR", hasZfbQR);
    }
}
