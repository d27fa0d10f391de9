/*
 * Shows a paged list of banknote entries loaded from "rmb/list", narrowed by three dropdown menus
 * for version, year and denomination, whose options are loaded from "rmb/numbers". Tapping a
 * header bar sets currentType and opens a popup with a group list. If the chosen group has names,
 * a second list appears. The chosen indices go into currentMenuId and currentMenuId2, and
 * getData(false) rebuilds the filters in mParams and myMap, restarts at page 0 and reloads. Each
 * successful list response then calls getMenu to refill the menu lists. For the version menu,
 * specialFlag picks one of four group lists through tabs inside the popup.
 */
package com.jalteno.auction.activity.special;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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
 * 特种币
 */
public class SpecialRMBActivity extends BaseActivity implements OnClickListener {

    private static final int LIMIT_NUMBER = 10;
    /**
     * Request code passed to startActivityForResult when a row opens the detail screen.
     */
    private static int POS_FOR_RES = 2016;

    /**
     * Header labels of the three menus; getData writes the chosen filter text into them, and
     * resetColor and the popup's dismiss listener toggle their activated state.
     */
    public TextView ver, age, val;

    /**箭头*/
    private ImageView img1, img2, img3;
    /**回到顶部*/
    private ImageView to_top;
    /**标记选择*/
    private int currentType = 0;
    /**版别类型*/
    private int currentMenuId = 0;
    /**
     * Index into the names of group currentMenuId. The value -1 means the group had no usable
     * names and was picked directly from the first list.
     */
    private int currentMenuId2 = 0;
    /**item点击的ID*/
    private int tempId;
    /**
     * Rows shown by paperMoneyAfter49Adapter, which is built on this list instance, so it is
     * cleared and refilled in place rather than replaced. The whole list is also sent to the
     * detail screen.
     */
    protected List<EncyclopediasStruct> mData = new ArrayList<EncyclopediasStruct>();

    /**数据集合*/
    List<SelectStruct> menuList2 = new ArrayList<>();
    List<String> myList2_2 = new ArrayList<>();
    /**
     * Year groups for the year menu; index 0 is a locally added "全部" entry, so popup position 0
     * means no year filter.
     */
    List<SelectStruct> menuList1 = new ArrayList<>();
    List<String> myList1_2 = new ArrayList<>();
    /**
     * Version groups across all bond kinds (specialFlag 0); index 0 is the locally added "全部"
     * entry.
     */
    List<SelectStruct> menuList0 = new ArrayList<>();

    /**
     * Version groups for specialFlag 1, 2 and 3 in order, each loaded by getMenu with its own
     * version3 value.
     */
    List<SelectStruct> myList0_1 = new ArrayList<>();
    List<SelectStruct> myList0_2 = new ArrayList<>();
    List<SelectStruct> myList0_3 = new ArrayList<>();
    List<String> myList0_2_2 = new ArrayList<String>();

    List<String> boundList = new ArrayList<>();
    List<String> governmentBondLists = new ArrayList<>();
    List<String> SpecialBoundList = new ArrayList<>();
    List<String> allList = new ArrayList<>();

    public LinearLayout age_ll;
    public LinearLayout val_ll;
    public LinearLayout ver_ll;
    private LinearLayout tableLinearLayout;

