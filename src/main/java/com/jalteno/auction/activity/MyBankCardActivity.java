/*
 * Lists the user's bank cards from "mine/bank_account" in a swipe-menu list. Swiping a row reveals
 * a single delete action, and tapping a row opens MyUserCheckOutActivity with that card's details.
 * onCreate builds the menu, click handlers and title once, and onResume reloads the list each
 * time, so a card added through AddBankCardActivity appears on return. mData is shared with the
 * adapter and is refilled by a load or shrunk by a successful delete. After each load or delete
 * outcome, chackIsCanAddBankCard shows or hides the add entry against the six-card limit.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.adapter.MyBankCardAdapter;
import com.jalteno.auction.model.BankCardStruct;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardActivity extends TActivity {

    private SwipeMenuListView my_bankcard_list;
    private RelativeLayout add_bank_card_layout;

    /**
     * The same list object is given to the adapter and is changed in place, so a notify call is
     * enough to show loads and deletions.
     */
    private List<BankCardStruct> mData = new ArrayList<>();
    private MyBankCardAdapter mAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    // Hides the "add bank card" entry once six cards exist
    private void chackIsCanAddBankCard() {
        // For example, with five cards the entry stays visible; at six or more it is gone.
        if (mData.size() >= 6) {
            // Visibility is written only when it differs, so repeated calls with the same count
            // change nothing.
            if (add_bank_card_layout.getVisibility() != View.GONE) {
                add_bank_card_layout.setVisibility(View.GONE);
            }
        } else {
            if (add_bank_card_layout.getVisibility() != View.VISIBLE) {
                add_bank_card_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bankcard);
        my_bankcard_list = (SwipeMenuListView) findViewById(R.id.my_bankcard_list);
        // Every row gets exactly one menu item, so its index is always 0: a fixed background
        // color, a width of 200 and the delete icon.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(200);
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        my_bankcard_list.setMenuCreator(creator);

        my_bankcard_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gotoEditPage(position);
            }
        });
        my_bankcard_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, so it is the delete action; any other
                // index falls through with no effect.
                switch (index) {
                    case 0:
                        // The position is used only here, at swipe time, to read the card's id;
                        // the delete reply then finds the row again by that id.
                        delBankCard(mData.get(position).bank_account_id, position);

                        break;
                }
                return false;
            }
        });

        add_bank_card_layout = (RelativeLayout) findViewById(R.id.add_bank_card_layout);
        add_bank_card_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBankCardActivity.this, AddBankCardActivity.class);
                startActivity(intent);
            }
        });

        initTitle();
        // This only warns: the load in onResume still runs and reports through onFailure.
        if (!NetworkUtils.isNetAvailable(MyBankCardActivity.this)) {
            ToastUtil.showToast(MyBankCardActivity.this, "网络未连接，请检查网络");
        }
    }


    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("我的银行卡");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {

        ActivityProgressUtils.showProgress(this);
        NetworkUtils.getInstance().newGetRequest(null, "mine/bank_account", null,
                new NetworkUtils.AuctionJSONArrayHandler(this) {
                    @Override
                    public void onResponse(JSONArray list) {
                        // The previous load is cleared so that resuming again does not duplicate
                        // cards.
                        if (mData.size() != 0) {
                            mData.clear();
                        }
                        for (int i = 0; i < list.length(); i++) {
                            // An element that is not a JSON object is logged and skipped, and the
                            // other cards still load.
                            try {
                                JSONObject bankCardObject = list.getJSONObject(i);
                                BankCardStruct mBankcardStruct = new BankCardStruct();
                                Gson gson = new Gson();
                                mBankcardStruct = gson.fromJson(bankCardObject.toString(), BankCardStruct.class);
                                mData.add(mBankcardStruct);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        if (mAdapter == null) {
                            mAdapter = new MyBankCardAdapter(MyBankCardActivity.this, mData);
                            my_bankcard_list.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        // Re-checks the limit against the new count; a response with six cards
                        // hides the add entry.
                        chackIsCanAddBankCard();
                        ActivityProgressUtils.hideProgress(MyBankCardActivity.this);

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // On failure, mData keeps the previous load, or stays empty on the first
                        // attempt, and the add entry follows that count.
                        chackIsCanAddBankCard();
                        ToastUtil.showToast(MyBankCardActivity.this, "网络连接错误，请稍后再试！");
                        ActivityProgressUtils.hideProgress(MyBankCardActivity.this);
                    }
                });
    }

    /**
     * All six values come from the tapped card and are passed as separate string extras.
     */
    private void gotoEditPage(int position) {
        Intent intent = new Intent(MyBankCardActivity.this, MyUserCheckOutActivity.class);
        intent.putExtra("bank", mData.get(position).bank);
        intent.putExtra("branch", mData.get(position).branch);
        intent.putExtra("card_number", mData.get(position).card_number);
        intent.putExtra("account_name", mData.get(position).account_name);
        intent.putExtra("district_name", mData.get(position).district_name);
        intent.putExtra("district_id", mData.get(position).district_id);
        startActivity(intent);
    }

    private void delBankCard(final String id, final int position) {
        // The card's id is appended to the path, so each delete request targets exactly one
        // account.
        NetworkUtils.getInstance().newDeleteRequest(null, "mine/bank_account/" + id, null, new NetworkUtils.AuctionJSONObjectHandler(MyBankCardActivity.this) {
            @Override
            public void onResponse(JSONObject data) {
                // The row is looked up by id, since the list may have changed since the swipe.
                for (int i = 0; i < mData.size(); i++) {
                    // If no row matches, for example because a reload already dropped it, the list
                    // is left unchanged.
                    if (id.equals(mData.get(i).bank_account_id)) {
                        mData.remove(i);
                        break;
                    }
                }
                // Delete is reachable only from a swiped row, and rows exist only after the first
                // load created mAdapter, so it is set here.
                mAdapter.notifyDataSetChanged();
                // Deleting from six cards down to five brings the add entry back.
                chackIsCanAddBankCard();
                ToastUtil.showToast(MyBankCardActivity.this, "删除成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed delete leaves mData untouched, so this re-check keeps the add entry
                // consistent with the current rows.
                chackIsCanAddBankCard();
                ToastUtil.showToast(MyBankCardActivity.this, "删除失败");
            }
        });

    }
}
