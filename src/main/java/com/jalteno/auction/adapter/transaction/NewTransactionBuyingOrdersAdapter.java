/*
 * Shows the orders the user is buying. Incoming structures are grouped by their buy header, and
 * within each group state-0 items go first. Groups are ordered by auction id, highest first, and
 * each group becomes one section: with a header when header info exists, without one when it is
 * null. The adapter is refreshed once after all sections are added.
 */
package com.jalteno.auction.adapter.transaction;

import android.view.View;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.transaction.TransactionGoodActivity;
import com.jalteno.auction.model.TransactionBuyerStructure;
import com.jalteno.auction.model.TranscationBuyHeaderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewTransactionBuyingOrdersAdapter extends NewTransactionBaseOrdersAdapter {
    private View emptyView;


    public NewTransactionBuyingOrdersAdapter(TransactionGoodActivity context, View emptyView) {
        super(context);
        this.emptyView = emptyView;
    }

    @Override
    public void addItems(List<? extends TransactionBuyerStructure> items) {
        // A null or empty list returns at once, adding no sections and skipping the refresh.
        if (items == null || items.size() == 0) {

            return;
        }
        // The HashMap groups items by header, using the header class's equals and hashCode; items
        // with a null header share the single null key.
        Map<TranscationBuyHeaderInfo, List<TransactionBuyerStructure>> map = new HashMap<>();
        for (TransactionBuyerStructure s : items) {
            List<TransactionBuyerStructure> structures = map.get(s.getTranscationBuyHeaderInfo());
            if (structures == null) {
                structures = new ArrayList<>();
                map.put(s.getTranscationBuyHeaderInfo(), structures);
            }
            addItem(structures, s);
        }
        // The keys are copied into a list because HashMap has no defined order, and a stable
        // section order needs an explicit sort.
        List<TranscationBuyHeaderInfo> sortHeaderInfoList = new ArrayList<>(map.keySet());
        // Sorts non-null headers by auction id, highest first, and puts a null header last; for
        // example ids 5, 9 and a null header give 9, 5, null.
        Collections.sort(sortHeaderInfoList, new Comparator<TranscationBuyHeaderInfo>() {
            @Override
            public int compare(TranscationBuyHeaderInfo o1, TranscationBuyHeaderInfo o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                } else if (o1 == null) {
                    return 1;
                } else if (o2 == null) {
                    return -1;
                } else {
                    // The swapped arguments to Integer.compare make the order descending without
                    // subtraction, which could overflow.
                    return Integer.compare(o2.getAuctionId(), o1.getAuctionId());
                }
            }
        });
        // Each header gets one section in sorted order, so the null-header group, if any, is the
        // last section.
        for (TranscationBuyHeaderInfo info : sortHeaderInfoList) {
            if (info == null) { //没有与之对应的拍品信息
                addSection(new TranscationBuyingGoodSectionWithoutHeader(R.layout.new_buy_item_layout,
                        map.get(info), this));
            } else {
                addSection(new TranscationBuyingGoodSectionWithHeader(R.layout.new_buy_item_header,
                        R.layout.new_buy_item_layout, info, map.get(info), this));
            }
        }
        // A single full refresh after all sections are added, rather than one per section.
        notifyDataSetChanged();
    }

    /**
     * Inserts a state-0 item before the first item whose state is not 0, so state-0 items stay
     * ahead of all others and keep their arrival order; for example [0a, 2b] plus 0c gives [0a,
     * 0c, 2b]. Any other state is appended.
     */
    private void addItem(List<TransactionBuyerStructure> list, TransactionBuyerStructure item) {
        if (item.getState() == 0) {
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).state != 0) {
                        list.add(i, item);
                        return;
                    }
                }
                // Reached when every existing item already has state 0, so the new one goes at the
                // end.
                list.add(item);
            } else {
                list.add(item);
            }
        } else {
            list.add(item);
        }
    }
}
