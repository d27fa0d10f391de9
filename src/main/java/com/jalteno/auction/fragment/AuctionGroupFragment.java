/*
 * Shows the recent conversation list fed by a bound LocalService. On bind it installs a
 * recent-message listener, then either renders the service's current list or asks the service to
 * query. Each incoming list gets a display time string per entry from its absolute_time, is
 * sorted, and is handed to AuctionGroupAdapter. Tapping a row sends a mark-read intent to
 * LocalService and then opens a P2P chat, team chat or auction notice screen, chosen by
 * session_type. Swiping a row of view type 1 reveals a delete action that sends a remove intent
 * carrying the row's contact_id.
 */
package com.jalteno.auction.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AuctionInfoActivity;
import com.jalteno.auction.activity.message.AbsMsgP2PActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.adapter.AuctionGroupAdapter;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.TimeUtils;
import com.jalteno.auction.utils.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 拍卖分组消息Fragment
 */
public class AuctionGroupFragment extends BaseFragment {

    private SwipeMenuListView listview;
    /**
     * Built in onCreateView with whatever mRecentList holds then, which is null until a list
     * arrives from the service; later lists reach it through updateData.
     */
    private AuctionGroupAdapter adapter;
    private LocalService mService;
    private List<Map<String, Object>> mRecentList;
    /**
     * Reference moment captured once per view creation; every entry's display time is worked out
     * relative to it, not to the moment the list arrives.
     */
    private long currentDateMills;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d("groupfrag", "AuctionGroupFragment onActivityCreated");
        // The guide dialog is shown at most once: the stored flag is set right after showing it,
        // so later creations skip it.
        if (!UserModel.getUserGuideDialgoFlage(getActivity(), "user_guide_auction_group_dialog")) {
            Utils.showUserGuideDialog(getActivity(), R.drawable.user_guide_auction_group_dialog);
            UserModel.setUserGuideDialogFlage(true, getActivity(), "user_guide_auction_group_dialog");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("groupfrag", "AuctionGroupFragment onCreateView start");
        View view = inflater.inflate(R.layout.auctionggroup_listviewlayout, null);
        currentDateMills = TimeUtils.getCurrentDateMills();

        listview = (SwipeMenuListView) view.findViewById(R.id.auction_listview);
        adapter = new AuctionGroupAdapter(mRecentList);
        listview.setAdapter(adapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                if (menu.getViewType() == 1) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            getActivity());
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                    // set item width
                    deleteItem.setWidth(140);
                    // set a icon
                    deleteItem.setIcon(R.drawable.ic_delete);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            }
        };
        listview.setMenuCreator(creator);
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                LogUtil.i("menufrag", "removed " + position);

                Intent intent = new Intent(getActivity(), LocalService.class);
                intent.setAction("auction.remove.recent.message");
                // position indexes mRecentList, the list last given to the adapter, so the
                // contact_id matches the swiped row. Removal is left to LocalService through the
                // action string.
                String mContactId = (String) mRecentList.get(position).get("contact_id");
                intent.putExtra("contact_id", mContactId);
                getActivity().startService(intent);
                return true;
            }
        });

        View empty = view.findViewById(R.id.auction_empty_view);
        ImageView empty_img = (ImageView) empty.findViewById(R.id.list_empty_img);
        empty_img.setImageResource(R.drawable.chat_list_empty_img);
        // The empty view shows while the adapter reports no rows, including before any list has
        // arrived.
        listview.setEmptyView(empty);
        listview.setOnItemClickListener(mClickListener);
        LogUtil.d("groupfrag", "AuctionGroupFragment onCreateView end");
        return view;
    }


    private static boolean toResume = false;

    /**
     * Sorts mRecentList in place with the comparator and then hands the same list object to the
     * adapter.
     */
    private void updateAdapter() {
        Collections.sort(mRecentList, comparator);
        adapter.updateData(mRecentList);

    }

    private void updateRecentMessages(final List<Map<String, Object>> list) {
        // A null list is ignored, and so is a callback after the fragment has left its activity,
        // since getShowTime needs the activity as its context.
        if (getActivity() == null || list == null) {
            return;
        }
        // Keeps the very list passed in, so the time strings added and the sort below change that
        // list object.
        mRecentList = list;

        // keeps the previous item's time when an entry has none
        long time = 0;
        for (Map<String, Object> map : mRecentList) {
            try {
                // A missing absolute_time unboxes null and throws NullPointerException, and a
                // non-Long value throws ClassCastException. Both are caught, so time stays at the
                // previous entry's value, or at 0 for the first entry.
                time = (Long) map.get("absolute_time");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String date_str = TimeUtils.getShowTime(
                    currentDateMills, time, getActivity());
            // "time" is written only when getShowTime returns a string; otherwise any earlier
            // value in that map stays.
            if (date_str != null) {
                map.put("time", date_str);
            }
        }
        updateAdapter();
    }

    /**
     * String session types (P2P, Team) send -1 as the second extra and Integer types send their
     * own value. Any other type, including null, sends no second extra at all.
     */
    private static void setMessageRead(Context mContext, String key_id, Object session_type) {
        Intent service = new Intent(mContext, LocalService.class);
        service.setAction("auction.set.message.read");
        service.putExtra("auction.set.message.read.extra", key_id);
        if (session_type instanceof String) {
            service.putExtra("auction.set.message.read.extra.2", -1);
        } else if (session_type instanceof Integer) {
            service.putExtra("auction.set.message.read.extra.2", ((Integer) session_type).intValue());
        }
        mContext.startService(service);
    }

    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Map<String, Object> map = mRecentList.get(position);
            String key_id = (String) map.get("contact_id");
            Object session_type = map.get("session_type");
            setMessageRead(getContext(), key_id, session_type);

            if (session_type instanceof String) {
                String type = (String) session_type;
                if ("P2P".equals(type)) {
                    Intent intent = new Intent(getActivity(), AbsMsgP2PActivity.class);
                    intent.putExtra("accid", key_id);
                    getActivity().startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.activity_slide_in_right,
                            R.anim.activity_slide_out_left);
                } else if ("Team".equals(type)) {

                    Intent intent = new Intent(getActivity(), AbsMsgTeamActivity.class);
                    intent.putExtra("group_id", key_id);
                    getActivity().startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.activity_slide_in_right,
                            R.anim.activity_slide_out_left);
                }
                // auction notify
            } else if (session_type instanceof Integer) {
                Intent intent = new Intent(getActivity(), AuctionInfoActivity.class);
                getActivity().startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.activity_slide_in_right,
                        R.anim.activity_slide_out_left);
            }
        }
    };

    // newest first, entries without a time last
    private Comparator<Map<String, Object>> comparator = new Comparator<Map<String, Object>>() {
        @Override
        public int compare(Map<String, Object> o1, Map<String, Object> o2) {
            Object time1 = o1.get("absolute_time");
            Object time2 = o2.get("absolute_time");

            if (time1 == null) {
                return time2 == null ? 0 : 1;
            }
            if (time2 == null) {
                return -1;
            }

            return (long) time2 > (long) time1 ? 1 :
                    (long) time2 == (long) time1 ? 0 : -1;
        }
    };


    /**
     * Every list the service pushes goes through updateRecentMessages, which applies the same null
     * and detached checks.
     */
    private LocalService.OnRecentMessageListener mRecentListener = new LocalService.OnRecentMessageListener() {
        @Override
        public void onRecentMessage(List<Map<String, Object>> list) {
            LogUtil.d("test", "onRecentMessage");
            updateRecentMessages(list);
        }
    };

    @Override
    protected void onUnbindLocal() {
        // Clearing the listener before dropping the reference stops the service from calling back
        // into this fragment after unbinding.
        if (mService != null) {
            mService.setOnRecentListener(null);
            mService = null;
        }
    }

    @Override
    protected void onBindLocal(LocalService service) {
        LogUtil.d("groupfrag", "--------onBindLocal-----------");
        mService = service;
        if (mRecentListener == null) {
            LogUtil.d("groupfrag", "--------Onbaind mService mRecentListener =null-----------");
        }
        // The listener is installed before the current list is read, so a list the service pushes
        // during this method still reaches updateRecentMessages.
        mService.setOnRecentListener(mRecentListener);
        LogUtil.d("groupfrag", "--------mService-----------" + mService.toString());
        showCenterLoadLayer("更新中...");
        List<Map<String, Object>> list = mService.getRecentList();
        // A null cached list triggers queryRecent, and this method then renders nothing itself. A
        // non-null list is rendered at once.
        if (list == null) {
            mService.queryRecent();
        } else {
            updateRecentMessages(list);
        }
        // Show and cancel happen within the same call, so the loading layer only covers this
        // synchronous part and not any query started above.
        cancelLoadLayer();
    }


}
