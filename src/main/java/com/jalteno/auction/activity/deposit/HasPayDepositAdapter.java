/*
 * Adapter for the paid-deposit list. It keeps an append-only list of goods and recycles row views
 * through a ViewHolder stored in each view's tag. Each row shows the good's first image, its lot
 * order and name, and a price line chosen by the deposit type fixed at construction.
 */
package com.jalteno.auction.activity.deposit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.constants.DepositConstants;
import com.jalteno.auction.model.AuctionGood;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HasPayDepositAdapter extends BaseAdapter {
    private List<AuctionGood> auctionGoodList;
    /**
     * Fixed for the adapter's lifetime and handed to every ViewHolder it creates.
     */
    private int depositType;

    public HasPayDepositAdapter(int depositType) {
        this.auctionGoodList = new ArrayList<>();
        this.depositType = depositType;
    }

    /**
     * Appends and never clears, so calling it twice with the same list shows each good twice.
     */
    public void onMoreGoodsLoaded(List<AuctionGood> auctionGoods) {
        this.auctionGoodList.addAll(auctionGoods);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return auctionGoodList.size();
    }

    @Override
    public Object getItem(int position) {
        return auctionGoodList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means nothing to recycle: a new row is inflated and its holder is stored in
        // the tag; otherwise the stored holder is reused.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.no_pay_deposit_good_item,
                    viewGroup, false);
            viewHolder = new ViewHolder(view, depositType);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Runs for both new and recycled rows, so each row shows the good at its current position.
        viewHolder.refresh((AuctionGood) getItem(position));
        return view;
    }

    private static class ViewHolder {
        private Context context;
        private View view;
        private ImageView imageView;
        private TextView name;
        private TextView price;
        private int depositType;

        public ViewHolder(View itemView, int depositType) {
            this.view = itemView;
            this.context = itemView.getContext();
            this.depositType = depositType;
            imageView = (ImageView) itemView.findViewById(R.id.good_image);
            name = (TextView) itemView.findViewById(R.id.good_name);
            price = (TextView) itemView.findViewById(R.id.good_price);
        }

        /**
         * Called on every getView, so each recycled row's image, name and price are overwritten.
         */
        public void refresh(AuctionGood item) {
            ImageLoader.getInstance().displayImage(item.getFirstImage(), imageView);
            // The name is prefixed with "Lot" and the good's order number.
            name.setText("Lot" + item.getOrder() + "：" + item.getName());
            // TYPE_SPECIAL shows the good's deposit; TYPE_QUOTA and TYPE_DELAY_LIMIT show its used
            // quota. Any other value sets no price text.
            if (depositType == DepositConstants.TYPE_SPECIAL) {
                price.setText(context.getString(R.string.special_auction_good_deposit_price, item.getDeposit()));
            } else if (depositType == DepositConstants.TYPE_QUOTA) {
                price.setText(context.getString(R.string.special_auction_good_use_quota, item.getUseQuota()));
            } else if (depositType == DepositConstants.TYPE_DELAY_LIMIT) {
                price.setText(context.getString(R.string.special_auction_good_use_quota, item.getUseQuota()));
            }
        }
    }
}
