/*
 * A buying-goods section with no visible header: it passes the fixed empty-header layout to the
 * base section with the item layout, list and adapter. It returns false from hideContact, the
 * opposite of the header variant.
 */
package com.jalteno.auction.adapter.transaction;

import android.support.v7.widget.RecyclerView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.TransactionBuyerStructure;

import java.util.List;

public class TranscationBuyingGoodSectionWithoutHeader extends TranscationBuyingGoodBaseSection {


    public TranscationBuyingGoodSectionWithoutHeader(int goodResourceId,
                                                     List<TransactionBuyerStructure> transactionBuyerStructures,
                                                     RecyclerView.Adapter adapter) {
        super(R.layout.new_buy_item_empty_header, goodResourceId, transactionBuyerStructures, adapter);
    }

    @Override
    public boolean hideContact() {
        return false;
    }

}
