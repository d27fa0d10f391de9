/*
 * Renders seller-side transaction rows in a RecyclerView section. For each row it picks the action
 * buttons from the row's state and wires them to confirmation dialogs, transaction/state POST
 * requests or follow-up activities. bindViewHolder runs the base binding first, then
 * onBindSellingViewHolder, and makes the whole row open the good's detail screen. State-1 rows can
 * also be dispatched in a batch: the constructor collects them once into allDispatchItems, each
 * choose button toggles the row in selectedDispatchItems, and a dispatch bar under the last row of
 * a run of state-1 rows reads both lists. Each selection change calls
 * adapter.notifyDataSetChanged, so every row rebinds and the bar's count and icons match the
 * shared selection.
 */
package com.jalteno.auction.adapter.transaction;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.ExpressActivity;
import com.jalteno.auction.activity.TransactionGoodDetailActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserinfoAnswerQuestionActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserinfoSetQuestionActivity;
import com.jalteno.auction.activity.transaction.TransactionSendActivity;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.TransactionBuyerStructure;
import com.jalteno.auction.model.TransactionSellerStructure;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.SimpleDialogUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TranscationBaseSellingGoodSection extends TranscationBaseGoodSection {

    /**
     * Rows the seller has ticked for batch dispatch, matched by equals through contains and
     * remove. The list belongs to the section, not to a view holder, so it survives rebinding and
     * recycling; each choose button and the select-all control read and change this one list.
     */
    private List<TransactionSellerStructure> selectedDispatchItems;
    /**
     * Filled once in the constructor with every state-1 row. Later changes to structureList do
     * not update it.
     */
    private List<TransactionSellerStructure> allDispatchItems;

    public TranscationBaseSellingGoodSection(int headerResourceId, int itemResourceId,
                                             List<TransactionSellerStructure> structureList,
                                             RecyclerView.Adapter adapter) {
        super(headerResourceId, itemResourceId, structureList, adapter);
        selectedDispatchItems = new ArrayList<>();
        allDispatchItems = new ArrayList<>();
        // Runs after both lists exist because it appends to allDispatchItems; the snapshot is
        // taken from the list as passed in here.
        countDispatchItem(structureList);
    }

    /**
     * 计算可以发货的宝贝
     */
    private void countDispatchItem(List<TransactionSellerStructure> structureList) {
        for (TransactionSellerStructure structure : structureList) {
            // Skips rows whose state is not 1, so every state-1 row counts. For example, states
            // [1, 1, 0, 1] give three dispatchable items.
            if (structure.getState() != 1) {
                continue;
            }
            allDispatchItems.add(structure);
        }
    }

    /**
     * List.remove returns true only when it found and removed an equal row, so the add runs just
     * for a row not yet selected. Two taps on the same row leave the selection as it was before.
     */
    private void onChooseIconClicked(TransactionSellerStructure structure) {
        if (!selectedDispatchItems.remove(structure)) {
            selectedDispatchItems.add(structure);
        }
    }

    private boolean isSelected(TransactionSellerStructure structure) {
        return selectedDispatchItems.contains(structure);
    }

    /**
     * Compares counts and membership. Selecting all sets the selection to exactly
     * allDispatchItems, which keeps the counts equal.
     */
    private boolean isSelectAll() {
        return selectedDispatchItems.size() == allDispatchItems.size()
                && selectedDispatchItems.containsAll(allDispatchItems);
    }

    /**
     * True only for a state-1 row that ends a run of consecutive state-1 rows, judged by the row
     * that follows it in structureList. For states [1, 1, 0, 1] it is true at positions 1 and 3,
     * so each run gets its own dispatch bar under its final row. The position comes from indexOf,
     * which matches by equals.
     */
    private boolean isLastPendingToDispatchItem(TransactionBuyerStructure structure) {
        boolean isLastPendingToDispatchItem = false;
        if (structure.getState() == 1) {
            int index = structureList.indexOf(structure);
            if (index == structureList.size() - 1) {
                isLastPendingToDispatchItem = true;
            } else {
                TransactionBuyerStructure nextStructure = structureList.get(index + 1);
                isLastPendingToDispatchItem = nextStructure.getState() != 1;
            }
        }
        return isLastPendingToDispatchItem;
    }

    /**
     * Selling binding runs after onBindBaseViewHolder, so where both touch the same view the
     * values set here are the ones shown. The cast needs every row of this section to be a
     * TransactionSellerStructure; any other subtype throws ClassCastException.
     */
    @Override
    public void bindViewHolder(final Context context, final TransactionBuyerStructure structure, View structureLayout, ViewHolderCommonItem holder) {
        onBindBaseViewHolder(context, holder, structure);
        onBindSellingViewHolder(context, holder, (TransactionSellerStructure) structure);
        structureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TransactionGoodDetailActivity.class);
                // The row object itself travels as the auction_good extra, so the detail screen
                // receives the whole structure rather than an id.
                intent.putExtra("auction_good", structure);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Applies steps common to all states, then switches on state to choose which of btnNegLeft,
     * btnNegMiddle, btnNegative and btnPositive show and what each does. A state outside -1 to 8
     * matches no case and gets only the common steps.
     */
    public void onBindSellingViewHolder(final Context context,
                                        ViewHolderCommonItem holder,
                                        final TransactionSellerStructure structure) {
        // View holders are recycled, so a holder may still show parts from an earlier row. States
        // other than 0 and 1 hide the batch-dispatch bar, and states other than 1 hide the choose
        // button.
        if (structure.state != 0 && structure.state != 1) {
            holder.getDispatchAllLayout().setVisibility(View.GONE);
        }
        if (structure.state != 1) {
            if (structure.state != 0) {
                holder.getDispatchAllLayout().setVisibility(View.GONE);
            }
            holder.btnChoose.setVisibility(View.GONE);
        }
        // Shown for every state at this point; the -1, 3, 6 and 8 cases hide it again.
        holder.getActionView().setVisibility(View.VISIBLE);
        // Seller-side contact label; TranscationBuyInfoViewHolder sets the buyer-side text on its
        // own contact view.
        holder.oppositeContact.setText("联系买家");
        switch (structure.state) {
            case 0:
                // The cast requires state-0 rows to be bound with a ViewHolderBuyingToPay; its
                // payAllLayout is hidden for the seller.
                ViewHolderBuyingToPay holderBuyingToPay = (ViewHolderBuyingToPay) holder;
                holderBuyingToPay.payAllLayout.setVisibility(View.GONE);
                hideButton(holder.btnNegLeft, null);
                hideButton(holder.btnNegMiddle, null);
                hideButton(holder.btnPositive, holder.btnAuxiliary);
                // After the dialog is confirmed, posts state 8 for this transaction. Success calls
                // sendStateChangeBroadcast and shows a toast. Failure first runs the handler's own
                // onFailure through super, then adds a toast.
                showButtonWithEvent(holder.btnNegative, "取消订单", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context,
                                "取消订单后，您将无法收到买家的付款，确定取消吗？",
                                new SimpleDialogUtils.OnPositiveClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        try {
                                            NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "transaction/state",
                                                    new JSONObject()
                                                            .put("transaction_id", structure.transactionId)
                                                            .put("state", 8),
                                                    new NetworkUtils.AuctionJSONObjectHandler(context) {
                                                        @Override
                                                        public void onResponse(JSONObject data) {
                                                            sendStateChangeBroadcast(context);
                                                            ToastUtil.showToast(context, "已成功取消订单");
                                                        }

                                                        @Override
                                                        public void onFailure(int errorCode, String errorMessage) {
                                                            super.onFailure(errorCode, errorMessage);
                                                            ToastUtil.showToast(context, "因网络原因， 取消订单失败");
                                                        }
                                                    });
                                        } catch (JSONException e) {
                                            // The JSONException is printed and swallowed, so no
                                            // request is sent and no toast appears.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        dialogUtils.showDialog();
                    }
                });
                break;
            case 1:
                hideButton(holder.btnNegLeft, null);
                hideButton(holder.btnNegMiddle, null);
                hideButton(holder.btnNegative, null);
                // Hidden first and shown again only in the single-row branch, so a recycled holder
                // does not keep this button for a row that belongs to a batch.
                holder.btnPositive.setVisibility(View.GONE);
                // A row without selling header info is shipped on its own through the 发货 button.
                // With header info it joins batch dispatch through the choose button and the
                // dispatch bar.
                if (structure.getSellingHeaderInfo() == null) {
                    holder.btnPositive.setVisibility(View.VISIBLE);
                    showButtonWithEvent(holder.btnPositive, "发货", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, TransactionSendActivity.class);
                            intent.putExtra("transaction_id", structure.transactionId);
                            context.startActivity(intent);
                            // Called as soon as TransactionSendActivity is launched, not after any
                            // result comes back from it.
                            sendStateChangeBroadcast(context);
                        }
                    });
                    holder.btnChoose.setVisibility(View.GONE);
                    holder.getDispatchAllLayout().setVisibility(View.GONE);
                } else {
                    holder.btnChoose.setVisibility(View.VISIBLE);
                    // The selected look comes from the shared selection, so a rebind after a
                    // select-all or clear-all tap updates every row's icon. A tap toggles this row
                    // and then rebinds all rows, which also refreshes the count in the bar.
                    holder.btnChoose.setSelected(isSelected(structure));
                    holder.btnChoose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onChooseIconClicked(structure);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    // Only the row that closes a run of state-1 rows carries the bar; every other
                    // state-1 row hides it so the bar appears once per run.
                    if (isLastPendingToDispatchItem(structure)) {
                        holder.getDispatchAllLayout().setVisibility(View.VISIBLE);
                        showDispatchLayout(holder);
                    } else {
                        holder.getDispatchAllLayout().setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                hideButton(holder.btnNegLeft, null);
                hideButton(holder.btnNegMiddle, null);
                hideButton(holder.btnNegative, null);
                // The row's type and postid go out as expressType and expressId; refuse_refund
                // posts the same pair under type and postid.
                showButtonWithEvent(holder.btnPositive, "查看物流", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ExpressActivity.class);
                        intent.putExtra("expressType", structure.type);
                        intent.putExtra("expressId", structure.postid);
                        context.startActivity(intent);
                    }
                });
                break;
            // Hiding the whole action view is enough for -1 and 3, so the individual buttons are
            // left in whatever state they had.
            case -1:
            case 3:
                holder.getActionView().setVisibility(View.GONE);
                break;
            case 4:
                hideButton(holder.btnNegLeft, null);
                hideButton(holder.btnPositive, holder.btnAuxiliary);
                // Refusing goes through refuse_refund after a confirmation. Agreeing checks
                // transaction_password_state: when it is 0 the set-password prompt replaces the
                // password dialog, so in this case refund is reached only when that state is
                // non-zero.
                showButtonWithEvent(holder.btnNegMiddle, "拒绝退款", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context,
                                "拒绝退款?",
                                new SimpleDialogUtils.OnPositiveClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        refuse_refund(context, structure);
                                    }
                                });
                        dialogUtils.showDialog();
                    }
                });
                showButtonWithEvent(holder.btnNegative, "同意退款", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context,
                                "同意退款?",
                                new SimpleDialogUtils.OnPositiveClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        if (Account.INSTANCE.getUserInfo().transaction_password_state == 0) {
                                            show_PWD_dialog(context);
                                        } else {
                                            refund(context, structure);
                                        }
                                    }
                                });
                        dialogUtils.showDialog();

                    }
                });
                break;
            // Same refuse and agree pair as state 4, plus the logistics button. refuse_refund
            // sends state 5 back to 2, where state 4 goes back to 1.
            case 5:
                hideButton(holder.btnNegLeft, null);
                showButtonWithEvent(holder.btnNegMiddle, "拒绝退款", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context,
                                "拒绝退款?",
                                new SimpleDialogUtils.OnPositiveClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        refuse_refund(context, structure);
                                    }
                                });
                        dialogUtils.showDialog();
                    }
                });
                showButtonWithEvent(holder.btnNegative, "同意退款", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context,
                                "同意退款?",
                                new SimpleDialogUtils.OnPositiveClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        if (Account.INSTANCE.getUserInfo().transaction_password_state == 0) {
                                            show_PWD_dialog(context);
                                        } else {
                                            refund(context, structure);
                                        }
                                    }
                                });
                        dialogUtils.showDialog();
                    }
                });
                showButtonWithEvent(holder.btnPositive, "查看物流", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ExpressActivity.class);
                        intent.putExtra("expressType", structure.type);
                        intent.putExtra("expressId", structure.postid);
                        context.startActivity(intent);
                    }
                });
                break;
            // No actions for 6 and 8; as with -1 and 3, only the whole action view is hidden.
            case 6:
            case 8:
                holder.getActionView().setVisibility(View.GONE);
                break;
            // Answers a cancellation request. Agreeing posts state -1 and refusing posts state 0.
            // Both call sendStateChangeBroadcast only on success and leave failures to the
            // handler's default onFailure.
            case 7:
                hideButton(holder.btnNegLeft, null);
                hideButton(holder.btnPositive, holder.btnAuxiliary);
                showButtonWithEvent(holder.btnNegMiddle, "同意取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context,
                                "同意取消订单？",
                                new SimpleDialogUtils.OnPositiveClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        try {
                                            NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "transaction/state",
                                                    new JSONObject()
                                                            .put("transaction_id", structure.transactionId)
                                                            .put("state", -1),
                                                    new NetworkUtils.AuctionJSONObjectHandler(context) {
                                                        @Override
                                                        public void onResponse(JSONObject data) {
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
                        SimpleDialogUtils dialogUtils = new SimpleDialogUtils(context,
                                "拒绝对方取消订单申请？",
                                new SimpleDialogUtils.OnPositiveClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        try {
                                            NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "transaction/state",
                                                    new JSONObject()
                                                            .put("transaction_id", structure.transactionId)
                                                            .put("state", 0),
                                                    new NetworkUtils.AuctionJSONObjectHandler(context) {
                                                        @Override
                                                        public void onResponse(JSONObject data) {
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
     * Builds the dialog from the shared dialog_simple layout. Views are looked up after show()
     * because an AlertDialog only creates its content when it is shown. The positive button
     * dismisses and opens MyUserinfoSetQuestionActivity with the current user info; the negative
     * button only dismisses.
     */
    private static void show_PWD_dialog(final Context context) {
        final AlertDialog setPWD_dialog = new AlertDialog.Builder(context)
            .setView(R.layout.dialog_simple)
            .setCancelable(true)
            .show();

        TextView simple_text = (TextView) setPWD_dialog.findViewById(R.id.dialog_simple_text);
        simple_text.setText("您还没有设置交易密码");
        Button positive = (Button) setPWD_dialog.findViewById(R.id.dialog_simple_positive);
        positive.setText("去设置");
        setPWD_dialog.findViewById(R.id.dialog_simple_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPWD_dialog.dismiss();
                Intent intent = new Intent(v.getContext(), MyUserinfoSetQuestionActivity.class);
                intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                context.startActivity(intent);
            }
        });
        setPWD_dialog.findViewById(R.id.dialog_simple_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPWD_dialog.dismiss();
            }
        });
    }

    /**
     * Non-cancelable password dialog, so it closes only through its own buttons. It shows the
     * refund price with R.string.money_unit appended, and the row's description.
     */
    private static void refund(final Context context, final TransactionSellerStructure structure) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(R.layout.dialog_password).setCancelable(false).show();
        alertDialog.findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Forgot-password routing follows transaction_password_state: 0 opens the
                // set-question screen and 1 opens the answer-question screen. Both pass the
                // current user info as the userInfo extra.
                if (Account.INSTANCE.getUserInfo().transaction_password_state == 0) {
                    intent.setClass(context, MyUserinfoSetQuestionActivity.class);
                } else if (Account.INSTANCE.getUserInfo().transaction_password_state == 1) {
                    intent.setClass(context, MyUserinfoAnswerQuestionActivity.class);
                }
                intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                context.startActivity(intent);
            }
        });
        ((TextView) alertDialog.findViewById(R.id.good_price)).setText(structure.getRefundPrice() + context.getString(R.string.money_unit));
        ((TextView) alertDialog.findViewById(R.id.good_name)).setText(structure.description);
        final String transactionId = structure.transactionId;
        alertDialog.findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the field is read; the EditText still returns its text.
                // An empty entry only shows a toast, so the seller has to start again from the
                // agree button.
                alertDialog.dismiss();
                String password = ((EditText) alertDialog.findViewById(R.id.transaction_password)).getText().toString();
                if (password.length() == 0) {
                    ToastUtil.showToast(context, "请输入交易密码");
                } else {
                    try {
                        // Posts state 6 with the password run through NetworkUtils.encodePassword.
                        // On success it calls sendStateChangeBroadcast.
                        NetworkUtils.getInstance().newPostRequest(null, "transaction/state",
                                new JSONObject().put("transaction_id", structure.transactionId)
                                        .put("state", 6)
                                        .put("transaction_password", NetworkUtils.encodePassword(password)),
                                new NetworkUtils.AuctionJSONObjectHandler(context) {
                                    @Override
                                    public void onResponse(JSONObject data) {
                                        sendStateChangeBroadcast(context);
                                    }
                                });
                    } catch (JSONException e) {
                        // Here a JSONException is rethrown as a RuntimeException, while the cancel
                        // handlers above only print it.
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        alertDialog.findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Sends a refund-request row back to its earlier state: 5 maps to 2 and 4 maps to 1, and any
     * other state leaves stateTo at 0. The row's type and postid are posted along with the state.
     * For example, a state-5 row posts state 2 with its own type and postid.
     */
    private static void refuse_refund(final Context context, final TransactionSellerStructure structure) {
        int stateTo = 0;
        if (structure.state == 5) {
            stateTo = 2;
        } else if (structure.state == 4) {
            stateTo = 1;
        }
        try {
            NetworkUtils.getInstance().newPostRequest(null, "transaction/state",
                    new JSONObject().put("transaction_id", structure.transactionId)
                            .put("state", stateTo)
                            .put("type", structure.type)
                            .put("postid", structure.postid),
                    new NetworkUtils.AuctionJSONObjectHandler(context) {
                        @Override
                        public void onResponse(JSONObject data) {
                            sendStateChangeBroadcast(context);
                        }
                    });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Draws the batch-dispatch bar from the shared selection. Icon and label share one listener,
     * so a tap on either does the same thing, and both listeners rebind all rows afterwards.
     */
    private void showDispatchLayout(final ViewHolderCommonItem holder) {
        // With 3 dispatchable rows and 2 selected this is false, and a tap selects all 3. With no
        // dispatchable rows the sizes are 0 and 0 and containsAll of an empty list holds, so this
        // branch is taken.
        if (isSelectAll()) {
            holder.getChooseIcon().setSelected(true);
            View.OnClickListener chooseAllListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When everything is selected, the tap clears the selection. Otherwise the
                    // selection is cleared first and then refilled with every dispatchable row, so
                    // no row is added twice.
                    selectedDispatchItems.clear();
                    adapter.notifyDataSetChanged();
                }
            };
            holder.getChooseIcon().setOnClickListener(chooseAllListener);
            holder.getChooseText().setOnClickListener(chooseAllListener);
        } else {
            holder.getChooseIcon().setSelected(false);
            View.OnClickListener chooseAllListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDispatchItems.clear();
                    selectedDispatchItems.addAll(allDispatchItems);
                    adapter.notifyDataSetChanged();
                }
            };
            holder.getChooseIcon().setOnClickListener(chooseAllListener);
            holder.getChooseText().setOnClickListener(chooseAllListener);
        }
        // The label shows the count; for example, two ticked rows give 已选（2） and an active
        // dispatch button. With nothing selected the label goes back to 全选 and the listener is set
        // to null, so a tap on the button does nothing.
        if (selectedDispatchItems.size() > 0) {
            holder.getChooseText().setText(String.format("已选（%d）", selectedDispatchItems.size()));
            holder.getDispatchButton().setSelected(true);
            holder.getDispatchButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This method has no Context parameter, so the holder's item view supplies it.
                    Context context = holder.itemView.getContext();
                    // A single selection sends transaction_id as one string, the same extra the
                    // single-row 发货 button uses. Two or more send transaction_ids as an ArrayList
                    // of ids in selection order.
                    if (selectedDispatchItems.size() == 1) {
                        Intent intent = new Intent(context, TransactionSendActivity.class);
                        intent.putExtra("transaction_id", selectedDispatchItems.get(0).transactionId);
                        context.startActivity(intent);
                        sendStateChangeBroadcast(context);
                    } else {
                        ArrayList<String> selectedTranscationIds = new ArrayList<>(selectedDispatchItems.size());
                        for (int i = 0; i < selectedDispatchItems.size(); i++) {
                            selectedTranscationIds.add(selectedDispatchItems.get(i).getTransactionId());
                        }
                        Intent intent = new Intent(context, TransactionSendActivity.class);
                        intent.putExtra("transaction_ids", selectedTranscationIds);
                        context.startActivity(intent);
                        sendStateChangeBroadcast(context);
                    }
                }
            });
        } else {
            holder.getChooseText().setText("全选");
            holder.getDispatchButton().setSelected(false);
            holder.getDispatchButton().setOnClickListener(null);
        }
    }

}
