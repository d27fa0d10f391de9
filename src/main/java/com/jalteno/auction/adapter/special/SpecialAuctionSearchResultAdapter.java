/*
 * Shows search hits, one row per AuctionGoodSearchResult, each with an icon, a name line and a
 * status line. getView reuses rows through a holder in the tag, and the holder's bind redraws
 * everything from the item. Binding also sets a click listener that opens the detail screen for
 * that good's id. The status line joins the start price with text chosen by the item's state.
 */
package com.jalteno.auction.adapter.special;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.AuctionGoodDetailActivity;
import com.jalteno.auction.model.AuctionGoodSearchResult;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SpecialAuctionSearchResultAdapter extends BaseAdapter {
    /**
     * Must not be null, because getCount and getItem use it directly. It is the caller's list,
     * held by reference.
     */
    private List<AuctionGoodSearchResult> results;

    public SpecialAuctionSearchResultAdapter(List<AuctionGoodSearchResult> results) {
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with the parent but attachToRoot false, so the layout's root parameters
            // apply while the list view still adds the row itself.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.auction_good_search_result_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem returns Object, so the cast relies on every entry being an
        // AuctionGoodSearchResult.
        viewHolder.bind((AuctionGoodSearchResult) getItem(position));
        return convertView;
    }

    private static class ViewHolder {
        /**
         * Taken from the item view once and used for string resources in bind.
         */
        private Context context;
        private View itemView;
        private ImageView icon;
        private TextView name;
        private TextView desc;

        public ViewHolder(View itemView) {
            context = itemView.getContext();
            this.itemView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            // The status text goes into the view with id state.
            desc = (TextView) itemView.findViewById(R.id.state);
        }

        public void bind(final AuctionGoodSearchResult item) {
            // Set again on every bind, so a recycled row opens the good it currently shows, never
            // the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The good id is passed as a string, together with the fixed arguments 1 and
                    // "".
                    AuctionGoodDetailActivity.start(itemView.getContext(), 1, String.valueOf(item.getGoodId()), "");
                }
            });

            // Only the first image is loaded; with no images the icon is cleared.
            if (item.getGoodImage() != null && item.getGoodImage().size() > 0) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage((String) item.getGoodImage().get(0), icon,
                        ImageLoadConfig.INSTANCE.getRadiusGoodOptions());
            } else {
                // Cancelling the pending load stops an earlier request for this reused ImageView
                // from later filling it with another good's image.
                ImageLoader.getInstance().cancelDisplayTask(icon);
                icon.setImageDrawable(null);
            }
            // A positive order adds a lot prefix. For example, order 5 and name Vase give
            // "Lot5：Vase" with a full-width colon; an order of 0 or less shows the name alone.
            if (item.getOrder() > 0) {
                name.setText("Lot" + item.getOrder() + "：" + item.getName());
            } else {
                name.setText(item.getName());
            }
            String stateStr;
            // States -1 and 0 show the current price, and state 1 shows a fixed literal. Any other
            // state shows the transaction price when it is non-zero, otherwise a fixed literal;
            // for example, state 2 with a transaction price of 0 takes the literal.
            switch (item.getState()) {
                case -1:
                case 0:
                    stateStr = context.getString(R.string.special_auction_good_current_price, item.getCurrentPrice());
                    break;
                case 1:
                    stateStr = "尚未开始";
                    break;
                default:
                    if (item.getTransactionPrice() != 0) {
                        stateStr = context.getResources().getString(R.string.special_auction_good_transaction_price, item.getTransactionPrice());
                    } else {
                        stateStr = "流拍";
                    }

            }
            // The start price is joined in as the raw getter value rather than through a format
            // resource, followed by a space and the state text.
            desc.setText("起拍价：" + item.getStartPrice() + " " + stateStr);
        }
    }
}
