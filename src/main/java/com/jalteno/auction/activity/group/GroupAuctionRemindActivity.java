/*
 * Shows a single toggle switch and keeps its latest on/off state in a field; the title bar offers
 * only a back button, which finishes the screen.
 */
package com.jalteno.auction.activity.group;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.CommonTitle;

/**
 * 拍卖提醒
 */
public class GroupAuctionRemindActivity extends TActivity {

    /**
     * Starts false and is overwritten on each toggle of the switch; it lives only in this
     * instance, so it is lost when the activity is recreated.
     */
    private boolean validateRemind;

    private SwitchCompat group_auction_remind_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_auction_remind);

        // Looked up before initView runs, because initView attaches the listener to this
        // reference.
        group_auction_remind_switch = (SwitchCompat) findViewById(R.id.group_auction_remind_switch);

        initTitle();
        initView();
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("设置管理员");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        group_auction_remind_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateRemind = isChecked;
            }
        });
    }

}
