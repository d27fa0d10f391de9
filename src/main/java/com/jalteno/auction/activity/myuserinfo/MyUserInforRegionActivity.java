/*
 * Lets the user choose a province and, where it has cities, a city, then saves that choice to the
 * server. Area data is read from an assets file into a map keyed by province title, holding the
 * province id and a city-title-to-id map. The province spinner lists those titles, and its
 * listener rebuilds the city spinner; the same listener object also serves the city spinner. A
 * stored "province city" district preselects both spinners. Save posts the serialised user record
 * with the chosen id and, once the server responds, returns the text and the id as the activity
 * result.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.FileUtil;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for picking a province and a city from a two-level list read from assets. Save posts the
 * whole user record with the chosen region id, then returns the region text as the "district"
 * result and the id as "district_id".
 */
public class MyUserInforRegionActivity extends TActivity {
    private Spinner my_infor_region_province;
    private Spinner my_infor_region_city;

    /**
     * User record passed in under the "userInfo" extra; it is serialised whole as the save request
     * body, and its district text seeds the initial selection.
     */
    private UserInformationStructure userInfo;

    /**
     * Maps province title to a pair of (province id, city title to city id). Spinner positions are
     * mapped back through this map's key and entry iteration order, so the map must not change
     * between building an adapter and reading a selection.
     */
    private Map<String, Pair<Long, Map<String, Long>>> locations = new HashMap<String, Pair<Long, Map<String, Long>>>();
    /**
     * Province titles in the map's key order, so index i matches spinner position i and entry i of
     * locations.
     */
    private List<String> regionList;
    /**
     * Titles currently picked in the two spinners, written only by the selection listener;
     * citySelect keeps its old value when a province with no cities is picked.
     */
    private String provinceSelect, citySelect;
    /**
     * City index still to be applied once the matching province's city adapter is installed; -1
     * means none is pending.
     */
    private int initPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_infor_region);
        userInfo = (UserInformationStructure) getIntent().getSerializableExtra("userInfo");
        my_infor_region_province = (Spinner) findViewById(R.id.my_infor_region_province);
        my_infor_region_city = (Spinner) findViewById(R.id.my_infor_region_city);
        initPos = -1;
        initTitle();

        try {
            // Read or parse failures close the screen; only a read failure shows a toast first.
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

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("地区");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonTitle.setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String regionString;
                long regionId;
                // The containsKey check matters because citySelect can be left over from another
                // province or still be null, and then only the province is saved. For example,
                // province "A" whose map holds city "B" gives "A B" with B's id; otherwise the
                // result is "A" with A's id.
                if (locations.get(provinceSelect).second.containsKey(citySelect)) {
                    regionString = provinceSelect + " " + citySelect;
                    regionId = locations.get(provinceSelect).second.get(citySelect);
                } else {
                    regionString = provinceSelect;
                    regionId = locations.get(provinceSelect).first;
                }
                editRegion(regionString, regionId);
            }
        });
    }


    /**
     * Fills locations from the given array, shows the provinces and preselects from the user's
     * stored district. The single listener is also attached to the city spinner, so it tells the
     * two spinners apart by parent.
     */
    private void showAreaSelection(JSONArray list) throws JSONException {
        parseLocation(locations, list);
        regionList = Lists.newArrayList(locations.keySet());
        my_infor_region_province.setAdapter(new ArrayAdapter(this, R.layout.my_spinner_dropdown_item, regionList));
        my_infor_region_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent == my_infor_region_province) {
                    provinceSelect = regionList.get(position);
                    // Rebuilds the city list for the picked province from entry number position;
                    // that entry lines up with regionList because both come from the same map's
                    // iteration order.
                    my_infor_region_city.setAdapter(new ArrayAdapter(MyUserInforRegionActivity.this, R.layout.my_spinner_dropdown_item, Lists.newArrayList(Lists.newArrayList(locations.entrySet()).get(position).getValue().second.keySet())));
                    my_infor_region_city.setOnItemSelectedListener(this);
                    // A pending city index from the stored district is applied only here, after
                    // the new adapter exists. It is then cleared so that later province changes
                    // start at the first city.
                    if (initPos > -1) {
                        my_infor_region_city.setSelection(initPos);
                        initPos = -1;
                    }
                } else {
                    // Looks up the city title by position in a fresh key list of the same
                    // unchanged map that fed the adapter.
                    Map<String, Long> cities = locations.get(provinceSelect).second;
                    citySelect = Lists.newArrayList(cities.keySet()).get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Preselection needs exactly two space-separated parts. "A B" selects province A and, if B
        // is one of A's cities, queues B's index; "A", "A B C" or an unknown province leave the
        // defaults.
        if (userInfo.district != null) {
            String[] infos = userInfo.district.split(" ");
            if (infos.length == 2) {
                String region = infos[0];
                String city = infos[1];
                int pos = regionList.indexOf(region);
                if (pos > -1) {
                    my_infor_region_province.setSelection(pos);
                    Map<String, Long> cities = locations.get(region).second;
                    pos = Lists.newArrayList(cities.keySet()).indexOf(city);
                    if (pos > -1) {
                        // Not applied directly, because the city spinner only gets A's adapter
                        // when the province listener runs.
                        initPos = pos;
                    }
                }
            }
        }
    }

    /**
     * Same fill and preselect steps as showAreaSelection, but the area list comes from the
     * "register/area" request; a parse failure there is rethrown unchecked.
     */
    private void initView() {
        NetworkUtils.getInstance().newGetRequest(null, "register/area", null, new NetworkUtils.AuctionJSONArrayHandler(this) {
            @Override
            public void onResponse(JSONArray list) {
                try {
                    parseLocation(locations, list);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                regionList = Lists.newArrayList(locations.keySet());
                my_infor_region_province.setAdapter(new ArrayAdapter(MyUserInforRegionActivity.this, R.layout.my_spinner_dropdown_item, regionList));
                my_infor_region_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (parent == my_infor_region_province) {
                            provinceSelect = regionList.get(position);
                            my_infor_region_city.setAdapter(new ArrayAdapter(MyUserInforRegionActivity.this, R.layout.my_spinner_dropdown_item, Lists.newArrayList(Lists.newArrayList(locations.entrySet()).get(position).getValue().second.keySet())));
                            my_infor_region_city.setOnItemSelectedListener(this);
                            if (initPos > -1) {
                                my_infor_region_city.setSelection(initPos);
                                initPos = -1;
                            }
                        } else {
                            Map<String, Long> cities = locations.get(provinceSelect).second;
                            citySelect = Lists.newArrayList(cities.keySet()).get(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                String[] infos = userInfo.district.split(" ");
                if (infos.length == 2) {
                    String region = infos[0];
                    String city = infos[1];
                    int pos = regionList.indexOf(region);
                    if (pos > -1) {
                        my_infor_region_province.setSelection(pos);
                        Map<String, Long> cities = locations.get(region).second;
                        pos = Lists.newArrayList(cities.keySet()).indexOf(city);
                        if (pos > -1) {
                            initPos = pos;
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds every province in the array to the given map without clearing it. Each province object
     * needs "title", "id" and a "cities" array of objects that each have "title" and "id". A
     * repeated title replaces the earlier entry.
     */
    private void parseLocation(Map<String, Pair<Long, Map<String, Long>>> locations, JSONArray provinces) throws JSONException {
        for (int i = 0; i != provinces.length(); i++) {
            JSONObject jsonObject = provinces.getJSONObject(i);
            Map<String, Long> cities = new HashMap<String, Long>();
            JSONArray c = jsonObject.getJSONArray("cities");
            for (int j = 0; j != c.length(); j++) {
                JSONObject city = c.getJSONObject(j);
                cities.put(city.getString("title"), city.getLong("id"));
            }
            locations.put(jsonObject.getString("title"), Pair.create(jsonObject.getLong("id"), cities));
        }
    }

    /**
     * Sends nothing when the body can't be built. The result is set only after the server
     * responds, so leaving the screen earlier returns no result.
     */
    private void editRegion(final String regionString, final long regionId) {
        JSONObject param = getEditRegionParam(regionId);
        if (param != null) {
            NetworkUtils.getInstance().newPostRequest((BaseFragment)null, "mine", param, new NetworkUtils.AuctionJSONObjectHandler(this) {
                @Override
                public void onResponse(JSONObject responseObject) {
                    ToastUtil.showToast(MyUserInforRegionActivity.this, "修改成功");
                    Intent intent = new Intent();
                    intent.putExtra("district", regionString);
                    intent.putExtra("district_id", regionId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private JSONObject getEditRegionParam(long regionId) {
        JSONObject editRegionParam = null;
        try {
            // The body is the whole user record, so unchanged fields are sent back as they are;
            // "district" is overwritten with the numeric region id and the "district_id" key is
            // dropped.
            editRegionParam = new JSONObject(new Gson().toJson(userInfo));
            editRegionParam.remove("district_id");
            editRegionParam.put("district", regionId);
            LogUtil.v("Kite", "MyUserInfoRegionActivity editRegionParam is " + editRegionParam);
        } catch (JSONException e) {
            e.printStackTrace();
            editRegionParam = null;
        }
        return editRegionParam;
    }

}
