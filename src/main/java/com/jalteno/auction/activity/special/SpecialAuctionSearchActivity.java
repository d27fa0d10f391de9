/*
 * Searches the goods of one auction by keyword. start() packs the auction id into the intent, and
 * onCreate binds an adapter to the shared results list. onCreateOptionsMenu expands the search
 * field at once and wires its listeners. A submitted query sends a GET to auctiongood/search with
 * "auctionid" and "keyword" behind a modal progress dialog. The response replaces the list
 * contents in place, toggles the empty view and refreshes the adapter. Closing the search field or
 * pressing toolbar navigation finishes the screen, and finish collapses the search item first.
 */
package com.jalteno.auction.activity.special;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalteno.auction.R;
import com.jalteno.auction.adapter.special.SpecialAuctionSearchResultAdapter;
import com.jalteno.auction.model.AuctionGoodSearchResult;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpecialAuctionSearchActivity extends AppCompatActivity {

    /**
     * Shared by start(), which writes the id, and onCreate, which reads it back.
     */
    private static final String EXTRA_AUCTION_ID = "auction_id";
    private MenuItem searchItem;
    /**
     * The adapter holds this same list instance, so query fills it in place rather than
     * reassigning the field.
     */
    private List<AuctionGoodSearchResult> results=new ArrayList<>();
    private String auctionId;
    private View emptyView;
    private ListView resultListView;
    private SpecialAuctionSearchResultAdapter resultAdapter;

    /**
     * Entry point for callers. The auction id given here scopes every later search.
     */
    public static final void start(Context context,String auctionId){
        Intent intent=new Intent(context,SpecialAuctionSearchActivity.class);
        intent.putExtra(EXTRA_AUCTION_ID,auctionId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_auction_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        auctionId=getIntent().getStringExtra(EXTRA_AUCTION_ID);
        emptyView=findViewById(R.id.result_empty_view);
        resultListView=(ListView)findViewById(R.id.result_list_view);
        resultAdapter=new SpecialAuctionSearchResultAdapter(results);
        resultListView.setAdapter(resultAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_auction_search, menu);
        // Expanding the item at creation opens the search field without an extra tap.
        searchItem = menu.findItem(R.id.action_left);
        searchItem.expandActionView();

        SearchView searchView=(SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setBackgroundResource(R.drawable.rectangle_solid_radius_fff4f4f4);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Closing the search field ends the whole screen.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                finish();
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Searches run only on submit. onQueryTextChange returns false, so typing alone
                // sends no request.
                query(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Reaches the support SearchView's inner text field by its id to set text size and
        // colours.
        TextView txtSearch = (TextView) searchView.findViewById(R.id.search_src_text);
        txtSearch.setTextSize(14);
        txtSearch.setTextColor(getResources().getColor(R.color.black));
        txtSearch.setHintTextColor(getResources().getColor(R.color._ff999999));
        return true;
    }

    /**
     * searchItem is assigned in onCreateOptionsMenu. Collapsing it before super.finish() closes
     * the expanded search field.
     */
    @Override
    public void finish() {
        searchItem.collapseActionView();
        super.finish();
    }

    private void query(String keyword){
        HashMap<String,String> param=new HashMap<>();
        param.put("auctionid",auctionId);
        param.put("keyword",keyword);
        // Both onResponse and onFailure dismiss this dialog.
        final ProgressDialog dialog=ProgressDialog.show(this,getString(R.string.waiting),null);
        NetworkUtils.getInstance().newGetRequest(this,"auctiongood/search", param, new NetworkUtils.AuctionJSONArrayHandler(this){

            @Override
            public void onResponse(JSONArray arr) {
                dialog.dismiss();
                // Clearing first makes each search replace, not append to, the previous results.
                results.clear();
                for (int i=0;i<arr.length();i++){
                    try {
                        // Each element is parsed by fastjson. One that throws is skipped and the
                        // loop goes on, so three elements with the second failing yield two
                        // results.
                        results.add(JSON.parseObject(arr.getJSONObject(i).toString(), AuctionGoodSearchResult.class));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The empty view shows only when no element parsed.
                if (results.size()>0){
                    emptyView.setVisibility(View.GONE);
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                }
                resultAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String exception) {
                dialog.dismiss();
                // Error code 402 gets its own toast, and any other code goes to the base handler's
                // onFailure.
                if (errorCode==402)
                    ToastUtil.showToast(SpecialAuctionSearchActivity.this,"请最少输入两个字");
                else
                    super.onFailure(errorCode, exception);
            }
        });
    }
}
