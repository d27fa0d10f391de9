package com.jalteno.auction.interfaces;

import com.jalteno.auction.model.TransactionBuyerStructure;

/**
 * Callback for taps on entries in the bidder list.
 */
public interface BuyerItemSelectedListener {

    /**
     * 点击竞买人列表
     * @param buyer 被点击的竞买人
     * @param selected 是否呈现被选中状态
     */
    void onItemSelected(TransactionBuyerStructure buyer, boolean selected);
}
