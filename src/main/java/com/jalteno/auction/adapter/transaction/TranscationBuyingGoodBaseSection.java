/*
 * Binds buyer-side transaction rows in a RecyclerView section. It picks the action buttons for
 * each row from the row's numeric state, and wires each button to a confirm dialog, a POST to a
 * transaction endpoint and, on a success response, a state-change broadcast. Rows in state 0 can
 * instead be paid together. The section keeps the leading run of state-0 items and a user-chosen
 * subset of them, and the last pending row carries a bar that shows the count and sum of the
 * chosen items and opens the confirm screen. Each selection change calls notifyDataSetChanged, so
 * every row rebinds against the shared selection. bindViewHolder is the entry point; it runs the
 * base binding before the buying binding.
 */
package com.jalteno.auction.adapter.transaction;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.ExpressActivity;
import com.jalteno.auction.activity.TransactionGoodDetailActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforTradePwdActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserinfoAnswerQuestionActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserinfoSetQuestionActivity;
import com.jalteno.auction.activity.transaction.TransactionConfirmActivity;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.TransactionBuyerStructure;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.SimpleDialogUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract buyer section whose selection state lives in two lists that outlive individual holders,
 * so choices survive scrolling and rebinding; the payable list is built only once, from
 * structureList, at construction.
 */
public abstract class TranscationBuyingGoodBaseSection extends TranscationBaseGoodSection {

    //本支付组选中的条目（allPayingItems的子集）
    private List<TransactionBuyerStructure> selectedPayingItems = new ArrayList<>();

    //本支付组的全部条目（structureList的子集）
    private List<TransactionBuyerStructure> allPayingItems = new ArrayList<>();

    /**
     * Builds the section and snapshots the payable run; a later change to structureList does not
     * refresh allPayingItems.
     */
    public TranscationBuyingGoodBaseSection(int headerResourceID, int itemResourceID, List<TransactionBuyerStructure> goodList, RecyclerView.Adapter targetAdapter) {
        super(headerResourceID, itemResourceID, goodList, targetAdapter);
        // countPayingItem reads the inherited structureList, so it has to run after the super call
        // has set the section up.
        countPayingItem();
    }

    //增加或删除选择的待支付条目
    private void onChooseClicked(TransactionBuyerStructure structure) {
        // List.remove returns false when the item was absent, so one call toggles: an unselected
        // item is appended to the end, a selected one is dropped. Matching uses the structure's
        // equals.
        if (!selectedPayingItems.remove(structure)) {
            selectedPayingItems.add(structure);
        }
    }

    private boolean isSelected(TransactionBuyerStructure structure) {
        // Membership is tested with equals, the same way the toggle matches items.
        return selectedPayingItems.contains(structure);
    }

    //初始化时，统计列表开头连续处于等待支付状态的内容
    private void countPayingItem() {
        // Stops at the first item whose state is not 0, so only the leading run counts; for states
        // [0, 0, 1, 0] the first two items are kept and the last one is left out. An empty list
        // leaves allPayingItems empty.
        for (TransactionBuyerStructure structure : structureList) {
            if (structure.getState() != 0) {
                break;
            }
            allPayingItems.add(structure);
        }
    }

