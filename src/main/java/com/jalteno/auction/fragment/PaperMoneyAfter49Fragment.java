/*
 * Shows a paged list of banknote entries loaded from encyclopedia/banknote/list, with three
 * drop-down menus (version, face year, denomination) whose picks become parameters of the next
 * request. getData applies the picked menu entry to mParams, posts it and fills mData. It then
 * calls getMenu, which fetches encyclopedia/banknote/numbers and rebuilds each menu whose
 * parameter is unset as 'key(count)' strings with a '全部(total)' entry at index 0. Header taps set
 * currentType and open a PopupWindow through showMenu, and picking an entry sets currentMenuId and
 * reloads from page 0. When the entry type is not encyclopedia_rmb, the version menu is a tabbed
 * popup over three category lists built by parseTZBResult.
 */
package com.jalteno.auction.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.PaperMoneyAfter49DetailActivity;
import com.jalteno.auction.adapter.PaperMoneyAfter49Adapter;
import com.jalteno.auction.model.EncyclopediasStruct;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mParams persists between requests, so a value picked in one menu stays in force while another
 * menu changes, until that menu's index 0 entry is picked.
 */
public class PaperMoneyAfter49Fragment extends BaseFragment implements OnClickListener {

    /**
     * 0 selects the version menu (menu2), 1 the year menu (menu1), and 2 the denomination menu
     * (menu0).
     */
    private int currentType = 0; //当前选择的菜单
    /**
     * In menus built by parseResult, index 0 is always the '全部(total)' entry, so 0 means the
     * parameter is removed rather than set.
     */
    private int currentMenuId = 0; //当前点击内容ID

    protected PullToRefreshListView mListView;
    protected List<EncyclopediasStruct> mData = new ArrayList<EncyclopediasStruct>();
    private LinearLayout tableLinearLayout;
    public TextView ver, age, val;
    public View emptyOrNoNet;
    public LinearLayout ver_ll, age_ll, val_ll;
    private ImageView img1, img2, img3;
    /**
     * menu0 holds denomination entries, menu1 year entries and menu2 version entries, each as a
     * 'key(count)' string.
     */
    List<String> menu0 = new ArrayList<String>();
    List<String> menu0_2 = new ArrayList<String>();
    List<String> menu1 = new ArrayList<String>();
    List<String> menu1_2 = new ArrayList<String>();
    List<String> menu2 = new ArrayList<String>();
    List<String> menu2_2 = new ArrayList<String>();
    /**
     * Category lists for the tabbed version popup, filled by parseTZBResult; allList joins the
     * other three in the order 债券, 国库券, 特殊货币.
     */
    List<String> boundList = new ArrayList<String>();
    List<String> governmentBondList = new ArrayList<String>();
    List<String> SpecialBoundList = new ArrayList<String>();
    List<String> allList = new ArrayList<String>();
    private ImageView to_top;
    private TextView tv_all, tv_country_bound, tv_bound, tv_special_bound;
    private TextView tv_divider_all, tv_divider_country_bound, tv_divider_bound, tv_divider_special_bound;
    private RelativeLayout rl_bound_kind;
    private LinearLayout ll_all, ll_country_bound, ll_bound, ll_special_bound;

    /**
     * Zero-based page sent with each list request; a fresh load resets it, a pull from the end
     * advances it, and a failed pull steps it back.
     */
    private int page = 0;
    /**
     * 0 when the hosting activity's entry type is encyclopedia_rmb, otherwise 1. It is sent as
     * banknote_type to the list call and as type to the numbers call, and it decides how the
     * version menu is built and shown.
     */
    private int type = 0;

    /**
     * Body of every list request. Menu picks add or remove the version, year and denomination
     * keys, while page, banknote_type and limit are overwritten on each call. getData's success
     * handler reads it back to build the getMenu call.
     */
    JSONObject mParams = new JSONObject();
    private ImageView paper_money_after_49_empty;

    /**
     * Page size, sent as limit.
     */
    private static final int LIMIT_NUMBER = 10;
    private PaperMoneyAfter49Adapter paperMoneyAfter49Adapter;
    PopupWindow pop;
    /**
     * Last index returned by the detail screen.
     */
    private int position = 0;
    private int boundType = 0;//0:all,1:国库券,2:债券,3:特殊货币
    public View pop_show_mask;
    private PullToRefreshBase.OnRefreshListener refreshListener;
    /**
     * Request code that routes the detail screen's result to onActivityResult.
     */
    private static int POS_FOR_RES = 2016;

