/*
 * Drives a bid-entry panel. It shows the current price and the remaining quota, and seeds a
 * plus/minus price editor with a floor and a ladder of allowed prices. A confirm tap reaches the
 * registered listener only when the entered price sits exactly on that ladder. An off-ladder price
 * instead opens a dialog offering the last rung below it, and accepting that reseeds the editor.
 * setBidPrice must supply a non-empty ladder before confirm can ever pass. The blank area and the
 * close button both hide the panel and the keyboard.
 */
package com.jalteno.auction.activity.delay;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.utils.KeyboardUtil;
import com.jalteno.auction.views.EditTextWithPlusAndMinus;
import com.jalteno.im.ui.EasyAlertDialogHelper;

import java.util.Locale;

public class BidViewHolder {
    /**
     * Each constant carries the title, subtitle, confirm label and confirm background that
     * setBidType copies onto the views.
     */
    public enum BidType {
        Bid("出价", "我的出价：", "确认出价", R.drawable.rectangle_solid_radius_ffbd2636),
        ModifyEntrust("修改委托", "我的委托：", "修改委托", R.drawable.rectangle_solid_radius_primary),
        EntrustWhenBid("出价", "我的出价：", "委托出价", R.drawable.rectangle_solid_radius_primary),
        ;
        String title, subtitle, confirm;
        int background;

        BidType(String title, String subtitle, String confirm, int background) {
            this.title = title;
            this.subtitle = subtitle;
            this.confirm = confirm;
            this.background = background;
        }
    }

    private TextView title;
    private TextView subtitle;
    private TextView currentPrice;
    private TextView remainQuota;
    private EditTextWithPlusAndMinus editTextWithPlusAndMinus;
    private TextView description;
    private TextView confirm;
    private View bidLayout;
    private View.OnClickListener confirmClickListener;
    /**
     * checkPrice takes the last rung below the price as the nearest one, which holds only when the
     * array is ascending.
     */
    private int[] biddingList;
    private Context context;
    /**
     * Kept so that the correction dialog can reseed the editor with the same floor.
     */
    private double minPrice;

    public BidViewHolder(View bidLayout) {
        this.context = bidLayout.getContext();
        this.bidLayout = bidLayout;

        editTextWithPlusAndMinus = (EditTextWithPlusAndMinus) bidLayout.findViewById(R.id.edit_text_with_plus_and_minus);
        currentPrice = (TextView) (bidLayout.findViewById(R.id.current_price));
        remainQuota = (TextView) (bidLayout.findViewById(R.id.remain_quota));
        title = (TextView) (bidLayout.findViewById(R.id.title));
        subtitle = (TextView) (bidLayout.findViewById(R.id.subtitle));
        description = (TextView) (bidLayout.findViewById(R.id.description));
        confirm = (TextView) (bidLayout.findViewById(R.id.confirm));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPrice() && confirmClickListener != null) {
                    confirmClickListener.onClick(v);
                }
            }
        });

        bidLayout.findViewById(R.id.blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBidLayout();
            }
        });

        bidLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBidLayout();
            }
        });
    }

    public void removeBidLayout() {
        if (bidLayout != null) {
            bidLayout.setVisibility(View.GONE);
        }

        // The keyboard is hidden even when bidLayout is null.
        KeyboardUtil.hideKeybord(editTextWithPlusAndMinus);
    }

    public void initBidLayout(double price, Deposit deposit) {
        // A price of exactly 0 shows a "none" label instead of ￥0.00.
        if (price == 0) {
            currentPrice.setText(String.format("当前价：无"));
        } else {
            currentPrice.setText(String.format("当前价：￥%.2f", price));
        }

        // A negative ratio shows unlimited quota and ignores getRemainQuota.
        if (deposit.getRatio() < 0) {
            remainQuota.setText("剩余额度：无限");
        } else {
            remainQuota.setText(String.format("剩余额度：￥%.2f", deposit.getRemainQuota()));
        }
    }

    public void setBidPrice(double price, double minPrice, int[] biddingList) {
        this.minPrice = minPrice;
        this.biddingList = biddingList;
        // A price below the floor is raised to it: a price of 80 with a floor of 100 gives
        // "100.00". Locale.US keeps a point as the decimal separator so that Double.parseDouble
        // can read it back.
        if (price < minPrice) {
            editTextWithPlusAndMinus.setValue(String.format(Locale.US, "%.2f", minPrice), minPrice);
        } else {
            editTextWithPlusAndMinus.setValue(String.format(Locale.US, "%.2f", price), minPrice);
        }
        // A null ladder leaves the editor's previous data source in place.
        if (biddingList != null) {
            editTextWithPlusAndMinus.setDataSource(biddingList);
        }
    }

    public void setDescription(String desc) {
        description.setText(desc);
    }

    public void setConfirmClickListener(View.OnClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public void setValueChangeListener(EditTextWithPlusAndMinus.ValueChangeListener valueChangeListener) {
        editTextWithPlusAndMinus.setValueChangeListener(valueChangeListener);
    }

    public void setBidType(BidType bidType) {
        this.title.setText(bidType.title);
        this.subtitle.setText(bidType.subtitle);
        this.confirm.setText(bidType.confirm);
        this.confirm.setBackgroundResource(bidType.background);
    }

    /**
     * Returns true only when the text parses and equals a rung. An empty or null ladder returns
     * false with no dialog, and non-numeric text returns false after printing the stack trace.
     */
    private boolean checkPrice() {
        boolean result = false;
        boolean matched = false;
        if (biddingList != null && biddingList.length > 0) {
            String priceText = editTextWithPlusAndMinus.getText();
            try {
                double price = Double.parseDouble(priceText);
                final double correctPrice;
                double lastSmallerPrice = 0;
                // Trace with ladder {100, 110, 120}: 115 leaves lastSmallerPrice at 110 with no
                // match, so the dialog offers 110.00. 110 matches and returns true. 90 has no rung
                // below it, so 0.00 is offered. The int-to-double comparison is exact, so 110.5
                // never matches.
                for (int i = 0; i < biddingList.length; i++) {
                    if (biddingList[i] < price) {
                        lastSmallerPrice = biddingList[i];
                    }

                    if (biddingList[i] == price) {
                        matched = true;
                        break;
                    }
                }

                // Copied into a final local so the dialog callback can capture it.
                correctPrice = lastSmallerPrice;

                if (!matched) {
                    String message = String.format("您的出价不在阶梯上，是否修改为 %.2f 元 ？", correctPrice);
                    EasyAlertDialogHelper.createOkCancelDiolag(context, "", message, false,
                            new EasyAlertDialogHelper.OnDialogActionListener() {
                                @Override
                                public void doCancelAction() {

                                }

                                @Override
                                public void doOkAction() {
                                    // Accepting only corrects the value; the user must tap confirm
                                    // again for it to be checked and sent.
                                    setBidPrice(correctPrice, minPrice, biddingList);
                                    editTextWithPlusAndMinus.clearFocus();
                                }
                            }).show();
                } else {
                    result = true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
