/*
 * Edits an existing receiving address. onCreate fills the form from the passed
 * ReceiverAddressStructure and builds province and city spinners from the area list in the assets.
 * modifAddr validates and posts the change, and the reply becomes a new ReceiverAddressStructure
 * handed back to the caller. mProvinces is the shared state: spinner positions are indexes into
 * it, so selected ids and titles are read back from it by position. If the area file cannot be
 * read or parsed, the screen closes at once.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.DistrictModel;
import com.jalteno.auction.model.ReceiverAddressStructure;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.FileUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one receiving address (extra "ReceiverAddressStructure"), posts it to "address" with
 * method "1" and returns the saved copy under "modifAddrExtra".
 */
public class MyUserInforAddrModifActivity extends TActivity {
    private ReceiverAddressStructure mAddrData;
    private EditText mNameEdit;
    private EditText mPhoneEdit;
    private EditText mPostcodeEdit;
    private EditText mAddrEdit;
    private AppCompatSpinner mProvinceSpinner;
    private AppCompatSpinner mCitySpinner;
    /**
     * Province objects with "id", "title" and a "cities" array of objects with "id" and "title".
     * Spinner positions index straight into it.
     */
    private JSONArray mProvinces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_infor_addr_modif);
        // The extra is needed, since the fields below read it directly.
        mAddrData = (ReceiverAddressStructure) getIntent().getExtras().getSerializable("ReceiverAddressStructure");

        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("修改收货地址");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonTitle.setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifAddr();
            }
        });

        mNameEdit = (EditText) findViewById(R.id.my_user_infor_addr_modif_name);
        mPhoneEdit = (EditText) findViewById(R.id.my_user_infor_addr_modif_phone);
        mPostcodeEdit = (EditText) findViewById(R.id.my_user_infor_addr_modif_postcode);
        mAddrEdit = (EditText) findViewById(R.id.my_user_infor_addr_modif_addr);
        mProvinceSpinner = (AppCompatSpinner) findViewById(R.id.my_user_infor_addr_modif_province);
        mCitySpinner = (AppCompatSpinner) findViewById(R.id.my_user_infor_addr_modif_city);
        mNameEdit.setText(mAddrData.receiver_name);
        mPhoneEdit.setText(mAddrData.receiver_phone_number);
        mPostcodeEdit.setText(mAddrData.post_code);
        mAddrEdit.setText(mAddrData.receiver_full_address);

        // A read failure shows a toast before closing; a JSON error closes silently. Either way
        // the caller gets no result.
        try {
            mProvinces = FileUtil.readAreaFromAssets(this);
            showAreaSelection();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.get_areas_list_failed);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Collects each entry's title in array order, so list index i matches JSON index i.
     */
    private static List<String> titles(JSONArray list) throws JSONException {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            titles.add(list.getJSONObject(i).getString("title"));
        }
        return titles;
    }

    /**
     * Province and city spinners in the area file's order, starting on the region the address has
     * (its district title reads "province city", as MyUserInforAddrAddActivity writes it).
     */
    private void showAreaSelection() throws JSONException {
        // A missing district or title becomes an empty string, which matches no province or city,
        // so the spinners stay on their first entries.
        final String region = mAddrData.district == null || mAddrData.district.title == null ? "" : mAddrData.district.title;
        List<String> provinces = titles(mProvinces);
        mProvinceSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.my_spinner_dropdown_item, provinces));
        // The loop does not stop at a match, so if several province titles prefix the region the
        // last one wins. For example, region "Hubei Wuhan" selects Hubei.
        for (int i = 0; i < provinces.size(); i++) {
            if (region.startsWith(provinces.get(i))) {
                mProvinceSpinner.setSelection(i);
            }
        }
        // Each province selection, including the first one shown, rebuilds the city adapter from
        // that province's cities.
        mProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    List<String> cities = titles(mProvinces.getJSONObject(position).getJSONArray("cities"));
                    mCitySpinner.setAdapter(new ArrayAdapter<>(MyUserInforAddrModifActivity.this,
                            R.layout.my_spinner_dropdown_item, cities));
                    for (int i = 0; i < cities.size(); i++) {
                        // The leading space ties the match to the part after the province. For
                        // example, "Hubei Wuhan" selects Wuhan. When no city matches, the new
                        // adapter starts on its first city.
                        if (region.endsWith(" " + cities.get(i))) {
                            mCitySpinner.setSelection(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void modifAddr() {
        // Fields are taken as typed, without trimming.
        String name = mNameEdit.getText().toString();
        String phone = mPhoneEdit.getText().toString();
        String addr = mAddrEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, "请填写收货人姓名");
            return;
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, "请填写手机号码");
            return;
        } else if (TextUtils.isEmpty(addr)) {
            ToastUtil.showToast(this, "请填写详细地址");
            return;
        } else if (!Utils.isMobileNo(phone)) {
            ToastUtil.showToast(this, "填写正确的11位手机号码");
            return;
        }

        // Final so the reply handler can store the title that matches the id sent, since only the
        // id is read from the reply's district.
        final String regionTitle;
        final long districtId;
        JSONObject param = new JSONObject();
        try {
            JSONObject province = mProvinces.getJSONObject(mProvinceSpinner.getSelectedItemPosition());
            JSONArray cities = province.getJSONArray("cities");
            // getSelectedItemPosition gives -1 when nothing is selected, and the range check below
            // sends that to the province branch. For example, a province with no cities yields its
            // own id and title alone.
            int cityIndex = mCitySpinner.getSelectedItemPosition();
            // The city id when a city is chosen, otherwise the province id, as for a new address.
            if (cityIndex >= 0 && cityIndex < cities.length()) {
                districtId = cities.getJSONObject(cityIndex).getLong("id");
                regionTitle = province.getString("title") + " " + cities.getJSONObject(cityIndex).getString("title");
            } else {
                districtId = province.getLong("id");
                regionTitle = province.getString("title");
            }
            param.put("method", "1");
            // address_id names the record being changed.
            param.put("address_id", mAddrData.address_id);
            param.put("receiver_name", name);
            param.put("receiver_phone_number", phone);
            param.put("post_code", mPostcodeEdit.getText().toString());
            param.put("receiver_full_address", addr);
            param.put("district", districtId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        NetworkUtils.getInstance().newPostRequest(null, "address", param, new NetworkUtils.AuctionJSONObjectHandler(this) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                // The object returned is built from the server's reply, not from the edited
                // fields. Only the district title is the locally built regionTitle.
                ReceiverAddressStructure address = new ReceiverAddressStructure();
                address.address_id = data.getString("address_id");
                address.receiver_name = data.getString("receiver_name");
                address.receiver_phone_number = data.getString("receiver_phone_number");
                address.post_code = data.getString("post_code");
                address.receiver_full_address = data.getString("receiver_full_address");
                address.district = new DistrictModel();
                address.district.id = data.getJSONObject("district").getLong("id");
                address.district.title = regionTitle;
                ToastUtil.showToast(MyUserInforAddrModifActivity.this, "修改地址成功");
                Intent intent = new Intent();
                intent.putExtra("modifAddrExtra", address);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure only shows a toast, and the form stays filled for another try.
                ToastUtil.showToast(MyUserInforAddrModifActivity.this, "修改地址失败");
            }
        });
    }
}
