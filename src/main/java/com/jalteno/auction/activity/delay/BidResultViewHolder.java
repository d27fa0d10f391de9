/*
 * Fills a bid-result panel either from a Bid or from a failure message, and hides the panel when
 * it is closed or confirmed. refreshOnSuccess chooses the icon, texts and confirm action from two
 * codes on the Bid. getEntrustBeyond gives 0 for success, 1 for being outbid and 2 for a price
 * equal to the top entrust, going by the texts shown. getSource gives 0 for a direct bid and 1 for
 * an entrusted bid.
 */
package com.jalteno.auction.activity.delay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.Bid;

public class BidResultViewHolder {
    private TextView confirm;
    private TextView description;
    private TextView subDescription;
    private ImageView icon;
    /**
     * The holder closes the panel by setting this root view to GONE.
     */
    private View bidResultLayout;

    public BidResultViewHolder(View bidResultLayout) {
        this.bidResultLayout = bidResultLayout;

        icon = (ImageView) bidResultLayout.findViewById(R.id.icon);
        description = (TextView) bidResultLayout.findViewById(R.id.description);
        subDescription = (TextView) bidResultLayout.findViewById(R.id.sub_description);
        confirm = (TextView) bidResultLayout.findViewById(R.id.confirm);
        bidResultLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBidResultLayout();
            }
        });
    }

    /**
     * An entrustBeyond value other than 0, 1 or 2 changes only the sub-description visibility. A
     * source other than 0 or 1 leaves the texts from the previous call in place.
     */
    public void refreshOnSuccess(Bid result, View.OnClickListener bidAgain) {
        subDescription.setVisibility(View.VISIBLE);
        if (result.getEntrustBeyond() == 1) {
            icon.setBackgroundResource(R.drawable.icon_feedback_fail);
            if (result.getSource() == 0) {
                description.setText("您的出价被超越！");
                subDescription.setText("您的出价已被委托出价超越，您可重新出价");
            } else {
                if (result.getSource() == 1) {
                    description.setText("您的委托被超越！");
                    subDescription.setText("其他会员设置了更高的委托价格，您的委托已被超越，您可重新出价");
                }
            }
            confirm.setText("重新出价");
            // Only the outbid case forwards the tap to bidAgain after hiding the panel; case 2
            // uses the same label but only hides it.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeBidResultLayout();
                    bidAgain.onClick(v);
                }
            });
        } else if (result.getEntrustBeyond() == 0) {
            icon.setBackgroundResource(R.drawable.icon_feedback_success);
            if (result.getSource() == 0) {
                // Formatted with the default locale, so 1234.5 shows as ￥1234.50 in a locale that
                // uses a point.
                description.setText(String.format("已成功出价 ￥%.2f", result.getMyCurrentPrice()));
                subDescription.setText("拍卖结束后，若您中拍，将会收到付款提醒，也可前往“买入宝贝”付款，提前付款享受佣金折扣");

            } else if (result.getSource() == 1) {
                // The price comes from getEntrust, which must be non-null for source 1.
                description.setText(String.format("成功委托出价 ￥%.2f", result.getEntrust().getPrice()));
                subDescription.setText("当其他会员出价后，系统会自动帮您加一口价，直到达到您的委托价格");
            }
            confirm.setText("完成");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeBidResultLayout();
                }
            });
        } else if (result.getEntrustBeyond() == 2) {
            icon.setBackgroundResource(R.drawable.icon_feedback_fail);
            if (result.getSource() == 0) {
                description.setText("出价失败");
                subDescription.setText("您的出价与最高委托价格相同，委托优先，请您加价再出！");
            } else {
                if (result.getSource() == 1) {
                    description.setText("委托出价失败");
                    subDescription.setText("您的委托与当前最高委托价格相同，当前委托优先，请您加价再出！");
                }
            }
            confirm.setText("重新出价");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeBidResultLayout();
                }
            });
        }
    }

    /**
     * The confirm text and listener are left as the last refreshOnSuccess set them;
     * refreshOnSuccess makes the sub-description visible again.
     */
    public void refreshOnFailure(String reason) {
        icon.setBackgroundResource(R.drawable.icon_feedback_fail);
        description.setText(reason);
        subDescription.setVisibility(View.GONE);
    }

    private void removeBidResultLayout() {
        if (bidResultLayout != null) {
            bidResultLayout.setVisibility(View.GONE);
        }
    }
}
