/*
 * Lists the account's auction messages, newest first, and sends a tapped message to the screen its
 * type calls for. Messages load from the database in initData, are sorted by mComparator and are
 * bound to AuctionInfoAdapter. mListener, registered with AuctionMessageManager, keeps mDataList
 * in step as messages are created, updated or deleted. Tapping a message marks it read through
 * LocalService. When a launched screen returns RESULT_OK, needSetResult is set so that finish
 * reports RESULT_OK to this screen's own caller.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.message.AbsMsgP2PActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforTransactionDetailActivity;
import com.jalteno.auction.activity.transaction.TransactionGoodActivity;
import com.jalteno.auction.adapter.AuctionInfoAdapter;
import com.jalteno.auction.database.AccountMessage;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.AuctionMessageManager;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.ContactManager;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.TimeUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 竞拍消息
 */
public class AuctionInfoActivity extends TActivity {

    /**
     * Request code for screens opened from a tapped message; onActivityResult looks only at the
     * result code, not at this value.
     */
    public final static int REQUEST_CODE_FROM_AUCTION_GROUP = 1;

    private ListView mRecycleView;
    /**
     * The field is reassigned in initData and on an update reload, and onDataSetChanged then hands
     * the new list to the adapter through updateDataSet.
     */
    private List<AccountMessage> mDataList = new ArrayList<>();
    /**
     * Sorts by time, descending. For times 5 and 3, lhs 5 against rhs 3 gives -1, so 5 comes
     * first; equal times compare as 0.
     */
    private Comparator<AccountMessage> mComparator = new Comparator<AccountMessage>() {
        @Override
        public int compare(AccountMessage lhs, AccountMessage rhs) {
            long rt = rhs.getTime(), lt = lhs.getTime();
            return lt > rt ? -1 : (lt == rt ? 0 : 1);
        }
    };
    private AuctionInfoAdapter mAdapter;
    /**
     * Becomes true only when a launched screen returned RESULT_OK, and is read in finish.
     */
    private boolean needSetResult;

