/*
 * Lets the user write or change an auction's introduction. Any text passed in is shown with the
 * cursor at its end. The title's right button returns the trimmed text with RESULT_OK. The back
 * button finishes without setting a result, so the caller gets RESULT_CANCELED and keeps its old
 * text.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.fragment.TransactionGroupPublishFragment;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.ToastUtil;

/**
 * Edits the introduction of an auction being published; the text comes in and goes back under
 * TransactionGroupPublishFragment.EXTRA_AUCTION_INTRODUCE.
 */
public class ActivityEditAuctionIntroduce extends TActivity {
    private EditText mIntroduceEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_auction_introduce);
        mIntroduceEdit = (EditText) findViewById(R.id.edit_auction_introduce_edit);
        String introduce = getIntent().getStringExtra(TransactionGroupPublishFragment.EXTRA_AUCTION_INTRODUCE);
        if (introduce != null) {
            mIntroduceEdit.setText(introduce);
            // setSelection with the full length puts the cursor after the last character, so
            // typing continues the passed text.
            mIntroduceEdit.setSelection(introduce.length());
        }

        CommonTitle title = new CommonTitle(this);
        title.setTitle("拍卖介绍");
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before the check, so text of only spaces or newlines counts as empty and
                // is refused with a toast. The returned text never has leading or trailing
                // whitespace.
                String text = mIntroduceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.showToast(ActivityEditAuctionIntroduce.this, "请输入拍卖介绍");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(TransactionGroupPublishFragment.EXTRA_AUCTION_INTRODUCE, text);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
