/*
 * Lets the user pick a courier company and enter a tracking number, then posts both for one or
 * several transactions to the "transaction/state2" endpoint. onCreate reads either a single
 * "transaction_id" or a "transaction_ids" list from the launching Intent. Tapping the courier row
 * loads the company list from "transaction/express_company" when the cached lists are empty, keeps
 * names and types in two parallel lists, and shows a picker that sets selectedExpressType. The
 * send button checks the inputs and asks for confirmation; on a response it broadcasts a
 * list-reload action, opens TransactionGoodActivity with CLEAR_TOP and finishes.
 */
package com.jalteno.auction.activity.transaction;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.AuctionConstants;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.SimpleDialogUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖家发货
 */
public class TransactionSendActivity extends TActivity implements AuctionConstants {

    /**
     * Used as the log tag and also prepended to the toast text when no order id is available.
     */
    private static String TAG = TransactionSendActivity.class.getName();

    /**
     * Single transaction from the "transaction_id" extra; when non-empty it takes precedence over
     * transactionIds in the request.
     */
    private String transactionId;
    /**
     * Batch of transactions from the "transaction_ids" extra, used only when transactionId is null
     * or empty.
     */
    private ArrayList<String> transactionIds;

    private RelativeLayout transaction_send_expressname_layout;
    private TextView transaction_send_expressname_text;
    private EditText transaction_send_expresscode_edit;
    private Button transaction_send_button;

    /**
     * Parallel lists: index i of names and types always describe the same company, because each
     * response entry is added to both lists or to neither, so the picker can map a clicked
     * position to its type.
     */
    private List<String> mExpressNameData = new ArrayList<String>();
    private List<String> mExpressTypeData = new ArrayList<String>();

