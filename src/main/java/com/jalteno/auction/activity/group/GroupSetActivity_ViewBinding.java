/*
 * Butter Knife binder that fills six view fields of GroupSetActivity (three row layouts and their
 * switches) from a root view, and clears them again on unbind. It must be built after the
 * activity's content view is set, and unbind can succeed only once.
 */
package com.jalteno.auction.activity.group;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteno.auction.R;

public class GroupSetActivity_ViewBinding implements Unbinder {
    private GroupSetActivity target;

    @UiThread
    public GroupSetActivity_ViewBinding(GroupSetActivity target) {
        // With no root given, every lookup searches the activity's whole decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GroupSetActivity_ViewBinding(GroupSetActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent and names the field in its message; the
        // AsType variant also casts the view to SwitchCompat.
        target.groupSetHideMemberLayout = Utils.findRequiredView(source, R.id.group_set_hide_member_layout, "field 'groupSetHideMemberLayout'");
        target.groupSetHideMemberSwitch = Utils.findRequiredViewAsType(source, R.id.group_set_hide_member_switch, "field 'groupSetHideMemberSwitch'", SwitchCompat.class);
        target.groupSetAuctionMuteLayout = Utils.findRequiredView(source, R.id.group_set_auction_mute_layout, "field 'groupSetAuctionMuteLayout'");
        target.groupSetAuctionMuteSwitch = Utils.findRequiredViewAsType(source, R.id.group_set_auction_mute_switch, "field 'groupSetAuctionMuteSwitch'", SwitchCompat.class);
        target.groupSetSectionIgnoreLayout = Utils.findRequiredView(source, R.id.group_set_section_ignore_layout, "field 'groupSetSectionIgnoreLayout'");
        target.groupSetSectionIgnoreSwitch = Utils.findRequiredViewAsType(source, R.id.group_set_section_ignore_switch, "field 'groupSetSectionIgnoreSwitch'", SwitchCompat.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GroupSetActivity target = this.target;
        // A second unbind fails here rather than clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first marks this binder as used before the fields are nulled.
        this.target = null;

        target.groupSetHideMemberLayout = null;
        target.groupSetHideMemberSwitch = null;
        target.groupSetAuctionMuteLayout = null;
        target.groupSetAuctionMuteSwitch = null;
        target.groupSetSectionIgnoreLayout = null;
        target.groupSetSectionIgnoreSwitch = null;
    }
}
