/*
 * Edits the auction theme text. The field is prefilled from the "theme" extra, and an icon clears
 * it. The 完成 button returns a non-empty theme to the caller as "group_publish_theme" with
 * RESULT_OK, while the back button finishes without setting a result.
 */
package com.jalteno.auction.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.ToastUtil;

/**
 *  拍卖主题
 *
 */
public class GroupPublishThemeActivity extends TActivity {

    private EditText themeEdt;
    private ImageView deletImg;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_publish_theme);

        initTitle();
        initView();
    }

    private void initTitle() {
        CommonTitle title = new CommonTitle(this);
        title.setTitle(getResources().getString(R.string.group_publish_theme));
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String theme = themeEdt.getText().toString();
                // Only a zero-length entry is refused; a theme made of spaces, such as " ", has
                // length 1 and is returned.
                if (theme.length() <= 0) {
                    ToastUtil.showToast(GroupPublishThemeActivity.this, "请输入拍卖主题");
                    return ;
                }

                Intent intent = new Intent();
                intent.putExtra("group_publish_theme", theme);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initView() {
        themeEdt = (EditText) findViewById(R.id.group_publish_theme_edit);
        deletImg = (ImageView) findViewById(R.id.group_publish_theme_delete);

        // Clearing leaves the field empty, so pressing 完成 right afterwards shows the prompt toast
        // instead of returning a theme.
        deletImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                themeEdt.setText("");
            }
        });

        String themeOriginal = getIntent().getStringExtra("theme");
        // With no "theme" extra the field starts empty; otherwise the cursor is placed after the
        // prefilled text.
        if (themeOriginal != null) {
            themeEdt.setText(themeOriginal);
            themeEdt.setSelection(themeOriginal.length());
        }
    }

    /**
     * Only calls through to the superclass, as does onDestroy below.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
}