    /**
     * Only a RESULT_OK reply to POS_FOR_RES is handled, and the returned index defaults to 0. The
     * +1 undoes the -1 applied when the item click opened the detail screen, so the list scrolls
     * to the entry last shown there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == POS_FOR_RES) {
                // 在detail界面中，当前选中已经切换为新图
                position = data.getIntExtra("encyclopedia_big_image_out_index", 0);
                mListView.getRefreshableView().setSelection(position + 1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paper_money_after49, container, false);
    }

    /**
     * The entry type is read from the hosting activity's intent before anything else, since
     * getData and getMenu both send it. The first getData(false) runs with currentType 0 and
     * currentMenuId 0, so it only resets paging. getMenu with three empty strings loads every menu
     * unfiltered; the list response later requests the menus again with whatever parameters are
     * set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String type = getActivity().getIntent().getStringExtra("encyclopedia_entry_type");
        if (type.equals("encyclopedia_rmb")) {

            this.type = 0;
        } else {
            this.type = 1;
        }

        initView(view);

        getData(false);
        getMenu("", "", "");

    }

    /**
     * Finds the header, list, menu and placeholder views and wires their listeners. It then sets
     * the placeholder and the back-to-top button from the current mData size.
     */
    private void initView(View v) {
        tableLinearLayout = (LinearLayout) v.findViewById(R.id.paper_money_after_49_liearLayout);
        mListView = (PullToRefreshListView) v.findViewById(R.id.paper_money_after_49_listview);
        ver = (TextView) v.findViewById(R.id.paper_money_after_49_version);
        age = (TextView) v.findViewById(R.id.paper_money_after_49_age);
        val = (TextView) v.findViewById(R.id.paper_money_after_49_value);
        img1 = (ImageView) v.findViewById(R.id.paper_money_after_49_version_img);
        img2 = (ImageView) v.findViewById(R.id.paper_money_after_49_age_img);
        img3 = (ImageView) v.findViewById(R.id.paper_money_after_49_value_img);
        to_top = (ImageView) v.findViewById(R.id.paper_money_after_49_to_top);
        // Jumps the list back to its first row.
        to_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListView.getRefreshableView().setSelection(0);
            }
        });
        ver_ll = (LinearLayout) v.findViewById(R.id.paper_money_after_49_version_ll);
        age_ll = (LinearLayout) v.findViewById(R.id.paper_money_after_49_age_ll);
        val_ll = (LinearLayout) v.findViewById(R.id.paper_money_after_49_value_ll);
        // All three headers route to this fragment's onClick, which tells them apart by view id.
        ver_ll.setOnClickListener(this);
        age_ll.setOnClickListener(this);
        val_ll.setOnClickListener(this);
        pop_show_mask = v.findViewById(R.id.pop_show_mask);

        paper_money_after_49_empty = (ImageView) v.findViewById(R.id.paper_money_after_49_empty);
        paperMoneyAfter49Adapter = new PaperMoneyAfter49Adapter(getActivity(), mData);
        mListView.setAdapter(paperMoneyAfter49Adapter);
        // Only pulling at the bottom triggers a refresh, and that refresh appends the next page
        // through getData(true).
        mListView.setMode(Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(true);
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the whole loaded list and the tapped index to the detail screen. The code
                // treats list position 1 as mData index 0, hence position - 1; onActivityResult
                // adds the 1 back.
                Intent intent = new Intent(getActivity(), PaperMoneyAfter49DetailActivity.class);
                intent.putExtra("encyclopedia_detail_arry", (Serializable) mData);
                intent.putExtra("encyclopedia_detail_index", position - 1);
                // Sends the numeric type, not the string extra this fragment itself received.
                intent.putExtra("encyclopedia_entry_type", PaperMoneyAfter49Fragment.this.type);
                startActivityForResult(intent, POS_FOR_RES);
            }
        });

        // The placeholder and the back-to-top button are exclusive: empty data shows the
        // placeholder and hides the button.
        if (mData.size() <= 0) {
            ShowOrHideGotoTop(false);
            paper_money_after_49_empty.setVisibility(View.VISIBLE);
        } else {
            ShowOrHideGotoTop(true);
            paper_money_after_49_empty.setVisibility(View.GONE);
        }

    }

    /**
     * Builds mParams and posts a list request. isAdd false means a fresh load from page 0 that
     * also applies the menu pick given by currentType and currentMenuId. isAdd true asks for the
     * next page with the parameters unchanged.
     */
    private void getData(boolean isAdd) {
        showLoadLayer("");
        try {
            String s = "";

            // Version menu: a nonzero index sends the text before the last '(' as version, so
            // 'X(12)' becomes 'X'. An entry with no '(' cancels the load with no request sent.
            if (!isAdd && currentType == 0) {

                if (currentMenuId != 0) {
                    // With type 1 the version popup shows the category lists, which this branch
                    // does not read, so no version parameter is added.
                    if (type != 1) {
                        s = menu2.get(currentMenuId).toString();
                        if (!s.contains("(")) {
                            cancelLoadLayer();
                            return;
                        }
                        // trim removes spacing left before the count; the same text goes into both
                        // the label and the parameter.
                        ver.setText(s.substring(0, s.lastIndexOf("(")).trim());
                        mParams.put("version", s.substring(0, s.lastIndexOf("(")).trim());
                    }


                } else {
                    // Index 0 is the total entry, so the parameter is dropped and the header label
                    // goes back to its default text.
                    if (mParams.has("version")) {
                        mParams.remove("version");
                        ver.setText("版别");
                    }
                }

            } else if (!isAdd && currentType == 1) {
                // Year menu uses the same 'key(count)' split without trimming, so '1990(5)' sends
                // year '1990'.
                if (currentMenuId != 0) {
                    s = menu1.get(currentMenuId).toString();
                    mParams.put("year", s.substring(0, s.lastIndexOf("(")));
                    age.setText(s.substring(0, s.lastIndexOf("(")));
                } else {
                    if (mParams.has("year")) {
                        mParams.remove("year");
                        age.setText("票面年份");
                    }
                }
            } else if (!isAdd && currentType == 2) {

                // Denomination menu is split the same way as the year menu.
                if (currentMenuId != 0) {
                    s = menu0.get(currentMenuId).toString();
                    mParams.put("denomination", s.substring(0, s.lastIndexOf("(")));
                    val.setText(s.substring(0, s.lastIndexOf("(")));
                } else {
                    if (mParams.has("denomination")) {
                        mParams.remove("denomination");
                        val.setText("面额");
                    }
                }
            }

            // A fresh load always starts again at page 0; an append moves to the next page.
            if (!isAdd) {
                page = 0;
            } else {
                page++;
            }

            // Page, type and limit are all sent as strings.
            mParams.put("page", String.valueOf(page));
            mParams.put("banknote_type", String.valueOf(type));
            mParams.put("limit", String.valueOf(LIMIT_NUMBER));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Posts mParams; the handler updates mData, the placeholder and the back-to-top button,
        // then refreshes the menus.
        NetworkUtils.getInstance().newPostRequest(this, "encyclopedia/banknote/list", mParams, new NetworkUtils.AuctionJSONArrayHandler(getActivity().getApplicationContext()) {

            @Override
            public void onResponse(JSONArray list) {

                // An empty page on a pull from the end leaves mData as it was; an empty fresh load
                // empties the list.
                if (list.length() <= 0) {
                    if (!isAdd) {
                        mData.clear();
                        paperMoneyAfter49Adapter.notifyDataSetChanged();
                    }
                    // The toast appears for every empty page, whether the load was fresh or
                    // appended.
                    ToastUtil.showToast(getActivity(), "没有更多数据");
                } else {
                    // A fresh load replaces the rows; an append keeps the existing rows and adds
                    // the new ones after them.
                    if (!isAdd) {
                        mData.clear();
                    }
                    try {
                        for (int i = 0; i < list.length(); i++) {
                            // Each JSON object becomes one entry. A parse error stops the loop but
                            // keeps the entries already added.
                            mData.add(new EncyclopediasStruct(list.getJSONObject(i), false));
                            paperMoneyAfter49Adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (mData.size() <= 0) {
                    ShowOrHideGotoTop(false);
                    paper_money_after_49_empty.setVisibility(View.VISIBLE);
                } else {
                    paper_money_after_49_empty.setVisibility(View.GONE);
                    ShowOrHideGotoTop(true);
                }
                // Ends the pull animation and hides the loading layer whatever the page held.
                mListView.onRefreshComplete();
                cancelLoadLayer();
                // Reads the current parameters back to refresh the menu counts. A missing key
                // makes getString throw and leaves the empty string, which getMenu treats as
                // unset. The local named denomination carries version and the one named version
                // carries denomination, matching getMenu's argument order.
                String denomination = "";
                try {
                    denomination = mParams.getString("version");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String year = "";
                try {
                    year = mParams.getString("year");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                String version = "";
                try {
                    version = mParams.getString("denomination");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                getMenu(denomination, year, version);

            }

            @Override
            public void onFailure(int errorCode, String msg) {

                if (isAdd) {
                    page--;
                }
                mListView.onRefreshComplete();
                cancelLoadLayer();
                // Error code 473 empties the list; any other error keeps the rows already shown.
                if (errorCode == 473) {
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

    public void ShowOrHideGotoTop(boolean show) {
        to_top.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A header tap sets the active menu, highlights that header and opens its popup. An unknown id
     * keeps the previous currentType but still opens a popup.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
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

    /**
     * Requests per-value entry counts, narrowed by whichever of the three parameters are
     * non-empty; type2 is always 0. Only menus whose own parameter is empty are rebuilt, so a menu
     * with an active pick keeps its list and the positions currentMenuId refers to.
     */
    private void getMenu(String version, String year, String denomination) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("type", String.valueOf(type));
        param.put("type2", String.valueOf(0));
        if (version != null && version != "") {
            param.put("version", version);
        }
        if (year != null && year != "") {
            param.put("year", year);
        }
        if (denomination != null && denomination != "") {
            param.put("denomination", denomination);
        }

        showLoadLayer("");
        NetworkUtils.getInstance().newGetRequest(this, "encyclopedia/banknote/numbers", param, new NetworkUtils.AuctionJSONObjectHandler(getActivity().getApplicationContext()) {
            @Override
            public void onResponse(JSONObject array) throws JSONException {
                // denomination
                if (denomination == null || denomination == "") {
                    // Clearing first matters because parseResult appends to the menu list.
                    menu0.clear();
                    parseResult(array.getJSONArray("denomination"), 0);
                }
                if (year == null || year == "") {
                    menu1.clear();
                    parseResult(array.getJSONArray("year"), 1);
                }
                if (version == null || version == "") {
                    menu2.clear();
                    // For type 0, version is an array like the other two menus. Otherwise it is an
                    // object of three category arrays, and menu2 stays empty.
                    if (type == 0) {
                        parseResult(array.getJSONArray("version"), 2);
                    } else {
                        parseTZBResult(array.getJSONObject("version"));
                    }

                }

                cancelLoadLayer();
            }

            // A failed menu request leaves every menu as it was.
            @Override
            public void onFailure(int errorCode, String msg) {
                cancelLoadLayer();
            }
        });
    }

    /**
     * The activated state drives header styling; only the text and arrow pair matching currentType
     * is left activated.
     */
    private void resetColor() {
        ver.setActivated(false);
        age.setActivated(false);
        val.setActivated(false);

        img1.setActivated(false);
        img2.setActivated(false);
        img3.setActivated(false);

        if (currentType == 0) {
            img1.setActivated(true);
            ver.setActivated(true);
        } else if (currentType == 1) {
            img2.setActivated(true);
            age.setActivated(true);
        } else if (currentType == 2) {
            img3.setActivated(true);
            val.setActivated(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a new PopupWindow on each call, half the screen height and as wide as parent, dropped
     * below the header row.
     */
    public void showMenu(View parent) {
        pop = null;

        // Version menu for type 1: inflates the tabbed layout and lets initSecondaryMenu fill the
        // list from the tab stored in boundType.
        if (type == 1 && currentType == 0) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.secondarymenu, null);
            rl_bound_kind = (RelativeLayout) v.findViewById(R.id.rl_bound_kind);
            rl_bound_kind.setVisibility(View.VISIBLE);
            ListView listv = (ListView) v.findViewById(R.id.listview1);
            // Starts with an empty list; initSecondaryMenu swaps in a category list.
            TypeAdatper adapter = new TypeAdatper(getActivity(),
                    R.layout.fragment_paper_mony_type_items, new ArrayList<String>());
            listv.setAdapter(adapter);

            initSecondaryMenu(v, listv, adapter);

            listv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (pop != null) {
                        pop.dismiss();
                    }
                    // Here the position indexes the current category list, which has no total
                    // entry at index 0.
                    currentMenuId = position;
                    getData(false);
                }
            });

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            pop = new PopupWindow(v, parent.getWidth(), dm.heightPixels / 2);
            // Dismissing by any means clears every header highlight and hides the mask view shown
            // together with the popup.
            pop.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    ver.setActivated(false);
                    age.setActivated(false);
                    val.setActivated(false);

                    img1.setActivated(false);
                    img2.setActivated(false);
                    img3.setActivated(false);
                    pop_show_mask.setVisibility(View.GONE);

                }
            });

            // A background drawable together with focusable and outside-touchable lets a tap
            // outside the popup, or the back key, dismiss it.
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);

            // The popup is shown only when menu0, menu1 or menu2 has entries; the category lists
            // are not part of this check.
            if (menu0.size() > 0 || menu1.size() > 0 || menu2.size() > 0) {
                pop.showAsDropDown(tableLinearLayout, 0, 0);
                pop_show_mask.setVisibility(View.VISIBLE);
            }
        } else {
            // Plain menus: currentType 0 shows menu2, 1 shows menu1, and 2 shows menu0. The
            // adapter is given the menu list itself.
            ListView listv = new ListView(getActivity());
            if (currentType == 0) {
                listv.setAdapter(new TypeAdatper(getActivity(),
                        R.layout.fragment_paper_mony_type_items, menu2));
            } else if (currentType == 1) {
                listv.setAdapter(new TypeAdatper(getActivity(),
                        R.layout.fragment_paper_mony_type_items, menu1));
            } else if (currentType == 2) {
                listv.setAdapter(new TypeAdatper(getActivity(),
                        R.layout.fragment_paper_mony_type_items, menu0));
            }
            listv.setBackgroundColor(getResources().getColor(R.color.white));
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            pop = new PopupWindow(listv, parent.getWidth(), dm.heightPixels / 2);

            listv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (pop != null) {
                        pop.dismiss();
                    }
                    // The position indexes the shown menu, which is the same list getData reads
                    // for this currentType.
                    currentMenuId = position;
                    getData(false);
                }
            });

            pop.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    ver.setActivated(false);
                    age.setActivated(false);
                    val.setActivated(false);

                    img1.setActivated(false);
                    img2.setActivated(false);
                    img3.setActivated(false);
                    pop_show_mask.setVisibility(View.GONE);

                }
            });

            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);

            if (menu0.size() > 0 || menu1.size() > 0 || menu2.size() > 0) {
                // Same anchor as the tabbed branch, using the default zero offsets.
                pop.showAsDropDown(tableLinearLayout);
                pop_show_mask.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Turns an array of single-key objects into 'key(count)' strings in the menu chosen by
     * tempType (0 menu0, 1 menu1, otherwise menu2). It then inserts '全部(total)' at index 0. Only
     * the first key of each object is used, and objects with no keys are skipped. Example:
     * [{"1980":"3"},{"1990":"5"}] gives '全部(8)', '1980(3)', '1990(5)'. Each count must parse as an
     * integer.
     */
    private void parseResult(JSONArray array, int tempType) throws JSONException {
        StringBuilder sb = new StringBuilder();
        int total = 0;
        for (int i = 0; i < array.length(); i++) {
            Iterator<String> iterator = array.getJSONObject(i).keys();
            if (iterator.hasNext()) {
                String key = iterator.next();
                total += Integer.parseInt(array.getJSONObject(i).getString(key));
                sb.append(key).append("(").append(array.getJSONObject(i).getString(key)).append(")");
                if (tempType == 0) {
                    menu0.add(sb.toString());
                } else if (tempType == 1) {
                    menu1.add(sb.toString());
                } else {
                    menu2.add(sb.toString());
                }
                // The builder is reused, so it is emptied after each entry.
                sb.delete(0, sb.length());
            }

        }
        // The total is built last but inserted at index 0, shifting every other entry up by one.
        sb.append("全部").append("(").append(total).append(")");
        if (tempType == 0) {
            menu0.add(0, sb.toString());
        } else if (tempType == 1) {
            menu1.add(0, sb.toString());
        } else {
            menu2.add(0, sb.toString());
        }
    }

    /**
     * Fills the three category lists from the 债券, 国库券 and 特殊货币 arrays, each entry being
     * 'key(count)' from the first key of its object, then rebuilds allList from them. Unlike
     * parseResult, it adds no total entry. A missing category throws JSONException, and the lists
     * after it, including allList, are not rebuilt.
     */
    private void parseTZBResult(JSONObject json) throws JSONException {
        JSONArray jsonArray;
        JSONObject jsonObject;
        StringBuilder builder = new StringBuilder();

        jsonArray = json.getJSONArray("债券");
        boundList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            // keys() returns a fresh iterator on each call, so both next() calls yield the same
            // first key: once for the label and once for the lookup.
            builder.append(jsonObject.keys().next()).append("(").append(jsonObject.getString(jsonObject.keys().next().toString())).append(")");
            boundList.add(builder.toString());
            builder.delete(0, builder.length());
        }

        governmentBondList.clear();
        jsonArray = json.getJSONArray("国库券");
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            builder.append(jsonObject.keys().next()).append("(").append(jsonObject.getString(jsonObject.keys().next().toString())).append(")");
            governmentBondList.add(builder.toString());
            builder.delete(0, builder.length());
        }

        SpecialBoundList.clear();
        jsonArray = json.getJSONArray("特殊货币");
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            builder.append(jsonObject.keys().next()).append("(").append(jsonObject.getString(jsonObject.keys().next().toString())).append(")");
            SpecialBoundList.add(builder.toString());
            builder.delete(0, builder.length());
        }

        // allList keeps the category order 债券, 国库券, 特殊货币.
        allList.clear();
        allList.addAll(boundList);
        allList.addAll(governmentBondList);
        allList.addAll(SpecialBoundList);
    }

    private void parseTZBResult0(JSONObject json) throws JSONException {
        StringBuilder sb = new StringBuilder();
        int total = 0;
        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            sb.append(key);
            menu2.add(sb.toString());
            sb.delete(0, sb.length());
            JSONArray array = (JSONArray) json.get(key);
            for (int i = 0; i < array.length(); i++) {
                Iterator<String> iterator1 = array.getJSONObject(i).keys();
                if (iterator1.hasNext()) {
                    String key1 = iterator1.next();
                    sb.append("      ");
                    sb.append(key1).append("(").append(array.getJSONObject(i).getString(key1)).append(")");
                    total += Integer.parseInt(array.getJSONObject(i).getString(key1));
                    menu2.add(sb.toString());
                    sb.delete(0, sb.length());
                }
            }

        }

        sb.append("全部").append("(").append(total).append(")");
        menu2.add(0, sb.toString());

    }

    /**
     * Empties and drops the menu lists and mData when the fragment leaves its activity. They are
     * null from then on, so anything that reads them must run before detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        menu0.clear();
        menu0 = null;
        menu1.clear();
        menu1 = null;
        menu2.clear();
        menu2 = null;
        mData.clear();
        mData = null;
    }

    //<editor-fold desc="债券">
    private static class TypeAdatper extends BaseAdapter {
        /**
         * The context is held weakly and read again each time a row is inflated.
         */
        private WeakReference<Context> contextRef;
        /**
         * Row layout resource inflated for each new row.
         */
        int id = 0;

        /**
         * Takes a raw List and uses it as given, so later changes to it show after
         * notifyDataSetChanged.
         */
        TypeAdatper(Context ctx, int id, List items) {
            this.list = items;
            this.id = id;
            contextRef = new WeakReference<>(ctx);
        }

        /**
         * Points the adapter at another list and redraws; initSecondaryMenu uses this to switch
         * category tabs.
         */
        public void updateList(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private List<String> list;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given, so only the text is set per row. A new row is
         * inflated with no parent and shows the string at that position in
         * fragment_paper_type_item_tv.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(contextRef.get()).inflate(id, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.fragment_paper_type_item_tv);
            tv.setText(list.get(position));
            return convertView;
        }

    }

    /**
     * Paints every category tab black with its divider hidden, then colours the tab matching
     * boundType with _f15353 and shows its divider. The mapping is 0 all, 1 国库券, 2 债券, 3 特殊货币.
     */
    private void resetBound() {
        tv_all.setTextColor(getResources().getColor(R.color.black));
        tv_country_bound.setTextColor(getResources().getColor(R.color.black));
        tv_bound.setTextColor(getResources().getColor(R.color.black));
        tv_special_bound.setTextColor(getResources().getColor(R.color.black));
        tv_divider_all.setVisibility(View.INVISIBLE);
        tv_divider_country_bound.setVisibility(View.INVISIBLE);
        tv_divider_bound.setVisibility(View.INVISIBLE);
        tv_divider_special_bound.setVisibility(View.INVISIBLE);

        if (boundType == 0) {
            tv_all.setTextColor(getResources().getColor(R.color._f15353));
            tv_divider_all.setVisibility(View.VISIBLE);
        } else if (boundType == 1) {
            tv_country_bound.setTextColor(getResources().getColor(R.color._f15353));
            tv_divider_country_bound.setVisibility(View.VISIBLE);
        } else if (boundType == 2) {
            tv_bound.setTextColor(getResources().getColor(R.color._f15353));
            tv_divider_bound.setVisibility(View.VISIBLE);
        } else if (boundType == 3) {
            tv_special_bound.setTextColor(getResources().getColor(R.color._f15353));
            tv_divider_special_bound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Connects the tabbed popup to the category lists. The list first shows the tab stored in
     * boundType, so the last tab picked carries over when the popup reopens. resetBound is not run
     * here, so tab styling starts as the layout defines it. Each tab click sets boundType,
     * restyles the tabs and swaps the adapter's list.
     */
    private void initSecondaryMenu(View v, ListView listv, TypeAdatper adapter) {
        rl_bound_kind = (RelativeLayout) v.findViewById(R.id.rl_bound_kind);
        ll_all = (LinearLayout) v.findViewById(R.id.ll_all);

        if (boundType == 0) {
            adapter.updateList(allList);
        } else if (boundType == 1) {
            adapter.updateList(governmentBondList);
        } else if (boundType == 2) {
            adapter.updateList(boundList);
        } else {
            adapter.updateList(SpecialBoundList);
        }

        // resetBound reads the tv_ fields assigned at the end of this method; this works because
        // clicks can only arrive after the method returns.
        ll_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boundType = 0;
                resetBound();
                adapter.updateList(allList);
            }
        });
        ll_country_bound = (LinearLayout) v.findViewById(R.id.ll_country_bound);
        ll_country_bound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boundType = 1;
                resetBound();
                adapter.updateList(governmentBondList);
            }
        });
        ll_bound = (LinearLayout) v.findViewById(R.id.ll_bound);
        ll_bound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boundType = 2;
                resetBound();
                adapter.updateList(boundList);
            }
        });
        ll_special_bound = (LinearLayout) v.findViewById(R.id.ll_special_bound);
        ll_special_bound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boundType = 3;
                resetBound();
                adapter.updateList(SpecialBoundList);
            }
        });
        // These references are replaced each time the popup is built, so resetBound always styles
        // the most recent popup.
        tv_all = (TextView) v.findViewById(R.id.tv_all);
        tv_country_bound = (TextView) v.findViewById(R.id.tv_country_bound);
        tv_bound = (TextView) v.findViewById(R.id.tv_bound);
        tv_special_bound = (TextView) v.findViewById(R.id.tv_special_bound);
        tv_divider_all = (TextView) v.findViewById(R.id.tv_divider_all);
        tv_divider_country_bound = (TextView) v.findViewById(R.id.tv_divider_country_bound);
        tv_divider_bound = (TextView) v.findViewById(R.id.tv_divider_bound);
        tv_divider_special_bound = (TextView) v.findViewById(R.id.tv_divider_special_bound);
    }

    // </editor-fold>
}
