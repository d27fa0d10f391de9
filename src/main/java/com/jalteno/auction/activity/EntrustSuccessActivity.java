/*
 * Shows the confirmation after an entrust is added or changed. The text is built as an HTML string
 * from the returned Entrust and set on one TextView. A previous entrust selects the "modified"
 * wording. A deposit amount of 0 adds a second line with the deducted and remaining quota. Both
 * the back arrow and the confirm button simply finish.
 */
package com.jalteno.auction.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TitleCenterActivity;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.model.Entrust;

/**
 * 特卖会委托成功
 * 
 */
public class EntrustSuccessActivity extends TitleCenterActivity {

	/**
	 * lastEntrust may be null, which marks a newly added entrust; deposit must be non-null because
	 * onCreate reads its amount.
	 */
	public static void start(Context context, Entrust entrust, Entrust lastEntrust, Deposit deposit) {
		Intent intent = new Intent(context, EntrustSuccessActivity.class);
		intent.putExtra("entrust", entrust);
		intent.putExtra("last_Entrust", lastEntrust);
		intent.putExtra("deposit", deposit);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrust_success);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Entrust entrust = (Entrust) getIntent().getSerializableExtra("entrust");
		Entrust lastEntrust = (Entrust) getIntent().getSerializableExtra("last_Entrust");
		Deposit deposit = (Deposit) getIntent().getSerializableExtra("deposit");
		
		// A deposit of exactly 0 marks the special-sale case, which adds the quota line below.
		boolean isNormalGoodDetail = deposit.getDeposit()!=0;

		String content;
		if (lastEntrust != null) {//正在修改委托出价
			content = "<font color=\"#333333\" size=\"30px\">成功修改委托出价为 </font>"
					+ "<big><font color=\"#b4282d\" font-weight=\"bold\" size=\"40px\">"
					+ entrust.getPrice() + "</font></big>"
					+ "<font color=\"#333333\" size=\"30px\"> 元</font>";
		} else {//正在新加委托
			content = "<font color=\"#333333\" size=\"30px\">成功委托 </font>"
					+ "<big><font color=\"#b4282d\" font-weight=\"bold\" size=\"40px\">"
					+ entrust.getPrice() + "</font></big>"
					+ "<font color=\"#333333\" size=\"30px\"> 元</font>";
		}
		// In the zero-deposit case the deducted amount shown is the entrust price itself, followed
		// by the server's remaining quota.
		if(!isNormalGoodDetail) {//特卖会
			content += "<br>"
					+ "<font color=\"#333333\" size=\"30px\">扣除额度 </font>"
					+ "<big><font color=\"#b4282d\" font-weight=\"bold\" size=\"40px\">"
					+ entrust.getPrice() + "</font></big>"
					+ "<font color=\"#333333\" size=\"30px\"> 元，剩余额度 </font>"
					+ "<big><font color=\"#b4282d\" font-weight=\"bold\" size=\"40px\">"
					+ entrust.getRemainQuota() + "</font></big>"
					+ "<font color=\"#333333\" size=\"30px\"> 元</font>";
		}

		TextView successTip = (TextView) findViewById(R.id.success_tip);
		// Html.fromHtml turns the font and big tags into styled text for the single tip view.
		successTip.setText(Html.fromHtml(content));
	}
}