    public View pop_show_mask;
    public View emptyOrNoNet;
    private ImageView paper_money_after_49_empty;
    private LinearLayout ll_all;
    private LinearLayout ll_country_bound;
    private LinearLayout ll_bound;
    private LinearLayout ll_special_bound;
    private TextView tv_divider_all;
    private TextView tv_divider_country_bound;
    private TextView tv_divider_bound;
    private TextView tv_divider_special_bound;
    private TextView tv_all;
    private TextView tv_country_bound;
    private TextView tv_bound;
    private TextView tv_special_bound;
    private PaperMoneyAfter49Adapter paperMoneyAfter49Adapter;
    /**
     * The popup from the latest showMenu call; the item and tab listeners dismiss through this
     * field, so it must point at the popup on screen.
     */
    PopupWindow pop;
    protected PullToRefreshListView ptrl_content;
    /**
     * Dimming view shown while a popup is open and hidden again by the popup's dismiss listener.
     */
    private View view_mask;
    /**
     * Zero-based page index; reset to 0 on a new query, advanced before a load-more request and
     * stepped back if that request fails.
     */
    private int page = 0;
    /**
     * Sent to the detail screen as encyclopedia_entry_type; it is set to 1 here and not changed in
     * this class.
     */
    private int type = 1;
    /**请求参数*/
    JSONObject mParams = new JSONObject();
    private int position = 0;
    /** 版别 */
    private RelativeLayout rl_bound_kind;
    private int boundType = 0;
    private PullToRefreshBase.OnRefreshListener refreshListener;
    /**
     * Query for the "rmb/numbers" menu requests. It carries the chosen filters, while getMenu sets
     * type2 to pick the menu dimension and version3 to pick the bond kind.
     */
    private Map<String, String> myMap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        // initView must run before getData, because the request callbacks touch the list, the
        // adapter and the empty image.
        try {
            setContentView(R.layout.activity_rmb);
            initTitle();
            initView();
            // banknote_type is put once here and never removed, so every list request, including
            // load-more, sends it.
            mParams.put("banknote_type", 1);
            myMap.put("type", "1");
            myMap.put("type2", "0");
            // First load: currentType, currentMenuId and specialFlag are all 0, so getData takes
            // the version branch's last case and sends no version filters.
            getData(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化titlebar
     */
    public void initTitle() {
        // Builds the title bar with a back button that closes this screen.
        CommonTitle commonTitle = new CommonTitle(SpecialRMBActivity.this);
        commonTitle.setTitle("特种券");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Looks up the header bars, list and helper views, hooks up the click, pull and item
     * listeners, and binds the adapter to mData before any data arrives.
     */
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

        to_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRefreshableView returns the inner ListView; selecting position 0 jumps back
                // to the first row.
                ptrl_content.getRefreshableView().setSelection(0);
            }
        });
        ver_ll = (LinearLayout) findViewById(R.id.paper_money_after_49_version_ll);
        age_ll = (LinearLayout) findViewById(R.id.paper_money_after_49_age_ll);
        val_ll = (LinearLayout) findViewById(R.id.paper_money_after_49_value_ll);
        /** 点击事件 */
        ver_ll.setOnClickListener(SpecialRMBActivity.this);
        age_ll.setOnClickListener(SpecialRMBActivity.this);
        val_ll.setOnClickListener(SpecialRMBActivity.this);

        pop_show_mask = findViewById(R.id.pop_show_mask);

        paper_money_after_49_empty = (ImageView) findViewById(R.id.paper_money_after_49_empty);

        paperMoneyAfter49Adapter = new PaperMoneyAfter49Adapter(this, mData);
        ptrl_content.setAdapter(paperMoneyAfter49Adapter);

