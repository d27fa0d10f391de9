/*
 * Lists the ended auctions of one group chat. onCreate takes the group id from the arguments, and
 * onViewCreated binds the views, sets the empty-state image and requests "group/auction.end". The
 * response either switches to the empty view or converts each JSON entry with
 * AbsMsgTeamActivity.getGoodInfo into a row for GroupChatAuctionAdapter. Row callbacks post remind
 * toggles to "auction/remind" or open BigImageActivity with the auction's good ids.
 */
package com.jalteno.auction.activity.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.BigImageActivity;
import com.jalteno.auction.adapter.group.GroupChatAuctionAdapter;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊Auction过期Fragment
 */

@SuppressLint("WrongConstant")
public class GroupChatAuctionOverdueFragment extends Fragment{
    @BindView(R.id.group_chat_back_to_top)
    public ImageView returnToTop;
    private String mReceiverid;
    private GroupChatAuctionAdapter mAuctionAdapter;
    /**
     * A single list, reused across loads and handed to the adapter, which reads these rows.
     */
    private List<Map<String, Object>> overdateData = new ArrayList<>();
    @BindView(R.id.group_chat_overdate_list)
    public ListView groupChatOverdateList;

    @BindView(R.id.grou_auction_list_empty_layout)
    public View mEmptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires an arguments bundle. The "tid" value is sent as "id" in the request and passed
        // to the adapter and the image screen.
        mReceiverid = bundle.getString("tid");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_chat_auction_overdue_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before mEmptyView or the list are used below.
        ButterKnife.bind(this, view);
        ImageView emptyImg = mEmptyView.findViewById(R.id.list_empty_img);
        emptyImg.setImageResource(R.drawable.group_auction_empty_img);
        getOverDate();
    }

    private void getOverDate() {
        // The progress indicator is hidden in both the success and the failure callbacks.
        ActivityProgressUtils.showProgress(getActivity());
        // Hidden while loading, so the empty view shows only after an empty response.
        mEmptyView.setVisibility(View.GONE);
        Map<String, String> overDateParams;
        overDateParams = new HashMap<>();
        overDateParams.put("id",mReceiverid);
        NetworkUtils.getInstance()
                .newGetRequest(null,
                        "group/auction.end",
                        overDateParams,
                        new NetworkUtils.AuctionJSONArrayHandler(getActivity()){
                            @Override
                            public void onResponse(JSONArray list) {
                                ActivityProgressUtils.hideProgress(getActivity());
                                // An empty array hides the list and the back-to-top button and
                                // shows the empty layout.
                                if (list.length() == 0) {
                                    groupChatOverdateList.setVisibility(View.GONE);
                                    mEmptyView.setVisibility(View.VISIBLE);
                                    returnToTop.setVisibility(View.GONE);
                                } else {
                                    returnToTop.setVisibility(View.VISIBLE);
                                    // Cleared before refilling so repeated loads do not duplicate
                                    // rows.
                                    overdateData.clear();
                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject auctionObject;
                                        // An entry that fails to parse is logged and skipped; the
                                        // other entries are still added.
                                        try {
                                            auctionObject = list.getJSONObject(i);
                                            overdateData.add(AbsMsgTeamActivity.getGoodInfo(auctionObject,true));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The first non-empty response creates the adapter and
                                    // attaches the row listener. Later responses pass the
                                    // refreshed list to updateData instead.
                                    if(mAuctionAdapter == null) {
                                        mAuctionAdapter = new GroupChatAuctionAdapter(overdateData,true,getActivity(),mReceiverid);
                                        mAuctionAdapter.setOnItemClickListener(mOnAuctionItemClickListener);
                                    } else {
                                        mAuctionAdapter.updateData(overdateData,true);
                                    }
                                    groupChatOverdateList.setAdapter(mAuctionAdapter);
                                    returnToTop.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Jumps the list back to its first row.
                                            groupChatOverdateList.setSelection(0);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(int errno, String err) {
                                // On failure only a toast is shown. The list and the empty view
                                // keep whatever state they had.
                                ToastUtil.showToast(getActivity(), "网络连接错误，请稍后再试！");
                                ActivityProgressUtils.hideProgress(getActivity());
                            }
                        });
    }

    private GroupChatAuctionAdapter.OnItemClickListener mOnAuctionItemClickListener = new
            GroupChatAuctionAdapter.OnItemClickListener() {
        @Override
        public void onAlarmClickListener(final View v, final int goodId, final boolean isRemind) {
            try {
                NetworkUtils.getInstance()
                        .newPostRequest(null,
                                "auction/remind",
                                new JSONObject()
                                        .put("is_remind", isRemind ? 0 : 1)
                                        .put("auction_id", String.valueOf(goodId)),
                                new NetworkUtils.AuctionJSONObjectHandler(getActivity()){
                            @Override
                            public void onResponse(JSONObject data) {
                                v.setActivated(!isRemind);
                                int content;
                                content = !isRemind? R.string.auction_remind_on:R.string.auction_remind_off;
                                Toast.makeText(getActivity(),
                                        content,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
            } catch (JSONException e) {
                // If building the body fails, the error is logged and no request is sent.
                e.printStackTrace();
            }
        }

        @Override
        public void onImgClickListener(boolean IsOver,int auctionId, ArrayList goodIds) {
            // Opens the image screen with the group id, a fixed identity of 0, the auction id and
            // its good ids.
            int mIdentity = 0;
            BigImageActivity.start(getActivity(), mReceiverid, mIdentity,auctionId,goodIds);
        }
    };


}
