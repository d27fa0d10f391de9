/*
 * Shows a paged, filterable list of coin entries fetched from "encyclopedia/mentalcoin/list", and
 * opens a detail screen when a row is tapped. Three tabs (year, theme, material) each open a popup
 * with a first-level list and an optional second-level list, filled from
 * "encyclopedia/mentalcoin/number" with type 0, 1 and 2. A menu pick stores indices in
 * currentType, currentMenuId and currentMenuId2, and getData turns those into keys of the shared
 * param map before requesting page 0. Pulling up requests the next page with the same param. After
 * every list response the three menus are reloaded, so menu indices are only meaningful until the
 * next response.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.find.BaikeItemDetailActivity;
import com.jalteno.auction.adapter.BaikeSelectAdapter;
import com.jalteno.auction.adapter.CirculateCoinAdapter;
import com.jalteno.auction.model.CirculateCoinStruct;
import com.jalteno.auction.model.SelectStruct;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SouvenirCoinActivity extends TActivity implements View.OnClickListener {

    private PullToRefreshListView ptrl_content;

    private View view_mask;
    private LinearLayout ll_head;
    private TextView tv_year, tv_theme, tv_material;
    private ImageView iv_year, iv_theme, iv_material, iv_top;
    private LinearLayout ll_year, ll_theme, ll_material;
    private CirculateCoinAdapter adapter;

    /**
     * Selected filter dimension: 0 is year, 1 is theme, 2 is material; it picks the menu list, the
     * highlighted tab and the param keys that getData writes.
     */
    private int currentType = 0;
    /**
     * Row index in the current dimension's first-level list; 0 is the synthesized "全部" entry that
     * getMenu puts first, which getData treats as no filter for that dimension.
     */
    private int currentMenuId = 0;
    /**
     * Row index in the second-level names list; -1 marks a first-level entry with no sub-menu, and
     * 0 is the "全部" row that getMenu prepends, so both mean "first-level value only".
     */
    private int currentMenuId2 = 0;
    /**
     * First-level row last tapped, kept so the second-level click handler can pair it with its own
     * position.
     */
    private int tempId;

    /**
     * Rebuilt on every showMenu call; the item handlers dismiss whichever popup is current through
     * this field.
     */
    private PopupWindow pop;

    /**
     * First-level year menu rebuilt by getMenu; the index spaces of the tab lists are separate but
     * currentMenuId is shared across them.
     */
    private List<SelectStruct> listYear = new ArrayList<>();
    private List<String> secondaryMenuYear = new ArrayList<>();

    private List<SelectStruct> listTheme = new ArrayList<>();
    private List<String> secondaryMenuTheme = new ArrayList<>();

    private List<SelectStruct> listMaterial = new ArrayList<>();
    private List<String> secondaryMenuMaterial = new ArrayList<>();
    /**
     * Same list instance is held by the adapter and sent to the detail screen, so it is only
     * cleared and appended to, never replaced.
     */
    private List<CirculateCoinStruct> dataList = new ArrayList<>();

    private int type = 0;
    /**
     * Zero-based page sent as "page_number"; reset to 0 for a new query, incremented on pull-up
     * and rolled back when that page fails or is empty.
     */
    private int page_number = 0;
    /**
     * One map feeds every request from this screen; keys for a dimension stay set until that
     * dimension is changed, so filters from different tabs combine.
     */
    private Map<String, String> param = new TreeMap<>();
    private boolean flag_year = true;
    private boolean flag_thesis = true;
    private boolean flag_material = true;

    /**
     * Request code for the detail screen opened from a list row.
     */
    private int LOCATION = 0x1c9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because initView and initTitle look up views in it, and
        // initData runs last since getData writes to views and the adapter built in initView.
        setContentView(R.layout.activity_souvenir_coin);
        initView();
        initTitle();
        initData();
    }

    private void initTitle() {
        CommonTitle title = new CommonTitle(this);
        title.setTitle("贵金属纪念币");
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // ==========================
    // 初始化界面
    // ==========================
    private void initView() {
        view_mask = findViewById(R.id.view_mask);

        ptrl_content = (PullToRefreshListView) findViewById(R.id.ptrl_content);
        View empty = getLayoutInflater().inflate(R.layout.listview_empty, null);
        ptrl_content.setEmptyView(empty);
        // Only pull-up is enabled, which is why the pull-down callback is left empty.
        ptrl_content.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrl_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads the next page with the filters already in param; the result is appended to
                // dataList.
                getData(true);
            }
        });
        // The adapter holds dataList itself, so every later change to dataList is followed by
        // notifyDataSetChanged.
        adapter = new CirculateCoinAdapter(this, dataList, 0);
        ptrl_content.setAdapter(adapter);
        ptrl_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SouvenirCoinActivity.this, BaikeItemDetailActivity.class);
                // The whole result list and the tapped row's index are passed so the detail screen
                // can show that entry; the clicked position minus one is used as the dataList
                // index, which assumes one row before the data rows in the ListView.
                intent.putExtra("encyclopedia_detail_arry", (Serializable) dataList);
                intent.putExtra("encyclopedia_detail_index", position - 1);
                intent.putExtra("encyclopedia_entry_type", 0);
                startActivityForResult(intent, LOCATION);
            }
        });

        ll_head = (LinearLayout) findViewById(R.id.ll_head);

        ll_year = (LinearLayout) findViewById(R.id.ll_year);
        ll_year.setOnClickListener(this);
        tv_year = (TextView) findViewById(R.id.tv_year);
        iv_year = (ImageView) findViewById(R.id.iv_year);

        ll_theme = (LinearLayout) findViewById(R.id.ll_theme);
        tv_theme = (TextView) findViewById(R.id.tv_theme);
        iv_theme = (ImageView) findViewById(R.id.iv_theme);
        ll_theme.setOnClickListener(this);

        ll_material = (LinearLayout) findViewById(R.id.ll_material);
        tv_material = (TextView) findViewById(R.id.tv_material);
        iv_material = (ImageView) findViewById(R.id.iv_material);
        ll_material.setOnClickListener(this);

        iv_top = (ImageView) findViewById(R.id.iv_top);
        iv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) ptrl_content.getRefreshableView()).setSelection(0);
            }
        });
        // dataList is still empty here, so the go-to-top button starts hidden.
        if (dataList.size() <= 0)
            ShowOrHideGotoTop(false);
        else
            ShowOrHideGotoTop(true);
    }

    private void initData() {
        try {
            // Seeds every filter key as empty so the first request asks for the unfiltered list.
            param.put("coin_type", "0");
            param.put("type", "0");
            param.put("year", "");
            param.put("name", "");
            param.put("thesis", "");
            param.put("subthesis", "");
            param.put("material", "");
            param.put("weight", "");
            // The menu requests and the first page request are sent together; until the menu
            // responses arrive the lists are empty and showMenu will not open.
            getMenu("", "", "", "", "", "");
            getData(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==========================
    // 弹出菜单
    // ==========================
    public void showMenu(View view) {
        view_mask.setVisibility(View.VISIBLE);
        // The popup and its two lists are rebuilt on every call, so the second list always starts
        // hidden.
        pop = null;
        View popv = getLayoutInflater().inflate(R.layout.secondarymenu, null);
        final ListView lv = (ListView) popv.findViewById(R.id.listview1);
        final ListView lv2 = (ListView) popv.findViewById(R.id.listview2);
        lv2.setVisibility(View.GONE);
        if (currentType == 0) {
            lv.setAdapter(new BaikeSelectAdapter(SouvenirCoinActivity.this,
                    R.layout.fragment_paper_mony_type_items, listYear));
        } else if (currentType == 1) {
            lv.setAdapter(new BaikeSelectAdapter(SouvenirCoinActivity.this,
                    R.layout.fragment_paper_mony_type_items, listTheme));
        } else if (currentType == 2) {
            lv.setAdapter(new BaikeSelectAdapter(SouvenirCoinActivity.this,
                    R.layout.fragment_paper_mony_type_items, listMaterial));
        }

        DisplayMetrics d = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(d);
        // The popup matches the anchor's width and takes half the screen height.
        pop = new PopupWindow(popv, view.getWidth(), d.heightPixels / 2);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A first-level entry with no names, or whose first name is empty, is treated as a
                // leaf: it is applied right away with currentMenuId2 = -1. Year checks only the
                // first name; theme and material also require exactly one name.
                tempId = position;
                if (currentType == 0) {
                    int size = listYear.get(tempId).names.size();
                    if (size == 0
                            || "".equals(listYear.get(tempId).names.get(0))) {
                        currentMenuId = tempId;
                        currentMenuId2 = -1;
                        getData(false);
                        pop.dismiss();
                        return;
                    }
                } else if (currentType == 1) {
                    int size = listTheme.get(tempId).names.size();
                    if (size == 0
                            || (size == 1 && ""
                            .equals(listTheme.get(tempId).names.get(0)))) {
                        currentMenuId = tempId;
                        currentMenuId2 = -1;
                        getData(false);
                        pop.dismiss();
                        return;
                    }
                } else {
                    int size = listMaterial.get(tempId).names.size();
                    if (size == 0
                            || (size == 1 && ""
                            .equals(listMaterial.get(tempId).names.get(0)))) {
                        currentMenuId = tempId;
                        currentMenuId2 = -1;
                        getData(false);
                        pop.dismiss();
                        return;
                    }
                }
                // Position 0 is the synthesized "全部" entry; choosing it clears the filter for the
                // current dimension in getData.
                if (position == 0) {
                    currentMenuId = 0;
                    getData(false);
                    pop.dismiss();
                } else {
                    // Any other entry with sub-names opens the second list beside the first. Its
                    // names start with the "全部" row when getMenu added one.
                    lv2.setVisibility(View.VISIBLE);
                    if (currentType == 0) {
                        lv2.setAdapter(new BaikeSelectAdapter(
                                SouvenirCoinActivity.this,
                                R.layout.fragment_paper_mony_type_items, listYear
                                .get(tempId).names, 2));
                    } else if (currentType == 1) {
                        lv2.setAdapter(new BaikeSelectAdapter(
                                SouvenirCoinActivity.this,
                                R.layout.fragment_paper_mony_type_items, listTheme
                                .get(tempId).names, 2));
                    } else if (currentType == 2) {
                        lv2.setAdapter(new BaikeSelectAdapter(
                                SouvenirCoinActivity.this,
                                R.layout.fragment_paper_mony_type_items, listMaterial
                                .get(tempId).names, 2));
                    }

                }
            }
        });
        lv2.setBackgroundColor(getResources().getColor(R.color.white));
        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Commits both levels at once. Example: first-level row 2 and second-level row 1
                // give currentMenuId = 2, currentMenuId2 = 1, so getData sends that entry's type
                // plus its name at index 1.
                currentMenuId = tempId;
                currentMenuId2 = position;
                getData(false);
                if (pop != null)
                    pop.dismiss();
            }
        });
        // Removes every tab highlight and hides the mask; it is used both on dismiss and when the
        // popup cannot open.
        PopupWindow.OnDismissListener clearHighlight = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_year.setActivated(false);
                iv_year.setActivated(false);
                tv_theme.setActivated(false);
                iv_theme.setActivated(false);
                tv_material.setActivated(false);
                iv_material.setActivated(false);
                view_mask.setVisibility(View.GONE);
            }
        };
        pop.setOnDismissListener(clearHighlight);
        // With a background set and the popup focusable and outside-touchable, a tap outside or
        // the back key dismisses it and triggers clearHighlight.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // The popup opens only once the current dimension's menu has loaded. Before that, the
        // mask and tab highlight are cleared again.
        if ((currentType == 0 && listYear.size() > 0)
                || (currentType == 1 && listTheme.size() > 0)
                || (currentType == 2 && listMaterial.size() > 0)) {
            pop.showAsDropDown(view);
        } else {
            clearHighlight.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three tabs leave currentType unchanged.
        switch (v.getId()) {
            case R.id.ll_year:
                currentType = 0;
                break;
            case R.id.ll_theme:
                currentType = 1;
                break;
            case R.id.ll_material:
                currentType = 2;
                break;
        }
        resetColor();
        // The popup is anchored to the whole header row, so it spans the header's width.
        showMenu(ll_head);
    }

    // ==========================
    // 加载网络数据
    // ==========================
    private void getMenu(String year, String name, String thesis,
                         String subthesis, String material, String weight) {
        // The three requests share param and differ only in "type", written as 0, 1, 2 just before
        // each call; afterwards "type" is left as "2".
        param.put("type", "0");
        NetworkUtils.getInstance().newGetRequest(null, "encyclopedia/mentalcoin/number", param, new NetworkUtils.AuctionJSONArrayHandler(this) {
            @Override
            public void onResponse(JSONArray list) {
                try {
                    listYear.clear();
                    SelectStruct s = new SelectStruct();
                    // Each rebuilt list starts with a synthesized "全部" entry that sets only its
                    // type, which is why index 0 means "all" everywhere else.
                    s.type = "全部";
                    listYear.add(s);
                    for (int i = 0; i < list.length(); i++) {
                        SelectStruct p = new SelectStruct();
                        JSONObject obj = list.getJSONObject(i);
                        p.type = obj.get("type").toString();
                        p.count = obj.get("count").toString();
                        JSONArray names = obj.getJSONArray("names");
                        List<String> ns = new ArrayList<>();
                        // "全部" is prepended only when the first name is non-empty. Example: names
                        // ["a","b"] become ["全部","a","b"], while [""] stays [""] and the click
                        // handler treats it as a leaf.
                        if (names.length() >= 1 && !"".equals(names.get(0)))
                            ns.add("全部");
                        for (int j = 0; j < names.length(); j++) {
                            ns.add(names.get(j).toString());
                        }
                        p.names = ns;
                        listYear.add(p);
                    }
                } catch (Exception e) {
                    // A parse error partway leaves the list cleared and holding only the entries
                    // added before the error.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                super.onFailure(statusCode, error_msg);
            }
        });

        param.put("type", "1");
        NetworkUtils.getInstance().newGetRequest(null, "encyclopedia/mentalcoin/number", param, new NetworkUtils.AuctionJSONArrayHandler(this) {
            @Override
            public void onResponse(JSONArray list) {
                try {
                    listTheme.clear();
                    SelectStruct s = new SelectStruct();
                    s.type = "全部";
                    listTheme.add(s);
                    for (int i = 0; i < list.length(); i++) {
                        SelectStruct p = new SelectStruct();
                        JSONObject obj = list.getJSONObject(i);
                        p.type = obj.get("type").toString();
                        p.count = obj.get("count").toString();
                        JSONArray names = obj.getJSONArray("names");
                        List<String> ns = new ArrayList<>();
                        if (names.length() >= 1 && !"".equals(names.get(0)))
                            ns.add("全部");
                        for (int j = 0; j < names.length(); j++) {
                            ns.add(names.get(j).toString());
                        }
                        p.names = ns;
                        listTheme.add(p);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                super.onFailure(statusCode, error_msg);
            }
        });

        param.put("type", "2");
        NetworkUtils.getInstance().newGetRequest(null, "encyclopedia/mentalcoin/number", param, new NetworkUtils.AuctionJSONArrayHandler(this) {
            @Override
            public void onResponse(JSONArray list) {
                try {
                    listMaterial.clear();
                    SelectStruct s = new SelectStruct();
                    s.type = "全部";
                    listMaterial.add(s);
                    for (int i = 0; i < list.length(); i++) {
                        SelectStruct p = new SelectStruct();
                        JSONObject obj = list.getJSONObject(i);
                        p.type = obj.get("type").toString();
                        p.count = obj.get("count").toString();
                        JSONArray names = obj.getJSONArray("names");
                        List<String> ns = new ArrayList<>();
                        if (names.length() >= 1 && !"".equals(names.get(0)))
                            ns.add("全部");
                        for (int j = 0; j < names.length(); j++) {
                            ns.add(names.get(j).toString());
                        }
                        p.names = ns;
                        listMaterial.add(p);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, String error_msg) {
                super.onFailure(statusCode, error_msg);
            }
        });

    }

    private void getData(boolean isLoadMore) {
        // Shown before every page request; both response callbacks hide it again.
        ActivityProgressUtils.showProgress(SouvenirCoinActivity.this);
        try {
            String top = "", name = "";
            // A load-more keeps the filter already in param: the menus were rebuilt after the
            // last response, so the indices no longer point into them.
            if (!isLoadMore && currentType == 0) {
                // Three cases from the indices. Example: currentMenuId 3 and currentMenuId2 2 send
                // entry 3's type and its name at index 2; currentMenuId2 of -1 or 0 sends the type
                // only; currentMenuId 0 clears this dimension.
                if (currentMenuId != 0 && currentMenuId2 != -1
                        && currentMenuId2 != 0) {
                    top = listYear.get(currentMenuId).type;
                    name = listYear.get(currentMenuId).names.get(currentMenuId2);
                    tv_year.setText(name);
                    param.put("type", "0");
                    param.put("year", top);
                    param.put("name", name);
                } else if (currentMenuId != 0 && currentMenuId2 == -1
                        || currentMenuId != 0 && currentMenuId2 == 0) {
                    top = listYear.get(currentMenuId).type;
                    tv_year.setText(top);
                    param.put("type", "0");
                    param.put("year", top);
                    param.put("name", "");
                } else {
                    // Year is cleared by writing empty values, while theme and material below
                    // remove their keys instead.
                    tv_year.setText("年代");
                    if (param.containsKey("name"))
                        param.put("name", "");
                    if (param.containsKey("year"))
                        param.put("year", "");
                }
            } else if (!isLoadMore && currentType == 1) {
                if (currentMenuId != 0 && currentMenuId2 != -1
                        && currentMenuId2 != 0) {
                    top = listTheme.get(currentMenuId).type;
                    name = listTheme.get(currentMenuId).names.get(currentMenuId2);
                    tv_theme.setText(name);
                    param.put("type", "1");
                    param.put("thesis", top);
                    param.put("subthesis", name);
                } else if (currentMenuId != 0 && currentMenuId2 == -1
                        || currentMenuId != 0 && currentMenuId2 == 0) {
                    top = listTheme.get(currentMenuId).type;
                    tv_theme.setText(top);
                    param.put("type", "1");
                    param.put("thesis", top);
                    param.put("subthesis", "");
                } else {
                    tv_theme.setText("题材");
                    // Removing the keys drops them from the request, so no theme filter is sent.
                    if (param.containsKey("thesis"))
                        param.remove("thesis");
                    if (param.containsKey("subthesis"))
                        param.remove("subthesis");
                }
            } else if (!isLoadMore && currentType == 2) {
                if (currentMenuId != 0 && currentMenuId2 != -1
                        && currentMenuId2 != 0) {
                    // The material tab writes "material" and "weight", using the first-level type
                    // and the second-level name.
                    top = listMaterial.get(currentMenuId).type;
                    name = listMaterial.get(currentMenuId).names.get(currentMenuId2);
                    tv_material.setText(top);
                    param.put("type", "1");
                    param.put("material", top);
                    param.put("weight", name);
                } else if (currentMenuId != 0 && currentMenuId2 == -1
                        || currentMenuId != 0 && currentMenuId2 == 0) {
                    top = listMaterial.get(currentMenuId).type;
                    tv_material.setText(top);
                    param.put("type", "1");
                    param.put("material", top);
                    param.put("weight", "");
                } else {
                    tv_material.setText("材质");
                    if (param.containsKey("material"))
                        param.remove("material");
                    if (param.containsKey("weight"))
                        param.remove("weight");
                }
            }
            // A new query always starts again at page 0; only pull-up advances the page.
            if (!isLoadMore) {
                page_number = 0;
            } else {
                page_number += 1;
            }
            LogUtil.i("Test", "getData: " + page_number);
            param.put("page_number", String.valueOf(page_number));
            // Nine entries per page.
            param.put("page_length", "9");
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkUtils.getInstance().newGetRequest(null, "encyclopedia/mentalcoin/list", param, new NetworkUtils.AuctionJSONArrayHandler(this) {
            @Override
            public void onResponse(JSONArray list) {
                ActivityProgressUtils.hideProgress(SouvenirCoinActivity.this);
                // An empty page shows a toast. It keeps dataList on load-more and clears it on a
                // fresh query.
                if (list.length() <= 0) {
                    ToastUtil.showToast(SouvenirCoinActivity.this, "没有更多数据");
                    if (isLoadMore) {
                        // Example: page 2 comes back empty, so page_number goes back to 1 and the
                        // next pull-up asks for page 2 again.
                        page_number -= 1;
                    } else {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                        ShowOrHideGotoTop(false);
                    }
                } else {
                    ShowOrHideGotoTop(true);
                    if (!isLoadMore) {
                        // A new query replaces what is shown, while a load-more adds to the end.
                        dataList.clear();
                    }
                    try {
                        for (int i = 0; i < list.length(); i++) {
                            Gson gson = new Gson();
                            // Each array element is converted back to JSON text and mapped by Gson
                            // into a CirculateCoinStruct.
                            CirculateCoinStruct ps = gson.fromJson(list.get(i).toString(), CirculateCoinStruct.class);
                            dataList.add(ps);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Ends the pull-up indicator whether the page had data or not.
                ptrl_content.onRefreshComplete();
                String year = "";
                String name = "";
                String thesis = "";
                String subthesis = "";
                String material = "";
                String weight = "";
                try {
                    // Reads the filter values back from param; keys removed for theme or material
                    // give null here.
                    year = param.get("year");
                    name = param.get("name");
                    thesis = param.get("thesis");
                    subthesis = param.get("subthesis");
                    material = param.get("material");
                    weight = param.get("weight");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The menus are rebuilt after each list response, which resets their contents and
                // the meaning of the stored indices.
                getMenu(year, name, thesis, subthesis, material, weight);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ActivityProgressUtils.hideProgress(SouvenirCoinActivity.this);
                ptrl_content.onRefreshComplete();
                // A failed load-more undoes the page increment so the same page is requested next
                // time.
                if (isLoadMore)
                    page_number -= 1;
                // Only this status code empties the shown list; other failures keep the rows
                // already loaded.
                if (statusCode == 473) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                if (dataList.size() <= 0)
                    ShowOrHideGotoTop(false);
                else
                    ShowOrHideGotoTop(true);
            }
        });
    }

    /**
     * Clears all three tab highlights, then activates only the text and arrow of the tab given by
     * currentType.
     */
    private void resetColor() {
        tv_year.setActivated(false);
        iv_year.setActivated(false);
        tv_theme.setActivated(false);
        iv_theme.setActivated(false);
        tv_material.setActivated(false);
        iv_material.setActivated(false);
        if (currentType == 0) {
            tv_year.setActivated(true);
            iv_year.setActivated(true);
        } else if (currentType == 1) {
            tv_theme.setActivated(true);
            iv_theme.setActivated(true);
        } else if (currentType == 2) {
            tv_material.setActivated(true);
            iv_material.setActivated(true);
        }
    }

    /**
     * Shows the go-to-top button when true and removes it from layout when false.
     */
    public void ShowOrHideGotoTop(boolean visible) {
        iv_top.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
