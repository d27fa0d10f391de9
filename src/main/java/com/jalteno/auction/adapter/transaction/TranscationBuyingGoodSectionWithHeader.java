/*
 * A buying-goods section that shows a real header row: it hands both layouts, the structure list
 * and the adapter to the base section. It keeps the header info and the first structure's auction
 * type, and binds both into a TranscationBuyInfoViewHolder.
 */
package com.jalteno.auction.adapter.transaction;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalteno.auction.model.TransactionBuyerStructure;
import com.jalteno.auction.model.TranscationBuyHeaderInfo;

import java.util.List;

public class TranscationBuyingGoodSectionWithHeader extends TranscationBuyingGoodBaseSection {
    private TranscationBuyHeaderInfo transcationBuyHeaderInfo;
    private int auctionType;
    public TranscationBuyingGoodSectionWithHeader(int headResourceId, int goodResourceId,
                                                  TranscationBuyHeaderInfo info,
                                                  List<TransactionBuyerStructure> transactionBuyerStructures,
                                                  RecyclerView.Adapter adapter) {
        super(headResourceId, goodResourceId, transactionBuyerStructures, adapter);
        this.transcationBuyHeaderInfo = info;
        // Reads element 0, so an empty list throws IndexOutOfBoundsException. That one auction
        // type is then shown in the header for the whole section.
        this.auctionType = transactionBuyerStructures.get(0).auctionType;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new TranscationBuyInfoViewHolder(view);
    }

    @Override
    public boolean hideContact() {
        return true;
    }

    @SuppressWarnings("all")
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // A holder of any other type is left unbound.
        if (holder instanceof TranscationBuyInfoViewHolder) {
            ((TranscationBuyInfoViewHolder) holder).onBind(transcationBuyHeaderInfo, auctionType);
        }
    }
}
