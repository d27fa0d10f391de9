/*
 * Displays auction search results in a pull-to-refresh grid, starting from a result list and query
 * passed in the fragment arguments. Pulling up at the end requests the next page from the "search"
 * endpoint with the same query. The parsed SearchAuction items are appended to the shared list and
 * the grid is redrawn. A failed request rolls the page counter back. Tapping an item opens either
 * a big-image view, for auction_type 0, or the auction detail screen.
 */
package com.jalteno.auction.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AuctionGoodDetailActivity;
import com.jalteno.auction.activity.BigImageActivity;
import com.jalteno.auction.model.SearchAuction;
import com.jalteno.auction.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍卖搜索商品 Fragment
 */
public class AuctionGoodFragment extends BaseFragment {

    private PullToRefreshGridView ptrgv_auction;
    private List<SearchAuction> dataListAuction = new ArrayList<>();
    private GridAdapter adapter;
    /**
     * Zero-based page index of the last page requested; getData moves it before each request and
     * onFailure undoes a forward step.
     */
    private int page = 0;
    /**
     * Search query reused for every further page; it stays empty unless the arguments carry a
     * "datalist".
     */
    private String q = "";
    /**
     * Start times are shown as the date followed by the literal 开拍 text; non-ASCII characters are
     * not SimpleDateFormat pattern letters, so they print as written.
     */
    private SimpleDateFormat time_format = new SimpleDateFormat("yyyy-MM-dd 开拍");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auction_good, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ptrgv_auction = (PullToRefreshGridView) view.findViewById(R.id.ptrl_auction);
        // PULL_FROM_END allows only pull-up at the bottom, so onPullDownToRefresh is never
        // triggered and its empty body does nothing.
        ptrgv_auction.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        if (getArguments() != null) {
            if (getArguments().containsKey("datalist")) {
                // "q" is read only when "datalist" is present; otherwise the grid starts from the
                // empty list and an empty query.
                dataListAuction = (List<SearchAuction>) getArguments().getSerializable("datalist");
                q = getArguments().getString("q");
            }
        }

        adapter = new GridAdapter(getActivity(), dataListAuction);
        ptrgv_auction.setAdapter(adapter);


        ptrgv_auction.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            // A pull-up always passes isRefresh true, so each one asks for the next page and
            // appends rather than replaces.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 刷新拍卖
                getData(true, q, "auctionGood");
            }
        });

        synchronized (adapter) {
            adapter.notify();
        }
        ptrgv_auction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into dataListAuction, the same list the adapter
                // counts, so the two stay aligned.
                SearchAuction searchAuction = dataListAuction.get(position);
                // Type 0 items open the big-image screen with a one-element id list; every other
                // type goes to the detail screen with its type, id and group id.
                if (searchAuction.auction_type == 0){
                    Intent intent = new Intent(getActivity(), BigImageActivity.class);
                    intent.putExtra("group_id", searchAuction.group_id);
                    intent.putExtra("auctionGood", String.valueOf(searchAuction.id));
                    intent.putExtra("in_group", true);
                    intent.putExtra("mIdentity", 0);
                    ArrayList<String> goodIds = new ArrayList<>();
                    goodIds.add(searchAuction.id);
                    intent.putStringArrayListExtra("bigImageGoodIds", goodIds);
                    startActivity(intent);
                }else {
                    AuctionGoodDetailActivity.start(getActivity(),searchAuction.auction_type, searchAuction.id, searchAuction.group_id);
                }
            }
        });
    }


    /**
     * 刷新请求数据
     */
    private void getData(final boolean isRefresh, final String q, final String type) {
        // With isRefresh true the page advances, for example from 0 to 1 after the first pull-up.
        // With false it resets to 0, and the response then replaces the list instead of extending
        // it.
        Map<String, String> param = new HashMap<>();

        if (isRefresh) {
            page++;
        } else {
            page = 0;
        }

        param.put("page", "" + page);
        param.put("limit", "10");
        param.put("q", q);
        param.put("type", type);

        NetworkUtils.getInstance().newGetRequest(null, "search", param,
                new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                // The list is cleared only for a reset load, so pages fetched by pull-up
                // accumulate in order.
                if (!isRefresh) {
                    dataListAuction.clear();
                }

                // Only the "auctionGood" type is parsed. For any other type the response is
                // dropped and the refresh indicator is not completed here.
                if ("auctionGood".equals(type)) {
                    // org.json's get throws JSONException if "searchResult" is missing, so no
                    // items are added and onRefreshComplete is not reached on that path.
                    JSONArray jsonArray = (JSONArray) data.get("searchResult");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is turned back into its JSON text and mapped by Gson
                        // onto SearchAuction's fields.
                        SearchAuction searchAuction = new Gson().fromJson(jsonArray.get(i).toString(), SearchAuction.class);
                        dataListAuction.add(searchAuction);
                    }

                    ptrgv_auction.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorNo, String errorMsg) {
                super.onFailure(errorNo, errorMsg);
                // Undoing the increment means the next pull-up asks for the same page again. For
                // example, page 1 fails, page returns to 0, and the next pull asks for 1 again.
                if (isRefresh) {
                    page--;
                }
                ptrgv_auction.onRefreshComplete();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        synchronized (adapter) {
            adapter.notify();
        }
    }

    /**
     * Reads the fragment's dataListAuction field directly, so whatever that field holds is what
     * the grid shows after notifyDataSetChanged.
     */
    class GridAdapter extends BaseAdapter {

        private Context mContext;

        public GridAdapter(Context context, List<SearchAuction> mData) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return dataListAuction.size();
        }

        @Override
        public Object getItem(int position) {
            return dataListAuction.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Standard holder reuse: views are looked up once when a row is inflated, and recycled
            // rows fetch the holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.search_item, null);

                viewHolder = new ViewHolder();
                viewHolder.adapter_img = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_seller = (TextView) convertView.findViewById(R.id.tv_seller);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SearchAuction auction = dataListAuction.get(position);
            // The image comes from the first URL only; an empty urls list makes get(0) throw
            // IndexOutOfBoundsException.
            ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(auction.urls.get(0)),
                    viewHolder.adapter_img);
            viewHolder.tv_name.setText(auction.seller);
            viewHolder.tv_seller.setText(auction.description);

            // startTime is a decimal string of seconds, multiplied by 1000 to get milliseconds;
            // for example "1000" becomes 1,000,000 ms. A non-numeric string makes parseLong throw
            // NumberFormatException.
            if (auction.startTime != null && !"".equals(auction.startTime)) {
                viewHolder.tv_time.setText(time_format.format(new Date(Long.parseLong(auction.startTime) * 1000)));
            } else {
                // Clearing the text matters because a recycled row would otherwise keep the
                // previous item's date.
                viewHolder.tv_time.setText("");
            }

            convertView.setTag(viewHolder);

            return convertView;
        }

        private class ViewHolder {
            ImageView adapter_img;
            TextView tv_name;
            TextView tv_seller;
            TextView tv_time;
        }
    }
}