    /**
     * Sets visibility, labels and click handlers for one row by its state; bindViewHolder calls it
     * after the base binding. Each listener captures this row's structure and context. Each server
     * action posts to a transaction endpoint, and only a success response calls
     * sendStateChangeBroadcast so the list can reload.
     */
    public void onBindBuyingViewHolder(final Context context, TranscationBaseGoodSection.ViewHolderCommonItem holder, final TransactionBuyerStructure structure) {

        // Holders are recycled, so controls that only state 0 uses must be hidden again when the
        // same holder shows another state.
        if (structure.state != 0) {
            holder.btnChoose.setVisibility(View.GONE);
            holder.getDispatchAllLayout().setVisibility(View.GONE);
        }

        // Reset before the switch for the same reason: a holder last bound to a state that hid the
        // action view would otherwise stay hidden.
        holder.getActionView().setVisibility(View.VISIBLE);
        holder.oppositeContact.setText("联系卖家");

        // A state not listed in any case keeps the action view visible, with whatever buttons the
        // base binding left.
        switch (structure.state) {

            // These states get no action buttons at all.
            case -1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                //这些状态下不显示按钮
                holder.getActionView().setVisibility(View.GONE);
                break;
            case 0://待付款

                // The cast assumes the adapter created a ViewHolderBuyingToPay for every state-0
                // row; any other holder type here throws ClassCastException.
                final TranscationBaseGoodSection.ViewHolderBuyingToPay holderBuyingToPay = (TranscationBaseGoodSection.ViewHolderBuyingToPay) holder;

                //针对这种情况来实现合并支付的选择以及显示
                if (structure.getTranscationBuyHeaderInfo() != null) {
                    //是本组需要支付的条目列表中最后一个条目
                    if (isLastPendingToPayItem(structure)) {
                        // Only the last row of the pending run carries the merged pay bar, so the
                        // bar appears once, below the items it totals.
                        holderBuyingToPay.payAllLayout.setVisibility(View.VISIBLE);
                        holderBuyingToPay.getDivider().setVisibility(View.VISIBLE);
                        holderBuyingToPay.getChooseIcon().setVisibility(View.VISIBLE);
                        holderBuyingToPay.getChooseText().setVisibility(View.VISIBLE);
                        holderBuyingToPay.getTotalPrice().setVisibility(View.VISIBLE);
                        showPayLayout(holderBuyingToPay);
                    } else {
                        holderBuyingToPay.payAllLayout.setVisibility(View.GONE);
                    }

                    // Each pending row gets its own check button whose selected look mirrors
                    // selectedPayingItems.
                    holderBuyingToPay.btnChoose.setVisibility(View.VISIBLE);
                    holderBuyingToPay.btnChoose.setSelected(isSelected(structure));
                    holderBuyingToPay.btnChoose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles this row in the shared selection that the pay bar on the
                            // last pending row reads.
                            onChooseClicked(structure);
                            // Rebinds every row so the check marks, the count text and the total
                            // on the last pending row all reflect the toggle.
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // Without header info the row pays on its own: the bar stays visible, but the
                    // choose controls and the total are hidden, leaving just the pay button.
                    holderBuyingToPay.payAllLayout.setVisibility(View.VISIBLE);
                    holderBuyingToPay.getDivider().setVisibility(View.GONE);
                    holderBuyingToPay.getChooseIcon().setVisibility(View.GONE);
                    holderBuyingToPay.getChooseText().setVisibility(View.GONE);
                    holderBuyingToPay.getTotalPrice().setVisibility(View.GONE);
                    holderBuyingToPay.getPayButton().setSelected(true);
                    holderBuyingToPay.getPayButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = v.getContext();
                            Intent intent = new Intent(context, TransactionConfirmActivity.class);
                            // Opens the confirm screen for this one transaction id, the same extra
                            // the merged bar uses when exactly one item is chosen.
                            intent.putExtra("transaction_id", structure.getTransactionId());
                            context.startActivity(intent);
                        }
                    });

