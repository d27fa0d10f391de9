/*
 * Shows the screen that announces who won an auction lot, using the JSON message passed in the
 * arguments under "auction_good", and three seconds later acts on it. onCreate parses the
 * arguments and builds a delayed task, onCreateView fills the price and winner text, onViewCreated
 * schedules the task, and onDestroyView cancels it. For the buyer, the task opens a dialog to pay
 * now, optionally add a quota deposit, or cancel. For anyone else it just finishes the host
 * activity. Every dialog path also ends by finishing the activity.
 */
package com.jalteno.auction.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.deposit.DepositPayActivity;
import com.jalteno.auction.activity.transaction.TransactionGoodActivity;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.im.ui.CustomAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AuctionSuccessFragment extends Fragment {
    private boolean isBuyer;
    private JSONObject message;
    private TextView price;
    private TextView congratulation;
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * Use this factory rather than the constructor, because onCreate and onCreateView read the
     * arguments it stores; the "auction_good" key carries the whole message JSON string, not just
     * the good.
     */
    public static AuctionSuccessFragment newInstance(boolean isBuyer, String good, String auctionid, String auctiontile) {
        AuctionSuccessFragment fragment = new AuctionSuccessFragment();
        Bundle args = new Bundle();
        args.putBoolean("isBuyer", isBuyer);
        args.putString("auction_good", good);
        args.putString("auction_id", auctionid);
        args.putString("auction_title", auctiontile);
        fragment.setArguments(args);
        return fragment;
    }

    public AuctionSuccessFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument Handler binds to the looper of the thread calling onCreate, the main
        // thread here, so the task can touch views and dialogs directly.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if(isBuyer) {
                    // Deduction applies only when the winner object has a deductQuota key whose
                    // value is above zero; with deductQuota 0 or absent, the dialog gets no quota
                    // lines and no deposit button.
                    boolean hasDeduction = message.getJSONObject("winner").containsKey("deductQuota") && message.getJSONObject("winner").getDoubleValue("deductQuota") > 0;
                    String lotNum = message.getJSONObject("auction_good").getString("auctionOrder");
                    String goodTitle = message.getJSONObject("auction_good").getString("goodName");

                    // For example, auctionOrder "12" and goodName "Vase" give "成功得标：Lot12 Vase",
                    // with quota lines appended below on separate lines when a deduction applies.
                    String title = String.format("成功得标：Lot%s %s",lotNum,goodTitle);
                    if (hasDeduction) {
                        if (message.getJSONObject("auction_good").containsKey("current_price"))
                            title = title + "\n" + "扣除额度：￥" + message.getJSONObject("auction_good").getString("current_price");
                        title = title + "\n" + "剩余额度：￥" + message.getJSONObject("winner").getString("quota");
                    }

                    CustomAlertDialog messageDialog = new CustomAlertDialog(getContext());
                    messageDialog.setTitle(title);
                    messageDialog.addItem("立即去付款", new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {
                            // Opens the transaction list with type 0 and finishes the auction
                            // activity so the user does not return to it.
                            Intent intent = new Intent(getActivity(), TransactionGoodActivity.class);
                            intent.putExtra("transaction_type", 0);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    });
                    if (hasDeduction) {
                        messageDialog.addItem("追加额度保证金", new CustomAlertDialog.onSeparateItemClickListener() {
                            @Override
                            public void onClick() {
                                // Arguments are read at click time, from the same bundle
                                // newInstance filled.
                                String auctionid = getArguments().getString("auction_id");
                                String auctionTitle = getArguments().getString("auction_title");
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("id", auctionid);
                                map.put("type", ""+0);
                                final FragmentActivity activity = getActivity();
                                // Requests the deposit for this auction with type "0"; the parsed
                                // Deposit, auction id, title and the good's tid are passed on to
                                // the quota payment screen.
                                NetworkUtils.getInstance().newGetRequest(null, "auction/deposit", map, new NetworkUtils.AuctionJSONObjectHandler(activity) {
                                    @Override
                                    public void onResponse(org.json.JSONObject response) throws JSONException {
                                        Deposit deposit = new Gson().fromJson(response.toString(),Deposit.class);
                                        String tid = message.getJSONObject("auction_good").getString("tid");
                                        DepositPayActivity.startQuota(activity,deposit,auctionid,auctionTitle,tid);
                                    }
                                });
                                // Finishing happens right after the request is sent, without
                                // waiting for the reply, so the callback relies on the activity
                                // captured beforehand rather than calling getActivity again.
                                getActivity().finish();
                            }
                        });
                    }
                    messageDialog.addItem("取消", new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {
                            getActivity().finish();
                        }
                    });
                    // Back-press or an outside tap cancels the dialog, which also finishes the
                    // activity, so no path leaves the finished auction open.
                    messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            getActivity().finish();
                        }
                    });
                    messageDialog.show();
                }
                else {
                    // A non-buyer sees the result only for the delay period before the activity
                    // closes.
                    getActivity().finish();
                }
            }
        };

        // Without arguments, isBuyer stays false and message stays null, and onCreateView needs
        // message to be set.
        if(getArguments() != null){
            isBuyer = getArguments().getBoolean("isBuyer");
            message = JSON.parseObject(getArguments().getString("auction_good"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_auction_success, container, false);
        price = (TextView) contentView.findViewById(R.id.price);
        congratulation = (TextView) contentView.findViewById(R.id.congratulation);
        long currentPrice = message.getJSONObject("auction_good").getLongValue("current_price");
        // The price is shown as a whole number with no currency sign.
        price.setText(String.format("%d",currentPrice));
        // Entrust is checked first, so an entrusted win shows "网络委托" even when isBuyer is true.
        // Otherwise the buyer sees "您", and others see the winner's name.
        boolean isentrust = message.getBoolean("entrust");
        String buyername;
        if(isentrust)
            buyername = "网络委托";
        else if(isBuyer)
            buyername = "您";
        else {
            // Winners whose "from" is "app" get the guest suffix, so name "8" becomes "8号嘉宾". Any
            // other source shows the raw name.
            if(TextUtils.equals(message.getJSONObject("winner").getString("from"),"app"))
                buyername = message.getJSONObject("winner").getString("name") + "号嘉宾";
            else
                buyername = message.getJSONObject("winner").getString("name");
        }
        congratulation.setText(String.format("恭喜%s得标",buyername));
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view exists from this point, so the three-second result task is scheduled here
        // instead of in onCreate.
        mHandler.postDelayed(mRunnable, 3000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending task stops it from firing after the view is gone, when the fragment
        // may no longer have an activity for the dialog or finish call.
        mHandler.removeCallbacks(mRunnable);
    }
}
