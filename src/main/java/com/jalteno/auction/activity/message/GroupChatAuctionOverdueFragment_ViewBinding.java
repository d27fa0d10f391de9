/*
 * Fills the list, back-to-top button and empty-view fields of GroupChatAuctionOverdueFragment from
 * a root view and clears them again. Each lookup throws if its id is missing, and the list and
 * button must also match their classes. Unbinding a second time throws.
 */
package com.jalteno.auction.activity.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteno.auction.R;

public class GroupChatAuctionOverdueFragment_ViewBinding implements Unbinder {
    private GroupChatAuctionOverdueFragment target;

    @UiThread
    public GroupChatAuctionOverdueFragment_ViewBinding(GroupChatAuctionOverdueFragment target, View source) {
        this.target = target;

        target.groupChatOverdateList = Utils.findRequiredViewAsType(source, R.id.group_chat_overdate_list, "field 'groupChatOverdateList'", ListView.class);
        target.returnToTop = Utils.findRequiredViewAsType(source, R.id.group_chat_back_to_top, "field 'returnToTop'", ImageView.class);
        // The empty layout is kept as a plain View, so only its presence is checked.
        target.mEmptyView = Utils.findRequiredView(source, R.id.grou_auction_list_empty_layout, "field 'mEmptyView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        GroupChatAuctionOverdueFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so that a later unbind() call fails the null check.
        this.target = null;

        target.groupChatOverdateList = null;
        target.returnToTop = null;
        target.mEmptyView = null;
    }
}
