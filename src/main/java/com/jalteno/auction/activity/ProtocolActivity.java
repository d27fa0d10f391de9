/*
 * Shows one of four agreement texts bundled as assets. The intent's "protocol_type" (0 when
 * absent) picks both the title and the asset file, with 0 to 3 mapping to the register, pay,
 * auction and deposit texts in that order. The chosen file is read line by line into a single
 * scrolling text view.
 */
package com.jalteno.auction.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.CommonTitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class ProtocolActivity extends TActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int protocol_type = getIntent().getIntExtra("protocol_type", 0);

        setContentView(R.layout.activity_protocol);
        initView(protocol_type);
    }

    private void initView(int protocol_type) {

        CommonTitle commonTitle = new CommonTitle(this);
        // Only types 0 to 3 set a title; any other value leaves the title as CommonTitle sets it
        // by default.
        if (protocol_type == 0) {
            commonTitle.setTitle("注册协议");
        } else if (protocol_type == 1) {
            commonTitle.setTitle("支付协议");
        } else if (protocol_type == 2) {
            commonTitle.setTitle("竞拍协议");
        } else if (protocol_type == 3) {
            commonTitle.setTitle("保证金细则");
        }
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView text = (TextView)findViewById(R.id.item);
        // Lets the TextView scroll its own content, since the whole text goes into this one view.
        text.setMovementMethod(ScrollingMovementMethod.getInstance());

        try
        {
            String fileName="";
            if (protocol_type == 0) {
                fileName = "protocol/register-protocol.txt";
            }
            else if (protocol_type == 1) {
                fileName = "protocol/pay-protocol.txt";
            }
            else if (protocol_type == 2) {
                fileName = "protocol/auction-protocol.txt";
            }
            else if (protocol_type == 3) {
                fileName = "protocol/deposit-protocol.txt";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open(fileName), "UTF-8"));
            try {
                StringBuilder str = new StringBuilder();
                String line = null;
                // readLine drops the line breaks, so each line gets "\n" appended back, which also
                // leaves a trailing newline after the last line.
                while ((line = br.readLine()) != null) {
                    str.append(new String(line.getBytes(Charset.defaultCharset()), "UTF-8"))
                            .append("\n");
                }
                text.setText(str.toString());
            } finally {
                br.close(); // stop reading
            }

        } catch (IOException e) {
            // An open or read failure is only printed, and setText is never reached, so the view
            // keeps whatever the layout gives it.
            e.printStackTrace();
        }

    }

}
