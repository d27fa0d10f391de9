/*
 * Lists every member of the group named by the "tid" extra in a grid, loaded from the local
 * database, and lets the adapter trigger adding or removing members. Adding opens
 * NewGroupFriendsActivity for a result and appends the members it returns. Removing posts a kick
 * request; on response it drops the member from mData, remembers the member's display name and
 * deletes its database row. Each change is followed by notifyDataSetChanged and initTitle to
 * refresh the grid and the member count. The back key leaves delete mode first, and otherwise
 * closes with RESULT_OK.
 */
package com.jalteno.auction.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.newgroup.NewGroupFriendsActivity;
import com.jalteno.auction.adapter.group.GroupSetMemberGidAdapter;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberAllActivity extends TActivity {

    private List<GroupMember> mData;
    private GridView group_member_all_grid;
    private GroupSetMemberGidAdapter mAdapter;
    /**
     * Created lazily on the first successful removal; maps each removed member's id to the remark,
     * or to the name when the remark is not a valid name.
     */
    private HashMap<String, String> mRemovedMembers;
    private String tid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_all);

        group_member_all_grid = (GridView) findViewById(R.id.group_member_all_grid);

        initView();
    }

    /**
     * Builds the title from mData.size(), so it must run after mData is loaded, and it is rerun
     * after each add or remove to keep the count current; for example, 12 members followed by one
     * kick shows 全部成员(11).
     */
    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("全部成员(" + mData.size() + ")");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initView() {
        tid = getIntent().getStringExtra("tid");
        try {
            mData = DatabaseUtils.getGroupMembers(Account.INSTANCE.getInfo(), tid);
            initTitle();
        } catch (SQLException e) {
            e.printStackTrace();
            finish();
        }

        boolean canDeleteMember = getIntent().getBooleanExtra("canDeleteMember", false);

        // Every later change to mData is followed by notifyDataSetChanged on this adapter.
        mAdapter = new GroupSetMemberGidAdapter(this, tid, mData, true, canDeleteMember, false);
        mAdapter.setOnOperationListener(mOperationListener);
        group_member_all_grid.setAdapter(mAdapter);
        group_member_all_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GroupMemberAllActivity.this, PersonalInfoActivity.class);
                // The clicked position indexes mData directly to find the member id to open.
                intent.putExtra("uid", mData.get(position).getMember_id());
                startActivity(intent);
            }
        });

        // Pause image loading while the grid is scrolling
        group_member_all_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading stops while the user drags or flings. When scrolling returns to
                // idle, loading is turned back on and the grid is refreshed so visible cells load
                // their images; the flag check skips that refresh when loading was never paused.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mAdapter.setShouldLoadImage(false);
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!mAdapter.getShouldLoadImage()) {
                        mAdapter.setShouldLoadImage(true);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private GroupSetMemberGidAdapter.OnOperationListener mOperationListener = new GroupSetMemberGidAdapter.OnOperationListener() {
        @Override
        public void onOpreate(int type, int position) {
            // Code 100 starts adding members and 101 removes the member at position; any other
            // code is ignored.
            switch (type) {
                case 100:
                    addMember();
                    break;
                case 101:
                    removeMember(position);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    ArrayList<GroupMember> newAddedMemberArray = (ArrayList<GroupMember>)
                            data.getSerializableExtra("newAddedMemberArray");
                    // Returned members are appended as they are, without checking for ids already
                    // in the list.
                    for (GroupMember member : newAddedMemberArray) {
                        mData.add(member);
                    }
                    mAdapter.notifyDataSetChanged();
                    initTitle();
                }
                break;
        }
    }

    private void addMember() {
        Intent intent = new Intent(this, NewGroupFriendsActivity.class);
        intent.putExtra("group_id", tid);
        // Collects the ids of the current members and hands them to the picker as memberIdArray.
        ArrayList<String> memberIdArray = new ArrayList<String>();
        for (GroupMember memberStruct : mData) {
            memberIdArray.add(memberStruct.getMember_id());
        }
        intent.putStringArrayListExtra("memberIdArray", memberIdArray);
        startActivityForResult(intent, 100);
    }

    private void removeMember(final int position) {
        // A position at or past the end of mData is ignored, so no request is sent.
        if (position < mData.size()) {
            final String uid = mData.get(position).getMember_id();
            LogUtil.v("Kite", "GroupSetMemberGridAdapter delete uid is " + uid);
            try {
                // Builds a body of the form {"tid": tid, "id": [uid]}, where the array holds the
                // one member id.
                JSONObject removeMemberParam = new JSONObject();
                removeMemberParam.put("tid", tid);
                JSONArray removeMemberArray = new JSONArray();
                removeMemberArray.put(uid);
                removeMemberParam.put("id", removeMemberArray);
                NetworkUtils.getInstance().newPostRequest((BaseFragment)null, "group/kick.action", removeMemberParam, new NetworkUtils.AuctionJSONObjectHandler(this) {
                    @Override
                    public void onResponse(JSONObject data) {
                        if (mRemovedMembers == null) {
                            mRemovedMembers = new HashMap<String, String>();
                        }
                        // The list changes only after the server responds, removing the entry
                        // whose member ID was sent.
                        int index = indexOfMember(uid);
                        // A uid that is not found in the list (index -1) ends the handler without
                        // touching the list, the title or the database.
                        if (index < 0) {
                            return;
                        }
                        GroupMember member = mData.remove(index);
                        String name;
                        // The stored display name is the remark when Utils.isNameValid accepts it,
                        // and the member's name otherwise.
                        if (Utils.isNameValid(member.getRemark())) {
                            name = member.getRemark();
                        } else {
                            name = member.getName();
                        }
                        mRemovedMembers.put(member.getMember_id(), name);
                        mAdapter.notifyDataSetChanged();
                        initTitle();

                        try {
                            // Runs after the in-memory list has changed; a database failure is
                            // only printed, so the list and the stored members can differ until
                            // the next load.
                            DatabaseUtils.deleteGroupMember(Account.INSTANCE.getInfo(), tid, uid);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Only delegates to the superclass; on failure the list, the title and the
                        // database are left unchanged.
                        super.onFailure(code, msg);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches linearly from the start and returns the first index whose member id equals uid
     * under the null-tolerant TextUtils.equals, or -1 when none matches.
     */
    private int indexOfMember(String uid) {
        for (int i = 0; i < mData.size(); i++) {
            if (TextUtils.equals(uid, mData.get(i).getMember_id())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            // If delete mode is showing, back only hides it and consumes the key. Otherwise an
            // empty RESULT_OK intent is set and, with no break, control falls into default, so
            // super.onKeyDown handles the key as usual.
            case KeyEvent.KEYCODE_BACK:
                if (mAdapter.getShowDelete()) {
                    mAdapter.hideDelete();
                    handled = true;
                    break;
                }
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
