/*
 * Shows the outcome of a withdrawal, success or failure, as chosen by the extra the static
 * starters set. The title and the tip text both come from isFailed, and a success may also show
 * when the money reaches the account. The confirm button and the title's back button both just
 * close the screen.
 */
package com.jalteno.auction.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.CommonTitle;

/**
 * 提现成功Activity
 *
 */
public class CheckoutSuccessActivity extends TActivity {
    private final static String CHECKOUT_RESULT = "checkout.result";
    private final static String CHECKOUT_TO_ACCOUNT = "checkout.to.account";
    private final static int CHECKOUT_FAILED = 0;
    private final static int CHECKOUT_SUCCESS = 1;

    private TextView mResultTipText, mResultText;
    private ImageView mResultImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_success);
        initTitle();
        mResultTipText = (TextView) findViewById(R.id.checkout_to_account_view);
        // A failure replaces the tip; a success that carries a time shows when the money arrives.
        String time = getIntent().getStringExtra(CHECKOUT_TO_ACCOUNT);
        if (isFailed()) {
            mResultTipText.setText(R.string.checkout_failed_tip_text);
        } else if (!TextUtils.isEmpty(time)) {
            mResultTipText.setText(getString(R.string.checkout_to_account_text, time));
        }
        Button sureButton = (Button) findViewById(R.id.checkout_result_button);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static void startSuccess(Context context,String time){
        // The intent names an action string instead of this class, so it only resolves if an
        // intent filter is declared for that action.
        Intent intent = new Intent("activity.CheckoutSuccessActivity");
        intent.putExtra(CHECKOUT_RESULT, CHECKOUT_SUCCESS);
        intent.putExtra(CHECKOUT_TO_ACCOUNT, time);
        context.startActivity(intent);
    }
    public static void startFailed(Context context){
        // No time extra is sent for a failure, since the failure tip does not use one.
        Intent intent = new Intent("activity.CheckoutSuccessActivity");
        intent.putExtra(CHECKOUT_RESULT, CHECKOUT_FAILED);
        context.startActivity(intent);
    }

    private boolean isFailed() {
        // A missing result extra counts as success, so only an explicit CHECKOUT_FAILED produces
        // the failure texts.
        return getIntent().getIntExtra(CHECKOUT_RESULT, CHECKOUT_SUCCESS) == CHECKOUT_FAILED;
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        // Reads the same result extra as onCreate, so the title and the tip always agree.
        commonTitle.setTitle(getResources().getString(isFailed() ? R.string.checkout_failed_title_text : R.string.checkout_success_title_text));
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
