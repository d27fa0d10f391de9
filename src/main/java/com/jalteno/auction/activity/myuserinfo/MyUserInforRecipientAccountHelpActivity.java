/*
 * Shows a help image for adding a payment QR code, chosen by the "type" extra. "zfb" swaps in the
 * pay_qr_zfb_help drawable, while any other value, or no extra, keeps the image set by the layout.
 * The title bar's back button and the hardware back key both close the screen.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.CommonTitle;

public class MyUserInforRecipientAccountHelpActivity extends TActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_infor_recipient_account_help);
        String type=getIntent().getStringExtra("type");
        if ("zfb".equals(type)){
            ((ImageView) findViewById(R.id.activity_my_user_infor_recipient_account_help_image))
                    .setImageDrawable(getResources().getDrawable(R.drawable.pay_qr_zfb_help));
        }
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("添加收款账户");
        commonTitle.setLeftButton(R.drawable.title_icon_back,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and is consumed by returning true. All other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
