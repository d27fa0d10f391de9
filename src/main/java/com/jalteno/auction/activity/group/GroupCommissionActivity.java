/*
 * Lets the user edit a group's buyer commission percentage, prefilled from the launching intent. A
 * text watcher trims the input to one decimal place. The save button in the title bar validates
 * the number and posts it through GroupUpdateActionProtocol for the group id. On success it
 * returns the value to the caller as a result extra and finishes.
 */
package com.jalteno.auction.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.protocol.GroupUpdateActionProtocol;
import com.jalteno.auction.protocol.PostProtocol;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.ToastUtil;

public class GroupCommissionActivity extends TActivity {

    private EditText group_commission_edit;
    private String tid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_commission);

        group_commission_edit = (EditText) findViewById(R.id.new_group_commission_edit);
        tid = getIntent().getStringExtra("group_id");
        group_commission_edit.setText(getIntent().getStringExtra("group_set_commission"));
        // Moves the cursor to the end of the prefilled text so typing continues after the existing
        // value.
        group_commission_edit.setSelection(group_commission_edit.getText().length());

        initTile();
        initView();
    }

    private void initView() {
        group_commission_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keep at most one digit after the decimal point
                String ss = s.toString();
                // Worked case: "12.345" has its dot at index 2 and a length of 6, so 6 - 2 = 4 > 2
                // and the text becomes substring(0, 4) = "12.3"; "12.3" gives 4 - 2 = 2 and is
                // kept. Calling setText here fires the watcher again, but the shortened text
                // passes the check, so it does not loop.
                if(ss.contains(".") && ss.length() - ss.indexOf(".") > 2){
                    group_commission_edit.setText(ss.substring(0,ss.indexOf(".") + 2));
                    // setText moves the cursor away from the end, so it is placed after the last
                    // character again.
                    group_commission_edit.setSelection(group_commission_edit.getText().length());
                }
            }
        });
    }

    private void initTile() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("买方佣金");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commonTitle.setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Declared final because the success callback below reads it.
                final Double commissionValue;
                if (!TextUtils.isEmpty(group_commission_edit.getText().toString())){
                    Double parsed;
                    try {
                        parsed = Double.valueOf(group_commission_edit.getText().toString());
                    } catch (NumberFormatException e) {
                        // Unparseable text such as "." becomes NaN, which fails both comparisons
                        // in the range check and is therefore rejected with the toast.
                        parsed = Double.NaN;
                    }
                    commissionValue = parsed;
                }else {
                    commissionValue = 0.0;
                }
                // Accepts values from 0 up to but not including 100: a blank field (0.0) and 99.9
                // pass, while 100 and -1 do not.
                if (!(commissionValue >= 0.0 && commissionValue < 100.0)){
                    ToastUtil.showToast(GroupCommissionActivity.this, "请输入合适的佣金比例");
                }else {
                    GroupUpdateActionProtocol commissionProtocol = new GroupUpdateActionProtocol(GroupCommissionActivity.this, null, tid, new PostProtocol.PostProtocolHandler(GroupCommissionActivity.this) {
                        @Override
                        public void onSuccess() {
                            ToastUtil.showToast(GroupCommissionActivity.this, "保存成功");
                            Intent intent = new Intent();
                            intent.putExtra("commission_percent",commissionValue);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    });
                    commissionProtocol.addParam("commission_percent",commissionValue);
                    commissionProtocol.invoke();
                }
            }
        });
    }
}
