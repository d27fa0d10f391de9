/*
 * Lists the goods already covered by a deposit for one auction or group. onCreate reads
 * "deposit_type", makes an adapter for that type, sets the title and an item-click listener, and
 * starts one request for page 0 with Integer.MAX_VALUE as the limit, so all results arrive in a
 * single response. Special mode calls ProtocolUtils.hasPayDepositList and parses the JSON array.
 * Quota and delay-limit modes use UseQuotaPageListProtocol. Each success appends the goods to the
 * adapter; an unknown type logs a warning and closes the screen.
 */
package com.jalteno.auction.activity.deposit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AuctionGoodDetailActivity;
import com.jalteno.auction.activity.base.TitleCenterActivity;
import com.jalteno.auction.constants.DepositConstants;
import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.protocol.GetProtocol;
import com.jalteno.auction.protocol.UseQuotaPageListProtocol;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ProtocolUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * Lists goods already covered by a deposit. "deposit_type" picks the data source, the title and
 * the price label: TYPE_QUOTA, TYPE_SPECIAL or TYPE_DELAY_LIMIT (extension).
 */
public class HasPayDepositActivity extends TitleCenterActivity {
    @BindView(R.id.good_list)
    PullToRefreshListView goodListView;
    private HasPayDepositAdapter adapter;
    /**
     * Never changed in the shown code, so every request asks for page 0.
     */
    private int page = 0;

    /**
     * depositType should be TYPE_QUOTA, TYPE_SPECIAL or TYPE_DELAY_LIMIT; any other value closes
     * the screen in onCreate.
     */
    public static void start(Context context, String auctionId, String groupId, int depositType) {
        Intent intent = new Intent(context, HasPayDepositActivity.class);
        intent.putExtra("auction_id", auctionId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("deposit_type", depositType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_has_pay_deposit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HasPayDepositActivity.this.finish();
            }
        });

        // Must run before the adapter is set, because it fills goodListView.
        ButterKnife.bind(this);
        // A missing extra gives TYPE_INVALID. That falls to the last branch, which closes the
        // screen.
        int depositType = getIntent().getIntExtra("deposit_type", DepositConstants.TYPE_INVALID);
        // The adapter keeps the type so it can choose each row's price label.
        adapter = new HasPayDepositAdapter(depositType);
        goodListView.setAdapter(adapter);

        if (depositType == DepositConstants.TYPE_SPECIAL) {
            final String auctionId = getIntent().getStringExtra("auction_id");
            final String groupId = getIntent().getStringExtra("group_id");
            // The list has no header added here, so position maps straight to an adapter item.
            goodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    AuctionGood good = (AuctionGood) adapterView.getAdapter().getItem(position);
                    AuctionGoodDetailActivity.start(HasPayDepositActivity.this,
                            good.getAuctionType(), String.valueOf(good.getGoodId()), groupId);
                }
            });
            getSupportActionBar().setTitle(R.string.title_activity_has_pay_special_deposit);
            // Integer.parseInt needs auction_id to be a decimal integer string; a null or
            // non-numeric value throws NumberFormatException here.
            ProtocolUtils.hasPayDepositList(this, Integer.parseInt(auctionId), page, Integer.MAX_VALUE, new NetworkUtils.AuctionJSONArrayHandler(this) {
                @Override
                public void onResponse(JSONArray list) {
                    // The JSON array is turned into AuctionGood objects and appended to the
                    // adapter.
                    List<AuctionGood> auctionGoods = AuctionGood.fromJsonArray(list);
                    adapter.onMoreGoodsLoaded(auctionGoods);
                }
            });

        } else if (depositType == DepositConstants.TYPE_QUOTA) {
            final String auctionId = getIntent().getStringExtra("auction_id");
            final String groupId = getIntent().getStringExtra("group_id");
            goodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    AuctionGood good = (AuctionGood) adapterView.getAdapter().getItem(position);
                    AuctionGoodDetailActivity.start(HasPayDepositActivity.this,
                            good.getAuctionType(), String.valueOf(good.getGoodId()), groupId);
                }
            });

            // The quota and delay-limit branches both use this title.
            getSupportActionBar().setTitle(R.string.title_activity_has_used_quota_deposit);
            UseQuotaPageListProtocol protocol = new UseQuotaPageListProtocol(this, null, new GetProtocol.GetListProtocolHandler<AuctionGood>(this) {
                @Override
                public void onSuccess(List<AuctionGood> data) {
                    adapter.onMoreGoodsLoaded(data);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Failure handling is left to the base handler; the list stays empty.
                    super.onFailure(code, msg);
                }
            });
            // The quota branch filters the protocol by auction id before setting the page and
            // limit.
            protocol.setAuctionId(auctionId);
            protocol.setPage(page);
            protocol.setLimit(Integer.MAX_VALUE);
            protocol.invoke();
        } else if (depositType == DepositConstants.TYPE_DELAY_LIMIT) {
            // Only group_id is read in this branch; auction_id is not used.
            final String groupId = getIntent().getStringExtra("group_id");
            goodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    AuctionGood good = (AuctionGood) adapterView.getAdapter().getItem(position);
                    AuctionGoodDetailActivity.start(HasPayDepositActivity.this,
                            good.getAuctionType(), String.valueOf(good.getGoodId()), groupId);
                }
            });

            getSupportActionBar().setTitle(R.string.title_activity_has_used_quota_deposit);
            UseQuotaPageListProtocol protocol = new UseQuotaPageListProtocol(this, null, new GetProtocol.GetListProtocolHandler<AuctionGood>(this) {
                @Override
                public void onSuccess(List<AuctionGood> data) {
                    adapter.onMoreGoodsLoaded(data);
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                }
            });
            // This branch sets only the page and the limit on the protocol.
            protocol.setPage(page);
            protocol.setLimit(Integer.MAX_VALUE);
            protocol.invoke();
        } else {
            // Covers a missing extra as well, since it defaults to TYPE_INVALID.
            LogUtil.w("HasPayDepositActivity", "invalid depositType:" + depositType);
            finish();
        }
    }
}
