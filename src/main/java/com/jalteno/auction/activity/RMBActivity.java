/*
 * Shows a paged, filterable list of banknote entries loaded from "rmb/list", with three filter
 * tabs whose menus come from "rmb/numbers". onCreate builds the views and runs getData(false), and
 * each successful page load then calls getMenu, which refills menu0, menu1 and menu2 for the
 * version, year and denomination tabs. Tapping a tab sets currentType and opens showMenu, a
 * two-level popup whose choices set currentMenuId and currentMenuId2 and rerun getData(false).
 * getData turns those indexes into keys in mParams, which persists between requests, and pulling
 * from the list end calls getData(true) to append the next page. Tapping a row opens the detail
 * screen with the whole loaded list and an index.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.activity.find.BaikeRMBItemDetailActivity;
import com.jalteno.auction.adapter.BaikeSelectAdapter;
import com.jalteno.auction.adapter.PaperMoneyAfter49Adapter;
import com.jalteno.auction.model.EncyclopediasStruct;
import com.jalteno.auction.model.SelectStruct;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the three filter tab containers; every other listener in
 * this class is an anonymous class.
 */
public class RMBActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_all, ll_bound, ll_country_bound, ll_special_bound;
    private TextView tv_all, tv_bound, tv_country_bound, tv_special_bound;
    private TextView tv_divider_all, tv_divider_bound, tv_divider_country_bound, tv_divider_special_bound;

    public TextView ver, age, val; // 顶部筛选项的文字
    public LinearLayout ver_ll, age_ll, val_ll; // 顶部筛选项的容器
    private ImageView img1, img2, img3; // 筛选项的小图标
    private LinearLayout tableLinearLayout; // 顶栏容器
    /**
     * Which filter tab getData updates on a new query: 0 version, 1 year, 2 denomination; onClick
     * sets it from the tapped tab.
     */
    private int currentType = 0; // 当前选择的类别
    /**
     * Index into the current tab's menu list; 0 is the "全部" entry that getMenu puts first, which
     * getData treats as no filter for that tab.
     */
    private int currentMenuId = 0; // 当前选择的一级菜单ID
    /**
     * Index into the chosen entry's names, or -1 when the entry has no second level; 0 is the "全部"
     * name getMenu prepends, so getData treats 0 like -1.
     */
    private int currentMenuId2 = 0; // 当前选择的二级菜单ID
    protected PullToRefreshListView ptrl_content;
    /**
     * Rows shown by the list; the same list object is handed to PaperMoneyAfter49Adapter, so
     * getData changes it in place and then notifies the adapter.
     */
    protected List<EncyclopediasStruct> mData = new ArrayList<>();
    private PaperMoneyAfter49Adapter paperMoneyAfter49Adapter;
    /**
     * Filled by getMenu: menu0 for version, menu1 for year, menu2 for denomination, each starting
     * with a "全部" entry at index 0.
     */
    List<SelectStruct> menu2 = new ArrayList<>();
    List<String> menu0_2 = new ArrayList<>();
    List<SelectStruct> menu1 = new ArrayList<>();
    List<String> menu1_2 = new ArrayList<>();
    List<SelectStruct> menu0 = new ArrayList<>();
    List<String> menu2_2 = new ArrayList<>();
    List<String> boundList = new ArrayList<>();
    List<String> governmentBondList = new ArrayList<>();
    List<String> SpecialBoundList = new ArrayList<>();
    List<String> allList = new ArrayList<>();
    /**
     * Zero-based page sent with each list request; reset to 0 on a new query, incremented on a
     * pull, and decremented again if that pull fails.
     */
    private int page = 0;
    /**
     * Sent to the detail screen as its entry type; the local of the same name in getData shadows
     * it and this class never assigns the field, so it stays 0.
     */
    private int type = 0;
    public View emptyOrNoNet;
    /**
     * Body of every "rmb/list" request; it lives across calls, so a filter key set from one tab
     * stays until that tab's "全部" choice removes it, and a refresh resends it with only page
     * changed.
     */
    JSONObject mParams = new JSONObject();
    private static final int LIMIT_NUMBER = 10;
    private int position = 0;
    private int boundType = 0;
    /**
     * Request code used when starting the detail screen.
     */
    private static int POS_FOR_RES = 2016;
    /**
     * Query for "rmb/numbers": it receives the same version, year and denomination keys getData
     * puts into mParams, plus type2, which getMenu sets before each of its requests.
     */
    private Map<String, String> menuParam = new HashMap<>();
    /**
     * Current filter popup; showMenu replaces it on each open and its item listeners dismiss it
     * after a final choice.
     */
    PopupWindow pop;
    private PullToRefreshBase.OnRefreshListener refreshListener;
    public View pop_show_mask;
    private View view_mask;
    private ImageView to_top,paper_money_after_49_empty;

    private RelativeLayout rl_bound_kind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is printed and the activity stays open with whatever was
        // built before it.
        try {
            setContentView(R.layout.activity_rmb);
            initTitle();
            initView();

            // banknote_type and type start at 0 and this class never changes them; the filter keys
            // are added later by getData.
            mParams.put("banknote_type", 0);
            menuParam.put("type", "0");
            menuParam.put("type2", "0");
            getData(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("人民币");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initView() {
        tableLinearLayout = (LinearLayout) findViewById(R.id.paper_money_after_49_liearLayout);

        ptrl_content = (PullToRefreshListView) findViewById(R.id.paper_money_after_49_listview);
        ver = (TextView) findViewById(R.id.paper_money_after_49_version);
        age = (TextView) findViewById(R.id.paper_money_after_49_age);
        val = (TextView) findViewById(R.id.paper_money_after_49_value);

        view_mask = findViewById(R.id.view_mask);

        img1 = (ImageView) findViewById(R.id.paper_money_after_49_version_img);
        img2 = (ImageView) findViewById(R.id.paper_money_after_49_age_img);
        img3 = (ImageView) findViewById(R.id.paper_money_after_49_value_img);
        to_top = (ImageView) findViewById(R.id.paper_money_after_49_to_top);
        // Jumps the list back to its first row.
        to_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptrl_content.getRefreshableView().setSelection(0);
            }
        });

        ver_ll = (LinearLayout) findViewById(R.id.paper_money_after_49_version_ll);
        age_ll = (LinearLayout) findViewById(R.id.paper_money_after_49_age_ll);
        val_ll = (LinearLayout) findViewById(R.id.paper_money_after_49_value_ll);
        // All three tab containers route to onClick, which picks currentType from the view id.
        ver_ll.setOnClickListener(this);
        age_ll.setOnClickListener(this);
        val_ll.setOnClickListener(this);

        pop_show_mask = findViewById(R.id.pop_show_mask);

        paper_money_after_49_empty= (ImageView) findViewById(R.id.paper_money_after_49_empty);
        paperMoneyAfter49Adapter = new PaperMoneyAfter49Adapter(RMBActivity.this, mData);
        ptrl_content.setAdapter(paperMoneyAfter49Adapter);
        // Only pulling from the end is enabled, so a pull always means loading the next page with
        // getData(true) rather than reloading the first.
        ptrl_content.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrl_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                getData(true);
            }
        });

        ptrl_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RMBActivity.this, BaikeRMBItemDetailActivity.class);
                // The detail screen receives the whole loaded list (an ArrayList, so the cast
                // holds), an index one below the tapped list position, and the type field.
                intent.putExtra("encyclopedia_detail_arry", (Serializable) mData);
                intent.putExtra("encyclopedia_detail_index", position - 1);
                intent.putExtra("encyclopedia_entry_type",type);
                startActivityForResult(intent,POS_FOR_RES);
            }
        });

        // initView runs before the first getData, so mData is empty here: to_top ends hidden and
        // the empty placeholder visible until a response arrives.
        if (mData.size() <= 0) {
            ShowOrHideGotoTop(false);
        } else {
            ShowOrHideGotoTop(true);
        }
        if (mData.size() <= 0) {
            ShowOrHideGotoTop(false);
            paper_money_after_49_empty.setVisibility(View.VISIBLE);
        } else {
            ShowOrHideGotoTop(true);
            paper_money_after_49_empty.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Builds the filter for the current tab from currentMenuId and currentMenuId2 and posts it for
     * one page. With isRefresh false it loads page 0 and replaces the rows; with true it keeps the
     * filter already held, loads the next page and appends.
     */
    private void getData(final boolean isRefresh) {
        // The progress indicator is hidden again on each path below: the catch, onResponse and
        // onFailure.
        ActivityProgressUtils.showProgress(RMBActivity.this);
        try {
            // These locals shadow the field type and only carry the chosen menu text into mParams,
            // menuParam and the tab label.
            String type = "";
            String type2 = "";
            // Filters are rebuilt only for a new query; a refresh skips every branch and resends
            // mParams as it stands. Only the keys of the current tab change, so a version filter
            // stays in place while a year is picked.
            if (!isRefresh && currentType == 0) {//版别
                menuParam.put("type2", "0");
                // Example: menu0 is [全部, A] with A.names [全部, a1, a2]; tapping A then a1 gives
                // currentMenuId 1 and currentMenuId2 1, so version is A, version2 is a1 and the
                // tab label shows a1.
                if (currentMenuId != 0 && currentMenuId2 != -1&&currentMenuId2 != 0) {
                    type = menu0.get(currentMenuId).type;
                    type2 = menu0.get(currentMenuId).names.get(currentMenuId2);
                    ver.setText(type2);
                    mParams.put("version", type);
                    mParams.put("version2", type2);
                    menuParam.put("version", type);
                    menuParam.put("version2", type2);
                } else if(currentMenuId != 0 && currentMenuId2 == -1 ||currentMenuId != 0 && currentMenuId2 == 0){
                    type = menu0.get(currentMenuId).type;
                    ver.setText(type);
                    mParams.put("version", type);
                    mParams.remove("version2");
                    menuParam.put("version", type);
                    menuParam.remove("version2");
                }
                else {
                    ver.setText("版别");
                    if (mParams.has("version")) {
                        mParams.remove("version");
                    }
                    if (mParams.has("version2")) {
                        mParams.remove("version2");
                    }
                    if (menuParam.containsKey("version")) {
                        menuParam.remove("version");
                    }
                    if (menuParam.containsKey("version2")) {
                        menuParam.remove("version2");
                    }
                }
            } else if (!isRefresh && currentType == 1) { //年份
                menuParam.put("type2", "1");
                // Year, and denomination below, filter only on the first level: with a
                // second-level name picked the keys stay as they were, otherwise the entry's type
                // is set or, for "全部", removed.
                if (currentMenuId != 0 && currentMenuId2 != -1 && currentMenuId2 != 0 ) {
                    // 选中二级菜单时不改变年份筛选
                } else if(currentMenuId != 0 && currentMenuId2 == -1 ||currentMenuId != 0 && currentMenuId2 == 0) {
                    type = menu1.get(currentMenuId).type;
                    age.setText(type);
                    mParams.put("year", type);
                    menuParam.put("year", type);
                }else {
                    age.setText("票面年份");
                    if (mParams.has("year")) {
                        mParams.remove("year");
                    }
                    if (menuParam.containsKey("year")) {
                        menuParam.remove("year");
                    }
                }
            } else if (!isRefresh && currentType == 2) { //币值
                menuParam.put("type2", "2");
                if (currentMenuId != 0 && currentMenuId2 != -1 && currentMenuId2 != 0) {
                    // 选中二级菜单时不改变面额筛选
                } else if(currentMenuId != 0 && currentMenuId2 == -1 ||currentMenuId != 0 && currentMenuId2 == 0){
                    type = menu2.get(currentMenuId).type;
                    val.setText(type);
                    mParams.put("denomination", type);
                    menuParam.put("denomination", type);
                }
                else {
                    val.setText("面额");
                    if (mParams.has("denomination")) {
                        mParams.remove("denomination");
                    }
                    if (menuParam.containsKey("denomination")) {
                        menuParam.remove("denomination");
                    }
                }
            }

            // A new query restarts at page 0; a pull asks for the one after the last loaded.
            if (!isRefresh) {
                page = 0;
            } else {
                page++;
            }

            mParams.put("page", String.valueOf(page));

            // Each page asks for 9 rows.
            mParams.put("limit", "9");

        } catch (Exception e) {
            // Stops both the pull spinner and the progress indicator before returning, since no
            // callback will do it.
            e.printStackTrace();
            ptrl_content.onRefreshComplete();
            ActivityProgressUtils.hideProgress(RMBActivity.this);
            return;
        }

        // The request is sent only when building mParams above succeeded.
        NetworkUtils.getInstance().newPostRequest(null, "rmb/list", mParams, new NetworkUtils.AuctionJSONArrayHandler(RMBActivity.this) {
            @Override
            public void onResponse(JSONArray list) {
                // An empty reply on a first-page query clears mData; on a refresh the rows already
                // shown stay visible.
                if (list.length() <= 0) {
                    if (!isRefresh) {
                        mData.clear();
                        paperMoneyAfter49Adapter.notifyDataSetChanged();
                    }
                    ToastUtil.showToast(RMBActivity.this, "没有更多数据");
                } else {
                    // A non-empty first page replaces the rows; a refresh appends to them.
                    if (!isRefresh) {
                        mData.clear();
                    }
                    try {
                        // Each element is converted to an EncyclopediasStruct through its JSON
                        // text, and the adapter is notified after each row. A JSONException ends
                        // the loop but keeps the rows added before it.
                        for (int i = 0; i < list.length(); i++) {
                            EncyclopediasStruct mEncyclopediasStruct = new Gson().fromJson(list.getJSONObject(i).toString(), EncyclopediasStruct.class);
                            mData.add(mEncyclopediasStruct);
                            paperMoneyAfter49Adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // The empty placeholder and to_top follow whatever mData holds after the merge.
                if (mData.size() <= 0) {
                    ShowOrHideGotoTop(false);
                    paper_money_after_49_empty.setVisibility(View.VISIBLE);
                } else {
                    paper_money_after_49_empty.setVisibility(View.GONE);
                    ShowOrHideGotoTop(true);
                }
                ptrl_content.onRefreshComplete();
                ActivityProgressUtils.hideProgress(RMBActivity.this);
                // Every successful list load, refreshes included, refetches the three menus with
                // the filters now in menuParam.
                getMenu();

            }

            @Override
            public void onFailure(int code, String msg) {
                ActivityProgressUtils.hideProgress(RMBActivity.this);
                ptrl_content.onRefreshComplete();
                // A failed pull undoes its page++, so the next pull asks for the same page again.
                if (isRefresh) {
                    page--;
                }
                // Code 473 clears the rows shown; any other failure code keeps them.
                if (code == 473) {
                    mData.clear();
                    paperMoneyAfter49Adapter.notifyDataSetChanged();
                }

                if (mData.size() <= 0) {
                    ShowOrHideGotoTop(false);
                    paper_money_after_49_empty.setVisibility(View.VISIBLE);
                } else {
                    ShowOrHideGotoTop(true);
                    paper_money_after_49_empty.setVisibility(View.GONE);
                }

            }
        });

    }

    public void ShowOrHideGotoTop(boolean isshow) {
        to_top.setVisibility(isshow ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends three GET requests to "rmb/numbers" that differ only in type2, 0, 1 and 2, whose
     * replies fill menu0, menu1 and menu2. Each list is cleared and rebuilt only when its own
     * reply arrives, so until then a popup shows the previous contents.
     */
    private void getMenu() {
        menuParam.put("type2", "0");
        NetworkUtils.getInstance().newGetRequest(null, "rmb/numbers", menuParam, new NetworkUtils.AuctionJSONArrayHandler(RMBActivity.this) {
            @Override
            public void onResponse(JSONArray list) {
                try {
                    menu0.clear();
                    // Index 0 is a "全部" entry that is not from the server, so server entries start
                    // at 1, which lets currentMenuId 0 mean no filter.
                    SelectStruct menu = new SelectStruct();
                    menu.type = "全部";
                    menu0.add(menu);
                    for (int i = 0; i < list.length(); i++) {
                        SelectStruct mMenu = new SelectStruct();
                        JSONObject jsonObject = list.getJSONObject(i);
                        mMenu.type = jsonObject.get("type").toString();
                        mMenu.count = jsonObject.get("count").toString();
                        // A missing names array counts as empty, so such an entry ends with an
                        // empty names list.
                        JSONArray jsonArray = jsonObject.optJSONArray("names");
                        if (jsonArray == null) {
                            jsonArray = new JSONArray();
                        }
                        List<String> names = new ArrayList<>();
                        // "全部" is prepended only when the first name is non-empty, and empty names
                        // are dropped. Example: names ["a", "b"] give [全部, a, b]; ["", "b"] give
                        // only [b]; [""] give an empty list.
                        if (jsonArray.length() >= 1 && !"".equals(jsonArray.get(0))) {
                            names.add("全部");
                        }
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String tempStr = jsonArray.get(j).toString();
                            if (!"".equals(tempStr)) {
                                names.add(tempStr);
                            }
                        }

                        mMenu.names = names;
                        menu0.add(mMenu);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only this first menu's reply hides the progress indicator.
                ActivityProgressUtils.hideProgress(RMBActivity.this);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }
        });

        menuParam.put("type2", "1");
        NetworkUtils.getInstance().newGetRequest(null, "rmb/numbers", menuParam, new NetworkUtils.AuctionJSONArrayHandler(RMBActivity.this) {
            @Override
            public void onResponse(JSONArray list) {
                try {
                    menu1.clear();
                    SelectStruct menu = new SelectStruct();
                    menu.type = "全部";
                    menu1.add(menu);
                    for (int i = 0; i < list.length(); i++) {
                        SelectStruct menu1Struct = new SelectStruct();
                        JSONObject jsonObject = list.getJSONObject(i);
                        menu1Struct.type = jsonObject.get("type").toString();
                        menu1Struct.count = jsonObject.get("count").toString();
                        // Here names is assigned only when the reply has a names array; otherwise
                        // the entry keeps the names SelectStruct starts with.
                        if (jsonObject.has("names")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("names");
                            List<String> names = new ArrayList<>();
                            if (jsonArray.length() >= 1 && !"".equals(jsonArray.get(0))) {
                                names.add("全部");
                            }
                            for (int j = 0; j < jsonArray.length(); j++) {
                                String tempStr = jsonArray.get(j).toString();
                                if (!"".equals(tempStr)) {
                                    names.add(tempStr);
                                }
                            }
                            menu1Struct.names = names;
                        }
                        menu1.add(menu1Struct);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }
        });

        // Denomination menu, parsed the same way as the year menu.
        menuParam.put("type2", "2");
        NetworkUtils.getInstance().newGetRequest(null, "rmb/numbers", menuParam, new NetworkUtils.AuctionJSONArrayHandler(RMBActivity.this) {
            @Override
            public void onResponse(JSONArray list) {
                try {
                    menu2.clear();
                    SelectStruct menu = new SelectStruct();
                    menu.type = "全部";
                    menu2.add(menu);
                    for (int i = 0; i < list.length(); i++) {
                        SelectStruct menu2Struct = new SelectStruct();
                        JSONObject jsonObject = list.getJSONObject(i);
                        menu2Struct.type = jsonObject.get("type").toString();
                        menu2Struct.count = jsonObject.get("count").toString();
                        if (jsonObject.has("names")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("names");
                            List<String> names = new ArrayList<>();
                            if (jsonArray.length() >= 1 && !"".equals(jsonArray.get(0))) {
                                names.add("全部");
                            }
                            for (int j = 0; j < jsonArray.length(); j++) {
                                String tempStr = jsonArray.get(j).toString();
                                if (!"".equals(tempStr)) {
                                    names.add(tempStr);
                                }
                            }
                            menu2Struct.names = names;
                        }
                        menu2.add(menu2Struct);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // An id outside the three tabs leaves currentType as it was; the highlight and popup still
        // follow.
        switch (v.getId()) {
            case R.id.paper_money_after_49_version_ll:
                currentType = 0;
                break;
            case R.id.paper_money_after_49_age_ll:
                currentType = 1;
                break;
            case R.id.paper_money_after_49_value_ll:
                currentType = 2;
                break;
        }
        resetColor();
        // The popup is anchored under the whole tab bar, not the tapped tab, so it takes the bar's
        // width.
        showMenu(tableLinearLayout);
    }

    private int tempId;
    public void showMenu(View view) {
        // The mask stays visible until clearHighlight runs, whether the popup is dismissed or
        // never shown.
        view_mask.setVisibility(View.VISIBLE);
        pop = null;
        View contentView = getLayoutInflater().inflate(R.layout.secondarymenu, null);
        ListView listView1 = (ListView) contentView.findViewById(R.id.listview1);
        final ListView listView2 = (ListView) contentView.findViewById(R.id.listview2);
        // The second column stays hidden until a first-level entry with names is tapped.
        listView2.setVisibility(View.GONE);
        if (currentType == 0) {
            listView1.setAdapter(new BaikeSelectAdapter(RMBActivity.this, R.layout.fragment_paper_mony_type_items, menu0));
        } else if (currentType == 1) {
            listView1.setAdapter(new BaikeSelectAdapter(RMBActivity.this, R.layout.fragment_paper_mony_type_items, menu1));
        } else if (currentType == 2) {
            listView1.setAdapter(new BaikeSelectAdapter(RMBActivity.this, R.layout.fragment_paper_mony_type_items, menu2));
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width of the anchor view, height half the screen height.
        pop = new PopupWindow(contentView, view.getWidth(), dm.heightPixels / 2);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tempId = position;
                if (currentType == 0) {
                    // An entry without names is a final choice: it is selected with currentMenuId2
                    // -1 and queried at once. Because getMenu drops empty names, such entries
                    // arrive here with an empty list.
                    int size = menu0.get(tempId).names.size();
                    if (size == 0 || ("".equals(menu0.get(tempId).names.get(0)) && size <=1)) {
                        currentMenuId = tempId;
                        currentMenuId2 = -1;
                        getData(false);
                        pop.dismiss();
                        return;
                    }
                } else if (currentType == 1) {
                    int size = menu1.get(tempId).names.size();
                    if (size == 0 ||size == 1 && "".equals(menu1.get(tempId).names.get(0))) {
                        currentMenuId = tempId;
                        currentMenuId2 = -1;
                        getData(false);
                        pop.dismiss();
                        return;
                    }
                } else {
                    int size = menu2.get(tempId).names.size();
                    if (size == 0 || size == 1 && "".equals(menu2.get(tempId).names.get(0))) {
                        currentMenuId = tempId;
                        currentMenuId2 = -1;
                        getData(false);
                        pop.dismiss();
                        return;
                    }
                }

                // Position 0 is the "全部" entry: setting currentMenuId to 0 is enough, because
                // getData tests currentMenuId before currentMenuId2.
                if (position == 0) {
                    currentMenuId = 0;
                    getData(false);
                    pop.dismiss();
                    return;
                }
                // Otherwise the entry's names fill the second column and nothing is queried until
                // one of them is tapped.
                listView2.setVisibility(View.VISIBLE);
                if (currentType == 0) {
                    listView2.setAdapter(new BaikeSelectAdapter(RMBActivity.this, R.layout.fragment_paper_mony_type_items, menu0.get(tempId).names, 2));
                } else if (currentType == 1) {
                    listView2.setAdapter(new BaikeSelectAdapter(RMBActivity.this, R.layout.fragment_paper_mony_type_items, menu1.get(tempId).names, 2));
                } else if (currentType == 2) {
                    listView2.setAdapter(new BaikeSelectAdapter(RMBActivity.this, R.layout.fragment_paper_mony_type_items, menu2.get(tempId).names, 2));
                }
            }
        });

        listView2.setBackgroundColor(getResources().getColor(R.color.white));
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes tempId as the parent and the tapped name; position 0 is "全部" when getMenu
                // prepended it, which getData handles as the parent alone.
                currentMenuId = tempId;
                currentMenuId2 = position;
                getData(false);
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });

        // Shared by dismissal and by the empty-menu path below, it clears every tab highlight and
        // hides the mask.
        PopupWindow.OnDismissListener clearHighlight = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ver.setActivated(false);
                img1.setActivated(false);
                age.setActivated(false);
                img2.setActivated(false);
                val.setActivated(false);
                img3.setActivated(false);
                view_mask.setVisibility(View.GONE);
            }

        };
        pop.setOnDismissListener(clearHighlight);
        // With a background set and focus and outside touches enabled, a tap outside the popup or
        // Back dismisses it and runs clearHighlight.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);

        // The popup opens only once the menu for this tab has loaded. Before that the list is
        // empty, nothing is shown and the mask and tab highlight are cleared.
        if (currentType == 0 && menu0.size() > 0 ||
                currentType == 1 && menu1.size() > 0 ||
                currentType == 2 && menu2.size() > 0) {
            pop.showAsDropDown(view);
        } else {
            clearHighlight.onDismiss();
        }

    }

    /**
     * Clears the activated state of all three labels and icons, then sets it on the pair for
     * currentType, which marks the open tab.
     */
    private void resetColor() {
        ver.setActivated(false);
        img1.setActivated(false);
        age.setActivated(false);
        img2.setActivated(false);
        val.setActivated(false);
        img3.setActivated(false);
        if (currentType == 0) {
            ver.setActivated(true);
            img1.setActivated(true);
        } else if (currentType == 1) {
            age.setActivated(true);
            img2.setActivated(true);
        } else if (currentType == 2) {
            val.setActivated(true);
            img3.setActivated(true);
        }
    }

}
