/*
 * Displays a QR text passed in the intent under a fixed title with a back button; QrCodeActivity
 * opens it for texts that match none of its routes.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.CommonTitle;

public class QrCodeResultTextActivity extends TActivity {

    private TextView qrcode_result_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_result);

        qrcode_result_text = (TextView) findViewById(R.id.qrcode_result_text);

        initTitle();

        initView();
    }

    private void initTitle() {

        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonTitle.setTitle("扫描结果");
    }

    private void initView() {
        Intent intent = getIntent();
        // The text comes from the "qrResultString" extra, and a missing extra leaves the view
        // empty, since setText treats null as empty text.
        String qrResultString = intent.getStringExtra("qrResultString");
        qrcode_result_text.setText(qrResultString);
    }
}
