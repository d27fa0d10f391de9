/*
 * Wires DepositPayActivity's @BindView fields to their views. Each field is looked up by id under
 * a root view and cast to the field's type, and unbind sets every field back to null. The
 * one-argument constructor uses the activity window's decor view as that root.
 */
package com.jalteno.auction.activity.deposit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteno.auction.R;

public class DepositPayActivity_ViewBinding implements Unbinder {
  private DepositPayActivity target;

  @UiThread
  public DepositPayActivity_ViewBinding(DepositPayActivity target) {
    // Delegates to the two-argument constructor, with the whole window as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DepositPayActivity_ViewBinding(DepositPayActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so each
    // layout id must exist with a matching class.
    target.depositStatus = Utils.findRequiredViewAsType(source, R.id.deposit_status, "field 'depositStatus'", TextView.class);
    target.depositType = Utils.findRequiredViewAsType(source, R.id.deposit_type, "field 'depositType'", TextView.class);
    target.depositAmount = Utils.findRequiredViewAsType(source, R.id.deposit_amount, "field 'depositAmount'", EditText.class);
    target.depositInfo = Utils.findRequiredViewAsType(source, R.id.deposit_intro, "field 'depositInfo'", TextView.class);
    // Bound as a plain View, since only enabled state and a click listener are used on it.
    target.depositConfirm = Utils.findRequiredView(source, R.id.deposit_confirm, "field 'depositConfirm'");
    target.depositeAgreement = Utils.findRequiredViewAsType(source, R.id.deposit_agreement, "field 'depositeAgreement'", CheckBox.class);
    target.depositeAgreementTextView = Utils.findRequiredViewAsType(source, R.id.deposit_agreement_tv, "field 'depositeAgreementTextView'", TextView.class);
    target.depositGoodListTip = Utils.findRequiredViewAsType(source, R.id.deposit_good_list_tip, "field 'depositGoodListTip'", TextView.class);
    target.topTipBar = Utils.findRequiredView(source, R.id.top_tip_bar, "field 'topTipBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DepositPayActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.depositStatus = null;
    target.depositType = null;
    target.depositAmount = null;
    target.depositInfo = null;
    target.depositConfirm = null;
    target.depositeAgreement = null;
    target.depositeAgreementTextView = null;
    target.depositGoodListTip = null;
    target.topTipBar = null;
  }
}
