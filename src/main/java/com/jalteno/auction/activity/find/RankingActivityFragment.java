/*
 * Shows a ranking list as a three-column pull-to-refresh grid, fed 20 items per page from
 * index/ranking/list. Pulling down reloads page 0 and replaces the list. Pulling up asks for
 * mPageNum, the page after the last one that returned items. maxNum records a page found empty, so
 * later pull-ups stop without a request. update shows a loading layer and starts again from page
 * 0. Tapping an item opens its url in WebViewActivity.
 */
package com.jalteno.auction.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.activity.WebViewActivity;
import com.jalteno.auction.adapter.find.RankingListAdapter;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.Ranking;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.im.sys.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("ConstantConditions")
public class RankingActivityFragment extends BaseFragment {
    private static final int FIRST_PAGE = 0;

    private PullToRefreshGridView mPullRefreshView;
    /**
     * The next page to request on pull-up; set to one past each page that returned items.
     */
    private int mPageNum;
    //利用下一页是否有数据来判断是否有下一页
    private int maxNum;

    /**
     * Made in the constructor, so its posts run on the thread that built the fragment.
     */
    private Handler mHandler;

    RankingListAdapter mAdapter;

    /**
     * Shared with mAdapter, so changes here show once notifyDataSetChanged is called.
     */
    List<Ranking> rankings = new ArrayList<>();

    public RankingActivityFragment() {
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new RankingListAdapter(rankings);
        mPullRefreshView = (PullToRefreshGridView) view.findViewById(R.id.recommend_grid);
        mPullRefreshView.setAdapter(mAdapter);
        mPullRefreshView.getRefreshableView().setNumColumns(3);
        mPullRefreshView.getRefreshableView().setHorizontalSpacing(ScreenUtil.dip2px(7));
        mPullRefreshView.getRefreshableView().setVerticalSpacing(ScreenUtil.dip2px(14));

        // Shown while the grid has no items; its button runs update to retry behind a loading
        // layer.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_layout, null);
        mPullRefreshView.setEmptyView(emptyView);
        emptyView.findViewById(R.id.list_empty_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });

        mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                getRanking(FIRST_PAGE);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                getRanking(mPageNum);
            }
        });

        // show item detail
        mPullRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Ranking ranking = (Ranking) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", ranking.getUrl());
                getActivity().startActivity(intent);
            }
        });

        getRanking(FIRST_PAGE);
    }

    private void getRanking(final int page) {
        // Page 0 clears the end marker, so a refresh can page forward again.
        if (page == 0) {
            maxNum = -1;
        } else if (page == maxNum) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cancelLoadLayer();
                    mPullRefreshView.onRefreshComplete();
                }
            });
            ToastUtil.showToast(getActivity(), R.string.no_more_item_for_refresh);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("limit", "20");

        NetworkUtils.getInstance()
                .newGetRequest(this, "index/ranking/list", params, new NetworkUtils.AuctionJSONArrayHandler(getActivity()) {
                    @Override
                    public void onResponse(JSONArray list) {
                        // Once the fragment is detached, the response changes nothing.
                        if (!isDetached()) {
                            mPullRefreshView.onRefreshComplete();
                            cancelLoadLayer();
                            // A later page, or a page 0 with items, takes this branch; an empty
                            // page 0 clears the list below. For example, pages 0 and 1 hold items,
                            // so mPageNum becomes 2. Page 2 comes back empty, so maxNum becomes 2
                            // and the list stays as it was. The next pull-up asks for page 2 and
                            // stops at the check at the top.
                            if (list.length() != 0 || page != 0) {
                                if (list.length() == 0) {
                                    maxNum = page;
                                    ToastUtil.showToast(getActivity(), R.string.no_more_item_for_refresh);
                                    return;
                                }
                                mPageNum = page + 1;

                                if (page == 0) {
                                    rankings.clear();
                                    // Both pull directions are turned on once page 0 has returned
                                    // items.
                                    if (mPullRefreshView.getMode() != PullToRefreshBase.Mode.BOTH) {
                                        mPullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                                    }
                                }

                                for (int i = 0; i != list.length(); ++i) {
                                    try {
                                        // An item that fails to parse is skipped, and the rest are
                                        // still added.
                                        rankings.add(new Gson().fromJson(list.getJSONObject(i).toString(), Ranking.class));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {//第一页没有数据，则清空列表
                                // Records the current next page as the end marker, then empties
                                // the list.
                                maxNum = mPageNum;
                                rankings.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String reason) {
                        super.onFailure(statusCode, reason);
                        // The page counters are left as they were, so the next pull asks for the
                        // same page again.
                        mPullRefreshView.onRefreshComplete();
                        cancelLoadLayer();
                    }
                });
    }

    public void update() {
        // Inside IndexActivity, the loading layer covers the content view from its top in the
        // window down its full height; elsewhere the default layer is used.
        View v = getActivity() instanceof IndexActivity ? ((IndexActivity) getActivity()).getContentView() : null;
        if (v != null) {
            int[] pos = new int[2];
            v.getLocationInWindow(pos);
            showLoadLayer(v, getString(R.string.in_update), -1,
                    v.getHeight(), 0, pos[1], 0);
        } else {
            this.showLoadLayer(this.getActivity().getString(R.string.in_update));
        }
        setPopWindowFocusable(false);

        maxNum = -1;
        getRanking(FIRST_PAGE);
    }
}