    private AuctionMessageManager.MessageChangedListener mListener = new AuctionMessageManager.MessageChangedListener() {
        @Override
        public void onMessageCreate(AccountMessage message) {
            mDataList.add(message);
            onDataSetChanged();
        }

        @Override
        public void onMessageUpdate(AccountMessage message) {
                // Types above 116 are located with indexOf, which depends on
                // AccountMessage.equals. Lower types are matched by key, and if several entries
                // share a key, the last one found wins.
                int index = -1;
                if (message.getType() > 116) {
                    index = mDataList.indexOf(message);
                } else {
                    for (AccountMessage msg : mDataList) {
                        if (msg.getKey().equals(message.getKey())) {
                            index = mDataList.indexOf(msg);
                        }
                    }
                }

                // A match replaces the entry in place and redraws without re-sorting. No match
                // reloads the full list from the database and re-sorts it, and a database error
                // leaves the list as it was.
                if (index > -1) {
                    mDataList.set(index, message);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    try {
                        mDataList = DatabaseUtils.getMessages(Account.INSTANCE.getInfo());
                        onDataSetChanged();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
        }

        @Override
        public void onMesssageDelete() {
            // Keeps only the entries that are also in the freshly read database list, compared
            // with equals, so deleted messages drop out without reordering the rest.
            try {
                List<AccountMessage> dbList = DatabaseUtils.getMessages(Account.INSTANCE.getInfo());
                mDataList.retainAll(dbList);
                if (mAdapter != null) {
                    mAdapter.updateDataSet(mDataList);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_info);
        needSetResult = false;
        mRecycleView = (ListView) findViewById(R.id.auction_info_list);
        initTitle();
        // If the messages cannot be read, the stack trace is printed and the screen closes.
        try {
            initData();
        } catch (SQLException e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is the value of RESULT_OK. The list is redrawn after any result, whatever its code.
        if (-1 == resultCode) {
            //调用finish时，回到主activity刷新数据
            needSetResult = true;
        }
        mAdapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the setOnMessageUpdateListener(mListener) call in initData by handing the
        // manager null instead.
        AuctionMessageManager.INSTANCE.setOnMessageUpdateListener(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // RESULT_OK is set only when a child screen returned it; otherwise the activity's default
        // result stays in place.
        if (needSetResult) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle(getString(R.string.auction_info_title));
        // The back button closes the screen with a slide-out-to-the-right animation.
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
            }
        });
    }

    /**
     * Sorts the current list in place and gives it to the adapter; used whenever the order or the
     * list object itself may have changed.
     */
    private void onDataSetChanged() {
        Collections.sort(mDataList, mComparator);
        if (mAdapter != null) {
            mAdapter.updateDataSet(mDataList);
        }
    }

    private void initData() throws SQLException {
        // The list is sorted before the adapter is built, and the listener is registered only
        // after mAdapter is assigned, so callbacks arriving from then on find the adapter set.
        mDataList = DatabaseUtils.getMessages(Account.INSTANCE.getInfo());
        Collections.sort(mDataList, mComparator);
        mAdapter = new AuctionInfoAdapter(mDataList, TimeUtils.getCurrentDateMills());
        mRecycleView.setAdapter(mAdapter);
        AuctionMessageManager.INSTANCE.setOnMessageUpdateListener(mListener);
        mRecycleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mDataList directly, so it relies on the adapter showing
                // this same list in the same order.
                AccountMessage item = mDataList.get(position);
                LogUtil.d("youwei", "onItemClick: position = " + position + ",transaction_id = " + item.getKey());

                // status only gets a value on the switch path further down.
                int status, type = item.getType();

                // MESSAGE_CHECK_IN_SUCCESS, MESSAGE_CHECK_OUT_SUCCESS and
                // MESSAGE_DEPOSIT_REFUND_REMIND skip all of this and open the transaction detail
                // list at the end.
                if(type != AuctionMessageManager.MESSAGE_CHECK_IN_SUCCESS
                        && type != AuctionMessageManager.MESSAGE_CHECK_OUT_SUCCESS
                        && type != AuctionMessageManager.MESSAGE_DEPOSIT_REFUND_REMIND) {
                    // Every branch that does not return early assigns intent before it is launched
                    // at the end of this block.
                    Intent intent;
                    // The four deposit-confiscated types open MyMargin.
                    if(type != AuctionMessageManager.MESSAGE_AUCTIONGOOD_DEPOSIT_CONFISCATED_TO_SELLER_REMIND
                            && type != AuctionMessageManager.MESSAGE_AUCTIONGOOD_DEPOSIT_CONFISCATED_TO_BUYER_REMIND
                            && type != AuctionMessageManager.MESSAGE_AUCTION_DEPOSIT_CONFISCATED_TO_SELLER_REMIND
                            && type != AuctionMessageManager.MESSAGE_AUCTION_DEPOSIT_CONFISCATED_TO_BUYER_REMIND) {
                        Intent intent1;
                        // MESSAGE_AUCTION_TYPE_FOR_BUYER_HAS_BUY whose extra is not "buyer" opens
                        // with status 1. With "buyer" it falls through to its case below, which
                        // uses status 2.
                        if(type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_HAS_BUY
                                && !"buyer".equals(item.getExtra())) {
                            intent = new Intent(AuctionInfoActivity.this, TransactionGoodActivity.class);
                            intent.putExtra("transaction_type", 0);
                            intent.putExtra("action_order_status", 1);
                        } else if(type != AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_AUCTION_GOOD
                                && type != AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_AUCTION_GROUP
                                && type != AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_IN_GROUP
                                && type != AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_MEMBER_AUCTION_CLOSED
                                && type != AuctionMessageManager.MESSAGE_SET_GROUP_ADMINISTRATOR
                                && type != AuctionMessageManager.MESSAGE_REMOVE_GROUP_ADMINISTRATOR) {
                            // For MESSAGE_VERIFY_TYPE_ADD_FRIEND_SUCCESS the key is a peer accid,
                            // used to open a one-to-one chat.
                            if(type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_FRIEND_SUCCESS) {
                                String accid = item.getKey();
                                intent1 = new Intent(AuctionInfoActivity.this, AbsMsgP2PActivity.class);
                                intent1.putExtra("accid", accid);
                                AuctionInfoActivity.this.startActivity(intent1);
                                AuctionInfoActivity.this.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                            } else {
                                // MESSAGE_AUCTION_DEPOSIT_REFUND and MESSAGE_AUCTION_DEPOSIT_BALANCE
                                // open no screen; they are only marked read and the list is
                                // redrawn.
                                if(type == AuctionMessageManager.MESSAGE_AUCTION_DEPOSIT_REFUND
                                        || type == AuctionMessageManager.MESSAGE_AUCTION_DEPOSIT_BALANCE) {
                                    if(!item.isRead()) {
                                        item.setRead(true);
                                        AuctionInfoActivity.this.setMessageRead(item.getKey(), type);
                                    }

                                    AuctionInfoActivity.this.mAdapter.notifyDataSetChanged();
                                    return;
                                }

                                // For MESSAGE_AUCTION_ENTRUST_BEYOND the extra is JSON with
                                // auctionType, im (the group id) and goodId. Auction types 2 and 3
                                // open the good detail; any other type opens the group.
                                if(type == AuctionMessageManager.MESSAGE_AUCTION_ENTRUST_BEYOND) {
                                    JSONObject jsonObject = JSON.parseObject(item.getExtra());
                                    // getIntValue yields 0 when auctionType is absent, which is
                                    // neither 2 nor 3, so such a message opens the group.
                                    int auctionType = jsonObject.getIntValue("auctionType");
                                    String groupId = jsonObject.getString("im");
                                    if(auctionType != 2 && auctionType != 3) {
                                        AuctionInfoActivity.this.jumpToGroupAuction(type, groupId);
                                        return;
                                    }

                                    String goodId = jsonObject.getString("goodId");
                                    AuctionGoodDetailActivity.start(AuctionInfoActivity.this, auctionType, goodId, groupId);
                                    return;
                                }

                                // Every type that reaches here opens TransactionGoodActivity.
                                // status starts at 0 and only some cases raise it. For example,
                                // MESSAGE_AUCTION_TYPE_FOR_SELLER_ORDER_PAYED gives
                                // transaction_type 1 with status 2, while a type with no case gets
                                // status 0 and no transaction_type extra.
                                intent1 = new Intent(AuctionInfoActivity.this, TransactionGoodActivity.class);
                                status = 0;
                                switch(type) {
                                    case AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_SELLER_ALERT_SEND:
                                    case AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_SELLER_ORDER_PAYED:
                                        intent1.putExtra("transaction_type", 1);
                                        status = 2;
                                        break;
                                    case AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_SELLER_GOOD_DELAY:
                                    case AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_SELLER_TRANSACTION_SUCCESS:
                                        intent1.putExtra("transaction_type", 1);
                                        status = 3;
                                        break;
                                    case AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_HAS_BUY:
                                        intent1.putExtra("transaction_type", 0);
                                        status = 2;
                                        break;
                                    case AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_SELLER_GOOD_HAS_AUCTIONED:
                                        intent1.putExtra("transaction_type", 1);
                                        status = 2;
                                        break;
                                    case AuctionMessageManager.MESSAGE_AUCTION_TYPE_ORDER_CANCEL:
                                        // This case and the refuse-cancel and request-cancel cases
                                        // call equals on the extra, so it must be non-null. The three
                                        // BOTH_SYSTEM cases call equals on the uid, so a null extra
                                        // yields 1.
                                        if(item.getExtra().equals(Account.INSTANCE.getUid())) {
                                            intent1.putExtra("transaction_type", 0);
                                        } else {
                                            intent1.putExtra("transaction_type", 1);
                                        }
                                        break;
                                    case AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_GOOD_SEND:
                                        status = 3;
                                        intent1.putExtra("transaction_type", 0);
                                        break;
                                    case AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_SELLER_TRANSACTION_REFUND_APPLY:
                                        intent1.putExtra("transaction_type", 1);
                                        break;
                                    case AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_REFUND_APPROVED:
                                    case AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_REFUND_REFUSED:
                                        intent1.putExtra("transaction_type", 0);
                                        break;
                                    case AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_CONFIRM:
                                    case AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_REFUND:
                                    case AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_SHUT_DOWN:
                                        if(Account.INSTANCE.getUid().equals(item.getExtra())) {
                                            intent1.putExtra("transaction_type", 0);
                                        } else {
                                            intent1.putExtra("transaction_type", 1);
                                        }
                                        break;
                                    case AuctionMessageManager.MESSAGE_REFUSE_CANCEL_TRANSACTION:
                                        if(item.getExtra().equals(Account.INSTANCE.getUid())) {
                                            intent1.putExtra("transaction_type", 0);
                                        } else {
                                            intent1.putExtra("transaction_type", 1);
                                        }
                                        break;
                                    case AuctionMessageManager.MESSAGE_REQUEST_CANCEL_TRANSACTION:
                                        if(item.getExtra().equals(Account.INSTANCE.getUid())) {
                                            intent1.putExtra("transaction_type", 0);
                                        } else {
                                            intent1.putExtra("transaction_type", 1);
                                        }
                                }

                                // status is attached even when it is still 0.
                                intent1.putExtra("action_order_status", status);
                            }
                            intent = intent1;
                        } else {
                            // For these six group-related types, the message key is used as the
                            // group id.
                            String groupId = item.getKey();
                            AuctionInfoActivity.this.jumpToGroupAuction(type, groupId);
                            return;
                        }
                    } else {
                        intent = new Intent(AuctionInfoActivity.this, MyMargin.class);
                    }

                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target in the
                    // task forward and clears the activities above it. startActivityForResult with
                    // the request code routes the child's result back to onActivityResult.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AuctionInfoActivity.this.startActivityForResult(intent, REQUEST_CODE_FROM_AUCTION_GROUP);
                    AuctionInfoActivity.this.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                    // The read flag is set locally and persisted through LocalService only when
                    // the message was unread, so repeated taps send no further service calls.
                    if(!item.isRead()) {
                        item.setRead(true);
                        AuctionInfoActivity.this.setMessageRead(item.getKey(), type);
                    }

                    AuctionInfoActivity.this.mAdapter.notifyDataSetChanged();
                    return;
                }

                // These three types are not marked read on this path.
                MyUserInforTransactionDetailActivity.start(AuctionInfoActivity.this);
            }
        });
    }

