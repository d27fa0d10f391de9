/*
 * Shows a grid of encyclopedia search results, starting from a list and query passed in the
 * arguments, and loads more when the user pulls up from the end. All the code shares
 * dataListBaike. The grid adapter reads it for counts and rows, the click listener uses it to open
 * a detail screen, and getData's callback clears or extends it before telling the adapter. getData
 * also keeps a page counter that moves forward on each pull-up and steps back when a request
 * fails. Tapping an item opens one of two detail activities, chosen by its wikiType.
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
import com.jalteno.auction.activity.find.BaikeItemDetailActivity;
import com.jalteno.auction.activity.find.BaikeRMBItemDetailActivity;
import com.jalteno.auction.model.SearchBaike;
import com.jalteno.auction.utils.JudgeImageUrl;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaikeFragment extends BaseFragment{
    private PullToRefreshGridView ptrgv_baike;
    /**
     * The arguments list replaces this at startup. The adapter reads this field directly, so the
     * reassignment is seen without rebuilding the adapter.
     */
    private List<SearchBaike> dataListBaike = new ArrayList<>();
    private GridAdapter adapter;
    private String q;
    /**
     * Page index for the search endpoint; a pull-up increments it before the request is sent.
     */
    int page = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_baike,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ptrgv_baike=(PullToRefreshGridView)view.findViewById(R.id.ptrl_baike);
//        为上拉加载设置属性
        ptrgv_baike.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Without "datalist", the grid starts empty and q stays null, so later pull-up requests
        // send a null query value.
        if(getArguments()!=null &&getArguments().containsKey("datalist")){
            dataListBaike= (List<SearchBaike>)getArguments().getSerializable("datalist");
            q = getArguments().getString("q");
        }
        adapter=new GridAdapter(getActivity(), dataListBaike);
        ptrgv_baike.setAdapter(adapter);
//        刷新事件
        ptrgv_baike.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                //上拉刷新
                getData(true, q, "wiki");
            }

        });
//      绑定点击事件响应
        ptrgv_baike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Types 0 and 1 open the coin detail screen with metalCoinId1 and the type as a
                // string, for example "1". Any other type, such as 2, opens the other detail
                // screen keyed by id.
                if (dataListBaike.get(position).wikiType!=0&&dataListBaike.get(position).wikiType!=1){
                    Intent intent = new Intent(getActivity(),BaikeRMBItemDetailActivity.class);
                    intent.putExtra("Id", dataListBaike.get(position).id);
                    getActivity().startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(),BaikeItemDetailActivity.class);
                    intent.putExtra("coinId",dataListBaike.get(position).metalCoinId1);
                    intent.putExtra("type",""+dataListBaike.get(position).wikiType);
                    getActivity().startActivity(intent);
                }
            }
        });

        synchronized (adapter) {
            adapter.notify();
        }
    }

    /**
     * When isRefresh is true, this requests the next page and appends its results. When false, it
     * requests page 0 and replaces the list once the response arrives.
     */
    private void getData(final boolean isRefresh, String q, String type) {
        Map<String, String> param = new HashMap<String,String>();
        if (isRefresh) {
            page++;
        } else {
            page= 0;
        }

        param.put("page",  page+"");
        // Each request asks for at most 10 results.
        param.put("limit","10");
        param.put("q",q);
        param.put("type",type);
        NetworkUtils.getInstance().newGetRequest(null, "search", param, new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // Clearing waits until a successful response, so a failed reload leaves the
                // current items on screen.
                if (!isRefresh) dataListBaike.clear();
                // Each entry in searchResult is converted to its JSON string and mapped onto
                // SearchBaike by Gson, in response order.
                JSONArray dataArray= (JSONArray)response.get("searchResult");
                for(int i=0;i<dataArray.length();i++){
                    SearchBaike temp=new Gson().fromJson(dataArray.get(i).toString(),SearchBaike.class);
                    dataListBaike.add(temp);
                }
                Bundle bundle=new Bundle();
                bundle.putSerializable("datalist",(Serializable)dataListBaike);
                // The pull indicator has to be closed on both success and failure, or it would
                // stay in its loading state.
                ptrgv_baike.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(int statusCode, String msg) {
                super.onFailure(statusCode, msg);
                // Rolls back the increment so the same page is asked for again. For example, if
                // page 3 fails, the counter returns to 2 and the next pull-up retries 3.
                if (isRefresh) page--;
                ptrgv_baike.onRefreshComplete();
            }
        });
    }

    class GridAdapter extends BaseAdapter {
        private Context mContext;

        /**
         * The mData argument is not kept; every method reads the enclosing fragment's
         * dataListBaike instead.
         */
        public GridAdapter(Context context, List<SearchBaike>mData) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return dataListBaike.size();
        }

        @Override
        public Object getItem(int position) {

            return dataListBaike.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when items are inserted or cleared.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.i("getView", "getView: " + position);
            ViewHolder holder;

            // A new row is inflated and its child views are looked up once. The holder is attached
            // at the end of getView, so a recycled row can return it from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.search_item, null);
                holder = new ViewHolder();
                holder.adapter_img=(ImageView)convertView.findViewById(R.id.image);
                holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
                holder.tv_seller=(TextView)convertView.findViewById(R.id.tv_seller);
                holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);


            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Seller and time fields from the shared row layout are hidden, so each cell shows
            // only an image and a description.
            holder.tv_seller.setVisibility(View.GONE);
            holder.tv_time.setVisibility(View.GONE);

            SearchBaike searchBaike=dataListBaike.get(position);

            ImageLoader mImageLoader = ImageLoader.getInstance();
            // The same placeholder covers loading, an empty URI and a failed load, and images are
            // cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.baike_default_square)
                    .showImageForEmptyUri(R.mipmap.baike_default_square)
                    .showImageOnFail(R.mipmap.baike_default_square)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(false)
                    .considerExifParams(true)
                    .build();
            String imageurl="";
            // Types 2 and 3 use frontUrl. Other types use the first entry of urls, so they need at
            // least one URL in that list.
            if (searchBaike.wikiType==2 ||searchBaike.wikiType==3) {
                imageurl = JudgeImageUrl.IntegerUrl(searchBaike.frontUrl);
            }else{
                imageurl = JudgeImageUrl.IntegerUrl(searchBaike.urls.get(0));
            }
            mImageLoader.displayImage(imageurl,holder.adapter_img, options);
            holder.tv_name.setText(searchBaike.description);
            // The holder is set as the tag on every call, which covers freshly inflated rows.
            convertView.setTag(holder);
            return convertView;
        }

        private class ViewHolder {
            ImageView adapter_img;
            TextView tv_name,tv_seller,tv_time;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (adapter) {
            adapter.notify();
        }

    }

}
