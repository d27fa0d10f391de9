/*
 * Connects the preview fragment's three view fields to views found by id in the inflated layout,
 * and later detaches them. The constructor fails through the required-view lookup when an id is
 * missing. unbind nulls the fields and the stored target, so a second unbind throws.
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

public class GroupChatAuctionPreviewFragment_ViewBinding implements Unbinder {
    private GroupChatAuctionPreviewFragment target;

    @UiThread
    public GroupChatAuctionPreviewFragment_ViewBinding(GroupChatAuctionPreviewFragment target, View source) {
        this.target = target;

        target.groupChatAuctionPreviewList = Utils.findRequiredViewAsType(source, R.id.group_chat_comingsoon_list, "field 'groupChatAuctionPreviewList'", ListView.class);
        target.returnToTop = Utils.findRequiredViewAsType(source, R.id.group_chat_back_to_top, "field 'returnToTop'", ImageView.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.grou_auction_list_empty_layout, "field 'mEmptyView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        GroupChatAuctionPreviewFragment target = this.target;
        // Clearing the target first makes a repeated unbind fail at once instead of touching a
        // released fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.groupChatAuctionPreviewList = null;
        target.returnToTop = null;
        target.mEmptyView = null;
    }
}
