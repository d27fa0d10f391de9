/*
 * Base for sectioned RecyclerView adapters that show a user's transaction orders grouped under
 * auction headers. Subclasses build the sections in addItems, clearItems drops them all, and the
 * stored activity is passed on when a state-change broadcast is sent.
 */
package com.jalteno.auction.adapter.transaction;

import android.support.v4.util.Pair;

import com.jalteno.auction.activity.transaction.TransactionGoodActivity;
import com.jalteno.auction.model.TransactionBuyerStructure;
import com.jalteno.auction.model.TranscationBuyHeaderInfo;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class NewTransactionBaseOrdersAdapter extends SectionedRecyclerViewAdapter {
    protected TransactionGoodActivity context;

    protected final List<Pair<TranscationBuyHeaderInfo, List<TransactionBuyerStructure>>> mList
            = new ArrayList<>();

    public NewTransactionBaseOrdersAdapter(TransactionGoodActivity context) {
        this.context = context;
    }
    /**
     * Hands the stored activity to the static TranscationBaseGoodSection helper, so sections can
     * trigger the broadcast through their adapter.
     */
    public void sendStateChangeBroadcast(){
        TranscationBaseGoodSection.sendStateChangeBroadcast(context);
    }

    public void clearItems() {
        // Removes every section, so the next addItems call starts from an empty adapter.
        removeAllSections();
    }

    /**
     * Implementations group the items into sections and append them to any sections already
     * present.
     */
    public abstract void addItems(List<? extends TransactionBuyerStructure> items);
}
