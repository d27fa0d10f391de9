/*
 * Shows a group's avatar, name and a QR code that encodes a share link built from the "tid" intent
 * extra, and lets the user save or share that link. onCreate binds the views and wires a long
 * press on the QR image to a bottom popup, whose save button hands the link to LocalService.
 * initTitle adds a back button and a share action that sends a second link, built from the same
 * tid, to WeChat friends or Moments. The caller supplies the "tid", "name" and "imageUrl" extras,
 * and any one that is missing is read as null.
 */
package com.jalteno.auction.activity.group;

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
import com.jalteno.auction.utils.ShareUtils;
import com.jalteno.auction.utils.Utils;
import com.jalteno.auction.utils.ViewUtils;
import com.jalteno.auction.wxapi.WxManager;
import com.jalteno.zxing.encoding.EncodeBitmapManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;

@SuppressWarnings("ALL")
public class GroupQrcodeActivity extends TActivity {

    /**
     * Display size in dp passed to the circular avatar loader; only the valid-URL branch of
     * initView uses it.
     */
    private final int AVATAR_WIDTH_DP = 30;

    private ImageView group_qrcode_avatar;
    private TextView group_qrcode_name;
    private ImageView group_qrcode_image;

    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_qrcode);

        group_qrcode_avatar = (ImageView) findViewById(R.id.group_qrcode_avatar);
        group_qrcode_name = (TextView) findViewById(R.id.group_qrcode_name);
        group_qrcode_name.setText(getIntent().getStringExtra("name"));
        group_qrcode_image = (ImageView) findViewById(R.id.group_qrcode_image);
        // Returning true consumes the long press, so no click handling follows it.
        group_qrcode_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveWindow();
                return true;
            }
        });

        initTitle();
        // initView writes into the views bound above, so it has to run after the findViewById
        // calls.
        initView();

        mWxApi = WxManager.getInstance(this).getWxApi();
    }

    private void showSaveWindow() {
        // The popup is built from save_picture_layout over the decor view, and both of its buttons
        // close it.
        final PopupWindow popupWindow = ViewUtils.createBottomSlideDarkWindow(getWindow().getDecorView(), R.layout.save_picture_layout, getWindow(), null);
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
                // The service starts before the popup closes; it receives the link text, not the
                // bitmap shown on screen.
                saveToGallery();
                popupWindow.dismiss();
            }
        });
    }

    private void saveToGallery() {
        Intent intent = new Intent(this, LocalService.class);
        intent.setAction("action.save.picture");
        // The extra carries the same link string that initView encodes into the QR image.
        intent.putExtra("action.save.picture.extra", "https://www.share.example/share/toApp.html?group_id=" + getIntent().getStringExtra("tid"));
        startService(intent);
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle(getString(R.string.group_qrcode));
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // "分享" (Share) opens a list dialog, and the index of the chosen row selects the share
        // target.
        commonTitle.setRightText("分享", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] items = {"分享到微信好友", "分享到朋友圈"};

                AlertDialog.Builder builder = new AlertDialog.Builder(GroupQrcodeActivity.this);
                builder.setTitle("提示");
                builder.setIcon(R.drawable.app);
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This link differs from the one encoded in the QR code, but both end with
                        // the same tid.
                        String url = "https://www.share.example/share/toFriends.html?group_id=" + getIntent().getStringExtra("tid");
                        // Row 0 ("share to WeChat friends") passes scene 0; any other row, which
                        // here can only be row 1 ("share to Moments"), passes 1.
                        if (which == 0)
                            ShareUtils.shareToWx(GroupQrcodeActivity.this, 0, url);
                        else
                            ShareUtils.shareToWx(GroupQrcodeActivity.this, 1, url);
                    }

                });
                // The "确定" (OK) button only closes the dialog and shares nothing.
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
        // An invalid or missing URL falls back to the default group picture instead of loading
        // anything.
        if (Utils.isImgUrlValid(imageUrl)) {
            BitmapUtils.displayCircularBitmap(imageUrl, group_qrcode_avatar, AVATAR_WIDTH_DP);
        } else {
            group_qrcode_avatar.setImageResource(R.drawable.default_group);
        }

        group_qrcode_name.setText(getIntent().getStringExtra("name"));

        String tid = getIntent().getStringExtra("tid");
        // If the tid extra is absent, string concatenation puts the text "null" into the link as
        // the group id.
        Bitmap qrBitmap = EncodeBitmapManager.getInstance().createQRImage("https://www.share.example/share/toApp.html?group_id=" + tid);
        // On a null bitmap the image view keeps whatever the layout gave it.
        if (qrBitmap != null)
            group_qrcode_image.setImageBitmap(qrBitmap);
    }

}