    /**
     * Type code of the chosen company; null until a picker row is clicked, and sending is refused
     * while it is null or empty.
     */
    private String selectedExpressType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_send);

        transaction_send_expressname_layout = (RelativeLayout) findViewById(R.id.transaction_send_expressname_layout);
        transaction_send_expressname_text = (TextView) findViewById(R.id.transaction_send_expressname_text);
        transaction_send_expresscode_edit = (EditText) findViewById(R.id.transaction_send_expresscode_edit);
        transaction_send_button = (Button) findViewById(R.id.transaction_send_button);

        // Either extra may be absent; the choice between them is made only when the user confirms
        // sending.
        transactionId = getIntent().getStringExtra("transaction_id");
        transactionIds = getIntent().getStringArrayListExtra("transaction_ids");

        // Runs after the views are looked up, because initView attaches listeners to them.
        initTitle();
        initView();
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("发货");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        transaction_send_expressname_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getExpressData();
            }
        });

        transaction_send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both a chosen company and a non-empty tracking number are required; otherwise
                // only a toast is shown and nothing is sent.
                if (selectedExpressType == null || selectedExpressType.equals("") || transaction_send_expresscode_edit.getText().length() == 0) {
                    ToastUtil.showToast(TransactionSendActivity.this, "信息填写不完整");
                } else {
                    // The dialog text shows the company name and tracking number, and the request
                    // is built only in the positive callback, so the values sent are those present
                    // at confirmation time.
                    SimpleDialogUtils dialogUtils = new SimpleDialogUtils(v.getContext(), "物流公司：" + transaction_send_expressname_text.getText() +
                            "\n快递单号：" + transaction_send_expresscode_edit.getText() +
                            "\n确定发货？",
                            new SimpleDialogUtils.OnPositiveClickListener() {
                                @Override
                                public void onPositiveClick() {

                                    JSONObject transactionSendParam = new JSONObject();

                                    try {
                                        // When a request is sent, transaction_id is a JSON array:
                                        // one element for a single transaction, or each batch id
                                        // in order.
                                        JSONArray jsonArray = new JSONArray();
                                        if (!TextUtils.isEmpty(transactionId)) {
                                            jsonArray.put(transactionId);
                                        } else if (transactionIds == null || transactionIds.size() == 0) {
                                            ToastUtil.showToast(TransactionSendActivity.this,
                                                    TAG + "订单号异常");
                                            LogUtil.w(TAG, new Throwable("订单号异常").fillInStackTrace().toString());
                                            return;
                                        } else {
                                            for (String id : transactionIds) {
                                                jsonArray.put(id);
                                            }
                                        }
                                        transactionSendParam.put("transaction_id",jsonArray);
                                        // The fixed state value 2 is sent together with the
                                        // selected type code and the tracking number text exactly
                                        // as entered.
                                        transactionSendParam.put("state", 2);
                                        transactionSendParam.put("type", selectedExpressType);
                                        transactionSendParam.put("postid", transaction_send_expresscode_edit.getText().toString());
                                        // Only the success callback onResponse is overridden here.
                                        NetworkUtils.getInstance().newPostRequest(null, "transaction/state2", transactionSendParam,
                                                new NetworkUtils.AuctionJSONArrayHandler(TransactionSendActivity.this) {
                                                    @Override
                                                    public void onResponse(JSONArray data) {
                                                        // Local broadcast so in-process receivers registered
                                                        // for ACTION_TRANSACTION_LIST_RELOAD can refresh;
                                                        // its transaction_id extra is whatever transactionId
                                                        // holds, which may be null when the screen was
                                                        // launched with a batch.
                                                        Intent intent = new Intent(new Intent("ACTION_TRANSACTION_LIST_RELOAD"));
                                                        intent.putExtra("session_type", 107);
                                                        intent.putExtra("transaction_id", transactionId);
                                                        LocalBroadcastManager.getInstance(TransactionSendActivity.this).sendBroadcast(intent);

                                                        Intent intent3 = new Intent(TransactionSendActivity.this, TransactionGoodActivity.class);
                                                        intent3.putExtra("action_order_status", 2);
                                                        intent3.putExtra("transaction_type", 1);
                                                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing
                                                        // TransactionGoodActivity in the task forward and
                                                        // closes the activities above it; finish() then
                                                        // removes this screen as well.
                                                        intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent3);

                                                        finish();
                                                    }
                                                });
                                    } catch (JSONException e) {
                                        // A JSONException while building the parameters is only
                                        // printed, and no request is made.
                                        e.printStackTrace();
                                    }

                                }
                            });
                    dialogUtils.showDialog();
                }
            }
        });
    }

    /**
     * Fetches the company list only while either cached list is empty; after a successful load
     * every tap reuses the cached lists without a network call.
     */
    private void getExpressData() {

        if (mExpressNameData.size() != 0 && mExpressTypeData.size() != 0) {
            showExpressChooseDialog();
        } else {
            NetworkUtils.getInstance().newGetRequest(null, "transaction/express_company", null,
                    new NetworkUtils.AuctionJSONArrayHandler(this) {
                        @Override
                        public void onResponse(JSONArray list) {
                            // An entry missing either key throws before anything is added, since
                            // the name is read before the type is added, so the two lists stay the
                            // same length.
                            for (int i = 0; i < list.length(); i++) {
                                try {
                                    JSONObject expressObject = list.getJSONObject(i);
                                    String expressName = expressObject.getString("expressName");
                                    mExpressTypeData.add(expressObject.getString("type"));
                                    mExpressNameData.add(expressName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The picker opens even when every entry was skipped, in which case it
                            // shows an empty list.
                            showExpressChooseDialog();
                        }
                    });
        }
    }

    /**
     * Builds a new dialog on every call; its adapter wraps mExpressNameData directly, so it shows
     * whatever the cache holds at that moment.
     */
    private void showExpressChooseDialog() {

        final AlertDialog alertDialog = new AlertDialog.Builder(TransactionSendActivity.this).create();

        View convertView = LayoutInflater.from(TransactionSendActivity.this).inflate(R.layout.dialog_transaction_send, null);
        alertDialog.setView(convertView);

        alertDialog.setTitle("请选择快递公司");

        ListView dialog_transaction_send_list = (ListView) convertView.findViewById(R.id.dialog_transaction_send_list);
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mExpressNameData);
        dialog_transaction_send_list.setAdapter(mAdapter);

        // The clicked position indexes both parallel lists, so the displayed name and the stored
        // type come from the same response entry before the dialog is dismissed.
        dialog_transaction_send_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                transaction_send_expressname_text.setText(mExpressNameData.get(position));
                selectedExpressType = mExpressTypeData.get(position);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }
}
