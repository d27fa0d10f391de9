/*
 * Shows the list of upcoming auctions for one group chat, identified by the "tid" argument. Once
 * the view is bound, getAuctionPreview sends a GET to group/auction.will and turns each returned
 * JSON object into a map through AbsMsgTeamActivity.getGoodInfo. It hands those rows to a
 * GroupChatAuctionAdapter, or shows the empty-state view when the response is empty. The adapter
 * reports item taps to one shared listener, which either toggles an auction reminder through a
 * POST or opens the large-image viewer. The fields keep the receiver id, the parsed rows and the
 * adapter from one load to the next.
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

@SuppressLint("WrongConstant")
public class GroupChatAuctionPreviewFragment extends Fragment {

    // views
    @BindView(R.id.group_chat_comingsoon_list)
    public ListView groupChatAuctionPreviewList;

    @BindView(R.id.group_chat_back_to_top)
    public ImageView returnToTop;

    @BindView(R.id.grou_auction_list_empty_layout)
    public View mEmptyView;

    // adapters
    private GroupChatAuctionAdapter mAuctionAdapter;

    // data
    private String mReceiverid;
    /**
     * Reused across loads: it is cleared before each refill so rows from an earlier response never
     * remain, and this same list instance is what the adapter receives.
     */
    private List<Map<String, Object>> comingsoonData = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, since a missing bundle throws
        // here. A missing "tid" key leaves the id null, and that null is passed on as the
        // request's id parameter and to the adapter.
        mReceiverid = getArguments().getString("tid");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.group_chat_auction_preview_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before the lines below and the request, because they and the response
        // callback all use the bound fields.
        ButterKnife.bind(this, view);
        // The empty-state layout holds its own image view, and this line sets it to the
        // group-auction picture.
        ImageView img = (ImageView) mEmptyView.findViewById(R.id.list_empty_img);
        img.setImageResource(R.drawable.group_auction_empty_img);
        getAuctionPreview();
    }

    private void getAuctionPreview() {
        ActivityProgressUtils.showProgress(getActivity());
        // The empty view stays hidden while loading; only an empty response turns it back on.
        mEmptyView.setVisibility(View.GONE);
        Map<String, String> comingSoonParams = new HashMap<>();
        comingSoonParams.put("id", mReceiverid);
        NetworkUtils.getInstance().newGetRequest(null, "group/auction.will", comingSoonParams, new
                NetworkUtils.AuctionJSONArrayHandler(getActivity()) {
                    @Override
                    public void onResponse(JSONArray list) {
                        ActivityProgressUtils.hideProgress(getActivity());
                        // An empty array hides both the list and the back-to-top button and shows
                        // only the empty view.
                        if (list.length() == 0) {
                            groupChatAuctionPreviewList.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                            returnToTop.setVisibility(View.GONE);
                        } else {
                            returnToTop.setVisibility(View.VISIBLE);
                            comingsoonData.clear();
                            // A malformed element is logged and skipped, so the adapter can
                            // receive fewer rows than the response contained.
                            for (int i = 0, length = list.length(); i < length; i++) {
                                try {
                                    JSONObject auctionObject = list.getJSONObject(i);
                                    comingsoonData.add(AbsMsgTeamActivity.getGoodInfo(auctionObject, false));
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                            }
                            // The adapter is built only once, together with the click listener;
                            // later loads just push the refreshed rows into it through updateData.
                            if (mAuctionAdapter == null) {
                                mAuctionAdapter = new GroupChatAuctionAdapter(comingsoonData, false, getActivity(),
                                        mReceiverid);
                                mAuctionAdapter.setOnItemClickListener(mOnAuctionItemClickListener);
                            } else {
                                mAuctionAdapter.updateData(comingsoonData, false);
                            }
                            // Setting the adapter after every non-empty load also covers the first
                            // load, when the list had no adapter yet.
                            groupChatAuctionPreviewList.setAdapter(mAuctionAdapter);
                            // Tapping the button scrolls the list back to its first row.
                            returnToTop.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    groupChatAuctionPreviewList.setSelection(0);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // On failure an error toast is shown and the progress indicator is
                        // cleared, while the list and the empty view keep their current state.
                        ToastUtil.showToast(getActivity(), "网络连接错误，请稍后再试！");
                        ActivityProgressUtils.hideProgress(getActivity());
                    }
                });
    }

    /**
     * Receives item taps from the adapter. The alarm handler posts the inverse of the current
     * reminder state. With isRemind true it sends is_remind 0, and on success it deactivates the
     * view and shows the reminder-off string. With isRemind false it sends 1, activates the view
     * and shows the reminder-on string.
     */
    private GroupChatAuctionAdapter.OnItemClickListener mOnAuctionItemClickListener = new GroupChatAuctionAdapter
            .OnItemClickListener() {
        @Override
        public void onAlarmClickListener(View v, int goodId, boolean isRemind) {
            try {
                NetworkUtils.getInstance().newPostRequest(null, "auction/remind", new JSONObject().put("is_remind",
                        isRemind ? 0 : 1).put("auction_id", String.valueOf(goodId)), new NetworkUtils
                        .AuctionJSONObjectHandler(getActivity()) {
                    @Override
                    public void onResponse(JSONObject data) {
                        v.setActivated(!isRemind);
                        int i = isRemind ? R.string.auction_remind_off : R.string.auction_remind_on;
                        Toast.makeText(getActivity(), i, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onImgClickListener(boolean IsOver, int auctionId, ArrayList goodIds) {
            // Opens the image viewer at position 0 for the tapped auction; IsOver plays no part
            // here.
            BigImageActivity.start(getActivity(), mReceiverid, 0, auctionId, goodIds);
        }
    };
}
