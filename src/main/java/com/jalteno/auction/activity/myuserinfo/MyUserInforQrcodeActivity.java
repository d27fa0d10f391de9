/*
 * Shows the user's QR card: avatar, name, and a QR image that encodes an app-invite link built
 * from the "uid" extra. Long-pressing the QR opens a bottom sheet whose save option passes that
 * same link text to LocalService with the "action.save.picture" action. The displayed bitmap
 * itself is not what gets sent. The title bar's share text opens a dialog that shares a separate
 * friends-page link through ShareUtils.shareToWx. uid is read in onCreate before initView and
 * before any handler can fire, because the QR content, the saved link and the shared link all
 * embed it.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ShareUtils;
import com.jalteno.auction.utils.Utils;
import com.jalteno.auction.utils.ViewUtils;
import com.jalteno.auction.wxapi.WxManager;
import com.jalteno.zxing.encoding.EncodeBitmapManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 我的二维码
 */
public class MyUserInforQrcodeActivity extends TActivity {
    /**
     * Size in dp passed to displayCircularBitmap when loading the avatar.
     */
    private final int AVATAR_WIDTH_DP = 30;
    private ImageView my_qrcode_avatar;
    private TextView my_qrcode_name;
    private ImageView my_qrcode_image;
    private String uid;
    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        my_qrcode_avatar = (ImageView) findViewById(R.id.my_qrcode_avatar);
        my_qrcode_name = (TextView) findViewById(R.id.my_qrcode_name);
        my_qrcode_image = (ImageView) findViewById(R.id.my_qrcode_image);
        my_qrcode_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveWindow();
                // Returning true consumes the long press, so no ordinary click is also delivered.
                return true;
            }
        });
        // Must be set before initView builds the QR content. A missing extra makes every link end
        // in the text "null".
        uid = getIntent().getStringExtra("uid");
        initTitle();
        initView();
        mWxApi = WxManager.getInstance(this).getWxApi();
    }

    private void showSaveWindow() {
        final PopupWindow popupWindow = ViewUtils.createBottomSlideDarkWindow(getWindow()
                .getDecorView(), R.layout.save_picture_layout, getWindow(), null);
        // Both buttons are looked up in the popup's own content view, because they belong to
        // save_picture_layout and not to the activity layout.
        View cancle = popupWindow.getContentView().findViewById(R.id.cancel);
        View save = popupWindow.getContentView().findViewById(R.id.save_picture_to_gallery);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToGallery();
                // The service is started and the sheet closes at once; nothing waits for the save
                // to finish.
                popupWindow.dismiss();
            }
        });
    }

    private void saveToGallery() {

        Intent intent = new Intent(this, LocalService.class);
        intent.setAction("action.save.picture");
        // The link sent here is the same string encoded into the QR image in initView; keep the
        // two in step so the saved content matches what is shown.
        intent.putExtra("action.save.picture.extra", "https://www.shop.example/share/toApp.html?friend_accid=" + uid);
        startService(intent);
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("我的二维码");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonTitle.setRightText("分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] items = new String[]{"分享到微信好友", "分享到朋友圈"};
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(MyUserInforQrcodeActivity.this);
                builder.setTitle("提示");
                builder.setIcon(R.drawable.app);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This link points at the friends page, which is a different path from the
                        // app page encoded in the QR image.
                        String url = "https://www.shop.example/share/toFriends.html?friend_accid=" + uid;
                        // The dialog reports the tapped item's index. Index 0, "share to WeChat
                        // friend", passes 0 to shareToWx, and any other index, "share to Moments",
                        // passes 1, so this mapping depends on the order of items.
                        if (which == 0) {
                            ShareUtils.shareToWx(MyUserInforQrcodeActivity.this, 0, url);
                        } else {
                            ShareUtils.shareToWx(MyUserInforQrcodeActivity.this, 1, url);
                        }
                    }
                });
                // The positive button only closes the dialog; picking an item also dismisses it
                // before sharing.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    private void initView() {
        String imageUrl = getIntent().getStringExtra("imageUrl");
        // A missing or invalid URL falls back to the bundled default avatar. A valid one is first
        // resolved through NetworkUtils.getImageUrl and then drawn as a circle.
        if (Utils.isImgUrlValid(imageUrl)) {
            BitmapUtils.displayCircularBitmap(NetworkUtils.getImageUrl(imageUrl), my_qrcode_avatar, AVATAR_WIDTH_DP);
        } else {
            my_qrcode_avatar.setImageResource(R.drawable.default_user);
        }
        String userName = getIntent().getStringExtra("name");
        my_qrcode_name.setText(userName);
        Bitmap qrcode = EncodeBitmapManager.getInstance().createQRImage("https://www.shop.example/share/toApp.html?friend_accid=" + uid);
        // If encoding returns null, the image view keeps whatever the layout gave it.
        if (qrcode != null) {
            my_qrcode_image.setImageBitmap(qrcode);
        }
    }
}
