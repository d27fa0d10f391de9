/*
 * Draws each AuctionGood as a row showing its first image, lot order, name, start price and a
 * status line. The status line is chosen by the good's state, and sometimes by its auction type or
 * end state. Row views are reused through a ViewHolder kept in the view's tag, and the goods list
 * comes from SpecialAuctionGoodBaseAdapter.
 */
package com.jalteno.auction.adapter.special;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SpecialAuctionGoodNormalAdapter extends SpecialAuctionGoodBaseAdapter {
    @Override
    public View getCurView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent when no recycled row exists; the holder stores the child
            // lookups so later binds can skip them.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_special_auction_goodlist_normal_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AuctionGood good = goodsList.get(position);
        String url = good.getFirstImage();
        ImageLoader.getInstance().displayImage(url, holder.specialAuctionGoodItemImag, ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
        // The order value fills the auction_order format string, and so does the lot label in the
        // press adapter.
        holder.specialAuctionGoodItemNum.setText(parent.getResources().getString(R.string.auction_order, good.getOrder()));
        holder.specialAuctionGoodItemName.setText(good.getName());
        // The status text is picked per state. For states -1 and 0 it shows the current price,
        // except for auction type 3, which gets empty text. State 1 gets empty text. State 2 shows
        // a fixed literal when endState is 0, otherwise the transaction price. State 3 shows a
        // fixed literal. For example, state 0 with auction type 1 shows the current price through
        // the special_auction_good_current_price format.
        int state = good.getState();
        switch (state){
            case -1:
            case 0:
                // Auction type 3 clears the text instead of leaving it alone, so a recycled row
                // does not keep a price from the good it showed before.
                if(good.getAuctionType() == 3) {
                    holder.special_auction_current_state.setText("");
                }else{
                    // 拍卖当前价
                    holder.special_auction_current_state.setText(parent.getResources().getString(R.string.special_auction_good_current_price, good.getCurrentPrice()));
                }
                break;
            case 1:
                holder.special_auction_current_state.setText("");
                break;
            case 2:
                // endState 0 selects the fixed literal, and any other endState selects the
                // transaction-price format.
                if(good.getEndState() == 0){
                    // 流拍
                    holder.special_auction_current_state.setText("流拍");
                }else {
                    // 成交价
                    holder.special_auction_current_state.setText(parent.getResources().getString(R.string.special_auction_good_transaction_price, good.getTransactionPrice()));
                }
                break;
            case 3:
                holder.special_auction_current_state.setText("已撤拍");
                break;
            // An unlisted state leaves the status text as it was, so a recycled row keeps whatever
            // its previous good showed there.
            default:
                break;
        }

        // The start price is set for every state, after the switch.
        holder.special_auction_good_start_price.setText(parent.getResources().getString(R.string.special_auction_good_start_price, good.getStartPrice()));
        return convertView;
    }

    /**
     * Only this adapter's item layout is expected to contain these ids, so its rows are not
     * interchangeable with rows from the other adapters.
     */
    static class ViewHolder {
        ImageView specialAuctionGoodItemImag;
        TextView specialAuctionGoodItemNum;
        TextView specialAuctionGoodItemName;
        TextView special_auction_good_start_price;
        TextView special_auction_current_state;

        ViewHolder(View view) {
            specialAuctionGoodItemImag = (ImageView) view.findViewById(R.id.special_auction_good_item_imag);
            specialAuctionGoodItemNum = (TextView) view.findViewById(R.id.special_auction_good_item_num);
            specialAuctionGoodItemName = (TextView) view.findViewById(R.id.special_auction_good_item_name);
            special_auction_good_start_price = (TextView) view.findViewById(R.id.special_auction_good_start_price);
            special_auction_current_state = (TextView) view.findViewById(R.id.special_auction_current_state);
        }
    }
}
