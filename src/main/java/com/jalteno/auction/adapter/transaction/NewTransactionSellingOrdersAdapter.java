/*
 * Shows the orders the user is selling, with the same flow as the buying adapter. Each item is
 * cast to a seller structure and grouped by its selling header, and state-1 items go first within
 * each group. Groups are sorted by auction id, highest first, with a null header last, and each
 * group becomes a section with or without a header.
 */
package com.jalteno.auction.adapter.transaction;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.transaction.TransactionGoodActivity;
import com.jalteno.auction.model.TransactionBuyerStructure;
import com.jalteno.auction.model.TransactionSellerStructure;
import com.jalteno.auction.model.TranscationSellHeaderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewTransactionSellingOrdersAdapter extends NewTransactionBaseOrdersAdapter {
    public NewTransactionSellingOrdersAdapter(TransactionGoodActivity context) {
        super(context);
    }


    @Override
    public void addItems(List<? extends TransactionBuyerStructure> items) {
        Map<TranscationSellHeaderInfo, List<TransactionSellerStructure>> map = new HashMap<>();
        // Every element must be a TransactionSellerStructure, or the cast below throws
        // ClassCastException; an empty list adds no sections but still triggers the refresh.
        for (TransactionBuyerStructure item : items) {
            TransactionSellerStructure s = (TransactionSellerStructure) item;
            List<TransactionSellerStructure> structures = map.get(s.getSellingHeaderInfo());
            if (structures == null) {
                structures = new ArrayList<>();
                // A null header is a valid HashMap key, so all items without selling header info
                // end up in one group.
                map.put(s.getSellingHeaderInfo(), structures);
            }
            addItem(structures, s);
        }
        List<TranscationSellHeaderInfo> sortHeaderInfoList = new ArrayList<>(map.keySet());
        // Same ordering as the buying side: for example auction ids 3 and 7 and a null header sort
        // to 7, 3, null.
        Collections.sort(sortHeaderInfoList, new Comparator<TranscationSellHeaderInfo>() {
            @Override
            public int compare(TranscationSellHeaderInfo o1, TranscationSellHeaderInfo o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                } else if (o1 == null) {
                    return 1;
                } else if (o2 == null) {
                    return -1;
                }
                return Integer.compare(o2.getAuctionId(), o1.getAuctionId());
            }
        });
        // A null header produces the headerless section, and every other header produces a section
        // that shows that header.
        for (TranscationSellHeaderInfo info : sortHeaderInfoList) {
            if (info == null) {
                addSection(new TranscationSellingGoodSectionWithoutHeader(R.layout.new_buy_item_layout,
                        map.get(info), this));
            } else {
                addSection(new TranscationSellingGoodSectionWithHeader(R.layout.new_buy_item_header,
                        R.layout.new_buy_item_layout, info, map.get(info), this));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Puts a state-1 item just before the first item whose state is not 1, keeping state-1 items
     * first in arrival order; for example [1a, 0b] plus 1c gives [1a, 1c, 0b]. Other states are
     * appended.
     */
    private void addItem(List<TransactionSellerStructure> list, TransactionSellerStructure item) {
        if (item.getState() == 1) {
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).state != 1) {
                        list.add(i, item);
                        return;
                    }
                }
                list.add(item);
            } else {
                list.add(item);
            }
        } else {
            list.add(item);
        }
    }
}
