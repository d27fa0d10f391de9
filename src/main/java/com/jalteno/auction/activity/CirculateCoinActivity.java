/*
 * Browses circulated commemorative coin entries from a paged server list, which can be filtered
 * through a year dropdown and a theme dropdown. The shared TreeMap param holds the query: getData
 * writes the filter and page fields into it and requests encyclopedia/mentalcoin/list. After each
 * successful load, getMenu sends the same map twice to encyclopedia/mentalcoin/number, with type 0
 * and then type 1, to rebuild listYear and listTheme. Taps in the popup menu set currentType,
 * currentMenuId and currentMenuId2, which the next getData turns into params. Pulling up appends
 * the next page, and tapping a row opens the detail screen with the whole list.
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

/**
 * 流通纪念币
 * 
 */ 
public class CirculateCoinActivity extends TActivity implements
		View.OnClickListener {
	private LinearLayout ll_head, ll_year, ll_theme;
	private TextView tv_year, tv_theme;
	private ImageView iv_year, iv_theme, iv_top;
	private PopupWindow pop;
	/**
	 * currentType is 0 for the year menu and 1 for the theme menu. currentMenuId indexes that
	 * menu's list, where 0 is the "全部" row. currentMenuId2 indexes that row's names, or is -1 when
	 * the row was applied without a sub-list.
	 */
	private int currentType = 0, currentMenuId = 0, currentMenuId2 = 0;
	/**
	 * Remembers the first-level row last tapped, so the second-level listener knows which parent
	 * its position belongs to.
	 */
	private int tempId;
	private List<SelectStruct> listYear = new ArrayList<SelectStruct>();
	private List<String> secondaryMenuYear = new ArrayList<String>();

	private List<SelectStruct> listTheme = new ArrayList<SelectStruct>();
	private List<String> secondaryMenuTheme = new ArrayList<String>();
	private List<CirculateCoinStruct> dataList = new ArrayList<CirculateCoinStruct>();

	/**
	 * Zero-based page index sent with every list request.
	 */
	private int page_number;

	/**
	 * Shared by the list and menu requests, so a key written for one is also sent with the other.
	 */
	private Map<String, String> param = new TreeMap<String, String>();

	private int type = 0;

	private PullToRefreshListView ptrl_content;
	private CirculateCoinAdapter adapter;
	private View view_mask;

	private boolean flag_year = true, flag_thesis = true;
	/**
	 * Request code passed to startActivityForResult when opening the detail screen.
	 */
	private int LOCATION = 456;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circulate_coin);
		initView();
		initTitle();
		initData(); 
	}

	private void initData() {
		try {
			// Every filter key starts as an empty string, so the first requests carry the full key
			// set. coin_type stays "1" for the life of the activity.
			param.put("coin_type", "1");
			param.put("type", "0");
			param.put("year", "");
			param.put("name", "");
			param.put("thesis", "");
			param.put("subthesis", "");
			param.put("material", "");
			param.put("weight", ""); 

			// Menus are requested with an empty filter, and the list then starts at page 0.
			getMenu("", "", "", "");
			getData(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTitle() {
		CommonTitle title = new CommonTitle(this);
		title.setTitle("流通纪念币");
		title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 初始化
	private void initView() {
		view_mask = findViewById(R.id.view_mask);
		ptrl_content = (PullToRefreshListView) findViewById(R.id.ptrl_content);
		View empty = getLayoutInflater().inflate(R.layout.listview_empty, null);
		ptrl_content.setEmptyView(empty);
		// Only pulling from the end is enabled, so only onPullUpToRefresh fires, and it loads the
		// next page.
		ptrl_content.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrl_content
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(true);
					}
				});
		// The adapter is given dataList itself, so edits to dataList show after
		// notifyDataSetChanged.
		adapter = new CirculateCoinAdapter(this, dataList,0);
		ptrl_content.setAdapter(adapter);
		ptrl_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CirculateCoinActivity.this,
						BaikeItemDetailActivity.class);
				intent.putExtra("encyclopedia_detail_arry",
						(Serializable) dataList);
				// Subtracting one maps the clicked position to a dataList index, because the
				// refreshable list counts a header row first.
				intent.putExtra("encyclopedia_detail_index", position - 1);
				intent.putExtra("encyclopedia_entry_type", 1); // 钱币百科标识
				startActivityForResult(intent, LOCATION);
			}

		});

		ll_head = (LinearLayout) findViewById(R.id.ll_head);

		ll_year = (LinearLayout) findViewById(R.id.ll_year);
		ll_year.setOnClickListener(this);
		tv_year = (TextView) findViewById(R.id.tv_year);
		iv_year = (ImageView) findViewById(R.id.iv_year);

		ll_theme = (LinearLayout) findViewById(R.id.ll_theme);
		ll_theme.setOnClickListener(this);
		tv_theme = (TextView) findViewById(R.id.tv_theme);
		iv_theme = (ImageView) findViewById(R.id.iv_theme);
		
		iv_top = (ImageView)findViewById(R.id.iv_top);
		iv_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ListView)ptrl_content.getRefreshableView()).setSelection(0);
			}
		});
		// dataList is still empty here, so the top button always starts hidden.
		if (dataList.size() <= 0) {
			ShowOrHideGotoTop(false);
		} else {
			ShowOrHideGotoTop(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Both header tabs open the same popup under ll_head. Only currentType decides which menu
		// it lists.
		switch (v.getId()) {
		case R.id.ll_year:
			currentType = 0;
			break;
		case R.id.ll_theme:
			currentType = 1;
			break;
		}
		resetColor();
		showMenu(ll_head);
	}

	/**
	 * 显示筛选下拉菜单
	 */
	public void showMenu(View v) {
		// A new popup and new lists are built on every open, so no state carries over from the
		// last one.
		pop = null;
		View view = getLayoutInflater().inflate(R.layout.secondarymenu, null);
		final ListView listView = (ListView) view.findViewById(R.id.listview1);
		final ListView listView2 = (ListView) view
				.findViewById(R.id.listview2);
		// The second column stays hidden until a first-level row that has sub-names is tapped.
		listView2.setVisibility(View.GONE);
		if (currentType == 0) {
			listView.setAdapter(new BaikeSelectAdapter(this,
					R.layout.fragment_paper_mony_type_items, listYear));
		} else if (currentType == 1) {
			listView.setAdapter(new BaikeSelectAdapter(this,
					R.layout.fragment_paper_mony_type_items, listTheme));
		}
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup width matches the anchor and its height is half the screen height.
		pop = new PopupWindow(view, v.getWidth(), dm.heightPixels / 2);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tempId = position;
				if (currentType == 0) {
					int size = listYear.get(tempId).names.size();
					// A row with no usable sub-names is applied at once with currentMenuId2 = -1.
					// Because getMenu drops empty names, server names [""] become [] here, and the
					// tap filters by the row's type alone.
					if (size == 0 || "".equals(listYear.get(tempId).names.get(0))) {
						currentMenuId = tempId;
						currentMenuId2 = -1;
						getData(false);
						pop.dismiss();
						return;
					}
				} else {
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
				}
				// Row 0 is the "全部" entry. It sets currentMenuId to 0, which getData treats as
				// clearing this menu's filter whatever currentMenuId2 holds.
				if (position == 0) {
					currentMenuId = 0;
					getData(false);
					pop.dismiss();
				} else {
					listView2.setVisibility(View.VISIBLE);
					if (currentType == 0) {
						listView2
								.setAdapter(new BaikeSelectAdapter(
										CirculateCoinActivity.this,
										R.layout.fragment_paper_mony_type_items,
										listYear.get(tempId).names, 2));
					} else if (currentType == 1) {
						listView2
								.setAdapter(new BaikeSelectAdapter(
										CirculateCoinActivity.this,
										R.layout.fragment_paper_mony_type_items,
										listTheme.get(tempId).names, 2));
					}
				}
			}

		});
		listView2.setBackgroundColor(getResources().getColor(R.color.white));
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sub-position 0 is the row's own "全部" entry. getData handles it like -1 and
				// filters by the parent's type only.
				currentMenuId = tempId;
				currentMenuId2 = position;
				getData(false);

				if (pop != null) {
					pop.dismiss();
				}

			}

		});
		// Runs on every dismissal, whether after a selection or a touch outside, so the tab
		// highlight and the mask are always cleared.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				tv_year.setActivated(false);
				iv_year.setActivated(false);
				tv_theme.setActivated(false);
				iv_theme.setActivated(false);
				view_mask.setVisibility(View.GONE);
			}
		});
		// With a background drawable and outside touch enabled, touches outside the popup dismiss
		// it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// The mask and popup are shown only after at least one menu has loaded.
		if (listYear.size() > 0 || listTheme.size() > 0) {
			view_mask.setVisibility(View.VISIBLE);
			pop.showAsDropDown(v);
		}
	}

	/**
	 * Clears both tabs first, so exactly one tab is highlighted for currentType 0 or 1.
	 */
	private void resetColor() {
		tv_year.setActivated(false);
		iv_year.setActivated(false);
		tv_theme.setActivated(false);
		iv_theme.setActivated(false);
		if (currentType == 0) {
			tv_year.setActivated(true);
			iv_year.setActivated(true);
		} else if (currentType == 1) {
			tv_theme.setActivated(true);
			iv_theme.setActivated(true);
		}
	}

	/**
	 * With isRefresh false, the current menu choice is applied, the page resets to 0 and the
	 * results replace dataList. With isRefresh true, the next page is appended.
	 */
	private void getData(final boolean isRefresh) {
		ActivityProgressUtils.showProgress(CirculateCoinActivity.this);
		try {
			String type, thesisName;
			// A refresh keeps the filter already in param; the menus were rebuilt since.
			if (!isRefresh && currentType == 0) {
				// Year example: parent row 2 with sub-row 1 sends year = listYear[2].type and name
				// = its names[1]. Sub -1 or 0 sends the year only, and parent 0 blanks both. Year
				// choices leave thesis and subthesis as they were.
				if (currentMenuId != 0 && currentMenuId2 != -1
						&& currentMenuId2 != 0) {
					type = listYear.get(currentMenuId).type;
					thesisName = listYear.get(currentMenuId).names
							.get(currentMenuId2);
					tv_year.setText(thesisName);
					param.put("type", "0");
					param.put("year", type);
					param.put("name", thesisName);
				} else if ((currentMenuId != 0 && currentMenuId2 == -1)
						|| (currentMenuId != 0 && currentMenuId2 == 0)) {
					type = listYear.get(currentMenuId).type;
					tv_year.setText(type);
					param.put("type", "0");
					param.put("year", type);
					if (param.containsKey("name"))
						param.put("name", "");
				} else {
					tv_year.setText("年代");
					if (param.containsKey("name"))
						param.put("name", "");
					if (param.containsKey("year"))
						param.put("year", "");
				}
			} else if (!isRefresh && currentType == 1) {
				if (currentMenuId != 0 && currentMenuId2 != -1
						&& currentMenuId2 != 0) {
					type = listTheme.get(currentMenuId).type;
					thesisName = listTheme.get(currentMenuId).names
							.get(currentMenuId2);
					tv_theme.setText(thesisName);
					param.put("type", "1");
					param.put("thesis", type);
					param.put("subthesis", thesisName);
				} else if ((currentMenuId != 0 && currentMenuId2 == -1)
						|| (currentMenuId != 0 && currentMenuId2 == 0)) {
					type = listTheme.get(currentMenuId).type;
					tv_theme.setText(type);
					param.put("type", "1");
					param.put("thesis", type);
					if (param.containsKey("subthesis"))
						param.put("subthesis", "");
				} else {
					// Clearing the theme removes its keys instead of blanking them, so later
					// requests omit them.
					tv_theme.setText("题材");
					if (param.containsKey("thesis"))
						param.remove("thesis");
					if (param.containsKey("subthesis"))
						param.remove("subthesis");
				}
			}
			// A refresh that fails or returns nothing rolls this increment back, so the same page
			// is asked for again.
			if (!isRefresh) {
				page_number = 0;
			} else {
				page_number += 1;
			}
			param.put("page_number", String.valueOf(page_number));
			// Each page holds up to 9 rows.
			param.put("page_length", "9");
		} catch (Exception e) {
			e.printStackTrace();
		}

		NetworkUtils.getInstance().newGetRequest(null,
				"encyclopedia/mentalcoin/list", param,
				new NetworkUtils.AuctionJSONArrayHandler(CirculateCoinActivity.this) {

					@Override
					public void onResponse(JSONArray list) {
						// An empty first page empties dataList and an empty later page leaves it as
						// it is; both show a toast, the refresh still completes and the menus are
						// still reloaded.
						if (list.length() <= 0) {
							if (isRefresh) {
								page_number -= 1;
							} else {
								dataList.clear();
								adapter.notifyDataSetChanged();
								ShowOrHideGotoTop(false);
							}
							ToastUtil.showToast(CirculateCoinActivity.this,
									"没有更多数据");
						} else {
							// A new filter replaces the rows, while a refresh appends them after
							// the existing ones.
							if (!isRefresh)
								dataList.clear();
							ShowOrHideGotoTop(true);
							try {
								for (int i = 0; i < list.length(); i++) {
									// Each element is parsed with Gson. A JSONException stops the
									// loop but keeps the rows already added.
									CirculateCoinStruct tempStruct = new Gson()
											.fromJson(list.get(i).toString(),
													CirculateCoinStruct.class);
									dataList.add(tempStruct);
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						ptrl_content.onRefreshComplete();
						String year = "", name = "", thesis = "", subthesis = "";
						try {
							year = param.get("year");
							name = param.get("name");
							thesis = param.get("thesis");
							subthesis = param.get("subthesis");
						} catch (Exception e) {
							e.printStackTrace();
						}
						ActivityProgressUtils
								.hideProgress(CirculateCoinActivity.this);
						// The menus are rebuilt after every successful list load, so their counts
						// follow the server's current data.
						getMenu(year, name, thesis, subthesis);
					}

					@Override
					public void onFailure(int code, String msg) {
						ptrl_content.onRefreshComplete();
						ActivityProgressUtils
								.hideProgress(CirculateCoinActivity.this);
						if (isRefresh)
							page_number -= 1;
						// Only code 473 empties the list. Other failures keep the rows already
						// shown.
						if (code == 473) {
							dataList.clear();
							adapter.notifyDataSetChanged();
						}
						// The top button is shown only while the list has rows.
						if (dataList.size() <= 0) {
							ShowOrHideGotoTop(false);
						} else {
							ShowOrHideGotoTop(true);
						}
					}

				});

	}

	/**
	 * 获取菜单数据
	 */
	private void getMenu(final String year, final String name,
			final String thesis, final String subthesis) {
		// type 0 asks for the year menu, and the type 1 set before the second request asks for the
		// theme menu. After this method, param's type entry holds "1".
		param.put("type", "0");
		NetworkUtils.getInstance().newGetRequest(
				null,
				"encyclopedia/mentalcoin/number",
				param,
				new NetworkUtils.AuctionJSONArrayHandler(CirculateCoinActivity.this) {

					@Override
					public void onResponse(JSONArray list) {
						try {
							// Cleared only when the response arrives, so the old menu stays usable
							// until then. A parse exception leaves a partly built list.
							listYear.clear();
							SelectStruct tempStruct1 = new SelectStruct();
							tempStruct1.type = "全部";
							listYear.add(tempStruct1);
							for (int i = 0; i < list.length(); i++) {
								SelectStruct tempStruct = new SelectStruct();
								JSONObject jsonObject = list.getJSONObject(i);
								tempStruct.type = jsonObject.get("type")
										.toString();
								tempStruct.count = jsonObject.get("count")
										.toString();
								JSONArray names = jsonObject
										.getJSONArray("names");
								List<String> namesList = new ArrayList<String>();
								// "全部" goes first when the first name is non-empty or there are at
								// least two names, and empty names are dropped. So ["x"] becomes
								// ["全部","x"], ["","x"] becomes ["全部","x"], and [""] becomes [].
								if ((names.length() >= 1 && !""
										.equals(names.get(0)))
										|| names.length() >= 2) {
									namesList.add("全部");
								}
								for (int j = 0; j < names.length(); j++) {
									if (!"".equals(names.get(j))) {
										namesList.add(names.get(j).toString());
									}
								}

								tempStruct.names = namesList;
								listYear.add(tempStruct);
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
		param.put("type", "1");
		NetworkUtils.getInstance().newGetRequest(
				null,
				"encyclopedia/mentalcoin/number",
				param,
				new NetworkUtils.AuctionJSONArrayHandler(CirculateCoinActivity.this) {

					@Override
					public void onResponse(JSONArray list) {
						try {
							// Built the same way as listYear, from the type 1 response.
							listTheme.clear();
							SelectStruct tempStruct1 = new SelectStruct();
							tempStruct1.type = "全部";
							listTheme.add(tempStruct1);
							for (int i = 0; i < list.length(); i++) {
								SelectStruct tempStruct = new SelectStruct();
								JSONObject jsonObject = list.getJSONObject(i);
								tempStruct.type = jsonObject.get("type")
										.toString();
								tempStruct.count = jsonObject.get("count")
										.toString();
								JSONArray names = jsonObject
										.getJSONArray("names");
								List<String> namesList = new ArrayList<String>();
								if ((names.length() >= 1 && !""
										.equals(names.get(0)))
										|| names.length() >= 2) {
									namesList.add("全部");
								}
								for (int j = 0; j < names.length(); j++) {
									if (!"".equals(names.get(j))) {
										namesList.add(names.get(j).toString());
									}
								}

								tempStruct.names = namesList;
								listTheme.add(tempStruct);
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
	
	/**
	 * GONE rather than INVISIBLE, so the hidden button takes no layout space.
	 */
	public void ShowOrHideGotoTop(boolean yesOrNo){
		iv_top.setVisibility(yesOrNo?View.VISIBLE:View.GONE);
	}
}
