/*
 * Binds the activity's pull-to-refresh list and empty-text view by id, and clears both fields
 * again on unbind.
 */
package com.jalteno.auction.activity.deposit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.R;

/**
 * Fills goodListView and emptyView from the layout and clears them on unbind.
 */
public class AuctionGoodListActivity_ViewBinding implements Unbinder {
  private AuctionGoodListActivity target;

  @UiThread
  public AuctionGoodListActivity_ViewBinding(AuctionGoodListActivity target) {
    // The one-argument form looks the views up in the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuctionGoodListActivity_ViewBinding(AuctionGoodListActivity target, View source) {
    this.target = target;

    // A view missing from the layout, or of another type, raises an exception here that names the
    // field.
    target.goodListView = Utils.findRequiredViewAsType(source, R.id.good_list, "field 'goodListView'", PullToRefreshListView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuctionGoodListActivity target = this.target;
    // Unbinding twice throws. target is set to null first, so any second call sees null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.goodListView = null;
    target.emptyView = null;
  }
}
