/*
 * A selling-goods section whose header row is a TranscationSellInfoViewHolder, bound with the
 * header info given to the constructor. The layouts, seller structure list and adapter go to the
 * base section.
 */
package com.jalteno.auction.adapter.transaction;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalteno.auction.model.TransactionSellerStructure;
import com.jalteno.auction.model.TranscationSellHeaderInfo;

import java.util.List;

public class TranscationSellingGoodSectionWithHeader extends TranscationBaseSellingGoodSection {

    private TranscationSellHeaderInfo headerInfo;

    public TranscationSellingGoodSectionWithHeader(int headResourceId, int goodResourceId,
                                                   TranscationSellHeaderInfo info,
                                                   List<TransactionSellerStructure> transactionBuyerStructures,
                                                   RecyclerView.Adapter adapter) {
        super(headResourceId, goodResourceId, transactionBuyerStructures, adapter);
        this.headerInfo = info;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new TranscationSellInfoViewHolder(view);
    }

    @Override
    public boolean hideContact() {
        // True for this header variant, false for the header-less one.
        return true;
    }

    @SuppressWarnings("all")
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // Holders of any other type stay unbound. Unlike the buying header, no auction type is
        // passed, so the list is never read here.
        if (holder instanceof TranscationSellInfoViewHolder) {
            ((TranscationSellInfoViewHolder)holder).onBind(headerInfo);
        }
    }
}
