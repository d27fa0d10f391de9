/*
 * Lists every entrust for one good, 20 per page, loading the first page on create and the next one
 * on each pull from the list end. Results are appended to the list that backs the adapter, and the
 * adapter is then told to refresh. The loading flag blocks a second request while one is pending.
 * It is cleared in both callbacks, so a failed page can be pulled again.
 */
package com.jalteno.auction.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TitleCenterActivity;
import com.jalteno.auction.adapter.EntrustAdapter;
import com.jalteno.auction.model.Entrust;
import com.jalteno.auction.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 查看全部委托
 * 
 */
public class EntrustViewAllActivity extends TitleCenterActivity {

	/**
	 * Intent key for the good id; a missing value reads as 0.
	 */
	public static final String EXTRA_GOOD_ID = "good_id";
	private PullToRefreshListView entrustListView;
	private EntrustAdapter entrustAdapter;
	/**
	 * The same list instance is held by the adapter, so responses must append to it rather than
	 * replace it.
	 */
	private List<Entrust> entrustList;
	/**
	 * Zero-based page index sent with each request and advanced only after a successful response.
	 */
	private int page = 0;
	/**
	 * True while a page is being fetched, so a second pull does not ask for the same page again.
	 */
	private boolean loading;
	private int goodId;

	public static void start(Context context, int goodId) {
		Intent intent = new Intent(context, EntrustViewAllActivity.class);
		intent.putExtra(EXTRA_GOOD_ID, goodId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrust_view_all);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		goodId = getIntent().getIntExtra(EXTRA_GOOD_ID, 0);
		entrustList = new ArrayList<>();
		entrustListView = (PullToRefreshListView) findViewById(R.id.list_view);
		entrustAdapter = new EntrustAdapter(entrustList);
		entrustListView.getRefreshableView().setAdapter(entrustAdapter);

		// Only pulling from the end is enabled, which is why onPullDownToRefresh is empty.
		entrustListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		entrustListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh indicator is closed at once, before the request starts, so it does
				// not track the network call.
				entrustListView.onRefreshComplete();
				loadEntrust();
			}
		});

		loadEntrust();
	}

	private void loadEntrust() {
		if (loading) {
			return;
		}
		loading = true;
		Map<String, String> params = new HashMap<>();
		params.put("goodid", String.valueOf(goodId));
		// page advances only when the request succeeds, so a failed page is asked for again
		// on the next pull.
		params.put("page", ""+page);
		// An empty response appends nothing but still advances page, so the next pull asks for the
		// following page.
		params.put("limit", "20");
		NetworkUtils.getInstance().newGetRequest(EntrustViewAllActivity.this, "entrust/get",
				params, new NetworkUtils.AuctionJSONArrayHandler(EntrustViewAllActivity.this) {
					@Override
					public void onResponse(JSONArray response) {
						loading = false;
						// This local list shadows the field, hence the qualified this.entrustList
						// on the next line.
						List<Entrust> entrustList = JSONObject.parseArray(response.toString(),
								Entrust.class);
						EntrustViewAllActivity.this.entrustList.addAll(entrustList);
						page++;
						entrustAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int code, String msg) {
						loading = false;
						// The base handler's failure handling still runs after the flag is
						// cleared.
						super.onFailure(code, msg);
					}
				});
	}
}
