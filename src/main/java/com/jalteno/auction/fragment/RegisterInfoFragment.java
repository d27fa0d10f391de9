/*
 * Second registration step: collects a nickname, the password twice and a province and city, then
 * creates the account using the captcha token from the previous step. Once the view exists, the
 * province/city list is read from an asset JSON array into locations, which feeds two spinners. A
 * single listener serves both spinners and keeps provinceSelect and citySelect current. On
 * confirm, input is checked in a fixed order and posted to register/model_one, with an area object
 * built from the ids in locations. On success, the phone from the reply and an AES-encrypted copy
 * of the password are saved through UserModel, and the app restarts at LaunchActivity in a cleared
 * task.
 */
package com.jalteno.auction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.LaunchActivity;
import com.jalteno.auction.activity.ProtocolActivity;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.utils.AESUtils;
import com.jalteno.auction.utils.FileUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInfoFragment extends BaseFragment implements View.OnClickListener {
    private EditText edtNickname;
    private EditText password1;
    private EditText password2;
    private TextView btnConfirm;
    private AppCompatSpinner provinceSpinner;
    private AppCompatSpinner citySpinner;
    /**
     * Maps province title to (province id, city title to city id). Because this is a HashMap,
     * spinner order is the map's iteration order. The listener relies on keySet and entrySet
     * walking that order identically, which holds while the map is not modified.
     */
    private Map<String, Pair<Integer, Map<String, Integer>>> locations = new HashMap<>();
    private String provinceSelect;
    private String citySelect;
    /**
     * Captcha token from RegisterAuthFragment, read from the arguments under EXTRA_AUTHCODE_TOKEN.
     * getArguments() must be non-null, or onCreateView throws.
     */
    private String authCodeToken;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_info, container, false);
        authCodeToken = getArguments().getString("EXTRA_AUTHCODE_TOKEN");
        provinceSpinner = (AppCompatSpinner) view.findViewById(R.id.spinner_province);
        citySpinner = (AppCompatSpinner) view.findViewById(R.id.spinner_city);
        edtNickname = (EditText) view.findViewById(R.id.edit_nickname);
        password1 = (EditText) view.findViewById(R.id.edit_password);
        password2 = (EditText) view.findViewById(R.id.edit_password2);
        btnConfirm = (TextView) view.findViewById(R.id.button_confirm);
        btnConfirm.setOnClickListener(this);
        TextView itemText = (TextView) view.findViewById(R.id.item);
        itemText.setText(Html.fromHtml(getString(R.string.register_to_agree_auction_license)));
        itemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProtocolActivity.class);
                intent.putExtra("protocol_type", 0);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The spinners were assigned in onCreateView, so they exist by the time
            // showLocationSelection fills them. An unreadable asset shows a toast and leaves the
            // screen; malformed JSON leaves without a message.
            JSONArray list = FileUtil.readAreaFromAssets(getActivity());
            showLocationSelection(list);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(getActivity(), R.string.get_areas_list_failed);
            goBack();
        } catch (JSONException e) {
            e.printStackTrace();
            goBack();
        }
    }

    /**
     * A null list leaves both spinners empty. A parse error is rethrown unchecked, so the
     * JSONException catch in onViewCreated does not see it.
     */
    private void showLocationSelection(JSONArray list) {
        if (list != null) {
            try {
                parseLocation(locations, list);
                provinceSpinner.setAdapter(new ArrayAdapter<>(getActivity(),
                        R.layout.my_spinner_dropdown_item,
                        Lists.newArrayList(locations.keySet())));

                provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The same listener is set on citySpinner below, so parent tells the two
                        // apart. Example: choosing position 2 takes the third key as
                        // provinceSelect and the third entry's city map for the city adapter; both
                        // are the same province because both views iterate the map in one order.
                        if (parent == provinceSpinner) {
                            provinceSelect = Lists.newArrayList(locations.keySet()).get(position);
                            citySpinner.setAdapter(new ArrayAdapter<>(getActivity(),
                                    R.layout.my_spinner_dropdown_item,
                                    Lists.newArrayList(Lists.newArrayList(locations.entrySet()).get(position).getValue().second.keySet()))
                            );
                            // Set after each new city adapter, so later city selections land in
                            // the else branch below.
                            citySpinner.setOnItemSelectedListener(this);
                        } else {

                            // Looks up the city map by provinceSelect and indexes its entrySet by
                            // position, matching the keySet order used to build the city adapter.
                            Map<String, Integer> cities = locations.get(provinceSelect).second;
                            citySelect = Lists.newArrayList(cities.entrySet()).get(position).getKey();
                        }


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle("注册老玩铜");
        setShowBackIcon(true);
        ((BaseActivity) getActivity()).getToolbar().setNavigationIcon(R.drawable.title_icon_back_with_padding_white);
    }

    private void parseLocation(Map<String, Pair<Integer, Map<String, Integer>>> locations, JSONArray provinces) throws JSONException {
        // Each province needs a title, an id and a cities array whose items each have a title and
        // id; a missing key throws JSONException. Duplicate titles overwrite, so the later
        // province or city wins.
        for (int i = 0; i != provinces.length(); i++) {
            JSONObject jsonObject = provinces.getJSONObject(i);
            Map<String, Integer> cities = new HashMap<>();
            JSONArray c = jsonObject.getJSONArray("cities");
            for (int j = 0; j != c.length(); j++) {
                JSONObject city = c.getJSONObject(j);
                cities.put(city.getString("title"), city.getInt("id"));
            }
            // The province is stored only after all its cities parse, so a failing city leaves
            // that province out, while earlier provinces stay in the map.
            locations.put(jsonObject.getString("title"), Pair.create(jsonObject.getInt("id"), cities));
        }
    }

    @Override
    public void onClick(View v) {

        // Checks run in a fixed order, and the first failure shows its message and stops. Length
        // is counted in Java chars, so "ab" passes and "a" does not, and any space fails.
        String nickName = edtNickname.getText().toString();
        if (edtNickname.getText().length() == 0) {
            ToastUtil.showToast(getActivity(), "请输入昵称");
            return;
        }
        if (nickName.length() < 2 || nickName.length() > 16) {
            ToastUtil.showToast(getActivity(), "昵称长度为2-16个字符");
            return;
        }
        if (nickName.contains(" ")) {
            ToastUtil.showToast(getActivity(), "昵称不能包含空格");
            return;
        }
        final String passwordString1 = password1.getText().toString();
        String passwordString2 = password2.getText().toString();

        if (passwordString1.length() == 0) {
            ToastUtil.showToast(getActivity(), "请输入登录密码");
            return;
        }

        if (passwordString2.length() == 0) {
            ToastUtil.showToast(getActivity(), "请再次输入登录密码");
            return;
        }

        // Equality is checked before the format rule, so mismatched entries report the mismatch
        // even if both are badly formed.
        if (!passwordString1.equals(passwordString2)) {
            ToastUtil.showToast(getActivity(), "两次输入密码不一致");
            return;
        }

        if (!Utils.isPWDValid(passwordString1)) {
            ToastUtil.showToast(getActivity(), R.string.input_password_wrong_format);
            return;
        }

        try {
            JSONObject params = new JSONObject()
                    .put("captcha_token", authCodeToken)
                    .put("nick_name", nickName)
                    .put("password", NetworkUtils.encodePassword(passwordString1));
            JSONObject areaParam = new JSONObject();
            areaParam.put("province_id", locations.get(provinceSelect).first);
            // city_id is sent only if citySelect names a city of the current province. A null
            // selection, or one left over from another province, omits it, and the area then
            // carries the province id alone.
            if (locations.get(provinceSelect).second.containsKey(citySelect)) {
                areaParam.put("city_id", locations.get(provinceSelect).second.get(citySelect));
            }
            params.put("area", areaParam);
            NetworkUtils.getInstance().newPostRequest(this, "register/model_one", params,
                    new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {

                        @Override
                        public void onResponse(JSONObject data) {
                            try {
                                String phone = data.getString("phone");
                                // The phone from the reply becomes the saved login name, and the
                                // typed password is stored AES-encrypted with the given key.
                                UserModel.getInstance(getActivity()).writeLoginInfo(phone, AESUtils.encrypt("AES_KEY_PLACEHOLDER", passwordString1));
                                ToastUtil.showToast(getActivity(), "注册成功");
                                Intent intent = new Intent(getActivity(), LaunchActivity.class);
                                // NEW_TASK with CLEAR_TASK drops the activities already in the
                                // task, so Back cannot return to the registration screens;
                                // finish() ends the current one as well.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                getActivity().finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (BadPaddingException e) {
                                e.printStackTrace();
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            } catch (IllegalBlockSizeException e) {
                                e.printStackTrace();
                            } catch (NoSuchProviderException e) {
                                e.printStackTrace();
                            } catch (NoSuchPaddingException e) {
                                e.printStackTrace();
                            } catch (InvalidKeyException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
