/*
 * Shows the confirmation screen after a deposit payment and sends the user on to the auction
 * group. onCreate first posts a DepositSuccessEvent, then reads the pay-info bundle and the intent
 * extras, and fills the tip and VIP lines according to the deposit type. The quota types work out
 * the new quota from the Deposit extra. The group types ask requestJoinGroup for a display name;
 * it looks the group up in the local contact table and, if the group is missing, starts
 * LocalService to join it. The confirm button then opens the team screen for the group or just
 * closes.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.constants.DepositConstants;
import com.jalteno.auction.contract.Launcher;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.event.DepositSuccessEvent;
import com.jalteno.auction.event.EventCenter;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.service.LocalService;

import java.sql.SQLException;

/**
 * Shown after a deposit payment succeeds. The deposit_type extra picks the text: TYPE_QUOTA adds
 * auction quota, TYPE_SPECIAL pays for a special lot, TYPE_DELAY_LIMIT only adds quota and has
 * no group to go to.
 */
public class PaySuccessfulActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_successful);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The event is posted before any extra is read, so listeners hear of the deposit even if
        // the views below fail to fill.
        EventCenter.getInstance().post(new DepositSuccessEvent());
        final TextView vipNumberTextView = (TextView) findViewById(R.id.pay_vip_number);
        TextView successTipTextView = (TextView) findViewById(R.id.pay_success_tip);
        // The pay-info bundle must be present, because group_id is read from it for every type and
        // the quota and special branches read more keys from it.
        Bundle args = getIntent().getBundleExtra(DepositConstants.EXTRA_BUNDLE_PAY_INFO);
        // A missing extra reads as TYPE_QUOTA and takes the quota branch.
        final int payType = getIntent().getIntExtra("deposit_type", DepositConstants.TYPE_QUOTA);
        final String groupID = args.getString("group_id");
        final TextView confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TYPE_DELAY_LIMIT only closes the screen. The other types open the team screen for
                // groupID first.
                if (payType == DepositConstants.TYPE_DELAY_LIMIT) {
                    finish();
                } else {
                    Launcher.startTeamActivity(PaySuccessfulActivity.this, groupID);
                    finish();
                }
            }
        });
        String vipNumber = getIntent().getStringExtra("auction_vip_number");
        // deposit_amount reads as 0 when absent, which leaves the shown quota equal to the
        // remaining quota.
        double depositMoney = getIntent().getDoubleExtra("deposit_amount", 0);
        Deposit deposit = (Deposit) getIntent().getSerializableExtra("deposit");
        if (payType == DepositConstants.TYPE_QUOTA) {
            // New quota = remaining quota + amount paid × ratio. For example, 1000 remaining and
            // 500 paid at ratio 10 gives 1000 + 5000 = 6000. The Deposit extra must be present for
            // this branch.
            double quota = deposit.getRemainQuota() + depositMoney * deposit.getRatio();
            successTipTextView.setText(Html.fromHtml(getString(R.string.append_quota_tip_format, depositMoney, quota)));
            String auctionID = args.getString("auction_id");
            String auctionTitle = args.getString("auction_title");
            // The name comes back as the group's contact name, or as the raw groupID when the
            // group is not yet a local contact.
            String groupName = requestJoinGroup(groupID);
            vipNumberTextView.setText(Html.fromHtml(getString(R.string.auction_vip_tip, vipNumber, groupName)));
        } else if (payType == DepositConstants.TYPE_SPECIAL) {
            String goodId = args.getString("good_id");
            String auctionID = args.getString("auction_id");
            String auctionTitle = args.getString("auction_title");
            // getInt gives 0 when the bundle has no lot_number.
            int lotNum = args.getInt("lot_number");
            successTipTextView.setText(Html.fromHtml(getString(R.string.pay_special_tip_format, depositMoney, lotNum)));
            String groupName = requestJoinGroup(groupID);
            vipNumberTextView.setText(Html.fromHtml(getString(R.string.auction_vip_tip, vipNumber, groupName)));
        } else if (payType == DepositConstants.TYPE_DELAY_LIMIT) {
            double quota = deposit.getRemainQuota() + depositMoney * deposit.getRatio();
            successTipTextView.setText(Html.fromHtml(getString(R.string.append_quota_tip_format, depositMoney, quota)));
            // TYPE_DELAY_LIMIT has no group, so the button is relabelled and the VIP line is
            // cleared.
            confirm.setText(R.string.done);
            vipNumberTextView.setText("");
        }
    }

    /**
     * Returns the group's name from the local contact table for the signed-in account. When no
     * contact row exists, it starts LocalService with action.join.group and returns the ID itself.
     * A null or empty ID is returned unchanged without touching the database. A SQLException is
     * printed, and the ID is returned.
     */
    private String requestJoinGroup(String groupID) {
        String groupName = groupID;
        if (!TextUtils.isEmpty(groupID)) {
            try {
                Contact contact = DatabaseUtils.getContact(groupID, Contact.Type.GROUP, Account.INSTANCE.getInfo());
                if (contact == null) {
                    Intent intent = new Intent(this, LocalService.class);
                    intent.setAction("action.join.group");
                    intent.putExtra("group_id", groupID);
                    startService(intent);
                } else {
                    groupName = contact.getName();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return groupName;
    }
}
