/*
 * Lets the user register, view and delete two payment QR codes, kept in slot 0 (wx) and slot 1
 * (zfb). At start, setPayQR fetches the saved codes from "mine/QR" and fills each slot through
 * setWxQr or setZfbQr. An empty slot shows a tappable placeholder that opens the system image
 * picker. onActivityResult decodes the picked image, reads its QR text and checks it for the
 * slot's host, then upLoadQR uploads the image and posts the code, URL and type. A filled slot
 * gets a touch listener on which a leftward swipe toggles a delete button, and delQr removes the
 * record, evicts the cached image and resets the slot. Per-slot flags, the touch coordinates and a
 * single animation field are shared by the touch, swipe and delete paths.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.zxing.decoding.DecodeBitmapManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUserInforRecipientAccountActivity extends TActivity{
    /**
     * Request codes that tell onActivityResult which slot the picked image belongs to.
     */
    private static final int REQUEST_PHOTO_WX_GALLERY = 1;
    private static final int REQUEST_PHOTO_ZFB_GALLERY = 2;
    private ImageView mWxImageView;
    private ImageView mZfbImageView;

    /**
     * Image URL and server id of each slot's saved code. The id builds the delete path, and the
     * URL is the key evicted from the image caches after a delete.
     */
    private String mWxQrUrl;
    private String mZfbQrUrl;
    private String mWxQrId;
    private String mZfbQrId;
    private Button mWxDelBtn;
    private Button mZfbDelBtn;
    private View mWxQrLayout;
    private View mZfbQrLayout;
    /**
     * True while a slot holds no saved code, so onQrTouch ignores swipes on that slot. setWxQr and
     * setZfbQr clear it, and a successful delQr sets it again.
     */
    private boolean mWxDeled=true;
    private boolean mZfbDeled=true;
    /**
     * Recorded on each ACTION_UP as whether that slot's delete button is visible, so the next left
     * swipe hides the button instead of showing it.
     */
    private boolean mWxDelable=false;
    private boolean mZfbDelable=false;
    /**
     * Set once a gesture passes the swipe test and reset on ACTION_UP. A single flag serves both
     * slots' listeners.
     */
    private boolean isSliding;

    /**
     * Coordinates of the last down and move events, relative to the touched view, used to compute
     * the swipe distance.
     */
    private int xDown = 0;
    private int xMove = 0;
    private int yDown = 0;
    private int yMove = 0;
    /**
     * Minimum movement in pixels before a move counts as a swipe, read from ViewConfiguration in
     * onCreate.
     */
    private int touchSlop= 0;

    /**
     * Last delete-button show animation. One field serves both slots, so cancelling it affects
     * whichever button was shown most recently.
     */
    private Animation mAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_infor_recipient_account);
        mWxImageView = (ImageView) findViewById(R.id.activity_my_user_infor_recipient_account_wx_image);
        mZfbImageView = (ImageView) findViewById(R.id.activity_my_user_infor_recipient_account_zfb_image);
        // Starts the fetch of saved codes. The delete buttons looked up below are used only by the
        // touch, delete and reset paths, not by setWxQr or setZfbQr.
        setPayQR();
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        mZfbDelBtn=(Button) findViewById(R.id.activity_my_user_infor_recipient_account_zfb_del);
        mWxDelBtn=(Button) findViewById(R.id.activity_my_user_infor_recipient_account_wx_del);

        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("收款账户");
        commonTitle.setLeftButton(R.drawable.title_icon_back,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The help screen receives a "type" extra of "wx" or "zfb" and switches its image only for
        // "zfb".
        findViewById(R.id.activity_my_user_infor_recipient_account_wx_help).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyUserInforRecipientAccountActivity.this,
                                MyUserInforRecipientAccountHelpActivity.class);
                        intent.putExtra("type","wx");
                        startActivity(intent);
                    }
                });
        findViewById(R.id.activity_my_user_infor_recipient_account_zfb_help).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyUserInforRecipientAccountActivity.this,
                                MyUserInforRecipientAccountHelpActivity.class);
                        intent.putExtra("type","zfb");
                        startActivity(intent);
                    }
                });
        // Tapping the placeholder asks for any image through ACTION_GET_CONTENT. setWxQr disables
        // this view once a code is saved, so taps reach here only while the slot is empty or its
        // upload is pending.
        findViewById(R.id.activity_my_user_infor_recipient_account_wx_image).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, REQUEST_PHOTO_WX_GALLERY);
                    }
                });

        findViewById(R.id.activity_my_user_infor_recipient_account_zfb_image).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, REQUEST_PHOTO_ZFB_GALLERY);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and unknown request codes fall through without changing anything.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PHOTO_WX_GALLERY:
                    if (data != null) {
                        final Uri imageUri = data.getData();
                        Bitmap btp = null;
                        try {
                            // decodeImage throws FileNotFoundException when the URI cannot be
                            // opened. In that case the catch below only prints the stack trace and
                            // the slot stays as it was.
                            btp = decodeImage(imageUri);
                            Result result = DecodeBitmapManager.getInstance().getQrResultFromBitmap(btp);
                            if (result != null) {
                                // The decoded QR text must contain this host. Matching text starts
                                // the upload; any other text only shows a toast asking for a
                                // re-upload, and an unreadable code shows a different toast.
                                if (result.getText().contains("wx.tenpay.com")) {
                                    LogUtil.d("genz", result.getText());
                                    upLoadQR(imageUri,result.getText(),0);
                                    // The picked bitmap is shown at once, before upLoadQR
                                    // finishes. If the upload fails, reSetWxQr puts the
                                    // placeholder back.
                                    mWxImageView.setImageBitmap(btp);
                                } else {
                                    ToastUtil.showToast(this, "请重新上传，该二维码不是【微信】收款二维码");
                                }
                            } else {
                                ToastUtil.showToast(this, "抱歉，无法识别有效信息");
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Same flow as the slot 0 case, but with the zfb host check and type 1.
                case REQUEST_PHOTO_ZFB_GALLERY:
                    if (data != null) {
                        final Uri imageUri = data.getData();
                        Bitmap btp = null;
                        try {
                            btp = decodeImage(imageUri);
                            Result result = DecodeBitmapManager.getInstance().getQrResultFromBitmap(btp);
                            if (result != null) {
                                if (result.getText().contains("qr.alipay.com")) {
                                    upLoadQR(imageUri,result.getText(),1);
                                    mZfbImageView.setImageBitmap(btp);
                                } else {
                                    ToastUtil.showToast(this, "请重新上传，该二维码不是【支付宝】收款二维码");
                                }
                            } else {
                                ToastUtil.showToast(this, "抱歉，无法识别有效信息");
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the picked image through the content resolver into a Bitmap. The stream is closed in
     * finally even when decoding throws, and a close error is only printed.
     */
    private Bitmap decodeImage(Uri uri) throws FileNotFoundException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            // BitmapFactory.decodeStream returns null instead of throwing when the data cannot be
            // decoded as an image.
            return BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the user's saved codes as a JSON array. Each element carries type, qrUrl and id, and
     * elements with a type other than 0 or 1 are ignored.
     */
    private void setPayQR(){
        NetworkUtils.getInstance().newGetRequest(null, "mine/QR", null,
                new NetworkUtils.AuctionJSONArrayHandler(this){
                    @Override
                    public void onResponse(JSONArray list) {
                        for (int i =0;i<list.length();i++){
                            JSONObject obj=new JSONObject();
                            // The try sits inside the loop, so one malformed element is skipped
                            // without stopping the rest.
                            try {
                                obj=list.getJSONObject(i);
                                if (obj.getInt("type")==0){
                                    mWxQrUrl=obj.getString("qrUrl");
                                    // The id is stored even when the element has no image URL.
                                    mWxQrId=String.valueOf(obj.getInt("id"));
                                    // getString yields the text "null" for a JSON null value, so
                                    // this check leaves the slot on its placeholder when no image
                                    // URL is stored.
                                    if (!mWxQrUrl.equals("null")){
                                        setWxQr(mWxQrUrl);
                                    }
                                }else if (1==obj.getInt("type")){
                                    mZfbQrUrl=obj.getString("qrUrl");
                                    mZfbQrId=String.valueOf(obj.getInt("id"));
                                    if (!mZfbQrUrl.equals("null")) {
                                        setZfbQr(mZfbQrUrl);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Puts slot 0 in its filled state. It loads the image from the full URL built by
     * NetworkUtils.getImageUrl, disables the picker tap, relabels the slot, hides its help link
     * and attaches the swipe listener to the slot's layout.
     */
    private void setWxQr(String url){
        ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(url), mWxImageView);
        mWxImageView.setEnabled(false);
        ((TextView) findViewById(R.id.activity_my_user_infor_recipient_account_wx_text)).setText("微信收款二维码");
        findViewById(R.id.activity_my_user_infor_recipient_account_wx_help).setVisibility(View.GONE);

        mWxQrLayout=findViewById(R.id.activity_my_user_infor_recipient_account_wx_layout);
        mWxDeled=false;
        setTouch(mWxQrLayout,0);
    }

    /**
     * Returns slot 0 to its empty state: help link shown, delete button hidden, picker tap
     * enabled, placeholder image. mWxDeled is left to the caller.
     */
    private void reSetWxQr(){
        findViewById(R.id.activity_my_user_infor_recipient_account_wx_help).setVisibility(View.VISIBLE);
        mWxDelBtn.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.activity_my_user_infor_recipient_account_wx_text)).setText("添加微信收款二维码");
        mWxImageView.setEnabled(true);
        mWxImageView.setImageDrawable(getResources().getDrawable(R.drawable.pay_qr_add));
    }

    /**
     * Counterpart of reSetWxQr for slot 1. mZfbDeled is likewise left to the caller.
     */
    private void reSetZfbQr(){
        findViewById(R.id.activity_my_user_infor_recipient_account_zfb_help).setVisibility(View.VISIBLE);
        mZfbDelBtn.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.activity_my_user_infor_recipient_account_zfb_text)).setText("添加支付宝收款二维码");
        mZfbImageView.setEnabled(true);
        mZfbImageView.setImageDrawable(getResources().getDrawable(R.drawable.pay_qr_add));
    }

    /**
     * Counterpart of setWxQr for slot 1, using the zfb views and type 1 for the swipe listener.
     */
    private void setZfbQr(String url){
        ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(url), mZfbImageView);
        mZfbImageView.setEnabled(false);
        ((TextView) findViewById(R.id.activity_my_user_infor_recipient_account_zfb_text)).setText("支付宝收款二维码");
        findViewById(R.id.activity_my_user_infor_recipient_account_zfb_help).setVisibility(View.GONE);
        mZfbQrLayout=findViewById(R.id.activity_my_user_infor_recipient_account_zfb_layout);
        mZfbDeled=false;
        setTouch(mZfbQrLayout,1);
    }

    /**
     * Installs the swipe listener on a filled slot's layout; i of 0 selects the wx slot and any
     * other value the zfb slot. onTouch returns true at the end, so the events of a gesture are
     * consumed.
     */
    private void setTouch(View v, final int i){
        LogUtil.d("genz","go touch");
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.d("genz","in touch");
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        LogUtil.d("genz","ACTION_DOWN");
                        xDown = x;
                        yDown = y;
                        // isSliding still being true at a new down means the previous gesture
                        // ended without an ACTION_UP reaching either listener. Any running
                        // animation is stopped and this listener gives up the new gesture.
                        if (isSliding) {
                            isSliding = false;
                            if (i==0){
                                mWxDelBtn.clearAnimation();
                                if (mAnimation!=null) {
                                    mAnimation.cancel();
                                }
                            }else {
                                mZfbDelBtn.clearAnimation();
                                if (mAnimation!=null) {
                                    mAnimation.cancel();
                                }
                            }
                            // the down event is not consumed here
                            return false;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        LogUtil.d("genz","ACTION_MOVE");
                        xMove = x;
                        yMove = y;
                        int dx = xMove - xDown;
                        int dy = yMove - yDown;
                        // A move counts as a swipe when the finger goes left by more than
                        // touchSlop while staying within touchSlop vertically. With touchSlop 16,
                        // a move from x 200 to 180 at the same y gives dx -20 and fires, while 200
                        // to 190 does not. onQrTouch can fire again on every later move of the
                        // same gesture.
                        if (dx < 0 && Math.abs(dx) > touchSlop && Math.abs(dy) < touchSlop) {
                            isSliding = true;
                            onQrTouch(i);
                            LogUtil.d("genz", "ACTION_MOVE_>");
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        LogUtil.d("genz","ACTION_UP");
                        isSliding = false;
                        // Records both buttons' visibility at gesture end. These flags stay fixed
                        // during a gesture, so repeated onQrTouch calls from many move events show
                        // a hidden button once and do not hide it again within the same swipe.
                        mWxDelable= mWxDelBtn.getVisibility()==View.VISIBLE;
                        mZfbDelable= mZfbDelBtn.getVisibility()==View.VISIBLE;
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Toggles a filled slot's delete button. If the button was visible at the last ACTION_UP it is
     * hidden; otherwise a hidden button is shown with the show animation and given a click
     * handler.
     */
    private void onQrTouch(int type){
        if (type ==0){
            if (!mWxDeled) {
                if (mWxDelable) {
                    mWxDelBtn.clearAnimation();
                    // mAnimation is set here because a delete button becomes visible only in the
                    // branch below, which assigns it.
                    mAnimation.cancel();
                    mWxDelBtn.setVisibility(View.GONE);
                } else {
                    if (mWxDelBtn.getVisibility() != View.VISIBLE) {
                        mWxDelBtn.setVisibility(View.VISIBLE);
                        mAnimation = AnimationUtils.loadAnimation(this, R.anim.view_qr_del_btn_show);
                        mWxDelBtn.setAnimation(mAnimation);
                        mAnimation.startNow();
                        // On click, the handler sends the delete with the id current at that
                        // moment and hides the button right away, without waiting for the server's
                        // reply.
                        mWxDelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delQr(mWxQrId,0);
                                mWxDelBtn.clearAnimation();
                                mAnimation.cancel();
                                mWxDelBtn.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        }else {
            // Same toggle for slot 1, using the zfb flags, button and id.
            if (!mZfbDeled) {
                if (mZfbDelable) {
                    mZfbDelBtn.clearAnimation();
                    mAnimation.cancel();
                    mZfbDelBtn.setVisibility(View.GONE);
                } else {
                    if (mZfbDelBtn.getVisibility() != View.VISIBLE) {
                        mZfbDelBtn.setVisibility(View.VISIBLE);
                        mAnimation = AnimationUtils.loadAnimation(this, R.anim.view_qr_del_btn_show);
                        mZfbDelBtn.setAnimation(mAnimation);
                        mAnimation.startNow();
                        mZfbDelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delQr(mZfbQrId,1);
                                mZfbDelBtn.clearAnimation();
                                mAnimation.cancel();
                                mZfbDelBtn.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Sends DELETE to "mine/QR/" plus the slot's id. Only on a successful response does it evict
     * the cached image, mark the slot deleted and reset it to the placeholder.
     */
    private void delQr(String id, final int type){
        NetworkUtils.getInstance().newDeleteRequest(null, "mine/QR/" + id, null,
                new NetworkUtils.AuctionJSONObjectHandler(this){
                    @Override
                    public void onResponse(JSONObject data) {
                        clearCache(type);
                        if (type ==0) {
                            mWxDeled = true;
                            reSetWxQr();
                        }else {
                            mZfbDeled = true;
                            reSetZfbQr();
                        }
                    }
                });
    }

    /**
     * Evicts the slot's stored URL string, used as the key, from ImageLoader's memory and disk
     * caches.
     */
    private void clearCache(int type){
        String url;
        if (type==0){
            url= mWxQrUrl;
        }else {
            url= mZfbQrUrl;
        }
        MemoryCacheUtils.removeFromCache(url,ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(url,ImageLoader.getInstance().getDiskCache());
    }

    /**
     * Uploads the picked image and then registers the code in two steps. doInBackground sends the
     * image through BitmapUtils.syncUploadBitmap and returns its URL, or null on an I/O or JSON
     * error; onPostExecute then posts the code, url and type to "mine/QR".
     */
    private void upLoadQR(final Uri imageUri, final String resultQR,final int type){
        final AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                LogUtil.d("genz", "upLoadQRPhoto");
                try {
                    // Runs off the main thread; the result is passed to onPostExecute as the
                    // return value.
                    return BitmapUtils.syncUploadBitmap(MyUserInforRecipientAccountActivity.this,imageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final String url) {
                super.onPostExecute(url);
                // A null URL means the image upload failed, so the slot goes back to its
                // placeholder, replacing the bitmap that onActivityResult showed.
                if (url == null) {
                    ToastUtil.showToast(MyUserInforRecipientAccountActivity.this, "图片上传失败");
                    if (type == 0) {
                        reSetWxQr();
                    } else {
                        reSetZfbQr();
                    }
                    return;
                }
                LogUtil.d("genz", "upLoadQRInfor");
                JSONObject json = new JSONObject();
                try {
                    json.put("code", resultQR);
                    json.put("url", url);
                    json.put("type",type);
                    NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "mine/QR",json,
                            new NetworkUtils.AuctionJSONObjectHandler(MyUserInforRecipientAccountActivity.this){
                                @Override
                                public void onResponse(JSONObject data) {
                                    // The server's new id and the uploaded URL become the slot's
                                    // current values, and setWxQr or setZfbQr switches the slot to
                                    // its filled state with the swipe listener.
                                    if (type ==0) {
                                        mWxQrId = data.optString("id");
                                        mWxQrUrl = url;
                                        setWxQr(url);
                                    }else {
                                        mZfbQrId = data.optString("id");
                                        mZfbQrUrl = url;
                                        setZfbQr(url);
                                    }
                                    ToastUtil.showToast(MyUserInforRecipientAccountActivity.this, "收款二维码上传成功");
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        asyncTask.execute();
    }

}
