/*
 * Shows a seller's type-0 payment QR code, fetched from the mine/QR endpoint. If the seller has no
 * such code, a fallback panel shows the seller's name, photo and a chat button instead. onCreate
 * reads the seller extras, builds the title, fills the fallback panel through setInVisible and
 * then starts the request in getWxQR. When the response holds a usable type-0 URL, the handler
 * swaps the two panels, loads the image and calls setVisible. setVisible adds a save action that
 * writes the shown QR bitmap to the gallery and confirms with a custom toast.
 */
package com.jalteno.auction.activity.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.message.AbsMsgP2PActivity;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TransactionConfirmWxQRActivity extends TActivity{

    private CommonTitle commonTitle;
    private String mSellerStrName;
    private String mSellerPhotoUri;
    private String mSellerID;
    private TextView mNameTextView;
    private ImageView mPhotoImageView;
    private Button mChatBtn;
    private TextView mSaveTextView;
    private ImageView mQRImageView;
    /**
     * Written only by the save action; it decides whether the confirmation toast appears.
     */
    private boolean isSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_confirm_wxqr);
        // Absent extras come back as null; mSellerID is sent as the request parameter and passed
        // on as the chat account.
        Intent intent = getIntent();
        mSellerStrName = intent.getStringExtra("seller_name");
        mSellerPhotoUri = intent.getStringExtra("seller_favicon");
        mSellerID = intent.getStringExtra("seller_id");
        commonTitle= new CommonTitle(this);
        commonTitle.setTitle("微信支付");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fallback panel is filled before the request starts, so it is ready when no QR is
        // found; the panels are swapped only in the response handler.
        setInVisible();
        getWxQR();
    }
    /**
     * Called only after mQRImageView has been assigned and given its image, so the save action
     * always has a view to read.
     */
    private void setVisible(){
        commonTitle.setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawing cache is on just long enough to take the view's current bitmap, so
                // the gallery gets the image as it is displayed; it is switched off again right
                // after.
                mQRImageView.setDrawingCacheEnabled(true);
                isSaved=BitmapUtils.saveImageToGallery(TransactionConfirmWxQRActivity.this, mQRImageView.getDrawingCache());
                mQRImageView.setDrawingCacheEnabled(false);
                if(isSaved){
                    showMyToast();
                }
            }
        });
    }
    private void setInVisible(){
        mNameTextView=(TextView) findViewById(R.id.activity_transaction_confirm_wxqr_invisible_name);
        mPhotoImageView=(ImageView)findViewById(R.id.activity_transaction_confirm_wxqr_invisible_photo);
        mChatBtn=(Button) findViewById(R.id.activity_transaction_confirm_wxqr_invisible_btn);
        mNameTextView.setText(mSellerStrName);
        if (!TextUtils.isEmpty(mSellerPhotoUri)) {
            ImageLoader.getInstance().displayImage(mSellerPhotoUri, mPhotoImageView);
        }
        mChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the chat ends this screen, so going back from the chat does not return
                // here.
                Intent intent =new Intent(TransactionConfirmWxQRActivity.this, AbsMsgP2PActivity.class);
                intent.putExtra("accid",mSellerID);
                startActivity(intent);
                finish();
            }
        });
    }
    private void getWxQR(){
        Map<String, String> params = new HashMap<>();
        params.put("seller_id", mSellerID);
        NetworkUtils.getInstance().newGetRequest(null, "mine/QR", params, new NetworkUtils.AuctionJSONArrayHandler(this){
            @Override
            public void onResponse(JSONArray list) {
                // Cards are scanned in order. The first card with type 0 ends the scan through the
                // return, whether or not its URL is usable, so later type-0 cards are never looked
                // at. A card that fails to parse is logged and skipped.
                for(int i=0;i<list.length();i++) {
                    JSONObject card = new JSONObject();
                    try {
                        card = list.getJSONObject(i);
                        if(card.getInt("type")==0) {
                            String url = card.getString("qrUrl");
                            LogUtil.d("genz","WXQR url is : "+url);
                            // A JSON null read through getString arrives as the text "null", so
                            // such a card counts as having no QR and the fallback panel stays
                            // shown.
                            if (!url.equals("null")) {
                                findViewById(R.id.activity_transaction_confirm_wxqr_visible).setVisibility(View.VISIBLE);
                                findViewById(R.id.activity_transaction_confirm_wxqr_invisible).setVisibility(View.GONE);
                                mQRImageView = (ImageView) findViewById(R.id.activity_transaction_confirm_wxqr_visible_image);
                                ImageLoader.getInstance()
                                        .displayImage(NetworkUtils.getImageUrl(url), mQRImageView);
                                setVisible();
                            }
                            return ;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Builds the toast from the view_toast layout so the message uses the app's own look; it is
     * centred and moved 20 pixels down by the y offset.
     */
    public void showMyToast(){
        View layout = LayoutInflater.from(this)
                .inflate(R.layout.view_toast,null);
        TextView toastMain=(TextView)layout.findViewById(R.id.toast_name);
        toastMain.setText("微信收款二维码已保存");
        Toast toast=new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 20);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