    /**
     * With no local group contact for gid, a kicked-out toast is shown and LocalService is asked
     * to remove that group's messages. Otherwise the team chat opens, with over_date added for
     * MESSAGE_AUCTION_TYPE_FOR_MEMBER_AUCTION_CLOSED.
     */
    private void jumpToGroupAuction(int type, String gid) {
        Account account = Account.INSTANCE;
        // The group lookup is scoped to the current account's info.
        Contact contact = ContactManager.INSTANCE.getContact(account.getInfo(), gid, Contact.Type.GROUP);
        if(contact == null) {
            ToastUtil.showToast(getBaseContext(), R.string.auction_meet_kicked_out);
            // The service is told which contact's messages to remove and that the id belongs to a
            // group.
            Intent intent = new Intent(this, LocalService.class);
            intent.setAction("auction.remove.message");
            intent.putExtra("action.extra.contact_id", gid);
            intent.putExtra("extra.is_group", true);
            startService(intent);
        } else {
            Intent intent = new Intent(this, AbsMsgTeamActivity.class);
            intent.putExtra("group_id", gid);
            if(type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_MEMBER_AUCTION_CLOSED) {
                intent.putExtra("over_date", true);
            }

            startActivity(intent);
            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
        }
    }

    /**
     * Asks LocalService to persist the read state, passing the message key and its type.
     * startService returns at once, without waiting for the service to do the work.
     */
    private void setMessageRead(String id, int type) {
        Intent intent = new Intent(this, LocalService.class);
        intent.setAction("auction.set.message.read");
        intent.putExtra("auction.set.message.read.extra", id);
        intent.putExtra("auction.set.message.read.extra.2", type);
        startService(intent);
    }

}
