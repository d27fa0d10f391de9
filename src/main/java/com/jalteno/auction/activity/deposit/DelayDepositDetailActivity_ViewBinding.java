/*
 * Sets the eight TextView fields of DelayDepositDetailActivity from the layout by view id and sets
 * them back to null on unbind. The one-argument constructor looks the views up under the activity
 * window's decor view. Each quoted field name is the label Butter Knife uses in its error when a
 * required view is missing or has the wrong type.
 */
package com.jalteno.auction.activity.deposit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteno.auction.R;

public class DelayDepositDetailActivity_ViewBinding implements Unbinder {
  private DelayDepositDetailActivity target;

  @UiThread
  public DelayDepositDetailActivity_ViewBinding(DelayDepositDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DelayDepositDetailActivity_ViewBinding(DelayDepositDetailActivity target, View source) {
    this.target = target;

    target.quotaDeposit = Utils.findRequiredViewAsType(source, R.id.quota_deposit, "field 'quotaDeposit'", TextView.class);
    target.quotaRatio = Utils.findRequiredViewAsType(source, R.id.quota_ratio, "field 'quotaRatio'", TextView.class);
    // The quota_remain id fills quotaSummary, which the activity uses to show the total quota, not
    // the remaining one.
    target.quotaSummary = Utils.findRequiredViewAsType(source, R.id.quota_remain, "field 'quotaSummary'", TextView.class);
    target.depositUsed = Utils.findRequiredViewAsType(source, R.id.deposit_used, "field 'depositUsed'", TextView.class);
    target.depositRemain = Utils.findRequiredViewAsType(source, R.id.deposit_remain, "field 'depositRemain'", TextView.class);
    target.payQuotaDeposit = Utils.findRequiredViewAsType(source, R.id.pay_quota_deposit, "field 'payQuotaDeposit'", TextView.class);
    target.refundQuotaDeposit = Utils.findRequiredViewAsType(source, R.id.refund_quota_deposit, "field 'refundQuotaDeposit'", TextView.class);
    target.showHasUsedQuotaGoods = Utils.findRequiredViewAsType(source, R.id.show_has_used_quota_goods, "field 'showHasUsedQuotaGoods'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DelayDepositDetailActivity target = this.target;
    // target is cleared on the first unbind, so a second call finds null and throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.quotaDeposit = null;
    target.quotaRatio = null;
    target.quotaSummary = null;
    target.depositUsed = null;
    target.depositRemain = null;
    target.payQuotaDeposit = null;
    target.refundQuotaDeposit = null;
    target.showHasUsedQuotaGoods = null;
  }
}
