/*
 * Lists the goods the user follows in a pull-to-refresh list, filled by a single request made in
 * onCreate for page 0 with a limit of Integer.MAX_VALUE, so the whole list arrives in one batch. A
 * tap opens the good's detail screen. A long press asks for confirmation to unfollow and, once the
 * server confirms, removes that row from the adapter. The dialog and network callbacks share the
 * adapter's backing list with the activity, and each row is filled through a ViewHolder kept in
 * the row view's tag.
 */
package com.jalteno.auction.activity.deposit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AuctionGoodDetailActivity;
import com.jalteno.auction.activity.base.TitleCenterActivity;
import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.protocol.AttentionProtocol;
import com.jalteno.auction.protocol.GetMyAttentionListProtocol;
import com.jalteno.auction.protocol.GetProtocol;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.im.ui.EasyAlertDialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuctionGoodListActivity extends TitleCenterActivity {
    @BindView(R.id.good_list)
    PullToRefreshListView goodListView;
    @BindView(R.id.empty_view)
    TextView emptyView;

    /**
     * Holds this activity once onCreate runs; the anonymous listeners and handlers use it to show
     * toasts and dialogs and to start screens.
     */
    private Context context;
    private int page = 0;
    private AuctionGoodAdapter adapter;

    /**
     * Packs the three values as intent extras that onCreate reads back. A missing auction_type
     * falls back to 1 there. groupId is only passed on to the detail screen.
     */
    public static void start(Context context, int auctionType, String auctionId, String groupId) {
        Intent intent = new Intent(context, AuctionGoodListActivity.class);
        intent.putExtra("auction_id", auctionId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("auction_type", auctionType);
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
            public void onClick(View v) {
                finish();
            }
        });
        context = this;
        // Must run before emptyView or goodListView is touched, because those fields stay null
        // until Butter Knife binds them.
        ButterKnife.bind(this);
        final int auctionType = getIntent().getIntExtra("auction_type", 1);
        final String auctionId = getIntent().getStringExtra("auction_id");
        final String groupId = getIntent().getStringExtra("group_id");
        emptyView.setText("暂无关注的拍品");
        adapter = new AuctionGoodAdapter();
        goodListView.setAdapter(adapter);
        goodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The AdapterView's own adapter receives the raw list position, header rows
                // included, so no offset is needed here, unlike in the removal below.
                AuctionGood goodDetail = (AuctionGood) parent.getAdapter().getItem(position);
                // For auction types 2 and 3 the detail screen opens with this screen's type. For
                // any other type, including the default 1, it uses the good's own type.
                if (auctionType == 2 || auctionType == 3) {
                    AuctionGoodDetailActivity.start(context, auctionType, String.valueOf(goodDetail.getGoodId()), groupId);
                } else {
                    AuctionGoodDetailActivity.start(context, goodDetail.getAuctionType(), String.valueOf(goodDetail.getGoodId()), groupId);
                }
            }
        });
        goodListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The position is final so the confirm callback can use it later to find the row
                // to remove.
                final AuctionGood goodDetail = (AuctionGood) parent.getAdapter().getItem(position);
                EasyAlertDialogHelper.createOkCancelDiolag(context, "取消关注", "", true, new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {
                    }

                    @Override
                    public void doOkAction() {
                        AttentionProtocol protocol = new AttentionProtocol(context, null, new NetworkUtils.AuctionJSONObjectHandler(context) {
                            @Override
                            public void onResponse(JSONObject data) throws JSONException {
                                ToastUtil.showToast(context, "已取消关注此拍品");
                                // position counts the ListView's header rows but auctionGoodList
                                // does not, so the header count is subtracted. For example, with
                                // one header view a long press at position 3 removes list index 2.
                                adapter.auctionGoodList.remove(position - goodListView.getRefreshableView().getHeaderViewsCount());
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                super.onFailure(code, msg);
                                ToastUtil.showToast(context, "因网络原因取消关注失败，请稍后重试");
                            }
                        });
                        protocol.setGoodId(String.valueOf(goodDetail.getGoodId()));
                        protocol.invoke();
                    }
                }).show();
                // Returning true marks the long press as consumed, so the ListView does not also
                // fire the item click and open the detail screen.
                return true;
            }
        });
        getSupportActionBar().setTitle("我的关注");
        // On a non-empty result the empty view is hidden and the goods are appended to the
        // adapter's list, which starts empty. An empty result leaves the list empty and shows the
        // empty text instead.
        GetMyAttentionListProtocol protocol = new GetMyAttentionListProtocol(context, null, new GetProtocol.GetListProtocolHandler<AuctionGood>(context) {
            @Override
            public void onSuccess(List<AuctionGood> data) {
                if (data.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    adapter.onMoreGoodsLoaded(data);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        protocol.setAuctionId(auctionId);
        protocol.setPage(0);
        // Integer.MAX_VALUE as the limit asks for every followed good at once, which is why page
        // stays 0 and no further pages are requested.
        protocol.setLimit(Integer.MAX_VALUE);
        protocol.invoke();
    }

    /**
     * Looks up the row's child views once when the row is inflated, so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        private View view;
        private Context context;
        private ImageView imageView;
        private TextView name;
        private TextView price;
        private int depositType;

        public ViewHolder(View itemView) {
            view = itemView;
            context = itemView.getContext();
            imageView = (ImageView) itemView.findViewById(R.id.good_image);
            name = (TextView) itemView.findViewById(R.id.good_name);
            price = (TextView) itemView.findViewById(R.id.good_price);
        }

        public void refresh(AuctionGood good) {
            ImageLoader.getInstance().displayImage(good.getFirstImage(), imageView);
            // The name line is the good's order number, formatted through the auction_order
            // string, then a space, then the good's name.
            name.setText(context.getString(R.string.auction_order, good.getOrder()) + " " + good.getName());
            price.setText(context.getString(R.string.special_auction_good_start_price, good.getStartPrice()));
        }
    }

    /**
     * Its list is only appended to through onMoreGoodsLoaded and shortened by the activity's
     * unfollow callback, which reaches the private field directly because it is in the enclosing
     * class.
     */
    public static class AuctionGoodAdapter extends BaseAdapter {

        private List<AuctionGood> auctionGoodList = new ArrayList<>();

        /**
         * Appends rather than replaces, so passing the same goods twice shows them twice.
         */
        public void onMoreGoodsLoaded(List<AuctionGood> auctionGoodList) {
            this.auctionGoodList.addAll(auctionGoodList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return auctionGoodList.size();
        }

        @Override
        public Object getItem(int position) {
            return auctionGoodList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, not the good's id, so it changes when a row above
            // is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means there is no recycled row: a new one is inflated and its
            // holder is stored in the tag. Otherwise the stored holder is reused and only rebound
            // to the new item.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_pay_deposit_good_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.refresh((AuctionGood) getItem(position));
            return convertView;
        }
    }
}
