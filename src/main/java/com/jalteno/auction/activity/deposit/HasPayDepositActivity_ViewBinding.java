/*
 * Looks up HasPayDepositActivity's single bound list by id under a root view, which defaults to
 * the window's decor view, and unbind clears it. A second unbind throws IllegalStateException.
 */
package com.jalteno.auction.activity.deposit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.R;

public class HasPayDepositActivity_ViewBinding implements Unbinder {
  private HasPayDepositActivity target;

  @UiThread
  public HasPayDepositActivity_ViewBinding(HasPayDepositActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HasPayDepositActivity_ViewBinding(HasPayDepositActivity target, View source) {
    this.target = target;

    // Throws if good_list is missing or is not a PullToRefreshListView.
    target.goodListView = Utils.findRequiredViewAsType(source, R.id.good_list, "field 'goodListView'", PullToRefreshListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HasPayDepositActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.goodListView = null;
  }
}
