/*
 * Shows the user's receiver addresses in a list and keeps the account's address list in step with
 * changes made on child screens. The local list starts as a copy of the account's entries. Tapping
 * an entry opens MyUserInforAddrDelActivity, and the add button (or a missing default address at
 * startup) opens MyUserInforAddrAddActivity. Their results come back through onActivityResult,
 * which edits the local list, refreshes the adapter and rewrites the account list through
 * updateLocalAddrInfor. On finish, the adapter's selection is either returned to the caller as an
 * index or, when IS_FROM_TRAN was false, swapped to the front of the list.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.adapter.MyUserInforAddrAdapter;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.ReceiverAddressStructure;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;

import java.util.ArrayList;

public class MyUserInforAddrActivity extends TActivity {
    /**
     * Working list shown by the adapter; it is a separate ArrayList from the account's list until
     * finish() assigns it to the account.
     */
    private ArrayList<ReceiverAddressStructure> mMyUserInforAddrList = new ArrayList<ReceiverAddressStructure>();
    private ListView mAddrListView;
    private MyUserInforAddrAdapter mMyUserInforAddrAdapter;
    private UserInformationStructure mUserInfoStruct;
    /**
     * Read once from IS_FROM_TRAN; true makes finish() return the selected index instead of
     * reordering the account's addresses.
     */
    private boolean fromTran;
    /**
     * Initial selection handed to the adapter, taken from SELECT_ITEM and 0 when that extra is
     * absent.
     */
    private int selectedItem = 0;

    /**
     * Request codes for the two child screens; onActivityResult switches on them to tell a
     * detail-screen result from an add result.
     */
    private static final int REQUSET_ADDR_DEL = 1;
    private static final int REQUSET_ADDR_ADD = 2;

    /**
     * Extra keys shared with callers: both are read from the starting intent, and SELECT_ITEM is
     * also the key of the index returned on finish.
     */
    public static final String IS_FROM_TRAN = "IS_FROM_TRAN";
    public static final String SELECT_ITEM = "SELECT_ITEM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_infor_addr);
        fromTran = getIntent().getBooleanExtra(IS_FROM_TRAN, false);
        selectedItem = getIntent().getIntExtra(SELECT_ITEM, 0);
        mUserInfoStruct = Account.INSTANCE.getUserInfo();
        initTitle();
        initListView();
        findViewById(R.id.fragment_my_user_infor_addr_add).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addAddress();
                    }
                });

        // With no default address on the account, the add screen opens straight away on top of
        // this list.
        if (Account.INSTANCE.getDefaultAddr() == null) {
            addAddress();
        }
    }

    private void addAddress() {
        startActivityForResult(new Intent(this, MyUserInforAddrAddActivity.class), REQUSET_ADDR_ADD);
    }

    @Override
    public void finish() {
        // The adapter owns the current selection; index 0 is the first address in the list.
        int select = mMyUserInforAddrAdapter.getSelect();
        if (fromTran) {
            Intent intent = new Intent();
            intent.putExtra(SELECT_ITEM, select);
            // -1 is Activity.RESULT_OK; in this branch the caller gets only the selected index and
            // the list order is left as it is.
            setResult(-1, intent);
        } else {
            // 假如选中的不是默认地址，交换选中地址和默认地址
            if (select > 0) {
                // Example: with list [A, B, C] and select 2, the list becomes [C, B, A], so the
                // chosen address sits at index 0.
                ReceiverAddressStructure address = mMyUserInforAddrList.get(0);
                mMyUserInforAddrList.set(0, mMyUserInforAddrList.get(select));
                mMyUserInforAddrList.set(select, address);
                // The account now holds this very list object rather than a copy of it.
                Account.INSTANCE.getUserInfo().address = mMyUserInforAddrList;
            }
            setResult(-1);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so a child screen closed without setting a
        // result changes nothing.
        if (resultCode == -1) {
            LogUtil.d("genz", "addr");
            switch (requestCode) {
                case REQUSET_ADDR_DEL:
                    LogUtil.d("genz", "del addr");
                    // The detail screen reuses the delAddrExtra key: it holds a String id when
                    // addrDelStatus is true (deleted on the server), and a serialized, possibly
                    // edited address when it is false.
                    if (data.getExtras().getBoolean("addrDelStatus")) {
                        String id = data.getExtras().getString("delAddrExtra");
                        for (ReceiverAddressStructure obj : mMyUserInforAddrList) {
                            if (obj.address_id.equals(id)) {
                                // The index is taken before removal so the selection can be
                                // shifted afterwards.
                                int removed = mMyUserInforAddrList.indexOf(obj);
                                mMyUserInforAddrList.remove(obj);
                                // A removal at or before the selection moves a selection above 0 down by one.
                                if (mMyUserInforAddrAdapter.getSelect() > 0
                                        && removed <= mMyUserInforAddrAdapter.getSelect()) {
                                    // Example: select 3 and removed index 1 gives select 2;
                                    // removing the selected entry at index 2 moves the selection
                                    // to 1; a selection of 0 stays 0.
                                    mMyUserInforAddrAdapter.selectItem(mMyUserInforAddrAdapter
                                            .getSelect() - 1);
                                }
                                mMyUserInforAddrAdapter.notifyDataSetInvalidated();
                                // Leaving the for-each loop right after changing the list keeps
                                // its iterator from throwing ConcurrentModificationException.
                                break;
                            }
                        }
                    } else {
                        // Not deleted: the returned address replaces the entry with the same
                        // address_id, so edits made on the detail screen reach this list; if no id
                        // matches, nothing changes.
                        ReceiverAddressStructure mAddrData = (ReceiverAddressStructure) data
                                .getExtras().getSerializable("delAddrExtra");
                        String id = mAddrData.address_id;
                        for (ReceiverAddressStructure obj : mMyUserInforAddrList) {
                            if (obj.address_id.equals(id)) {
                                mMyUserInforAddrList.set(mMyUserInforAddrList.indexOf(obj),
                                        mAddrData);
                                mMyUserInforAddrAdapter.notifyDataSetInvalidated();
                                break;
                            }
                        }
                    }
                    // Runs after both branches, even when no entry matched, so the account list
                    // mirrors the local list after every detail-screen result.
                    updateLocalAddrInfor(mMyUserInforAddrList);
                    break;
                case REQUSET_ADDR_ADD:
                    // A new address is appended at the end, so it reaches index 0 only when the
                    // list was empty.
                    if (data != null) {
                        ReceiverAddressStructure address = (ReceiverAddressStructure) data
                                .getExtras().getSerializable("addAddrExtra");
                        mMyUserInforAddrList.add(address);
                        mMyUserInforAddrAdapter.notifyDataSetChanged();
                        updateLocalAddrInfor(mMyUserInforAddrList);
                    }
                    break;
            }
        }
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("收货地址");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The first entry is returned; with an empty list the bundle stays empty.
                if (mMyUserInforAddrList.size() > 0) {
                    bundle.putSerializable("ReceiverAddressStructure", mMyUserInforAddrList.get(0));
                }
                intent.putExtras(bundle);
                setResult(-1, intent);
                finish();
            }

        });
    }

    /*初始化地址列表*/
    private void initListView() {
        // A null or empty account list leaves the local list empty.
        if (mUserInfoStruct.address != null && mUserInfoStruct.address.size() != 0) {
            mMyUserInforAddrList.addAll(mUserInfoStruct.address);
        }
        mAddrListView = (ListView) findViewById(R.id.fragment_my_user_infor_addr_listview);
        // selectedItem seeds the adapter's selection, which finish() later reads back through
        // getSelect().
        mMyUserInforAddrAdapter = new MyUserInforAddrAdapter(this, mMyUserInforAddrList,
                selectedItem);
        mAddrListView.setAdapter(mMyUserInforAddrAdapter);

        mAddrListView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Intent intent = new Intent(MyUserInforAddrActivity.this,
                                MyUserInforAddrDelActivity.class);
                        Bundle bundle = new Bundle();
                        // The tapped entry is sent under ReceiverAddressStructure, the key the
                        // detail screen reads in its onCreate.
                        bundle.putSerializable("ReceiverAddressStructure",
                                mMyUserInforAddrList.get(position));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUSET_ADDR_DEL);
                    }
                });
    }

    /**
     * Clears and refills the account's address list in place, so other holders of that list see
     * the new contents. A null account address list is first replaced with a new empty one.
     */
    public void updateLocalAddrInfor(ArrayList<ReceiverAddressStructure> mAddrList) {
        if (Account.INSTANCE.getUserInfo().address == null) {
            Account.INSTANCE.getUserInfo().address = new ArrayList<ReceiverAddressStructure>();
        }
        Account.INSTANCE.getUserInfo().address.clear();
        // References are added, not cloned, so the account list and the local list hold the same
        // address objects.
        for (ReceiverAddressStructure addr : mAddrList) {
            Account.INSTANCE.getUserInfo().address.add(addr);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the default handling does not run; the result
        // set here matches the title back button's.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (mMyUserInforAddrList.size() > 0) {
                bundle.putSerializable("ReceiverAddressStructure", mMyUserInforAddrList.get(0));
            }
            intent.putExtras(bundle);
            setResult(-1, intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
