/*
 * A header-less selling-goods section: it reuses the buying side's empty-header layout and hands
 * the item layout, list and adapter to the base section. It returns false from hideContact.
 */
package com.jalteno.auction.adapter.transaction;

import android.support.v7.widget.RecyclerView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.TransactionSellerStructure;

import java.util.List;

public class TranscationSellingGoodSectionWithoutHeader extends TranscationBaseSellingGoodSection {
    public TranscationSellingGoodSectionWithoutHeader(int goodResourceId,
                                                      List<TransactionSellerStructure> transactionSellerStructures,
                                                      RecyclerView.Adapter adapter) {
        super(R.layout.new_buy_item_empty_header, goodResourceId, transactionSellerStructures, adapter);
    }

    @Override
    public boolean hideContact() {
        return false;
    }
}
