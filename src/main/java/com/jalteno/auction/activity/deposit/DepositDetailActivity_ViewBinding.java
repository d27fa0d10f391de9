/*
 * Connects DepositDetailActivity's @BindView fields to views from its layout and clears them
 * again. The constructors look up each id in the given root (by default the window's decor view)
 * and assign the result straight into the activity's fields. unbind drops the activity reference
 * and nulls every field, and it may run only once.
 */
package com.jalteno.auction.activity.deposit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteno.auction.R;

public class DepositDetailActivity_ViewBinding implements Unbinder {
  private DepositDetailActivity target;

  @UiThread
  public DepositDetailActivity_ViewBinding(DepositDetailActivity target) {
    // Uses the decor view, so the lookups succeed only after setContentView has inflated the
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DepositDetailActivity_ViewBinding(DepositDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a TextView; the quoted
    // field name goes into that error message.
    target.vipNumber = Utils.findRequiredViewAsType(source, R.id.auction_vip_num, "field 'vipNumber'", TextView.class);
    // The two layout fields are typed View, so they need no cast check.
    target.quotaDepositLayout = Utils.findRequiredView(source, R.id.quota_deposit_layout, "field 'quotaDepositLayout'");
    target.quotaDeposit = Utils.findRequiredViewAsType(source, R.id.quota_deposit, "field 'quotaDeposit'", TextView.class);
    target.quotaRatio = Utils.findRequiredViewAsType(source, R.id.quota_ratio, "field 'quotaRatio'", TextView.class);
    target.quotaSummary = Utils.findRequiredViewAsType(source, R.id.quota_remain, "field 'quotaSummary'", TextView.class);
    target.quotaUsed = Utils.findRequiredViewAsType(source, R.id.quota_used, "field 'quotaUsed'", TextView.class);
    target.showUsedQuotaGoods = Utils.findRequiredViewAsType(source, R.id.show_used_quota_goods, "field 'showUsedQuotaGoods'", TextView.class);
    target.specialDeposit = Utils.findRequiredViewAsType(source, R.id.special_deposit, "field 'specialDeposit'", TextView.class);
    target.specialDepositLayout = Utils.findRequiredView(source, R.id.special_deposit_layout, "field 'specialDepositLayout'");
    target.showHasPayGoods = Utils.findRequiredViewAsType(source, R.id.show_has_pay_special_goods, "field 'showHasPayGoods'", TextView.class);
    target.depositSummary = Utils.findRequiredViewAsType(source, R.id.deposit_summary, "field 'depositSummary'", TextView.class);
    target.payQuotaDeposit = Utils.findRequiredViewAsType(source, R.id.pay_quota_deposit, "field 'payQuotaDeposit'", TextView.class);
    target.refundQuotaDeposit = Utils.findRequiredViewAsType(source, R.id.refund_quota_deposit, "field 'refundQuotaDeposit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DepositDetailActivity target = this.target;
    // Nulling target before the fields makes a second call throw instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field releases the views; the activity must not use them afterwards.
    target.vipNumber = null;
    target.quotaDepositLayout = null;
    target.quotaDeposit = null;
    target.quotaRatio = null;
    target.quotaSummary = null;
    target.quotaUsed = null;
    target.showUsedQuotaGoods = null;
    target.specialDeposit = null;
    target.specialDepositLayout = null;
    target.showHasPayGoods = null;
    target.depositSummary = null;
    target.payQuotaDeposit = null;
    target.refundQuotaDeposit = null;
  }
}
