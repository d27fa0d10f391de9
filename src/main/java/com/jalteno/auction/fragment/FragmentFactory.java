/*
 * Maps a tab index to a new instance of that tab's fragment, creating a fresh object on each call.
 * The constants define which index belongs to which screen.
 */
package com.jalteno.auction.fragment;

import android.support.v4.app.Fragment;

public class FragmentFactory {
    public static final int INDEX_PREVIEW_LEFT = 2;
    public static final int INDEX_PREVIEW_RIGHT = 3;
    public static final int INDEX_FIND = 5;
    public static final int INDEX_CONTACT = 1;
    public static final int INDEX_AUCTION_GROUP = 0;
    public static final int INDEX_MINE = 4;

    /**
     * Returns null for any index outside 0 to 5, so callers must handle null. INDEX_FIND yields
     * NewFindFragment, not FindFragment.
     */
    public static Fragment getInstanceByIndex(int index) {
        Fragment fragment = null;
        switch (index) {
            case INDEX_FIND:
                fragment = new NewFindFragment();
                break;
            case INDEX_AUCTION_GROUP:
                fragment = new AuctionGroupFragment();
                break;
            case INDEX_CONTACT:
                fragment = new ContactFragment();
                break;
            case INDEX_PREVIEW_LEFT:
                fragment = new TransactionPreviewLeftFragmnt();
                break;
            case INDEX_PREVIEW_RIGHT:
                fragment = new TransactionPreviewRightFragmnt();
                break;
            case INDEX_MINE:
                fragment = new MyFragment();
            default:
                break;
        }
        return fragment;
    }
}
