/*
 * Collects the bank account details for a withdrawal: a province and city from a two-column
 * picker, a bank from a resource list, and typed branch, card number and holder name. The region
 * data is read from an asset only on the first region tap, into parallel lists indexed by
 * province. Later taps reuse those lists. Confirming the region sets districtId, which
 * checkInputValid requires before the details are posted to "mine/bank_account". On success the
 * same values go to MyUserCheckOutActivity and this screen closes. onActivityResult shows a dialog
 * for a payment result extra.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCardActivity extends TActivity {
    private static final int MESSAGE_SHOW_VERIFY_TIME = 1;

    private static final int SHOW_VERIFY_TIME_DELAY = 1000;

    /**
     * Type codes for showSelectWindow; any value other than SELECT_TYPE_BANK takes the region
     * path.
     */
    private static final int SELECT_TYPE_REGION = 0;
    private static final int SELECT_TYPE_BANK = 1;

    private EditText mSubbankEidt;
    private EditText mReceiverNameEdit;
    private EditText mReceiverCardEdit;

    private TextView mRegionView;
    private TextView mBankView;

    private ArrayList<String> mRegionList = new ArrayList<String>();
    /**
     * Each entry holds the city titles for one province, and mDistrictList holds the matching city
     * ids in the same order, so [i][j] in both lists names the same city.
     */
    private ArrayList<ArrayList<String>> mCityList = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<String>> mDistrictList = new ArrayList<ArrayList<String>>();
    private ArrayList<String> mBankList;
    /**
     * Last text reported by the bank picker's select listener; it is copied into mBankView only
     * when the bank window is confirmed.
     */
    private String bank;
    /**
     * Stays null until a region is confirmed; checkInputValid treats null as "no region chosen",
     * and the value is sent as district_id.
     */
    private String districtId;
    /**
     * Holds whichever popup was built last, region or bank, so onDestroy and the cancel/confirm
     * handlers dismiss that one.
     */
    private PopupWindow mPop;
    private View mRoot;
    private PickerView region_pick;
    private PickerView city_pick;

    /**
     * Picker indices read by the region confirm handler; showRegionSelect resets both to 0 each
     * time it builds the window.
     */
    private int region_position = 0;
    private int city_position = 0;
    /**
     * Set on a region tap and cleared at the end of showRegionSelect, so taps made while the asset
     * is loading do not build a second window.
     */
    private boolean mRegionClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with no region, so the user must pick one before checkInputValid passes.
        districtId = null;
        setContentView(R.layout.activity_add_bank_card);
        String[] banks = getResources().getStringArray(R.array.banks);
        // Arrays.asList gives a fixed-size view; wrapping it gives an ordinary ArrayList for the
        // bank picker.
        mBankList = new ArrayList<String>(Arrays.asList(banks));

        initTitle();
        initView();
    }

    @Override
    protected void onDestroy() {
        // A popup still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (mPop != null && mPop.isShowing()){
            mPop.dismiss();
        }
        super.onDestroy();
    }

    private void initTitle(){
        CommonTitle title = new CommonTitle(this);
        title.setTitle("提现");
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rebuilds the three region lists from the asset array, then opens the picker. Each element is
     * a province with "title" and a "cities" array of {id, title}. For example,
     * [{"title":"A","cities":[{"id":"11","title":"X"}]}] gives regions [A], cities [[X]] and ids
     * [["11"]]. A province that fails to parse is skipped while the rest still load. An
     * IOException shows a toast and closes the screen; an outer JSONException closes it without a
     * toast.
     */
    private void getRegion() {
        // Cleared first so that a reload does not append a second copy after the lists already
        // loaded.
        mRegionList.clear();
        mCityList.clear();
        mDistrictList.clear();
        try {
            long time = System.currentTimeMillis();
            JSONArray list = FileUtil.readAreaFromAssets(this);
            LogUtil.d("test", "read list cost " + (System.currentTimeMillis() - time) + " ms");
            int size = list.length();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject jsonObject = list.getJSONObject(i);
                    JSONArray c = jsonObject.getJSONArray("cities");
                    int length = c.length();
                    ArrayList<String> cityList = new ArrayList<String>();
                    ArrayList<String> diList = new ArrayList<String>();
                    for (int j = 0; j < length; j++) {
                        JSONObject city = c.getJSONObject(j);
                        String id = city.getString("id");
                        String title = city.getString("title");
                        cityList.add(title);
                        diList.add(id);
                    }
                    mCityList.add(cityList);
                    mDistrictList.add(diList);
                    // The province title is added after its city lists, in the same pass of the
                    // loop.
                    mRegionList.add(jsonObject.getString("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showRegionSelect();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.get_areas_list_failed);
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
            public void onClick(View v) {
                // Ignores repeat taps until showRegionSelect clears the flag.
                if (!mRegionClicked) {
                    mRegionClicked = true;
                    showSelectWindow(mRoot, SELECT_TYPE_REGION);
                }
            }
        });
        findViewById(R.id.bank_select_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectWindow(mRoot, SELECT_TYPE_BANK);
            }
        });
        mRegionView = (TextView) findViewById(R.id.region_view);
        mBankView = (TextView) findViewById(R.id.bank_view);
        mSubbankEidt = (EditText) findViewById(R.id.bank_info_edit);
        mReceiverCardEdit = (EditText) findViewById(R.id.receiver_card_edit);
        mReceiverNameEdit = (EditText) findViewById(R.id.receiver_name_edit);
        Button sureButton = (Button) findViewById(R.id.check_out_sure_button);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every field passes, in the order that checkInputValid
                // checks them.
                if (checkInputValid()){
                    JSONObject params = new JSONObject();
                    try {
                        // The city id from mDistrictList is sent, not the "Province City" text
                        // shown in mRegionView.
                        params.put("district_id", districtId);
                        params.put("bank", mBankView.getText().toString());
                        params.put("branch", mSubbankEidt.getText().toString());
                        params.put("card_number", mReceiverCardEdit.getText().toString());
                        params.put("account_name", mReceiverNameEdit.getText().toString());
                        NetworkUtils.getInstance().newPostRequest(null, "mine/bank_account", params, new NetworkUtils.AuctionJSONObjectHandler(AddBankCardActivity.this){

                            @Override
                            public void onResponse(JSONObject data) {
                                // Forwards the entered values, plus both the displayed region text
                                // and its id, then finishes so that Back does not return to this
                                // form.
                                Intent intent = new Intent(AddBankCardActivity.this, MyUserCheckOutActivity.class);
                                intent.putExtra("bank", mBankView.getText().toString());
                                intent.putExtra("branch", mSubbankEidt.getText().toString());
                                intent.putExtra("card_number", mReceiverCardEdit.getText().toString());
                                intent.putExtra("account_name", mReceiverNameEdit.getText().toString());
                                intent.putExtra("district_name", mRegionView.getText().toString());
                                intent.putExtra("district_id", districtId);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                super.onFailure(code, msg);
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
     * Checks the fields in a fixed order, and the first missing one picks the message; -1 means
     * none is missing. For example, with a region set but the bank text empty, it shows
     * checkout_error_no_bank and returns false, even if the later fields are also empty.
     */
    private boolean checkInputValid(){
        int errorId = -1;
        if (this.districtId == null){
            errorId = R.string.checkout_error_no_region;
        } else if (mBankView.getText().toString().isEmpty()){
            errorId = R.string.checkout_error_no_bank;
        } else if (mSubbankEidt.getText().toString().isEmpty()){
            errorId = R.string.checkout_error_no_sub_bank;
        } else if (mReceiverCardEdit.getText().toString().isEmpty()){
            errorId = R.string.checkout_error_no_card;
        } else if (mReceiverNameEdit.getText().toString().isEmpty()){
            errorId = R.string.checkout_error_no_name;
        }
        // Resource ids are positive, so any chosen error id is greater than -1.
        if (errorId > -1){
            ToastUtil.showToast(this, errorId);
            return false;
        } else
            return true;
    }

    /**
     * Builds the province/city popup. Choosing a province swaps the city picker's data to that
     * province's list and records region_position. Choosing a city records city_position.
     * Confirming with region_position 2 and city_position 1 shows mRegionList[2] + " " +
     * mCityList[2][1] and stores mDistrictList[2][1] as districtId. mPop is replaced by this
     * window.
     */
    private void showRegionSelect() {
        mPop = ViewUtils.createBottomSlideDarkWindow(mRoot, R.layout.select_window_layout,
                getWindow(), null);
        View view = mPop.getContentView();
        ((TextView) view.findViewById(R.id.select_window_title)).setText("选择省市");
        View cancelView = view.findViewById(R.id.select_cancel);
        View sureView = view.findViewById(R.id.select_sure);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRegionView.setText(mRegionList.get(region_position) + " " + mCityList.get(region_position).get(city_position));
                AddBankCardActivity.this.districtId = mDistrictList.get(region_position).get(city_position);
                mPop.dismiss();
            }
        });

        region_pick = (PickerView) view.findViewById(R.id.select_pick_view);
        city_pick = (PickerView) view.findViewById(R.id.select_pick_view_district);
        // Reset to the first province and city, to match city_pick being loaded with the first
        // province's cities just below.
        region_position = 0;
        city_position = 0;
        region_pick.setData(mRegionList, false);
        region_pick.setStickFrame(true);
        city_pick.setData(mCityList.get(0), false);
        city_pick.setStickFrame(true);
        city_pick.setVisibility(View.VISIBLE);
        region_pick.setOnItemSelectListener(new PickerView.onItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // The city picker is refilled for the newly chosen province; city_position keeps
                // its previous value until a city is chosen.
                city_pick.setData((List) mCityList.get(position), false);
                region_position = position;
            }
        });
        city_pick.setOnItemSelectListener(new PickerView.onItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                city_position = position;
            }
        });

        // Cleared only once the window is built, which lets the region row open it again.
        mRegionClicked = false;
    }

    /**
     * Hides the soft keyboard first; peekDecorView can return null before a decor view exists, so
     * the null check guards the token lookup. The bank type builds a bank picker whose choice
     * reaches mBankView only on confirm. Any other type opens the region picker, loading the asset
     * first if the lists are still empty.
     */
    private void showSelectWindow(View parent, final int type) {
        //隐藏输入法
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (SELECT_TYPE_BANK == type) {
            mPop = ViewUtils.createBottomSlideDarkWindow(parent, R.layout.select_window_layout,
                    getWindow(), null);
            View view1 = mPop.getContentView();
            ((TextView) view1.findViewById(R.id.select_window_title)).
                    setText(R.string.user_account_check_out_select_bank);
            PickerView bankView = (PickerView) view1.findViewById(R.id.select_pick_view);
            bankView.setOnSelectListener(new PickerView.onSelectListener() {

                @Override
                public void onSelect(String text) {
                    // If the picker never reports a selection, bank keeps its earlier value, which
                    // is null on the first open.
                    bank = text;
                }
            });
            bankView.setData(mBankList, true);
            View cancelView = view1.findViewById(R.id.select_cancel);
            View sureView = view1.findViewById(R.id.select_sure);
            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                }
            });
            sureView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                    if (type == SELECT_TYPE_BANK) {
                        mBankView.setText(bank);
                    }
                }
            });
        } else {
            // Once loaded, the region lists are reused, so later opens skip reading and parsing
            // the asset.
            if (mRegionList.size() > 0) {
                showRegionSelect();
            } else {
                getRegion();
            }
        }
    }

    /**
     * Starts the payment plugin's PayActivity with the transaction number tn and a fixed mode
     * string.
     */
    private void payByUP(String tn) {
        String mMode = "01";
        UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn, mMode);
    }

    /**
     * Handles the payment plugin's returned intent. A null intent is ignored. The "pay_result"
     * extra is compared without regard to case against success, fail and cancel, each with its own
     * message; any other value leaves msg empty, and the dialog is still shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*************************************************
         * 处理银联手机支付控件返回的支付结果
         ************************************************/
        if (data == null) {
            return;
        }

        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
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
