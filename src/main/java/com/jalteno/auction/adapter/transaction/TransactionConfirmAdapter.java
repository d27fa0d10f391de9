/*
 * Binds a ListView for confirming a transaction: row 0 shows the receiver's address, or a prompt
 * to add one, and each later row shows one auction item with its seller, photo and price
 * breakdown. setData supplies a TransactionConfirmReturnVO and refreshes the list. getCount,
 * getItem, getItemViewType and getView all map list positions onto that object, with item rows
 * offset by one. Row views are inflated per view type, and their holders are kept in the view tag
 * for reuse. Taps start other screens through the host fragment's startActivityForResult, so
 * results come back to that fragment.
 */
package com.jalteno.auction.adapter.transaction;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.message.AbsMsgTransactionWatchPictureActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforAddrActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforAddrAddActivity;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.service.protocol.meta.TransactionConfirmItemVO;
import com.jalteno.auction.service.protocol.meta.TransactionConfirmReturnVO;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TransactionConfirmAdapter extends BaseAdapter {
    /**
     * View type values; both must stay below getViewTypeCount, which ListView requires.
     */
    public static final int ADDRESS_ITEM = 1;
    public static final int AUCTION_ITEM = 2;
    
    /**
     * Null until setData is called; while it is null the list shows no rows.
     */
    private TransactionConfirmReturnVO mConfirmReturnVO = null;
    private BaseFragment mContext = null;

    public TransactionConfirmAdapter(BaseFragment context) {
        this.mContext = context;
    }

    /**
     * Replaces the whole data object and redraws every row.
     */
    public void setData(TransactionConfirmReturnVO confirmReturnVO) {
        this.mConfirmReturnVO = confirmReturnVO;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One address row plus one row per item, so 3 items give 4 rows. A null object or null
        // item list gives 0 rows, hiding the address row as well.
        return mConfirmReturnVO != null && mConfirmReturnVO.items != null ? mConfirmReturnVO.items.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns the whole return object that feeds the address row; position n
        // returns items[n-1].
        return mConfirmReturnVO != null && mConfirmReturnVO.items != null ? (position == 0 ? mConfirmReturnVO : mConfirmReturnVO.items.get(position-1)) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns 3, not 2, because the types in use are 1 and 2, and ListView needs every type to be
     * less than this count.
     */
    public int getViewTypeCount() {
        return 3;
    }

    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return ADDRESS_ITEM;

            default:
                return AUCTION_ITEM;
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        int type = getItemViewType(position);
        // A new row is inflated only when there is no recycled view. ListView recycles views per
        // view type, so a reused view's tag always holds the matching holder class.
        if (convertView == null) {
            switch (type) {
                case ADDRESS_ITEM:
                    convertView = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.transacction_good_receiver_address, parent, false);
                    viewHolder = new ViewHolderAddres(convertView);
                    break;
                default:
                    convertView = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.transacction_auction_item, parent, false);
                    viewHolder = new ViewHolderAuctionItem(convertView);
                    break;
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call because a recycled row still shows the data of its previous
        // position.
        onBindViewHolder(viewHolder, position);
        return convertView;
    }

    private void onBindViewHolder(ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ADDRESS_ITEM:
                ViewHolderAddres viewHolderAddres = (ViewHolderAddres) holder;
                onBindViewHolderAddress(viewHolderAddres);
                break;
            default:
                ViewHolderAuctionItem viewHolderAuctionItem = (ViewHolderAuctionItem) holder;
                // Subtracting one turns the list position into an index into items, skipping the
                // address row.
                onBindViewHolderAuctionItem(viewHolderAuctionItem, position - 1);
                break;
        }
    }

    private void onBindViewHolderAddress(ViewHolderAddres holder) {
        // The filled address card shows only when name, phone and full address are all non-empty;
        // if any is missing, the add-receiver prompt shows instead.
        if (!TextUtils.isEmpty(mConfirmReturnVO.receiver_name)
                && !TextUtils.isEmpty(mConfirmReturnVO.receiver_phone_number)
                && !TextUtils.isEmpty(mConfirmReturnVO.receiver_full_address)) {
            holder.receiverLayout.setVisibility(View.VISIBLE);
            holder.addReceiverLayout.setVisibility(View.GONE);
            holder.receiverName.setText("收货人：" + mConfirmReturnVO.receiver_name);
            holder.receiverPhone.setText(mConfirmReturnVO.receiver_phone_number);
            holder.receiverAddr.setText(mConfirmReturnVO.receiver_full_address);
            holder.receiverLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext.getActivity(), MyUserInforAddrAddActivity.class);
                    // Request code 2 marks this launch, and code 1 marks the add-address prompt
                    // below, so the fragment can tell the results apart.
                    mContext.startActivityForResult(intent, 2);
                }
            });
        } else {
            holder.receiverLayout.setVisibility(View.GONE);
            holder.addReceiverLayout.setVisibility(View.VISIBLE);
            // Opens the address screen with the IS_FROM_TRAN flag set to true, and request code 1.
            holder.addReceiverLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext.getActivity(), MyUserInforAddrActivity.class);
                    intent.putExtra("IS_FROM_TRAN", true);
                    mContext.startActivityForResult(intent, 1);
                }
            });
        }

    }

    private void onBindViewHolderAuctionItem(ViewHolderAuctionItem holder, int position) {
        // The position here is already shifted, so it indexes items directly.
        final TransactionConfirmItemVO confirmItemVO = mConfirmReturnVO.items.get(position);
        // Avatar and photo loads are skipped when their path is empty; non-empty paths are turned
        // into full URLs by NetworkUtils.getImageUrl.
        if (!TextUtils.isEmpty(confirmItemVO.seller_favicon)) {
            ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(confirmItemVO.seller_favicon), holder.sellerAvatar, ImageLoadConfig.INSTANCE.getPersonImageOptions());
        }
        holder.sellerName.setText("卖家：" + confirmItemVO.seller_name);
        if (!TextUtils.isEmpty(confirmItemVO.favicon_url)) {
            ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(confirmItemVO.favicon_url),
                    holder.faviconPhoto);
        }
        // Tapping the photo opens the picture screen for this item's auction_good_id.
        holder.faviconPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AbsMsgTransactionWatchPictureActivity.start(mContext.getActivity(),confirmItemVO.auction_good_id);
            }
        });

        holder.faviconDesiciption.setText(confirmItemVO.description);
        // Each amount passes through Utils.formatFloatNumber, and a label is added before it.
        holder.faviconCommission.setText("买方佣金：" + Utils.formatFloatNumber(confirmItemVO.commission));
        holder.transactionPrice.setText("成交价：" + Utils.formatFloatNumber(confirmItemVO.transaction_price));
        // A value of 1 for pay_freight_after_receive shows a pay-on-delivery label instead of the
        // freight amount.
        if (confirmItemVO.pay_freight_after_receive == 1) {
            holder.freightPrice.setText("运费：到付");
        } else {
            holder.freightPrice.setText("运费：" + Utils.formatFloatNumber(confirmItemVO.freight));
        }
        // The total is the sum from getItemTotalPay; for example a price of 100, a commission of 5
        // and freight of 10 show 115.
        holder.totalPrice.setText("总价：" + Utils.formatFloatNumber(getItemTotalPay(confirmItemVO)));
    }

    /**
     * Holds the views of the address row, looked up once when the row is inflated.
     */
    class ViewHolderAddres extends ViewHolder {
        private LinearLayout receiverLayout;
        private TextView receiverName;
        private TextView receiverPhone;
        private TextView receiverAddr;
        private RelativeLayout addReceiverLayout;

        public ViewHolderAddres(View itemView) {
            receiverLayout = (LinearLayout) itemView.findViewById(R.id.receiver_layout);
            receiverName = (TextView) itemView.findViewById(R.id.receiver_name);
            receiverPhone = (TextView) itemView.findViewById(R.id.receiver_phone);
            receiverAddr = (TextView) itemView.findViewById(R.id.receiver_addr);
            addReceiverLayout = (RelativeLayout) itemView.findViewById(R.id.add_receiver_layout);
        }
    }

    /**
     * Holds the views of one auction item row, looked up once when the row is inflated.
     */
    class ViewHolderAuctionItem extends ViewHolder {
        ImageView sellerAvatar;
        TextView sellerName;
        ImageView faviconPhoto;
        TextView faviconDesiciption;
        TextView faviconCommission;
        TextView transactionPrice;
        TextView freightPrice;
        TextView totalPrice;

        public ViewHolderAuctionItem(View itemView) {
            sellerAvatar = (ImageView) itemView.findViewById(R.id.seller_avatar);
            sellerName = (TextView) itemView.findViewById(R.id.seller_name);
            faviconPhoto = (ImageView) itemView.findViewById(R.id.favicon_photo);
            faviconDesiciption = (TextView) itemView.findViewById(R.id.favicon_description);
            faviconCommission = (TextView) itemView.findViewById(R.id.favicon_commission);
            transactionPrice = (TextView) itemView.findViewById(R.id.transaction_price);
            freightPrice = (TextView) itemView.findViewById(R.id.freight_price);
            totalPrice = (TextView) itemView.findViewById(R.id.total_price);
        }
    }

    /**
     * Empty shared base, so getView can store and read either holder type through one tag;
     * onBindViewHolder casts it back by view type.
     */
    class ViewHolder {
    }

    /**
     * Adds transaction price, commission and freight as doubles.
     */
    private double getItemTotalPay(final TransactionConfirmItemVO confirmItemVO) {
        return confirmItemVO.transaction_price + confirmItemVO.commission + confirmItemVO.freight;
    }
}
