/*
 * Collects bank account details and an amount for a withdrawal request and posts them to
 * "mine/withdraw_deposit.action". onCreate prefills the form from Intent extras. Tapping the
 * region or bank row opens a bottom popup picker through showSelectWindow, and its confirm button
 * writes the choice back into the form; for a region it also sets districtId. Area data is read
 * from assets by getRegion into three index-aligned lists and reused on later taps. The confirm
 * button sends the request only after checkInputValid passes; onActivityResult reports a UnionPay
 * payment result in a dialog.
 */
package com.jalteno.auction.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.FileUtil;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.ViewUtils;
import com.jalteno.auction.views.PickerView;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUserCheckOutActivity extends TActivity {
    private static final int SELECT_TYPE_REGION = 0;
    private static final int SELECT_TYPE_BANK = 1;
    private static final int MESSAGE_SHOW_VERIFY_TIME = 1;
    private static final int SHOW_VERIFY_TIME_DELAY = 1000;

    private View mRoot;

    /**
     * Holds whichever picker popup was created last; both pickers assign it, and the cancel and
     * confirm handlers and onDestroy dismiss through it.
     */
    private PopupWindow mPop;
    /**
     * bank receives the picker's current choice until confirm copies it into mBankView; the other
     * fields hold the prefilled Intent extras.
     */
    private String bank, bank_name, branch, card_number, account_name, district_name, district_id;
    private ArrayList<String> mBankList;

    //region
    private PickerView region_pick;
    private PickerView city_pick;
    /**
     * Index-aligned lists: mRegionList.get(r) is a province title, mCityList.get(r) holds its city
     * titles and mDistrictList.get(r) the matching city ids, so one (r, c) pair gives both a city
     * name and its id.
     */
    private ArrayList<String> mRegionList = new ArrayList<String>();
    private ArrayList<ArrayList<String>> mCityList = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<String>> mDistrictList = new ArrayList<ArrayList<String>>();
    /**
     * Currently highlighted province and city indexes, reset to 0 each time the region popup is
     * built.
     */
    private int mRegion = 0;
    private int mCity = 0;
    //endregion

    private TextView mRegionView;
    private TextView mBankView;
    private EditText mSubbankEidt;
    private EditText mReceiverCardEdit;
    private EditText mReceiverNameEdit;
    private EditText mAmountEdit;
    private EditText mPasswordEdit;
    /**
     * The id actually sent as district_id; null means no region is set, which checkInputValid
     * rejects.
     */
    private String districtId;
    /**
     * Blocks repeated taps from starting more region popups while one is being prepared;
     * showRegionSelect clears it.
     */
    private boolean mRegionClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        districtId = null;
        setContentView(R.layout.activity_my_user_check_out);
        String[] banks = this.getResources().getStringArray(R.array.banks);
        mBankList = new ArrayList<String>(Arrays.asList(banks));

        Intent intent = getIntent();
        bank_name = intent.getStringExtra("bank");
        branch = intent.getStringExtra("branch");
        card_number = intent.getStringExtra("card_number");
        account_name = intent.getStringExtra("account_name");
        district_name = intent.getStringExtra("district_name");
        district_id = intent.getStringExtra("district_id");

        initTitle();
        initView();

        // Prefilled values come straight from the extras; a missing extra leaves its field empty,
        // and a missing district_id leaves districtId null.
        mRegionView.setText(district_name);
        mBankView.setText(bank_name);
        mSubbankEidt.setText(branch);
        mReceiverCardEdit.setText(card_number);
        mReceiverNameEdit.setText(account_name);
        districtId = district_id;
    }

    @Override
    protected void onDestroy() {
        // A popup still showing would stay attached to this activity's window after destruction,
        // so it is dismissed first.
        if (mPop != null && mPop.isShowing()) {
            mPop.dismiss();
        }
        super.onDestroy();
    }

    private void initTitle() {
        CommonTitle title = new CommonTitle(this);
        title.setTitle("提现");
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUserCheckOutActivity.this.finish();
            }
        });
    }

    private void getRegion() {
        mRegionList.clear();
        mCityList.clear();
        mDistrictList.clear();
        try {
            long time = System.currentTimeMillis();
            JSONArray list = FileUtil.readAreaFromAssets(this);
            LogUtil.d("test", "read list cost " + (System.currentTimeMillis() - time) + " ms");
            int size = list.length();
            // Cities are collected into local lists first, so a city that fails to parse makes the
            // whole province skip through the inner catch while the loop moves on to the next
            // province.
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject jsonObject = list.getJSONObject(i);
                    JSONArray cities = jsonObject.getJSONArray("cities");
                    int length = cities.length();
                    ArrayList<String> cityList = new ArrayList<>();
                    ArrayList<String> diList = new ArrayList<>();
                    for (int j = 0; j < length; j++) {
                        JSONObject city = cities.getJSONObject(j);
                        String id = city.getString("id");
                        String title = city.getString("title");
                        cityList.add(title);
                        diList.add(id);
                    }
                    mCityList.add(cityList);
                    mDistrictList.add(diList);
                    mRegionList.add(jsonObject.getString("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The picker opens right after loading, so the first region tap both loads the data
            // and shows the popup.
            showRegionSelect();
        } catch (IOException e) {
            // If the area asset cannot be read, no region can be chosen, so an error toast is
            // shown and the screen closes.
            e.printStackTrace();
            ToastUtil.showToast(MyUserCheckOutActivity.this, R.string.get_areas_list_failed);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    private void initView() {
        mRoot = findViewById(R.id.root_view);
        findViewById(R.id.region_select_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mRegionClicked) {
                    mRegionClicked = true;
                    showSelectWindow(mRoot, SELECT_TYPE_REGION);
                }
            }
        });
        findViewById(R.id.bank_select_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectWindow(mRoot, SELECT_TYPE_BANK);
            }
        });
        mRegionView = (TextView) findViewById(R.id.region_view);
        mBankView = (TextView) findViewById(R.id.bank_view);
        mSubbankEidt = (EditText) findViewById(R.id.bank_info_edit);
        mReceiverCardEdit = (EditText) findViewById(R.id.receiver_card_edit);
        mReceiverNameEdit = (EditText) findViewById(R.id.receiver_name_edit);
        mAmountEdit = (EditText) findViewById(R.id.check_out_amount_edit);
        mPasswordEdit = (EditText) findViewById(R.id.transaction_pass_edit);
        Button sureButton = (Button) findViewById(R.id.check_out_sure_button);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless every field passes; checkInputValid has already shown the
                // toast for the first failing field.
                if (checkInputValid()) {
                    JSONObject params = new JSONObject();
                    try {
                        // districtId comes from the region picker or the district_id extra, not
                        // from the text shown in mRegionView.
                        params.put("district_id", districtId);
                        params.put("bank", mBankView.getText().toString());
                        params.put("branch", mSubbankEidt.getText().toString());
                        params.put("card_number", mReceiverCardEdit.getText().toString());
                        params.put("account_name", mReceiverNameEdit.getText().toString());
                        // The transaction password goes through NetworkUtils.encodePassword; the
                        // other values are sent as typed.
                        params.put("transaction_password", NetworkUtils.encodePassword(mPasswordEdit.getText().toString()));
                        params.put("amount", mAmountEdit.getText().toString());
                        NetworkUtils.getInstance().newPostRequest(null, "mine/withdraw_deposit.action",
                                params, new NetworkUtils.AuctionJSONObjectHandler(MyUserCheckOutActivity.this) {
                                    @Override
                                    public void onResponse(JSONObject data) {
                                        // On success the success screen opens with an empty
                                        // argument and this form finishes, so Back does not return
                                        // to it.
                                        CheckoutSuccessActivity.startSuccess(MyUserCheckOutActivity.this, "");
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(int response, String errorMsg) {
                                        super.onFailure(response, errorMsg);
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Checks run in form order and stop at the first problem, so at most one toast appears; with
     * both amount and password empty, only the amount error is shown.
     */
    private boolean checkInputValid() {
        boolean valid = true;
        int errorId = -1;
        if (districtId == null) {
            errorId = R.string.checkout_error_no_region;
        } else if (mBankView.getText().toString().isEmpty()) {
            errorId = R.string.checkout_error_no_bank;
        } else if (mSubbankEidt.getText().toString().isEmpty()) {
            errorId = R.string.checkout_error_no_sub_bank;
        } else if (mReceiverCardEdit.getText().toString().isEmpty()) {
            errorId = R.string.checkout_error_no_card;
        } else if (mReceiverNameEdit.getText().toString().isEmpty()) {
            errorId = R.string.checkout_error_no_name;
        } else if (mAmountEdit.getText().toString().isEmpty() || parseAmount(mAmountEdit.getText().toString()) < 50) {
            errorId = R.string.checkout_error_no_amount;
        } else if (mPasswordEdit.getText().toString().isEmpty()) {
            errorId = R.string.checkout_error_no_pass;
        }

        // -1 means no check failed, since string resource ids are never negative.
        if (errorId > -1) {
            ToastUtil.showToast(this, errorId);
            valid = false;
        }
        return valid;
    }

    /**
     * Returns -1 for text that is not a number, so the caller's minimum check rejects it.
     */
    private static double parseAmount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void showRegionSelect() {
        // Built only after getRegion has filled the lists, because the city picker is seeded from
        // mCityList.get(0).
        mPop = ViewUtils.createBottomSlideDarkWindow(
                mRoot, R.layout.select_window_layout, getWindow(), null);

        View view = mPop.getContentView();
        TextView title = (TextView) view.findViewById(R.id.select_window_title);
        title.setText("选择省市");
        final View cancelView = view.findViewById(R.id.select_cancel);
        final View sureView = view.findViewById(R.id.select_sure);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPop.dismiss();
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: mRegion 2 and mCity 5 show the third province's title, a space and its
                // sixth city, and store that city's id in districtId.
                mRegionView.setText(mRegionList.get(mRegion) + " " + mCityList.get(mRegion).get(mCity));
                districtId = mDistrictList.get(mRegion).get(mCity);
                mPop.dismiss();
            }
        });

        region_pick = (PickerView) view.findViewById(R.id.select_pick_view);
        city_pick = (PickerView) view.findViewById(R.id.select_pick_view_district);

        // Selection starts at the first province and city to match the data the pickers start
        // with.
        mRegion = 0;
        mCity = 0;
        region_pick.setData(mRegionList, false);
        region_pick.setStickFrame(true);
        city_pick.setData(mCityList.get(0), false);
        city_pick.setStickFrame(true);
        city_pick.setVisibility(View.VISIBLE);
        region_pick.setOnItemSelectListener(new PickerView.onItemSelectListener() {
            @Override
            public void onItemSelect(int i) {
                // Changing the province reloads the city wheel with that province's cities.
                city_pick.setData(mCityList.get(i), false);
                mRegion = i;
            }
        });
        city_pick.setOnItemSelectListener(new PickerView.onItemSelectListener() {
            @Override
            public void onItemSelect(int index) {
                mCity = index;
            }
        });
        // Re-enables the region row once the popup has been built.
        mRegionClicked = false;
    }

    private void showSelectWindow(View parent, final int type) {
        // Hides the soft keyboard so it does not cover the bottom popup; peekDecorView returns
        // null if the window has no decor view yet.
        View inputView = getWindow().peekDecorView();
        if (inputView != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
        if (SELECT_TYPE_BANK == type) {
            mPop = ViewUtils.createBottomSlideDarkWindow(
                    parent, R.layout.select_window_layout, getWindow(), null);

            View view = mPop.getContentView();
            TextView title = (TextView) view.findViewById(R.id.select_window_title);
            title.setText(R.string.user_account_check_out_select_bank);
            PickerView bankView = (PickerView) view.findViewById(R.id.select_pick_view);
            bankView.setOnSelectListener(new PickerView.onSelectListener() {
                @Override
                public void onSelect(String text) {
                    bank = text;
                }
            });

            bankView.setData(mBankList, true);
            final View cancelView = view.findViewById(R.id.select_cancel);
            final View sureView = view.findViewById(R.id.select_sure);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPop.dismiss();
                }
            });
            sureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPop.dismiss();
                    if (SELECT_TYPE_BANK == type) {
                        // Copies the last value reported by onSelect into the bank field.
                        mBankView.setText(bank);
                    }
                }
            });
        } else if (mRegionList.size() > 0) {
            showRegionSelect();
        } else {
            getRegion();
        }
    }

    /**
     * Starts the UnionPay payment activity with the given order info and the fixed mode string;
     * its result arrives in onActivityResult.
     */
    private void payByUP(String orderInfo) {
        String serverMode = "01";
        UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, orderInfo, serverMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*************************************************
         * 处理银联手机支付控件返回的支付结果
         ************************************************/
        if (data == null) {
            // A null Intent carries no pay_result, so nothing is reported.
            return;
        }

        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // Comparisons ignore case; any other value leaves msg empty, and the dialog then shows no
        // message.
        if (str.equalsIgnoreCase("success")) {
            msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
