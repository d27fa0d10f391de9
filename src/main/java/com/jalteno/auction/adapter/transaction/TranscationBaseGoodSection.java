/*
 * Binds transaction entries into a sectioned RecyclerView, where each row is a LinearLayout
 * container that receives one detail layout per bind. onBindItemViewHolder takes a pending or
 * common layout from TranscationGoodViewCache according to the entry's state, and reuses or
 * creates the holder kept in that layout's tag. It hands the holder to the subclass's
 * bindViewHolder, then returns the container's old children to the cache before attaching the new
 * layout. onBindBaseViewHolder fills the fields both layouts share, and the static helpers show or
 * hide action buttons and send local broadcasts asking the transaction list to reload.
 */
package com.jalteno.auction.adapter.transaction;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.transaction.TranscationGoodViewCache;
import com.jalteno.auction.model.TransactionBuyerStructure;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.TimeUtils;
import com.jalteno.auction.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

/**
 * Subclasses supply the per-state binding through bindViewHolder and decide through hideContact
 * whether the seller contact area is shown.
 */
public abstract class TranscationBaseGoodSection extends StatelessSection {
    /**
     * Assigned by reference in the constructor, not copied, so later changes to the caller's list
     * show up in the next count and bind.
     */
    protected List<? extends TransactionBuyerStructure> structureList;
    /**
     * Kept for subclasses; nothing in this class calls it.
     */
    protected RecyclerView.Adapter adapter;

    public TranscationBaseGoodSection(int headResId, int viewHolderResResId, List<? extends TransactionBuyerStructure> list, RecyclerView.Adapter adapter) {
        super(headResId, viewHolderResResId);
        structureList = list;
        this.adapter = adapter;
    }

