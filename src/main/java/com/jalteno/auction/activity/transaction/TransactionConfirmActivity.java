/*
 * Shows an order confirmation screen for one or more order ids and starts the payment for them.
 * The activity only sets up the title bar and hands its intent extras to ConfirmFragment as
 * arguments. The fragment posts the ids to transaction/confirm, adding an address id when one is
 * known. It parses the reply with Gson and sums the total from the reply's items. A result from
 * the choose or add address screens sends the same request again with the new address id, and a
 * successful payment closes the activity.
 */
package com.jalteno.auction.activity.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.PayAnsChargeSelectActivity;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforAddrActivity;
import com.jalteno.auction.adapter.transaction.TransactionConfirmAdapter;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.ReceiverAddressStructure;
import com.jalteno.auction.service.protocol.meta.TransactionConfirmItemVO;
import com.jalteno.auction.service.protocol.meta.TransactionConfirmReturnVO;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms one order ("transaction_id") or several paid together ("transaction_ids"): shows the
 * receiving address and the items with their totals, then hands the payment to
 * PayAnsChargeSelectActivity. Several orders are paid under the combined transaction id the server
 * returns.
 */
public class TransactionConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_confirm);
        CommonTitle title = new CommonTitle(this);
        title.setTitle("确认订单");
        // The back button finishes the activity without setting a result.
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment receives the intent's extras unchanged, so the caller's "transaction_ids"
        // or Utils.TRANSACTION_ID key is read in onViewCreated.
        gotoFragment(ConfirmFragment.class, getIntent().getExtras(), false);
    }

    /**
     * The list and pay bar; a fragment because TransactionConfirmAdapter starts the address screens
     * for a result through one (request 1: choose an address, 2: add one).
     */
    public static class ConfirmFragment extends BaseFragment {
        private static final int REQUEST_CHOOSE_ADDRESS = 1;
        private static final int REQUEST_ADD_ADDRESS = 2;
        /**
         * Request code for the payment screen; a RESULT_OK from it closes this activity.
         */
        private static final int REQUEST_PAY = 3;

        /**
         * Order ids sent to the server; a single-id launch still becomes a one-element list, and
         * more than one id switches payment to merged mode.
         */
        private ArrayList<String> mTransactionIds;
        /**
         * Last parsed server reply; stays null until the first load succeeds, which gotoPay
         * checks.
         */
        private TransactionConfirmReturnVO mConfirmVO;
        private TransactionConfirmAdapter mAdapter;
        private TextView mTotalText;
        /**
         * Position of the receiver in the account's address list, -1 when there is none; passed to
         * the payment screen as addressSelectIndex.
         */
        private int mAddressIndex = -1;
        /**
         * Sum over all items of price, commission and freight, recomputed by each showData.
         */
        private double mTotalPrice;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_transaction_confirm, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Multi-order launches pass a list; otherwise the single id is wrapped so the request
            // always sends an array.
            mTransactionIds = getArguments().getStringArrayList("transaction_ids");
            if (mTransactionIds == null) {
                mTransactionIds = new ArrayList<>();
                mTransactionIds.add(getArguments().getString(Utils.TRANSACTION_ID));
            }
            // The adapter gets the fragment itself, so its address screens report back through
            // onActivityResult below.
            mAdapter = new TransactionConfirmAdapter(this);
            ((ListView) view.findViewById(R.id.transaction_confirm_list)).setAdapter(mAdapter);
            mTotalText = (TextView) view.findViewById(R.id.transaction_confirm_total);
            Button pay = (Button) view.findViewById(R.id.transaction_confirm_pay);
            pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoPay();
                }
            });
            // The default address (entry 0) is sent until the user picks another one.
            ReceiverAddressStructure address = Account.INSTANCE.getDefaultAddr();
            mAddressIndex = address == null ? -1 : 0;
            loadConfirmInfo(address == null ? null : address.address_id);
        }

        /**
         * Fetches the orders' items and receiver; a non-null addressId makes that address the
         * receiver of these orders first.
         */
        private void loadConfirmInfo(String addressId) {
            // The body is {"transaction_ids": [...], "address_id": ...}; with Android's org.json a
            // null addressId removes that key, so a load without an address sends only the ids.
            JSONObject param = new JSONObject();
            try {
                param.put("transaction_ids", new JSONArray(mTransactionIds));
                param.put("address_id", addressId);
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns before the loading layer is shown, so no layer is left open when the
                // body cannot be built.
                return;
            }
            showLoadLayer("加载中...");
            NetworkUtils.getInstance().newPostRequest(this, "transaction/confirm", param,
                    new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {
                        @Override
                        public void onResponse(JSONObject data) {
                            cancelLoadLayer();
                            mConfirmVO = new Gson().fromJson(data.toString(), TransactionConfirmReturnVO.class);
                            showData();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            cancelLoadLayer();
                            // The loading layer is removed before the base handler reports the
                            // error; the previous data and total stay on screen.
                            super.onFailure(code, msg);
                        }
                    });
        }

        private void showData() {
            // Reset first because showData runs after every reload, and without it an address
            // change would add the totals again; items of 100 + 5 + 10 and 50 + 0 + 8 give 173.
            mTotalPrice = 0;
            for (TransactionConfirmItemVO item : mConfirmVO.items) {
                mTotalPrice += item.transaction_price + item.commission + item.freight;
            }
            mTotalText.setText("合计：￥" + Utils.formatFloatNumber(mTotalPrice));
            mAdapter.setData(mConfirmVO);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled results from any of the three screens change nothing.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (requestCode == REQUEST_PAY) {
                // A completed payment closes the whole confirmation activity, not just the
                // fragment.
                getActivity().finish();
                return;
            }
            // The address results carry their data in the intent, so a missing intent is ignored.
            if (data == null) {
                return;
            }
            List<ReceiverAddressStructure> addresses = Account.INSTANCE.getUserInfo().address;
            if (requestCode == REQUEST_CHOOSE_ADDRESS) {
                int index = data.getIntExtra(MyUserInforAddrActivity.SELECT_ITEM, 0);
                // An index beyond the list is ignored, keeping the previous receiver and
                // mAddressIndex; a missing extra defaults to 0, the first entry.
                if (addresses != null && index < addresses.size()) {
                    mAddressIndex = index;
                    loadConfirmInfo(addresses.get(index).address_id);
                }
            } else if (requestCode == REQUEST_ADD_ADDRESS) {
                ReceiverAddressStructure address = (ReceiverAddressStructure) data.getSerializableExtra("addAddrExtra");
                if (address != null) {
                    // The new address is stored on the account first; its position is then taken
                    // as the last entry of the list read above, or 0 when that list was null.
                    Account.INSTANCE.addAddr(address);
                    mAddressIndex = addresses == null ? 0 : addresses.size() - 1;
                    loadConfirmInfo(address.address_id);
                }
            }
        }

        private void gotoPay() {
            if (mConfirmVO == null || mConfirmVO.items == null || mConfirmVO.items.isEmpty()) {
                return;
            }
            // The receiver comes from the server reply, so the user must add an address before
            // paying.
            if (TextUtils.isEmpty(mConfirmVO.receiver_full_address)) {
                ToastUtil.showToast(getActivity(), "请先添加收货地址");
                return;
            }
            // Ids [a, b] make mergePay true and pay under combined_transaction_id; [a] pays under
            // a itself.
            boolean mergePay = mTransactionIds.size() > 1;
            TransactionConfirmItemVO first = mConfirmVO.items.get(0);
            String transactionId = mergePay ? mConfirmVO.combined_transaction_id : mTransactionIds.get(0);
            LogUtil.i("TransactionConfirm", "pay " + transactionId + " total " + mTotalPrice);
            Intent intent = new Intent(getActivity(), PayAnsChargeSelectActivity.class);
            intent.putExtra("is_merge_pay", mergePay);
            // The total goes as String.valueOf, so 173.0 is sent as "173.0", not the formatted
            // text shown on screen.
            intent.putExtra("mTotalPrice", String.valueOf(mTotalPrice));
            intent.putExtra("mTransactionId", transactionId);
            intent.putExtra("addressSelectIndex", mAddressIndex);
            // Merged payments describe the count, three items giving "共3件拍品"; seller name, photo
            // and id come from the first item even when merged.
            intent.putExtra("des", mergePay ? "共" + mConfirmVO.items.size() + "件拍品" : first.description);
            intent.putExtra("mSellerStrName", first.seller_name);
            intent.putExtra("mSellerPhotoUri", NetworkUtils.getImageUrl(first.seller_favicon));
            intent.putExtra("mSellerID", first.seller_id);
            startActivityForResult(intent, REQUEST_PAY);
        }
    }
}