        // Only pulling at the bottom is enabled, and it calls getData(true) to append the next
        // page; there is no pull-to-reload from the top.
        ptrl_content.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrl_content.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(true);
            }
        });

        ptrl_content.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SpecialRMBActivity.this, BaikeRMBItemDetailActivity.class);
                intent.putExtra("encyclopedia_detail_arry", (Serializable) mData);
                // The pull-to-refresh ListView counts its header row in position, so subtracting
                // one gives the index in mData: tapping the third data row gives position 3 and
                // index 2.
                intent.putExtra("encyclopedia_detail_index", (position - 1));
                intent.putExtra("encyclopedia_entry_type", type);
                startActivityForResult(intent, POS_FOR_RES);
            }
        });

        if (mData.size() > 0)
            ShowOrHideGotoTop(true);
        else
            ShowOrHideGotoTop(false);

        // initView runs before any response, so mData is empty here: the go-to-top button is
        // hidden and the empty image is shown.
        if (mData.size() > 0) {
            ShowOrHideGotoTop(true);
            paper_money_after_49_empty.setVisibility(View.GONE);
        } else {
            ShowOrHideGotoTop(false);
            paper_money_after_49_empty.setVisibility(View.VISIBLE);
        }
    }

    /** 点击事件 */

    @Override
    public void onClick(View v) {
        // Maps the tapped header bar to currentType 0, 1 or 2; an unknown id keeps the previous
        // value. The popup is then opened under tableLinearLayout with that bar highlighted.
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
            default:
                break;
        }
        resetColor();
        showMenu(tableLinearLayout);
    }

    /**获取参数*/
    private void getData(final boolean isRefresh) {
        // The progress dialog is hidden on every path: in the exception branch, on response and on
        // failure.
        ActivityProgressUtils.showProgress(this);
        try {
            // Filters are rebuilt only for a new query. A load-more keeps mParams as it is, so the
            // next page uses the same filters. Only the branch for currentType is rebuilt, and
            // filters set earlier from the other two menus stay in mParams, so the three menus
            // combine.
            if (!isRefresh && currentType == 0) {
                List<SelectStruct> myList = null;
                // specialFlag decides which menu list the indices point into, and sends its bond
                // kind as version3, as getMenu does for that list. The indices must come from the
                // same list that the popup showed, or get() reads the wrong group.
                if (specialFlag == 0) {
                    myList = menuList0;
                    mParams.remove("version3");
                } else if (specialFlag == 1) {
                    myList = myList0_1;
                    mParams.put("version3", "国库券");
                } else if (specialFlag == 2) {
                    myList = myList0_2;
                    mParams.put("version3", "债券");
                } else if (specialFlag == 3) {
                    myList = myList0_3;
                    mParams.put("version3", "特种货币");
                }
                myMap.put("type2", "0");
                // Both levels are chosen: currentMenuId picks the group in the list for the
                // current specialFlag, and currentMenuId2 picks a name inside it. Index 0 of names
                // may be the prepended "全部" entry; only then is 0 treated like -1, sending only the group.
                if ((currentMenuId != 0 && currentMenuId2 != -1) && (currentMenuId2 != 0 || !"全部".equals(myList.get(currentMenuId).names.get(0)))) {
                    // Example: if the group's names are ["全部", "A", "B"] and currentMenuId2 is 2,
                    // version is set to the group's type and version2 to "B".
                    String str = myList.get(currentMenuId).type;
                    String str2 = myList.get(currentMenuId).names.get(currentMenuId2);
                    ver.setText(str2);
                    mParams.put("version", str);
                    mParams.put("version2", str2);
                    //map封装！！！！！！！！！！！！！！！！！！！！！！！！
                    myMap.put("type2", "0");
                    myMap.put("version", str);
                    myMap.put("version2", str2);
                } else if (currentMenuId != 0 && currentMenuId2 == -1 || currentMenuId != 0 && currentMenuId2 == 0) {
                    String str = myList.get(currentMenuId).type;
                    ver.setText(str);
                    mParams.put("version", str);
                    mParams.remove("version2");
                    //map封装！！！！！！！！！！！！！！！！！！！！！！！！
                    myMap.put("version", str);
                    myMap.remove("version2");
                } else {
                    // currentMenuId 0 is the "全部" group row: the label goes back to "版别" and
                    // version and version2 are cleared. version3 is removed from myMap only;
                    // mParams keeps the version3 set above from specialFlag.
                    ver.setText("版别");
                    if (mParams.has("version")) {
                        mParams.remove("version");
                    }
                    if (mParams.has("version2")) {
                        mParams.remove("version2");
                    }
                    if (myMap.containsKey("version3")) {
                        myMap.remove("version3");
                    }
                    if (myMap.containsKey("version")) {
                        myMap.remove("version");
                    }
                    if (myMap.containsKey("version2")) {
                        myMap.remove("version2");
                    }
                }
            } else if (!isRefresh && currentType == 1) {
                // The year menu always sets type2 to "1". Both of the next two branches send only
                // the group's type as year, so a second-level pick makes no difference to the
                // request.
                myMap.put("type2", "1");
                if (currentMenuId != 0 && currentMenuId2 != -1 && currentMenuId2 != 0) {
                    String str = menuList1.get(currentMenuId).type;
                    age.setText(str);
                    mParams.put("year", str);
                    myMap.put("year", str);
                } else if (currentMenuId != 0 && currentMenuId2 == -1 || currentMenuId != 0 && currentMenuId2 == 0) {
                    String str = menuList1.get(currentMenuId).type;
                    age.setText(str);
                    mParams.put("year", str);
                    //map封装！！！！！！！！！！！！！！！！！！！！！！！！
                    myMap.put("year", str);
                } else {
                    // No year group is picked (currentMenuId 0), so the label is reset and the
                    // year filter is removed from both maps.
                    age.setText("票面年份");
                    if (mParams.has("year")) {
                        mParams.remove("year");
                    }
                    if (myMap.containsKey("year")) {
                        myMap.remove("year");
                    }
                }
            } else if (!isRefresh && currentType == 2) {
                // The denomination menu works like the year menu, sending the group's type as
                // denomination with type2 "2".
                myMap.put("type2", "2");
                if (currentMenuId != 0 && currentMenuId2 != -1 && currentMenuId2 != 0) {
                    String str = menuList2.get(currentMenuId).type;
                    val.setText(str);
                    mParams.put("denomination", str);
                    myMap.put("denomination", str);
                } else if (currentMenuId != 0 && currentMenuId2 == -1 || currentMenuId != 0 && currentMenuId2 == 0) {
                    String str = menuList2.get(currentMenuId).type;
                    val.setText(str);
                    mParams.put("denomination", str);
                    myMap.put("denomination", str);
                } else {
                    // No denomination group is picked, so the label is reset and the filter is
                    // removed from both maps.
                    val.setText("面额");
                    if (mParams.has("denomination")) {
                        mParams.remove("denomination");
                    }
                    if (myMap.containsKey("denomination")) {
                        myMap.remove("denomination");
                    }
                }
            }

            // A new query starts again at page 0. A load-more advances the page before sending,
            // which is why onFailure steps it back.
            if (!isRefresh) {
                page = 0;
            } else {
                page++;
            }
            mParams.put("page", String.valueOf(page));
            mParams.put("limit", "9");
        } catch (Exception e) {
            // If building the parameters fails, the progress dialog and the pull indicator are
            // stopped and no request is sent.
            e.printStackTrace();
            ActivityProgressUtils.hideProgress(this);
            ptrl_content.onRefreshComplete();
            return;
        }

        //请求网络数据
        NetworkUtils.getInstance().newPostRequest(null, "rmb/list", mParams, new NetworkUtils.AuctionJSONArrayHandler(this){

            @Override
            public void onResponse(JSONArray list) {
                // An empty page shows a toast. A fresh query also clears mData, and page has
                // already been advanced.
                if (list.length() <= 0) {
                    if (!isRefresh) {
                        mData.clear();
                        paperMoneyAfter49Adapter.notifyDataSetChanged();
                    }
                    ToastUtil.showToast(SpecialRMBActivity.this, "没有更多数据");
                }else{
                    // A new query replaces the rows, and a load-more appends to them.
                    if (!isRefresh) {
                        mData.clear();
                    }
                    try {
                        //循环遍历每一个元素
                        for (int i = 0; i < list.length(); i++) {
                            // Each element is parsed with Gson into an EncyclopediasStruct. A
                            // JSONException ends the loop, and the rows added before it stay in
                            // the list.
                            EncyclopediasStruct encyclopediasStruct = new Gson().fromJson(list.getJSONObject(i).toString(), EncyclopediasStruct.class);
                            mData.add(encyclopediasStruct);
                            paperMoneyAfter49Adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Shows the go-to-top button when there are rows, and shows the empty image when
                // there are none.
                if (mData.size() > 0) {
                    paper_money_after_49_empty.setVisibility(View.GONE);
                    ShowOrHideGotoTop(true);
                } else {
                    ShowOrHideGotoTop(false);
                    paper_money_after_49_empty.setVisibility(View.VISIBLE);
                }
                ptrl_content.onRefreshComplete();
                ActivityProgressUtils.hideProgress(SpecialRMBActivity.this);
                // Menus are reloaded after every successful list response, including empty pages
                // and load-more. myMap holds the filters set by getData at that point.
                getMenu();
            }

            @Override
            public void onFailure(int statusCode, String statusMessage) {
                ActivityProgressUtils.hideProgress(SpecialRMBActivity.this);
                ptrl_content.onRefreshComplete();
                if (isRefresh) {
                    // Undo the advance made for this load-more, so the next pull asks for the same
                    // page again.
                    page--;
                }
                // Only status 473 clears the rows on screen; other failures keep what is already
                // loaded.
                if (statusCode == 473) {
                    mData.clear();
                    paperMoneyAfter49Adapter.notifyDataSetChanged();
                }
                if (mData.size() > 0) {
                    ShowOrHideGotoTop(true);
                    paper_money_after_49_empty.setVisibility(View.GONE);
                } else {
                    ShowOrHideGotoTop(false);
                    paper_money_after_49_empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**获取菜单数据*/
    private void getMenu() {
        // Sends six GET requests to "rmb/numbers", each built from myMap after type2 and version3
        // are set. Each response rebuilds one menu list, with a "全部" entry at index 0 so popup
        // position 0 means all. When this method returns, myMap holds type2 "2" and no version3.
        myMap.put("type2", "0");
        myMap.put("version3", "国库券");
        NetworkUtils.getInstance().newGetRequest(null, "rmb/numbers", myMap, new NetworkUtils.AuctionJSONArrayHandler(this){

            @Override
            public void onResponse(JSONArray list) {
                try {
                    // The list is cleared before it is refilled, so repeated calls do not pile up
                    // groups.
                    myList0_1.clear();
                    SelectStruct first = new SelectStruct();
                    first.type = "全部";
                    myList0_1.add(first);
                    for (int i = 0; i < list.length(); i++) {
                        SelectStruct temp = new SelectStruct();
                        JSONObject jo = list.getJSONObject(i);
                        temp.type = jo.get("type").toString();
                        temp.count = jo.get("count").toString();
                        JSONArray jsonArray = jo.optJSONArray("names");
                        List<String> myList = new ArrayList<String>();
                        // A leading "全部" name is added only when the first name is not an empty
                        // string, and empty names are skipped. Example: ["A", "", "B"] becomes
                        // ["全部", "A", "B"], and [""] becomes an empty list.
                        if (jsonArray.length() >= 1 && !"".equals(jsonArray.get(0))) {
                            myList.add("全部");
                        }
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String tempStr = jsonArray.get(j).toString();
                            if (!"".equals(tempStr)) {
                                myList.add(tempStr);
                            }
                        }
                        temp.names = myList;
                        myList0_1.add(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each version-menu response also hides the progress dialog.
                ActivityProgressUtils.hideProgress(SpecialRMBActivity.this);
            }

            @Override
            public void onFailure(int statusCode, String statusMessage) {
                super.onFailure(statusCode, statusMessage);
            }

        });

        myMap.put("type2", "0");
        // Same parsing as above, but for the second bond kind, stored in myList0_2.
        myMap.put("version3", "债券");
        NetworkUtils.getInstance().newGetRequest(null, "rmb/numbers", myMap, new NetworkUtils.AuctionJSONArrayHandler(this){

            @Override
            public void onResponse(JSONArray list) {
                try {
                    myList0_2.clear();
                    SelectStruct first = new SelectStruct();
                    first.type = "全部";
                    myList0_2.add(first);
                    for (int i = 0; i < list.length(); i++) {
                        SelectStruct temp = new SelectStruct();
                        //取值
                        JSONObject jo = list.getJSONObject(i);
                        temp.type = jo.get("type").toString();
                        temp.count = jo.get("count").toString();
                        JSONArray jsonArray = jo.optJSONArray("names");
                        List<String> myList = new ArrayList<String>();
                        if (jsonArray.length() >= 1 && !"".equals(jsonArray.get(0))) {
                            myList.add("全部");
                        }
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String tempStr = jsonArray.get(j).toString();
                            if (!"".equals(tempStr)) {
                                myList.add(tempStr);
                            }
                        }
                        temp.names = myList;
                        myList0_2.add(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ActivityProgressUtils.hideProgress(SpecialRMBActivity.this);
            }

            @Override
            public void onFailure(int statusCode, String statusMessage) {
                super.onFailure(statusCode, statusMessage);
            }

        });

        myMap.put("type2", "0");
        // Same parsing for the third bond kind, stored in myList0_3.
        myMap.put("version3", "特种货币");
        NetworkUtils.getInstance().newGetRequest(null, "rmb/numbers", myMap, new NetworkUtils.AuctionJSONArrayHandler(this){

            @Override
            public void onResponse(JSONArray list) {
                try {
                    myList0_3.clear();
                    SelectStruct first = new SelectStruct();
                    first.type = "全部";
                    myList0_3.add(first);
                    for (int i = 0; i < list.length(); i++) {
                        SelectStruct temp = new SelectStruct();
                        JSONObject jo = list.getJSONObject(i);
                        temp.type = jo.get("type").toString();
                        temp.count = jo.get("count").toString();
                        //取值
                        JSONArray jsonArray = jo.optJSONArray("names");
                        List<String> myList = new ArrayList<String>();
                        if (jsonArray.length() >= 1 && !"".equals(jsonArray.get(0))) {
                            myList.add("全部");
                        }
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String tempStr = jsonArray.get(j).toString();
                            if (!"".equals(tempStr)) {
                                myList.add(tempStr);
                            }
                        }
                        temp.names = myList;
                        myList0_3.add(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ActivityProgressUtils.hideProgress(SpecialRMBActivity.this);
            }

            @Override
            public void onFailure(int statusCode, String statusMessage) {
                super.onFailure(statusCode, statusMessage);
            }

        });

        myMap.put("type2", "0");
        // version3 is removed so that this request fills menuList0 with groups from every bond
        // kind.
        if (myMap.containsKey("version3")) {
            myMap.remove("version3");
        }
        NetworkUtils.getInstance().newGetRequest(null, "rmb/numbers", myMap, new NetworkUtils.AuctionJSONArrayHandler(this){

            @Override
            public void onResponse(JSONArray list) {
                try {
                    menuList0.clear();
                    SelectStruct first = new SelectStruct();
                    first.type = "全部";
                    menuList0.add(first);
                    for (int i = 0; i < list.length(); i++) {
                        SelectStruct temp = new SelectStruct();
                        JSONObject jo = list.getJSONObject(i);
                        temp.type = jo.get("type").toString();
                        temp.count = jo.get("count").toString();
                        JSONArray jsonArray = jo.optJSONArray("names");
                        List<String> myList = new ArrayList<String>();
                        if (jsonArray.length() >= 1 && !"".equals(jsonArray.get(0))) {
                            myList.add("全部");
                        }
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String tempStr = jsonArray.get(j).toString();
                            if (!"".equals(tempStr)) {
                                myList.add(tempStr);
                            }
                        }
                        temp.names = myList;
                        menuList0.add(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ActivityProgressUtils.hideProgress(SpecialRMBActivity.this);
            }

            @Override
            public void onFailure(int statusCode, String statusMessage) {
                super.onFailure(statusCode, statusMessage);
            }

        });

        // type2 "1" asks for year groups. Here names is optional: a group without it keeps
        // SelectStruct's default names.
        myMap.put("type2", "1");
        NetworkUtils.getInstance().newGetRequest(null, "rmb/numbers", myMap, new NetworkUtils.AuctionJSONArrayHandler(this){

            @Override
            public void onResponse(JSONArray list) {
                try {
                    menuList1.clear();
                    SelectStruct first = new SelectStruct();
                    first.type = "全部";
                    menuList1.add(first);
                    for (int i = 0; i < list.length(); i++) {
                        SelectStruct temp = new SelectStruct();
                        JSONObject jo = list.getJSONObject(i);
                        temp.type = jo.get("type").toString();
                        temp.count = jo.get("count").toString();
                        // Only groups whose JSON has "names" get a names list. showMenu reads
                        // names.size() for every group it taps.
                        if (jo.has("names")) {
                            JSONArray jsonArray = jo.getJSONArray("names");
                            List<String> myList = new ArrayList<String>();
                            if (jsonArray.length() >= 1 && !"".equals(jsonArray.get(0))) {
                                myList.add("全部");
                            }
                            for (int j = 0; j < jsonArray.length(); j++) {
                                String tempStr = jsonArray.get(j).toString();
                                if (!"".equals(tempStr)) {
                                    myList.add(tempStr);
                                }
                            }
                            temp.names = myList;
                        }
                        menuList1.add(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String statusMessage) {
                super.onFailure(statusCode, statusMessage);
            }

        });

        // type2 "2" asks for denomination groups, parsed the same way as the year groups.
        myMap.put("type2", "2");
        NetworkUtils.getInstance().newGetRequest(null, "rmb/numbers", myMap, new NetworkUtils.AuctionJSONArrayHandler(this){

            @Override
            public void onResponse(JSONArray list) {
                try {
                    menuList2.clear();
                    SelectStruct first = new SelectStruct();
                    first.type = "全部";
                    menuList2.add(first);
                    for (int i = 0; i < list.length(); i++) {
                        SelectStruct temp = new SelectStruct();
                        JSONObject jo = list.getJSONObject(i);
                        temp.type = jo.get("type").toString();
                        temp.count = jo.get("count").toString();
                        if (jo.has("names")) {
                            JSONArray jsonArray = jo.getJSONArray("names");
                            List<String> myList = new ArrayList<String>();
                            if (jsonArray.length() >= 1 && !"".equals(jsonArray.get(0))) {
                                myList.add("全部");
                            }
                            for (int j = 0; j < jsonArray.length(); j++) {
                                String tempStr = jsonArray.get(j).toString();
                                if (!"".equals(tempStr)) {
                                    myList.add(tempStr);
                                }
                            }
                            temp.names = myList;
                        }
                        menuList2.add(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String statusMessage) {
                super.onFailure(statusCode, statusMessage);
            }

        });
    }

    /** 是否显示回到顶部按钮 */
    public void ShowOrHideGotoTop(boolean isShow) {
        // Shows or hides the go-to-top button; called with whether mData has any rows.
        if (isShow) {
            to_top.setVisibility(View.VISIBLE);
        } else {
            to_top.setVisibility(View.GONE);
        }
    }

    /** 设置锚点选择状态 */
    private void resetColor() {
        // Clears the highlight on all three headers and their arrows, then highlights only the one
        // for currentType.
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

    /**
     * Bond-kind tab in the version popup: 0 all, then 1 to 3 for the three kinds. It picks which
     * group list showMenu shows and getData reads, and it keeps its value between popups.
     */
    int specialFlag = 0;

    /**显示菜单*/
    public void showMenu(View v) {
        // A new popup and new content view are built on each call. The dimming view is shown now
        // and hidden by the dismiss listener.
        view_mask.setVisibility(View.VISIBLE);
        pop = null;
        View contentView = getLayoutInflater().inflate(R.layout.secondarymenu, null);
        ListView listView = (ListView) contentView.findViewById(R.id.listview1);
        ListView listView2 = (ListView) contentView.findViewById(R.id.listview2);
        // The second column stays hidden until a group with names is tapped.
        listView2.setVisibility(View.GONE);
        if (currentType == 0) {
            // The bond-kind tab bar is shown only for the version menu.
            rl_bound_kind = (RelativeLayout) contentView.findViewById(R.id.rl_bound_kind);
            rl_bound_kind.setVisibility(View.VISIBLE);
        }
        tv_all = (TextView) contentView.findViewById(R.id.tv_all);
        tv_country_bound = (TextView) contentView.findViewById(R.id.tv_country_bound);
        tv_bound = (TextView) contentView.findViewById(R.id.tv_bound);
        tv_special_bound = (TextView) contentView.findViewById(R.id.tv_special_bound);
        tv_divider_all = (TextView) contentView.findViewById(R.id.tv_divider_all);
        tv_divider_country_bound = (TextView) contentView.findViewById(R.id.tv_divider_country_bound);
        tv_divider_bound = (TextView) contentView.findViewById(R.id.tv_divider_bound);
        tv_divider_special_bound = (TextView) contentView.findViewById(R.id.tv_divider_special_bound);
        ll_all = (LinearLayout) contentView.findViewById(R.id.ll_all);
        ll_country_bound = (LinearLayout) contentView.findViewById(R.id.ll_country_bound);
        ll_bound = (LinearLayout) contentView.findViewById(R.id.ll_bound);
        ll_special_bound = (LinearLayout) contentView.findViewById(R.id.ll_special_bound);
        // Colors the tab that matches specialFlag before the listeners are attached.
        reset();
        // Each tab sets specialFlag, closes this popup and opens a new one, so the first list is
        // rebuilt from the matching group list.
        ll_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                specialFlag = 0;
                pop.dismiss();
                showMenu(tableLinearLayout);
            }
        });
        ll_country_bound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                specialFlag = 1;
                pop.dismiss();
                showMenu(tableLinearLayout);
            }
        });
        ll_bound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                specialFlag = 2;
                pop.dismiss();
                showMenu(tableLinearLayout);
            }
        });
        ll_special_bound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                specialFlag = 3;
                pop.dismiss();
                showMenu(tableLinearLayout);
            }
        });
        // The first column is bound to the group list for the current menu; for the version menu,
        // specialFlag picks one of four lists.
        if (currentType == 0) {
            if (specialFlag == 0) {
                listView.setAdapter(new BaikeSelectAdapter(SpecialRMBActivity.this, R.layout.fragment_paper_mony_type_items, menuList0));
            } else if (specialFlag == 1) {
                listView.setAdapter(new BaikeSelectAdapter(SpecialRMBActivity.this, R.layout.fragment_paper_mony_type_items, myList0_1));
            } else if (specialFlag == 2) {
                listView.setAdapter(new BaikeSelectAdapter(SpecialRMBActivity.this, R.layout.fragment_paper_mony_type_items, myList0_2));
            } else if (specialFlag == 3) {
                listView.setAdapter(new BaikeSelectAdapter(SpecialRMBActivity.this, R.layout.fragment_paper_mony_type_items, myList0_3));
            }
        } else if (currentType == 1) {
            listView.setAdapter(new BaikeSelectAdapter(SpecialRMBActivity.this, R.layout.fragment_paper_mony_type_items, menuList1));
        } else if (currentType == 2) {
            listView.setAdapter(new BaikeSelectAdapter(SpecialRMBActivity.this, R.layout.fragment_paper_mony_type_items, menuList2));
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is as wide as the anchor bar and half the screen height tall.
        pop = new PopupWindow(contentView, v.getWidth(), dm.heightPixels / 2);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The tapped group is kept in tempId so that the second column's listener can pair
                // it with the tapped name.
                tempId = position;
                List<SelectStruct> myList = null;
                if (currentType == 0) {
                    if (specialFlag == 0) {
                        myList = menuList0;
                    } else if (specialFlag == 1) {
                        myList = myList0_1;
                    } else if (specialFlag == 2) {
                        myList = myList0_2;
                    } else if (specialFlag == 3) {
                        myList = myList0_3;
                    }
                    int names = myList.get(tempId).names.size();
                    // A group with no names, or with only an empty name, is applied at once with
                    // currentMenuId2 set to -1. getData then sends only the group's type.
                    if (names == 0 || "".equals(myList.get(tempId).names.get(0)) && names <= 1) {
                        currentMenuId = tempId;
                        currentMenuId2 = -1;
                        getData(false);
                        pop.dismiss();
                        return;
                    }
                } else if (currentType == 1) {
                    int names = menuList1.get(tempId).names.size();
                    if (names == 0 || names == 1 && "".equals(menuList1.get(tempId).names.get(0))) {
                        currentMenuId = tempId;
                        currentMenuId2 = -1;
                        getData(false);
                        pop.dismiss();
                        return;
                    }
                } else {
                    int names = menuList2.get(tempId).names.size();
                    if (names == 0 || names == 1 && "".equals(menuList2.get(tempId).names.get(0))) {
                        currentMenuId = tempId;
                        currentMenuId2 = -1;
                        getData(false);
                        pop.dismiss();
                        return;
                    }
                }
                // Position 0 is the "全部" row: currentMenuId 0 makes getData clear this menu's
                // filter. currentMenuId2 keeps its old value.
                if (position == 0) {
                    currentMenuId = 0;
                    getData(false);
                    pop.dismiss();
                } else {
                    // Any other group with names opens the second column; nothing is sent until a
                    // name there is tapped.
                    listView2.setVisibility(View.VISIBLE);
                    if (currentType == 0) {
                        listView2.setAdapter(new BaikeSelectAdapter(SpecialRMBActivity.this, R.layout.fragment_paper_mony_type_items, myList.get(tempId).names, 2));
                    } else if (currentType == 1) {
                        listView2.setAdapter(new BaikeSelectAdapter(SpecialRMBActivity.this, R.layout.fragment_paper_mony_type_items, menuList1.get(tempId).names, 2));
                    } else if (currentType == 2) {
                        listView2.setAdapter(new BaikeSelectAdapter(SpecialRMBActivity.this, R.layout.fragment_paper_mony_type_items, menuList2.get(tempId).names, 2));
                    }
                }
            }
        });
        listView2.setBackgroundColor(getResources().getColor(R.color.white));
        listView2.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pairs the group from tempId with the tapped name's position, reloads the list,
                // then closes the popup.
                currentMenuId = tempId;
                currentMenuId2 = position;
                getData(false);
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
        // Clears the header highlight and hides the dimming view. It is used both as the dismiss
        // listener and directly when no popup is shown.
        OnDismissListener clearHighlight = new OnDismissListener() {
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
        // A background drawable together with the focusable and outside-touch settings lets a
        // touch outside the popup or the back key close it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // The popup opens only when the base list for currentType has entries; for the version
        // menu it checks menuList0 whatever specialFlag is. Before the first getMenu response, all
        // these lists are empty.
        if (currentType == 0 && menuList0.size() > 0 || currentType == 1 && menuList1.size() > 0 || currentType == 2 && menuList2.size() > 0) {
            pop.showAsDropDown(v);
        } else {
            // With nothing to show, the mask and highlight set for this menu are undone.
            clearHighlight.onDismiss();
        }
    }

    /**
     * Colors the tab for specialFlag with _f15353 and shows its divider, and turns the others
     * black with their dividers hidden. Any value other than 0, 1 or 2 is treated like 3.
     */
    public void reset() {
        if (specialFlag == 0) {
            tv_all.setTextColor(getResources().getColor(R.color._f15353));
            tv_country_bound.setTextColor(getResources().getColor(R.color.black));
            tv_bound.setTextColor(getResources().getColor(R.color.black));
            tv_special_bound.setTextColor(getResources().getColor(R.color.black));
            tv_divider_all.setVisibility(View.VISIBLE);
            tv_divider_country_bound.setVisibility(View.GONE);
            tv_divider_bound.setVisibility(View.GONE);
            tv_divider_special_bound.setVisibility(View.GONE);
        } else if (specialFlag == 1) {
            tv_all.setTextColor(getResources().getColor(R.color.black));
            tv_country_bound.setTextColor(getResources().getColor(R.color._f15353));
            tv_bound.setTextColor(getResources().getColor(R.color.black));
            tv_special_bound.setTextColor(getResources().getColor(R.color.black));
            tv_divider_all.setVisibility(View.GONE);
            tv_divider_country_bound.setVisibility(View.VISIBLE);
            tv_divider_bound.setVisibility(View.GONE);
            tv_divider_special_bound.setVisibility(View.GONE);
        } else if (specialFlag == 2) {
            tv_all.setTextColor(getResources().getColor(R.color.black));
            tv_country_bound.setTextColor(getResources().getColor(R.color.black));
            tv_bound.setTextColor(getResources().getColor(R.color._f15353));
            tv_special_bound.setTextColor(getResources().getColor(R.color.black));
            tv_divider_all.setVisibility(View.GONE);
            tv_divider_country_bound.setVisibility(View.GONE);
            tv_divider_bound.setVisibility(View.VISIBLE);
            tv_divider_special_bound.setVisibility(View.GONE);
        } else {
            tv_all.setTextColor(getResources().getColor(R.color.black));
            tv_country_bound.setTextColor(getResources().getColor(R.color.black));
            tv_bound.setTextColor(getResources().getColor(R.color.black));
            tv_special_bound.setTextColor(getResources().getColor(R.color._f15353));
            tv_divider_all.setVisibility(View.GONE);
            tv_divider_country_bound.setVisibility(View.GONE);
            tv_divider_bound.setVisibility(View.GONE);
            tv_divider_special_bound.setVisibility(View.VISIBLE);
        }
    }
}
