/*
 * Same paged list as its parent, fetched from the history endpoint.
 */
package com.jalteno.auction.fragment;

public class TransactionPreviewRightFragmnt extends TransactionPreviewLeftFragmnt {

    @Override
    public String getProtocolName() {
        return "index/recommend/history/list";
    }
}