                    holderBuyingToPay.btnChoose.setVisibility(View.GONE);
                }

                //寄拍逻辑
                if (structure.isSpecial == 1) {
                    // For rows with isSpecial equal to 1 the whole action area is hidden, so no
                    // cancel button is offered.
                    holder.getActionView().setVisibility(View.GONE);
                } else {
                    // These two get a null second argument, while btnPositive is paired with
                    // btnAuxiliary.
                    hideButton(holder.btnNegLeft, null);
                    hideButton(holder.btnNegMiddle, null);

                    hideButton(holder.btnPositive, holder.btnAuxiliary);
                    //拍卖类型为2或3时不能取消订单
                    if (structure.getAuctionType() == 2 ||
                            structure.getAuctionType() == 3) {
                        hideButton(holder.btnNegative, null);
                    } else {
                        // Cancel asks for confirmation first; only the positive choice posts state
                        // 7 for this transaction.
                        showButtonWithEvent(holder.btnNegative, "取消订单", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context, "确定取消订单?", new SimpleDialogUtils.OnPositiveClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        try {
                                            // The handler is built with the row's context and only
                                            // onResponse is overridden here, so the broadcast
                                            // follows a success response alone.
                                            NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "transaction/state", new JSONObject().put("transaction_id", structure.transactionId).put("state", 7), new NetworkUtils.AuctionJSONObjectHandler(context) {
                                                @Override
                                                public void onResponse(JSONObject json) {
                                                    sendStateChangeBroadcast(context);
                                                }
                                            });
                                        } catch (JSONException e) {
                                            // A JSONException is printed and the request is
                                            // skipped, whereas several other actions in this
                                            // method rethrow it as RuntimeException.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                dialogUtils.showDialog();
                            }
                        });
                    }
                }
                break;
            case 1://已付款
                // Paid rows offer a refund request, which posts state 4, and a reminder to ship.
                hideButton(holder.btnNegLeft, null);
                hideButton(holder.btnNegMiddle, null);
                showButtonWithEvent(holder.btnNegative, "申请退款", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context, "确定申请退款?", new SimpleDialogUtils.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClick() {
                                try {
                                    NetworkUtils.getInstance().newPostRequest(null, "transaction/state", new JSONObject().put("transaction_id", structure.transactionId).put("state", 4), new NetworkUtils.AuctionJSONObjectHandler(context) {
                                        @Override
                                        public void onResponse(JSONObject json) {
                                            sendStateChangeBroadcast(context);
                                        }
                                    });
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                        dialogUtils.showDialog();
                    }
                });
                //寄拍逻辑
                if (structure.isSpecial==1) {
                    // The refund button is set up first and then hidden for isSpecial rows,
                    // leaving only the reminder visible.
                    holder.btnNegative.setVisibility(View.GONE);
                }
                showButtonWithEvent(holder.btnPositive, "提醒发货", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The reminder has no confirmation dialog; the request goes out on tap
                            // with remind 1.
                            NetworkUtils.getInstance().newPostRequest(null, "transaction/remindsend", new JSONObject().put("transaction_id", structure.transactionId).put("remind", 1), new NetworkUtils.AuctionJSONObjectHandler(context) {
                                @Override
                                public void onResponse(JSONObject json) {
                                    sendStateChangeBroadcast(context);
                                    ToastUtil.showToast(context, "已提醒卖家发货");
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    // Error 462 is shown as the once-a-day limit; other failure
                                    // codes get no toast from this override.
                                    if (errorCode == 462) {
                                        ToastUtil.showToast(context, "一天内只能提醒发货一次");
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 2://卖家已发货
                // Shipped rows get confirm-receipt, extend-receipt, refund and logistics buttons.
                showButtonWithEvent(holder.btnPositive, "确认收货", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With transaction_password_state 0 the buyer is sent to set a trade
                        // password instead of seeing the password dialog, so receipt cannot be
                        // confirmed until one exists.
                        if (Account.INSTANCE.getUserInfo().transaction_password_state == 0) {
                            Intent intent = new Intent(context, MyUserInforTradePwdActivity.class);
                            intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                            context.startActivity(intent);
                        } else {
                            showTradePasswordDialog(context, structure);
                        }
                    }
                });

                showButtonWithEvent(holder.btnNegative, "延长收货", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After confirmation this posts postpone 1; the prompt text names a
                        // three-day extension.
                        SimpleDialogUtils simpleDialogUtils = new SimpleDialogUtils(context, "确定延长收货时间（3天）？", new SimpleDialogUtils.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClick() {
                                try {
                                    NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "transaction/postpone", new JSONObject().put("transaction_id", structure.transactionId).put("postpone", 1), new NetworkUtils.AuctionJSONObjectHandler(context) {
                                        @Override
                                        public void onResponse(JSONObject json) {
                                            sendStateChangeBroadcast(context);
                                            ToastUtil.showToast(context, "延长收货成功");
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String errorMsg) {
                                            // Error 479 maps to the one-extension limit toast.
                                            if (errorCode == 479) {
                                                ToastUtil.showToast(context, "只允许延长收货一次");
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                        simpleDialogUtils.showDialog();
                    }
                });

                showButtonWithEvent(holder.btnNegMiddle, "申请退款", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context, "确定申请退款?", new SimpleDialogUtils.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClick() {
                                try {
                                    // A refund after shipment posts state 5, unlike the state 4
                                    // used for paid rows.
                                    NetworkUtils.getInstance().newPostRequest(null, "transaction/state", new JSONObject().put("transaction_id", structure.transactionId).put("state", 5), new NetworkUtils.AuctionJSONObjectHandler(context) {
                                        @Override
                                        public void onResponse(JSONObject json) {
                                            sendStateChangeBroadcast(context);
                                        }
                                    });
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                        dialogUtils.showDialog();
                    }
                });
                //寄拍逻辑
                if (structure.isSpecial==1) {
                    // For isSpecial rows this refund button is hidden after setup, leaving
                    // receipt, extension and logistics.
                    holder.btnNegMiddle.setVisibility(View.GONE);
                }

                showButtonWithEvent(holder.btnNegLeft, "查看物流", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the row's type and postid for ExpressActivity to look up.
                        Intent intent = new Intent(context, ExpressActivity.class);
                        intent.putExtra("expressType", structure.type);
                        intent.putExtra("expressId", structure.postid);
                        context.startActivity(intent);
                    }
                });
                break;

            case 8://申请取消
                // For a cancellation request the buyer answers with agree or refuse, each behind
                // its own confirmation dialog.
                hideButton(holder.btnNegLeft, null);
                hideButton(holder.btnPositive, holder.btnAuxiliary);
                showButtonWithEvent(holder.btnNegMiddle, "同意取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context, "同意取消订单？", new SimpleDialogUtils.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClick() {
                                try {
                                    // Agreeing posts state -1 for the transaction.
                                    NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "transaction/state", new JSONObject().put("transaction_id", structure.transactionId).put("state", -1), new NetworkUtils.AuctionJSONObjectHandler(context) {
                                        @Override
                                        public void onResponse(JSONObject json) {
                                            sendStateChangeBroadcast(context);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialogUtils.showDialog();
                    }
                });

                showButtonWithEvent(holder.btnNegative, "拒绝取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context, "拒绝对方取消订单申请？", new SimpleDialogUtils.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClick() {
                                try {
                                    // Refusing posts state 0, the same value as the
                                    // pending-payment case of this switch.
                                    NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "transaction/state", new JSONObject().put("transaction_id", structure.transactionId).put("state", 0), new NetworkUtils.AuctionJSONObjectHandler(context) {
                                        @Override
                                        public void onResponse(JSONObject json) {
                                            sendStateChangeBroadcast(context);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialogUtils.showDialog();
                    }
                });
                break;
        }
    }

    /**
     * Shows the trade password dialog used to confirm receipt. It cannot be cancelled by back or
     * outside touch, so it closes only through the negative button or a successful request. The
     * amount shown is transaction price plus freight, plus commission when source is 1. For price
     * 100, freight 10 and commission 5, source 1 shows 115 and any other source shows 110; either
     * value is formatted by Utils.formatFloatNumber and followed by the money_unit string.
     */
    private static void showTradePasswordDialog(final Context context, final TransactionBuyerStructure structure) {
        View view = View.inflate(context, R.layout.dialog_password, null);
        ((TextView) view.findViewById(R.id.good_pay_title)).setText("确认收货");

        // Views are looked up through alertDialog after show(), once the inflated layout is
        // installed as the dialog's content.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).show();

        alertDialog.findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Forgot-password routing uses transaction_password_state: 0 opens setting a
                // security question, 1 opens answering it.
                if (Account.INSTANCE.getUserInfo().transaction_password_state == 0) {
                    intent.setClass(context, MyUserinfoSetQuestionActivity.class);
                } else if (Account.INSTANCE.getUserInfo().transaction_password_state == 1) {
                    intent.setClass(context, MyUserinfoAnswerQuestionActivity.class);
                }

                intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                context.startActivity(intent);
            }
        });

        alertDialog.findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String transactionPassword = ((EditText) alertDialog.findViewById(R.id.transaction_password)).getText().toString();
                // An empty entry only shows a toast and keeps the dialog open.
                if (transactionPassword.length() == 0) {
                    ToastUtil.showToast(context, "请输入交易密码");
                } else {

                    try {
                        // The password goes through NetworkUtils.encodePassword before it is put
                        // into the request with state 3.
                        NetworkUtils.getInstance().newPostRequest(null, "transaction/state", new JSONObject().put("transaction_id", structure.transactionId).put("state", 3).put("transaction_password", NetworkUtils.encodePassword(transactionPassword)), new NetworkUtils.AuctionJSONObjectHandler(context) {
                            @Override
                            public void onResponse(JSONObject json) {
                                // The dialog is dismissed only on success, so a failed attempt
                                // leaves it open for another try.
                                alertDialog.dismiss();

                                // Unlike the other actions, this broadcast carries a reload action
                                // with session_type 108 and the transaction id.
                                Intent intent = new Intent(new Intent("ACTION_TRANSACTION_LIST_RELOAD"));
                                intent.putExtra("session_type", 108);
                                intent.putExtra("transaction_id", structure.transactionId);
                                sendStateChangeBroadcast(context, intent);
                            }
                        });
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });

        //source为1时，显示的金额包含佣金
        if (structure.source == 1) {
            ((TextView) alertDialog.findViewById(R.id.good_price)).setText(Utils.formatFloatNumber(Double.valueOf(structure.getTransactionPrice()) + Double.valueOf(structure.freight) + Double.valueOf(structure.commission)) + context.getString(R.string.money_unit));
        } else {
            ((TextView) alertDialog.findViewById(R.id.good_price)).setText(Utils.formatFloatNumber(Double.valueOf(structure.getTransactionPrice()) + Double.valueOf(structure.freight)) + context.getString(R.string.money_unit));
        }
        ((TextView) alertDialog.findViewById(R.id.good_name)).setText(structure.description);

        alertDialog.findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Turns on the remind view in the shared dialog layout for this use.
        alertDialog.findViewById(R.id.remind).setVisibility(View.VISIBLE);
    }

    /**
     * Entry point for each row. btnAuxiliary is hidden first, then onBindBaseViewHolder fills the
     * common fields. onBindBuyingViewHolder runs last, so its visibility choices are the ones that
     * stand.
     */
    @Override
    public void bindViewHolder(final Context context, final TransactionBuyerStructure structure, View structureLayout, TranscationBaseGoodSection.ViewHolderCommonItem holderCommonItem) {
        holderCommonItem.btnAuxiliary.setVisibility(View.GONE);
        onBindBaseViewHolder(context, holderCommonItem, structure);
        onBindBuyingViewHolder(context, holderCommonItem, structure);

        structureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TransactionGoodDetailActivity.class);
                // The whole structure is passed as an extra, which compiles only because its type
                // is Serializable or Parcelable.
                intent.putExtra("auction_good", structure);
                context.startActivity(intent);
            }
        });
    }

    //是否需要提供“合并支付”条目，最后一项等待支付
    private boolean isLastPendingToPayItem(TransactionBuyerStructure item) {
        // A state-0 item qualifies when it is last in structureList or when its next neighbour has
        // a non-zero state. For states [0, 0, 1], index 0 returns false and index 1 returns true.
        // Only the next neighbour is checked, so a state-0 item after the leading run can qualify
        // too.
        boolean isLastPending = false;
        if (item.getState() == 0) {
            // indexOf finds the first equal element, so the item is expected to be present in
            // structureList.
            int myIndex = structureList.indexOf(item);
            if (myIndex == structureList.size() - 1) {
                isLastPending = true;
            } else {
                isLastPending = structureList.get(myIndex + 1).getState() != 0 ? true : false;
            }
        }
        return isLastPending;
    }


    /**
     * Fills the merged pay bar from the shared selection. The choose-all control toggles: when the
     * selected and payable counts match, it shows as selected and clears the selection on tap;
     * otherwise it selects every payable item. Only sizes are compared, so with no payable items
     * and nothing chosen it shows as selected.
     */
    private void showPayLayout(final TranscationBaseGoodSection.ViewHolderBuyingToPay holderBuyingToPay) {
        if (selectedPayingItems.size() == allPayingItems.size()) {
            holderBuyingToPay.getChooseIcon().setSelected(true);

            View.OnClickListener chooseAllListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPayingItems.clear();
                    adapter.notifyDataSetChanged();
                }
            };

            holderBuyingToPay.getChooseIcon().setOnClickListener(chooseAllListener);
            holderBuyingToPay.getChooseText().setOnClickListener(chooseAllListener);
        } else {
            holderBuyingToPay.getChooseIcon().setSelected(false);

            View.OnClickListener chooseAllListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPayingItems.clear();
                    // Clearing before addAll keeps each payable item in the selection exactly
                    // once.
                    selectedPayingItems.addAll(allPayingItems);
                    adapter.notifyDataSetChanged();
                }
            };

            holderBuyingToPay.getChooseIcon().setOnClickListener(chooseAllListener);
            holderBuyingToPay.getChooseText().setOnClickListener(chooseAllListener);
        }

        if (selectedPayingItems.size() > 0) {
            // For example, two chosen items whose getItemTotalPay values are 100.5 and 20 give
            // "已选（2）" and "￥120.50元".
            holderBuyingToPay.getChooseText().setText(String.format("已选（%d）", selectedPayingItems.size()));
            double totalPrice = 0;
            for (TransactionBuyerStructure item : selectedPayingItems) {
                totalPrice += item.getItemTotalPay();
            }

            holderBuyingToPay.getTotalPrice().setSelected(true);
            holderBuyingToPay.getTotalPrice().setText(String.format("￥%.2f元", totalPrice));

            //调用统一的支付请求，而不是单个
            holderBuyingToPay.getPayButton().setSelected(true);
            holderBuyingToPay.getPayButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is taken from the holder's itemView at tap time.
                    Context context = holderBuyingToPay.itemView.getContext();
                    Intent intent = new Intent(context, TransactionConfirmActivity.class);
                    // One chosen item uses the single transaction_id extra; two or more send every
                    // id under transaction_ids, in selection order.
                    if (selectedPayingItems.size() == 1) {//只有1个的时候，走单拍的流程
                        intent.putExtra("transaction_id", selectedPayingItems.get(0).getTransactionId());
                    } else {//多个走聚合支付流程
                        ArrayList<String> selectedTranscationIds = new ArrayList<>(selectedPayingItems.size());
                        for (int i = 0; i < selectedPayingItems.size(); ++i) {
                            selectedTranscationIds.add(selectedPayingItems.get(i).getTransactionId());
                        }
                        intent.putStringArrayListExtra("transaction_ids", selectedTranscationIds);
                    }
                    context.startActivity(intent);
                }
            });
        } else {
            // With nothing chosen, the pay button shows as unselected and its listener is removed,
            // so tapping it does nothing.
            holderBuyingToPay.getTotalPrice().setSelected(false);
            holderBuyingToPay.getChooseText().setText("全选");
            holderBuyingToPay.getTotalPrice().setText("请选择要付款的拍品");
            holderBuyingToPay.getPayButton().setSelected(false);
            holderBuyingToPay.getPayButton().setOnClickListener(null);
        }
    }
}
