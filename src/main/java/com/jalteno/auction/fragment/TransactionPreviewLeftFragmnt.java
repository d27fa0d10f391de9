/*
 * Shows a paged, pull-to-refresh list of Recommend items from a server endpoint, filtered by a
 * type picked from four selector views. Every fetch goes through getPreview, which sends the page,
 * a limit of 20 and the current type. On reply it either replaces the list (page 0) or appends to
 * it, moving mPageNum forward and setting the maxNum end marker when a page comes back empty. A
 * CountDownManager made in onAttach redraws the adapter on each tick, and the first item of each
 * loaded page resets that countdown. getProtocolName gives the endpoint path, so a subclass can
 * run the same flow against another list.
 */
package com.jalteno.auction.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.adapter.delay.CountDownManager;
import com.jalteno.auction.adapter.find.RecommendListAdapter;
import com.jalteno.auction.contract.Launcher;
import com.jalteno.auction.model.Recommend;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TransactionPreviewLeftFragmnt extends BaseFragment {
    PullToRefreshListView mPullRefreshView;
    RecommendListAdapter mAdapter;
    List<Recommend> mStructures = new ArrayList<Recommend>();

    private LocalService mService;
    /**
     * Next page index to ask for on pull-up; it is one past the last page that returned items and
     * starts at FIRST_PAGE when the view is created.
     */
    private int mPageNum;
    private final static int FIRST_PAGE = 0;
    /**
     * End marker: the page index that came back empty, so asking for it again stops at once;
     * FIRST_PAGE - 1, that is -1, means no end is known yet.
     */
    private int maxNum;
    /**
     * Type sent with each request: -1 for the all selector, or 1, 2 or 3 for the others; it also
     * tags each handler so that stale replies can be dropped.
     */
    private int currentType;

    private ImageView empty_img;
    private TextView empty_tv;
    private Button empty_btn;
    /**
     * Inflated empty view with two states: image only after a successful load, or text plus a
     * retry button when offline or after a failure.
     */
    private View emptyOrNoNet;

    private CountDownManager countDownManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // countDownListener is set by a field initializer at construction, so it is non-null here,
        // and the manager exists before onViewCreated hands it to the adapter.
        countDownManager = new CountDownManager(countDownListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        countDownManager.resetCountDown();
    }

    /**
     * Redraws the rows on each tick of the manager, which the adapter also holds through
     * setCountDownManager.
     */
    private CountDownManager.CountDownListener countDownListener = new CountDownManager.CountDownListener() {
        @Override
        public void onCountDown() {
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtil.d("youwei", "TransactionPreviewFragmnt onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        mPullRefreshView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listView);
        mPageNum = FIRST_PAGE;

        mAdapter = new RecommendListAdapter(getActivity(), mStructures);
        mAdapter.setCountDownManager(countDownManager);

        mPullRefreshView.setAdapter(mAdapter);
        mPullRefreshView.setOnRefreshListener(mPullRefreshListener);
        // Pull-up stays off until a first page arrives with items; the response handler then
        // switches the mode to BOTH.
        mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        emptyOrNoNet = LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_layout,null);
        empty_img = (ImageView) emptyOrNoNet.findViewById(R.id.list_empty_img);
        empty_tv = (TextView) emptyOrNoNet.findViewById(R.id.list_empty_tv);
        empty_btn = (Button) emptyOrNoNet.findViewById(R.id.list_empty_btn);

        // The empty view's first state is picked once, from connectivity at view creation; later
        // replies overwrite it.
        if (NetworkUtils.isNetAvailable(getActivity())){
            empty_img.setImageResource(R.drawable.auction_priview_empty_img);
        }else {
            empty_tv.setVisibility(View.VISIBLE);
            empty_btn.setVisibility(View.VISIBLE);
            empty_img.setVisibility(View.GONE);
        }

        empty_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               update();
            }
        });
        mPullRefreshView.setEmptyView(emptyOrNoNet);

        mPullRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows backed by a Recommend go to Launcher.jumpRecommend; any other row
                // object the list returns is ignored.
                if (parent.getItemAtPosition(position) instanceof Recommend) {
                    Recommend recommend =  (Recommend)parent.getItemAtPosition(position);
                    Launcher.jumpRecommend(getContext(), recommend);
                }
            }

        });
        final View typeSelector = view.findViewById(R.id.type_selector);
        final View typeAll = typeSelector.findViewById(R.id.type_all);
        final View typeOnline = typeSelector.findViewById(R.id.type_online);
        final View typeDelay = typeSelector.findViewById(R.id.type_delay);
        final View typeLimit = typeSelector.findViewById(R.id.type_limit);

        // Selects all and fetches page 0 as soon as the view exists, so this is the first load.
        switchToAll(typeAll, typeOnline, typeDelay, typeLimit);

        typeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToAll(typeAll, typeOnline, typeDelay, typeLimit);
            }
        });

        typeOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeAll.setSelected(false);
                typeOnline.setSelected(true);
                typeDelay.setSelected(false);
                typeLimit.setSelected(false);
                // currentType is set before getPreview, which reads it both as the request
                // parameter and as the handler tag; the list is cleared after sending, and the
                // later reply refills it.
                currentType = 1;
                getPreview(0);
                mStructures.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

        typeDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeAll.setSelected(false);
                typeOnline.setSelected(false);
                typeDelay.setSelected(true);
                typeLimit.setSelected(false);
                currentType = 2;
                getPreview(0);

                mStructures.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

        typeLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeAll.setSelected(false);
                typeOnline.setSelected(false);
                typeDelay.setSelected(false);
                typeLimit.setSelected(true);
                currentType = 3;
                getPreview(0);

                mStructures.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Type -1 asks for all types, in the same order as the other selectors: mark the selection,
     * set the type, request page 0, then clear the shown list.
     */
    private void switchToAll(final View typeAll, View typeOnline, View typeDelay, View typeLimit) {
        typeAll.setSelected(true);
        typeOnline.setSelected(false);
        typeDelay.setSelected(false);
        typeLimit.setSelected(false);
        currentType = -1;
        getPreview(0);

        mStructures.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_left, container, false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        LogUtil.d("youwei", "TransactionPreviewFragmnt onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }


    public void update() {
        // The host activity must be IndexActivity, or this cast fails; when it gives a content
        // view, the loading layer matches that view's height and sits at its top, using the window
        // y in loc[1].
        View contentView = ((IndexActivity) getActivity()).getContentView();
        if (contentView != null) {
            int[] loc = new int[2];
            contentView.getLocationInWindow(loc);
            showLoadLayer(contentView, getString(R.string.in_update), LinearLayout.LayoutParams.FILL_PARENT, contentView.getHeight(), 0, loc[1], 0);
        } else {
            showLoadLayer(getActivity().getString(R.string.in_update));
        }
        setPopWindowFocusable(false);
        maxNum = FIRST_PAGE - 1;
        // Loads the first page again.
        getPreview(FIRST_PAGE);
    }



    PullToRefreshBase.OnRefreshListener2 mPullRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            LogUtil.d("youwei", "TransactionPreviewFragmnt onPullDownToRefresh");
            getPreview(FIRST_PAGE);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            LogUtil.d("youwei", "TransactionPreviewFragmnt onPullUpToRefresh");
            getPreview(mPageNum);
        }
    };

    private void getPreview(final int page) {
        // Page 0 clears the end marker, so a full reload is never blocked; any other page equal to
        // maxNum is known to be empty, so no request is sent.
        if (page == FIRST_PAGE) {
            maxNum = FIRST_PAGE - 1;
        } else if (page == maxNum) {
            // With no request made, the loading layer and the pull indicator would stay open
            // unless closed here. For example, after pages 0 and 1 load, mPageNum is 2; a pull-up
            // requests 2, an empty reply sets maxNum to 2, and the next pull-up ends here.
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
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("limit", "20");
        params.put("type", String.valueOf(currentType));

        NetworkUtils.AuctionJSONArrayHandler handler = new NetworkUtils.AuctionJSONArrayHandler(getActivity()) {
            @Override
            public void onResponse(final JSONArray list) {
                // Replies arriving after the fragment has detached are ignored before any view is
                // touched.
                if (isDetached())
                    return;
                // drop responses for a type that is no longer selected
                final int param = (Integer) getTag();
                if (param != currentType)
                    return;

                // A successful reply resets the empty view to image only, clearing any offline
                // prompt.
                mPullRefreshView.onRefreshComplete();
                cancelLoadLayer();
                empty_img.setImageResource(R.drawable.auction_priview_empty_img);
                empty_img.setVisibility(View.VISIBLE);
                empty_tv.setVisibility(View.GONE);
                empty_btn.setVisibility(View.GONE);
                if (list.length() == 0) {
                    // An empty page sets the end marker so later pull-ups stop at once. An empty
                    // first page also empties the list, which shows the empty view.
                    maxNum = mPageNum;
                    if (page == FIRST_PAGE) {
                        mStructures.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Only a non-empty page moves mPageNum forward, so a pull-up after an empty
                    // reply asks for the same page and hits the maxNum check.
                    mPageNum = page + 1;
                    // Page 0 replaces the list instead of appending, and turns on pull-up.
                    if (page == FIRST_PAGE) {
                        mStructures.clear();
                        if (mPullRefreshView.getMode() != PullToRefreshBase.Mode.BOTH)
                            mPullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // An item that fails to read as a JSON object is skipped and the rest are
                    // still added.
                    for (int i = 0; i != list.length(); ++i) {
                        try {
                            final Recommend recommend = new Gson().fromJson(list.getJSONObject(i).toString(), Recommend.class);
                            mStructures.add(recommend);
                            // The first item's now value resets the adapter's countdown, once per
                            // loaded page.
                            if (i == 0) {
                                mAdapter.resetCountDown(recommend.getNow());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Failure shows the text and retry button; the image is INVISIBLE rather than
                // GONE, so it still takes up its space.
                mPullRefreshView.onRefreshComplete();
                cancelLoadLayer();
                super.onFailure(statusCode, error_msg);
                empty_tv.setVisibility(View.VISIBLE);
                empty_btn.setVisibility(View.VISIBLE);
                empty_img.setVisibility(View.INVISIBLE);
            }
        };
        // The tag is read back as an Integer in onResponse to compare with currentType.
        handler.setTag(currentType);
        NetworkUtils.getInstance().newGetRequest(this, getProtocolName(), params, handler);
    }

    /**
     * Endpoint path for every request; a subclass overrides it to page and filter another list the
     * same way.
     */
    public String getProtocolName() {
        return "index/recommand/list";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 with RESULT_OK triggers a full reload from page 0.
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK)
                    update();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
