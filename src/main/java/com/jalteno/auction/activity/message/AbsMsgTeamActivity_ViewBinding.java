/*
 * Fills the view fields of AbsMsgTeamActivity from its layout and later clears them. The
 * constructor looks up each field's view by id under a root view; the three tab labels, the
 * auction name, price, action, record and countdown labels, the image and the two layouts are also
 * checked against a class. unbind() then sets every one of those fields back to null. A binder is
 * meant to be created once and unbound once; a second unbind() throws.
 */
package com.jalteno.auction.activity.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteno.auction.R;

public class AbsMsgTeamActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields were filled. unbind() sets it to null, which is how a repeated
     * unbind is detected.
     */
    private AbsMsgTeamActivity target;

    @UiThread
    public AbsMsgTeamActivity_ViewBinding(AbsMsgTeamActivity target) {
        // Uses the window's decor view as the search root, so it must run after the activity's
        // content view is set, or the required lookups find no views.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AbsMsgTeamActivity_ViewBinding(AbsMsgTeamActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent under the root or the view is not of
        // the given class. The quoted field name appears in that error message.
        target.groupChatTab1 = Utils.findRequiredViewAsType(source, R.id.group_chat_tab_text1, "field 'groupChatTab1'", TextView.class);
        target.groupChatTab2 = Utils.findRequiredViewAsType(source, R.id.group_chat_tab_text2, "field 'groupChatTab2'", TextView.class);
        target.groupChatTab3 = Utils.findRequiredViewAsType(source, R.id.group_chat_tab_text3, "field 'groupChatTab3'", TextView.class);
        // The baselines, tip bar, message container and fragment container are kept as plain View,
        // so only their presence is checked, not their class.
        target.chatTab1Baseline = Utils.findRequiredView(source, R.id.chat_tab1_baseline, "field 'chatTab1Baseline'");
        target.chatTab2Baseline = Utils.findRequiredView(source, R.id.chat_tab2_baseline, "field 'chatTab2Baseline'");
        target.chatTab3Baseline = Utils.findRequiredView(source, R.id.chat_tab3_baseline, "field 'chatTab3Baseline'");
        target.topTipBar = Utils.findRequiredView(source, R.id.top_tip_bar, "field 'topTipBar'");
        target.groupChatAuctionDetailLayout = Utils.findRequiredViewAsType(source, R.id.group_chat_auction_detail_layout, "field 'groupChatAuctionDetailLayout'", LinearLayout.class);
        target.groupChatAuctionName = Utils.findRequiredViewAsType(source, R.id.group_chat_ongoing_name, "field 'groupChatAuctionName'", TextView.class);
        target.groupChatAuctionImage = Utils.findRequiredViewAsType(source, R.id.group_chat_ongoing_image, "field 'groupChatAuctionImage'", ImageView.class);
        target.groupChatAuctionAction = Utils.findRequiredViewAsType(source, R.id.group_chat_auction_action, "field 'groupChatAuctionAction'", TextView.class);
        target.groupChatAuctionRecord = Utils.findRequiredViewAsType(source, R.id.group_chat_ongoing_record, "field 'groupChatAuctionRecord'", TextView.class);
        target.groupChatAuctionPrice = Utils.findRequiredViewAsType(source, R.id.group_chat_ongoing_price, "field 'groupChatAuctionPrice'", TextView.class);
        target.groupChatAuctionCountdownLayout = Utils.findRequiredViewAsType(source, R.id.ll_count_time, "field 'groupChatAuctionCountdownLayout'", LinearLayout.class);
        target.groupChatAuctionCountdown = Utils.findRequiredViewAsType(source, R.id.group_chat_ongoing_countdown, "field 'groupChatAuctionCountdown'", TextView.class);
        target.mGroupChatMsgContainer = Utils.findRequiredView(source, R.id.message_activity_list_view_container, "field 'mGroupChatMsgContainer'");
        target.groupChatInputContainer = Utils.findRequiredViewAsType(source, R.id.group_chat_input_container, "field 'groupChatInputContainer'", FrameLayout.class);
        target.fragmentContainerLayout = Utils.findRequiredView(source, R.id.fragment_container_layout, "field 'fragmentContainerLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads the target into a local first so the field can be cleared before the views are
        // released.
        AbsMsgTeamActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the views so that any later unbind() call hits the check above and
        // throws.
        this.target = null;

        // Dropping these references means the activity no longer holds views from this layout
        // after unbinding.
        target.groupChatTab1 = null;
        target.groupChatTab2 = null;
        target.groupChatTab3 = null;
        target.chatTab1Baseline = null;
        target.chatTab2Baseline = null;
        target.chatTab3Baseline = null;
        target.topTipBar = null;
        target.groupChatAuctionDetailLayout = null;
        target.groupChatAuctionName = null;
        target.groupChatAuctionImage = null;
        target.groupChatAuctionAction = null;
        target.groupChatAuctionRecord = null;
        target.groupChatAuctionPrice = null;
        target.groupChatAuctionCountdownLayout = null;
        target.groupChatAuctionCountdown = null;
        target.mGroupChatMsgContainer = null;
        target.groupChatInputContainer = null;
        target.fragmentContainerLayout = null;
    }
}
