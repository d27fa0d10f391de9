/*
 * Collects a new receiver address, posts it to the server's address endpoint and returns the saved
 * address to the list screen under addAddrExtra. On start, the area list is read from the app's
 * assets and parsed into a province map. That map drives two spinners: picking a province fills
 * the city spinner, and the chosen names are recorded in provinceSelect and citySelect. The save
 * button validates the form and turns the chosen names back into a district id through the same
 * map before sending the request. Only a successful, fully parsed response sets RESULT_OK and
 * closes the screen.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.google.common.collect.Lists;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.DistrictModel;
import com.jalteno.auction.model.ReceiverAddressStructure;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.FileUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUserInforAddrAddActivity extends TActivity {
    private EditText mNameEdit;
    private EditText mPhoneEdit;
    private EditText mPostcodeEdit;
    private EditText mAddrEdit;

    private AppCompatSpinner provinceSpinner;
    private AppCompatSpinner citySpinner;

    private String provinceSelect;
    private String citySelect;

    /**
     * Maps each province title to a pair of its id and a map from city title to city id. It is
     * built once in parseLocation. Spinner positions index its keySet and entrySet, which iterate
     * in the same order because the map is not changed afterwards.
     */
    private Map<String, Pair<Integer, Map<String, Integer>>> locations = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_infor_addr_add);
        CommonTitle commonTitle = new CommonTitle(this);

        commonTitle.setTitle("新增收货地址");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        mNameEdit = (EditText) findViewById(R.id.fragment_my_user_infor_addr_add_name);
        mPhoneEdit = (EditText) findViewById(R.id.fragment_my_user_infor_addr_add_phone);
        mPostcodeEdit = (EditText) findViewById(R.id.fragment_my_user_infor_addr_add_postcode);
        mAddrEdit = (EditText) findViewById(R.id.fragment_my_user_infor_addr_add_addr);
        provinceSpinner = (AppCompatSpinner) findViewById(R.id.spinner_province);
        citySpinner = (AppCompatSpinner) findViewById(R.id.spinner_city);


        findViewById(R.id.fragment_my_user_infor_addr_add_save).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addAddr();
                    }
                });

        // A missing or unreadable area file shows a toast and closes the screen. Malformed JSON
        // closes it without a message.
        try {
            JSONArray list = FileUtil.readAreaFromAssets(this);
            showAreaSelection(list);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.get_areas_list_failed);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    private void showAreaSelection(JSONArray list) throws JSONException {
        parseLocation(locations, list);

        // Province names appear in HashMap iteration order, not in the order of the asset file.
        provinceSpinner.setAdapter(new ArrayAdapter<>(this,
                R.layout.my_spinner_dropdown_item, Lists.newArrayList(locations.keySet())));

        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // One listener serves both spinners; parent tells which one fired.
                if(parent==provinceSpinner){
                    // The position maps back to a name by rebuilding the same keySet list the
                    // adapter was given.
                    provinceSelect = Lists.newArrayList(locations.keySet()).get(position);
                    // update city
                    citySpinner.setAdapter(new ArrayAdapter<String>(MyUserInforAddrAddActivity.this,
                            R.layout.my_spinner_dropdown_item, Lists.newArrayList(Lists.newArrayList(
                            locations.entrySet()).get(position).getValue().second.keySet())));

                    citySpinner.setOnItemSelectedListener(this);
                }else{
                    // city selection
                    Map<String,Integer> cities = locations.get(provinceSelect).second;
                    // Reads the key at the chosen position from entrySet, which follows the same
                    // order as the keySet used to fill the city adapter.
                    citySelect = Lists.newArrayList(cities.entrySet()).get(position).getKey();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // ignored
            }
        });
    }

    private void parseLocation(Map<String, Pair<Integer, Map<String, Integer>>> locations,
                               JSONArray provinces) throws JSONException {
        // Each province object needs title, id and a cities array whose items have title and id;
        // any missing field throws JSONException up to onCreate. A repeated province title, or a
        // repeated city title within one province, keeps only the last one read.
        for (int i = 0; i != provinces.length(); i++) {
            JSONObject jsonObject = provinces.getJSONObject(i);
            Map<String, Integer> cities = new HashMap<>();
            JSONArray c = jsonObject.getJSONArray("cities");
            for (int j = 0; j != c.length(); j++) {
                JSONObject city = c.getJSONObject(j);
                cities.put(city.getString("title"), city.getInt("id"));
            }
            locations.put(jsonObject.getString("title"), Pair.create(jsonObject.getInt("id"), cities));
        }

    }

    private void addAddr() {
        String mName = mNameEdit.getText().toString();
        String mPhone = mPhoneEdit.getText().toString();
        String mPostcode = mPostcodeEdit.getText().toString();
        String mAddr = mAddrEdit.getText().toString();
        // Checks run in this order: all four fields empty, then name, phone, detailed address,
        // then the phone format. The postcode counts only in the all-empty check. Example: an
        // empty name with an invalid phone reports only the name.
        if (TextUtils.isEmpty(mAddr) && TextUtils.isEmpty(mName) && TextUtils.isEmpty(mPhone)
                && TextUtils.isEmpty(mPostcode)) {
            ToastUtil.showToast(this, "请将信息填写完整再保存");
            return;
        } else if (TextUtils.isEmpty(mName)) {
            ToastUtil.showToast(this, "请填写收货人姓名");
            return;
        } else if (TextUtils.isEmpty(mPhone)) {
            ToastUtil.showToast(this, "请填写手机号码");
            return;
        } else if (TextUtils.isEmpty(mAddr)) {
            ToastUtil.showToast(this, "请填写详细地址");
            return;
        } else if (!Utils.isMobileNo(mPhone)) {
            ToastUtil.showToast(this, "填写正确的11位手机号码");
            return;
        }

        JSONObject addrParam = new JSONObject();
        try {
            addrParam.put("method", "0");
            // org.json removes a key whose value is null, so no address_id is sent for a new
            // address.
            addrParam.put("address_id", null);
            addrParam.put("receiver_name", mName);
            addrParam.put("receiver_phone_number", mPhone);
            addrParam.put("post_code", mPostcode);
            addrParam.put("receiver_full_address", mAddr);
            // District is the city id when citySelect is one of the chosen province's cities,
            // otherwise the province id. A null citySelect, before any city is picked, therefore
            // sends the province id.
            if(locations.get(provinceSelect).second.containsKey(citySelect)){
                addrParam.put("district",locations.get(provinceSelect).second.get(citySelect));
            }else{
                addrParam.put("district", locations.get(provinceSelect).first);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "address", addrParam, new NetworkUtils
                .AuctionJSONObjectHandler(this) {
            @Override
            public void onResponse(JSONObject data) {
                // Builds the result from the server's reply, except the district title, which
                // joins the local selection names with a space.
                ReceiverAddressStructure dataMeta = new ReceiverAddressStructure();
                dataMeta.district = new DistrictModel();
                try {
                    dataMeta.address_id = data.getString("address_id");
                    dataMeta.receiver_full_address = data.getString("receiver_full_address");
                    dataMeta.receiver_name = data.getString("receiver_name");
                    dataMeta.receiver_phone_number = data.getString("receiver_phone_number");
                    dataMeta.post_code = data.getString("post_code");
                    JSONObject districtJson = data.getJSONObject("district");
                    dataMeta.district.id = districtJson.getLong("id");
                    dataMeta.district.title = provinceSelect + " " + citySelect;
                    ToastUtil.showToast(MyUserInforAddrAddActivity.this, "新增地址成功");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("addAddrExtra", dataMeta);
                    intent.putExtras(bundle);
                    // RESULT_OK with addAddrExtra is what the list screen's add branch expects.
                    setResult(-1, intent);
                    finish();
                } catch (JSONException e) {
                    // A reply missing any field leaves the screen open, with no result set and no
                    // message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the form stays filled, so saving can be tried again.
                ToastUtil.showToast(MyUserInforAddrAddActivity.this, "新增地址失败");
            }
        });
    }
}