    @Override
    public int getContentItemsTotal() {
        // The section's row count is the list size, so an empty list yields a section with no
        // content rows.
        return structureList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // RecyclerView.ViewHolder is abstract, so an anonymous subclass is needed; it holds only
        // the container view, and the real field lookups live in the tag holders created during
        // binding.
        RecyclerView.ViewHolder genericViewHolder = new RecyclerView.ViewHolder(view) {
            @Override
            public String toString() {
                return super.toString();
            }
        };
        return genericViewHolder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The item layout must be a LinearLayout, since the cast would fail otherwise; it acts
        // only as a container for the detail layout added below.
        LinearLayout parent = (LinearLayout) holder.itemView;
        Context context = parent.getContext();
        View structureLayout;

        final TransactionBuyerStructure structure = structureList.get(position);
        // state 0: waiting for payment, uses the pending layout
        if (structure.getState() == 0) {
            structureLayout = TranscationGoodViewCache.getInstance(context).getPendingView(parent);
            ViewHolderBuyingToPay viewHolder;
            // Layouts come back from the cache already tagged when they were bound before, so the
            // holder's findViewById lookups run only the first time a layout is used.
            if (structureLayout.getTag() instanceof ViewHolderBuyingToPay) {
                viewHolder = (ViewHolderBuyingToPay) structureLayout.getTag();
            } else {
                viewHolder = new ViewHolderBuyingToPay(structureLayout);
                structureLayout.setTag(viewHolder);
            }
            bindViewHolder(context, structure, structureLayout, viewHolder);
        } else {
            structureLayout = TranscationGoodViewCache.getInstance(context).getCommonView(parent);
            ViewHolderCommonItem viewHolder;
            if (structureLayout.getTag() instanceof ViewHolderCommonItem) {
                viewHolder = (ViewHolderCommonItem) structureLayout.getTag();
            } else {
                viewHolder = new ViewHolderCommonItem(structureLayout);
                structureLayout.setTag(viewHolder);
            }
            bindViewHolder(context, structure, structureLayout, viewHolder);
        }

        // Visibility is set in both branches because cached layouts may still carry the state from
        // an earlier bind.
        if (hideContact()) {
            structureLayout.findViewById(R.id.contact_layout).setVisibility(View.GONE);
        } else {
            structureLayout.findViewById(R.id.contact_layout).setVisibility(View.VISIBLE);
            structureLayout.findViewById(R.id.contact_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), PersonalInfoActivity.class);
                    // The seller id is read from the entry captured when this row was bound, so a
                    // click opens the profile for that entry.
                    intent.putExtra("uid", structure.getSellerId());
                    v.getContext().startActivity(intent);
                }
            });
        }
        // Old children are recycled before the new layout is added; doing it afterwards would also
        // hand the new layout back to the cache, because the loop walks every child.
        recycleView(parent);
        parent.addView(structureLayout);
    }

    public static void onBindBaseViewHolder(final Context context, ViewHolderCommonItem holder, final TransactionBuyerStructure structure) {
        // Hidden first so a reused layout does not keep the receive time shown for an earlier
        // entry; only state 2 makes it visible again.
        holder.item_sellitem_receivetime.setVisibility(View.GONE);
        holder.oppositeName.setText(structure.getSellerName());

        // order state codes -> status label
        switch (structure.getState()) {
            case -1:
                holder.state.setText("\u8ba2\u5355\u53d6\u6d88");
                break;
            case 0:
                holder.state.setText("\u5f85\u4ed8\u6b3e");
                break;
            case 1:
                holder.state.setText("\u5f85\u53d1\u8d27");
                break;
            case 2:
                holder.state.setText("\u5df2\u53d1\u8d27");
                holder.item_sellitem_receivetime.setVisibility(View.VISIBLE);
                // The expected finish time is divided by 1000 before being formatted.
                String difference = TimeUtils.calculateDifference(structure.getTransactionExpectFinishTime() / 1000L);
                // The text is cut just after the first occurrence of the marker character; if the
                // marker is missing, indexOf returns -1 and substring(0, 0) leaves an empty
                // remainder after the prefix.
                holder.item_sellitem_receivetime.setText("\u5269\u4f59\u6536\u8d27\u65f6\u95f4\uff1a " + difference.substring(0, difference.indexOf("\u5206") + 1));
                break;
            case 3:
                holder.state.setText("\u4ea4\u6613\u6210\u529f");
                break;
            case 4:
                holder.state.setText("\u9000\u6b3e\u4e2d");
                break;
            case 5:
                holder.state.setText("\u9000\u6b3e\u4e2d");
                break;
            case 6:
                holder.state.setText("\u9000\u6b3e\u6210\u529f");
                break;
            case 7:
                holder.state.setText("\u8ba2\u5355\u53d6\u6d88\u4e2d");
                break;
            case 8:
                holder.state.setText("\u8ba2\u5355\u53d6\u6d88\u4e2d");
                break;
        }
        // For example, auction order 3 gives "Lot3" plus the separator and the description; zero
        // or negative orders show the description alone.
        if (structure.getAuctionOrder() > 0) {
            holder.description.setText("Lot" + structure.getAuctionOrder() + "\uff1a" + structure.getDescription());
        } else {
            holder.description.setText(structure.getDescription());
        }
        holder.price.setText("\u4ef7\u683c\uff1a" + Utils.formatFloatNumber(structure.getTransactionPrice()));

        // A value of 1 replaces the freight amount with fixed text; any other value shows the
        // formatted freight.
        if (structure.getPayFreightAfterReceive() == 1) {
            holder.transport.setText("\u8fd0\u8d39\uff1a\u5230\u4ed8");
        } else {
            holder.transport.setText("\u8fd0\u8d39\uff1a" + Utils.formatFloatNumber(structure.getFreight()));
        }

        // Source 1 shows the commission and 0 clears it. Any other value also clears the
        // commission text. The total is set in every branch.
        if (structure.getSource() == 1) {
            holder.commission.setText("\u4e70\u65b9\u4f63\u91d1\uff1a" + Utils.formatFloatNumber(structure.getCommission()));
            holder.total.setText("\u603b\u8ba1\uff1a" + Utils.formatFloatNumber(structure.getItemTotalPay()));
        } else if (structure.getSource() == 0){
            holder.commission.setText("");
            holder.total.setText("\u603b\u8ba1\uff1a" + Utils.formatFloatNumber(structure.getItemTotalPay()));
        } else {
            holder.commission.setText("");
            holder.total.setText("\u603b\u8ba1\uff1a" + Utils.formatFloatNumber(structure.getItemTotalPay()));
        }

        // The favicon path is turned into a full URL by NetworkUtils before ImageLoader loads it
        // into the view.
        ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(structure.getFaviconUrl()), holder.favicon);
    }

    /**
     * Holder for the pending layout; it adds the pay-all bar on top of the common fields.
     */
    public static class ViewHolderBuyingToPay extends ViewHolderCommonItem {
        public View payAllLayout;
        private View divider;
        private View chooseIcon;
        private TextView chooseText;
        private TextView totalPrice;
        private View payButton;

        public ViewHolderBuyingToPay(View view) {
            super(view);
            // The pending layout must contain pay_all_layout, because its children are looked up
            // on it without a null check.
            payAllLayout = view.findViewById(R.id.pay_all_layout);
            divider = payAllLayout.findViewById(R.id.pay_all_layout_divider);
            chooseIcon = payAllLayout.findViewById(R.id.all_choose_iv);
            chooseText =  payAllLayout.findViewById(R.id.all_choose_tv);
            totalPrice = payAllLayout.findViewById(R.id.total_pay_count_value);
            payButton = payAllLayout.findViewById(R.id.btn_to_pay_selected);
        }

        public View getDivider() {
            return divider;
        }

        /**
         * Overrides the parent getters so callers get the pay-all bar's choose views instead of
         * the dispatch-all ones, which the parent keeps in private fields.
         */
        @Override
        public View getChooseIcon() {
            return chooseIcon;
        }

        @Override
        public TextView getChooseText() {
            return chooseText;
        }

        public TextView getTotalPrice() {
            return totalPrice;
        }

        public View getPayButton() {
            return payButton;
        }
    }

    /**
     * Holder for the fields shared by both detail layouts; any id missing from a layout leaves its
     * field null.
     */
    public static class ViewHolderCommonItem extends RecyclerView.ViewHolder {
        public TextView oppositeName;
        public TextView oppositeContact;
        public TextView description;
        public TextView price;
        public TextView commission;
        public TextView transport;
        public TextView total;
        public ImageView favicon;
        public TextView state;

        public Button btnAuxiliary;
        public Button btnNegLeft;
        public Button btnNegMiddle;
        public Button btnNegative;
        public Button btnPositive;

        public TextView item_sellitem_receivetime;

        public ImageView btnChoose;

        public View dispatchAllLayout;
        private View chooseIcon;
        private TextView chooseText;
        private View dispatchButton;
        private View actionView;


        public ViewHolderCommonItem(View view) {
            super(view);
            oppositeName = view.findViewById(R.id.seller_name);
            oppositeContact = view.findViewById(R.id.seller_contact);
            description = view.findViewById(R.id.description);
            price = view.findViewById(R.id.price);
            commission =  view.findViewById(R.id.commission);
            transport = view.findViewById(R.id.transport);
            total = view.findViewById(R.id.total);
            favicon = view.findViewById(R.id.favicon);
            state = view.findViewById(R.id.state);
            btnAuxiliary = view.findViewById(R.id.btn_show_auxiliary);
            btnNegLeft = view.findViewById(R.id.btn_negative_left);
            btnNegMiddle = view.findViewById(R.id.btn_negative_middle);
            btnNegative = view.findViewById(R.id.btn_negative);
            btnPositive = view.findViewById(R.id.btn_positive);

            item_sellitem_receivetime = view.findViewById(R.id.item_sellitem_receivetime);

            actionView = view.findViewById(R.id.action_layout);

            btnChoose = (ImageView) view.findViewById(R.id.iv_choose);

            // The dispatch-all bar is optional; when the layout lacks it, the choose and dispatch
            // getters return null.
            dispatchAllLayout = view.findViewById(R.id.dispatch_all_layout);
            if (null != dispatchAllLayout) {
                chooseIcon = dispatchAllLayout.findViewById(R.id.all_choose_iv);
                chooseText = dispatchAllLayout.findViewById(R.id.all_choose_tv);
                dispatchButton = dispatchAllLayout.findViewById(R.id.btn_to_dispatch_selected);
            }
        }

        public View getActionView() {
            return actionView;
        }

        public View getDispatchAllLayout() {
            return dispatchAllLayout;
        }

        public View getChooseIcon() {
            return chooseIcon;
        }

        public TextView getChooseText() {
            return chooseText;
        }

        public View getDispatchButton() {
            return dispatchButton;
        }
    }

    /**
     * Called once per bind after the layout and holder are chosen, and before contact visibility
     * is set and the layout is attached.
     */
    public abstract void bindViewHolder(Context context, TransactionBuyerStructure structure, View structureLayout, ViewHolderCommonItem viewHolder);
    /**
     * Read on every bind, so the answer can change between binds.
     */
    public abstract boolean hideContact();

    /**
     * Because layouts are reused, each call replaces any listener and text left from an earlier
     * bind.
     */
    protected static void showButtonWithEvent(Button button, String text, View.OnClickListener onClick) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(onClick);
    }

    /**
     * GONE removes the positive button from layout and leaves the auxiliary button invisible but
     * still taking space; every other button just turns INVISIBLE and keeps its space. The
     * auxiliary argument is ignored unless the button is the positive one.
     */
    protected static void hideButton(Button button, @Nullable Button auxiliary) {
        if (button.getId() == R.id.btn_positive && auxiliary != null) {
            button.setVisibility(View.GONE);
            auxiliary.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered with it in the same process,
     * here for the list reload action.
     */
    public static void sendStateChangeBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_TRANSACTION_LIST_RELOAD"));
    }

    /**
     * Lets callers send their own intent with a custom action or extras instead of the fixed
     * reload action.
     */
    protected static void sendStateChangeBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void recycleView(ViewGroup parent) {
        // The loop runs from the last child down, so removing a child does not shift the indexes
        // of children still to be visited.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View view = parent.getChildAt(i);
            // The common check comes first, so a child that holds both markers goes to the common
            // cache; children with neither marker are just removed.
            if (view.findViewById(R.id.common_item) != null) {
                TranscationGoodViewCache.getInstance(parent.getContext()).recycleCommonView(view);
            } else if (view.findViewById(R.id.pending_item) != null) {
                TranscationGoodViewCache.getInstance(parent.getContext()).recyclePendingView(view);
            } else {
                parent.removeView(view);
            }
        }
    }
}
