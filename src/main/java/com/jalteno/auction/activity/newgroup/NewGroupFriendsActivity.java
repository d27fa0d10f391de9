/*
 * Lets the user pick friends to add to a group. On start it fetches invitable friends for the
 * group and drops those whose ids are in the passed member list. It then sorts the rest by pinyin
 * with letter header maps and binds them to an indexed list; each selection adds an avatar to a
 * horizontal strip and each deselection removes it. The confirm button posts the selected ids to
 * the "friend" endpoint and saves the new members to the local database. It then opens the group's
 * message screen or returns the members as the result, depending on the create-group flag read
 * from the intent.
 */
package com.jalteno.auction.activity.newgroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.adapter.NewGroupFriendsListAdapter;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.ContactManager;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.PinyinComparator;
import com.jalteno.auction.utils.ShareUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.auction.views.IndexScroller;
import com.jalteno.auction.views.IndexableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupFriendsActivity extends TActivity {

    private RelativeLayout new_group_friends_wechat_layout;
    private RelativeLayout new_group_friends_qq_layout;
    private RelativeLayout new_group_friends_contact_layout;
    private RelativeLayout new_group_friends_qrcode_layout;
    private IndexableListView new_group_friends_list;
    private ImageView new_group_friends_empty;
    private IndexScroller new_group_friends_list_indicator;
    private TextView new_group_friends_list_tag;
    /**
     * Hidden in onCreate and shown on the first selection; holds one avatar per selected friend.
     */
    private HorizontalScrollView new_group_friends_scroll;
    private LinearLayout new_group_friends_scroll_layout;

    private NewGroupFriendsListAdapter mAdapter;
    /**
     * Friend maps hold "name", "id", "imageUrl" and, after sorting, "index"; header maps hold only
     * "index". Positions reported by the adapter index into this list.
     */
    private List<Map<String, Object>> mData = new ArrayList<>();
    private View.OnClickListener onClickListener;
    /**
     * Maps an mData position to the avatar view added for it, so a deselection can remove the
     * matching view.
     */
    private Map<Integer, ImageView> viewMap = new HashMap<>();

    private String im_id;
    private boolean isCreateGroup;
    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent; getData
     * checks for null before using it.
     */
    private ArrayList<String> memberIdArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group_friends);

        new_group_friends_scroll = (HorizontalScrollView) findViewById(R.id.new_group_friends_scroll);
        new_group_friends_scroll.setVisibility(View.INVISIBLE);
        new_group_friends_scroll_layout = (LinearLayout) findViewById(R.id.new_group_friends_scroll_layout);
        new_group_friends_wechat_layout = (RelativeLayout) findViewById(R.id.new_group_friends_wechat_layout);
        new_group_friends_qq_layout = (RelativeLayout) findViewById(R.id.new_group_friends_qq_layout);
        new_group_friends_contact_layout = (RelativeLayout) findViewById(R.id.new_group_friends_contact_layout);
        new_group_friends_qrcode_layout = (RelativeLayout) findViewById(R.id.new_group_friends_qrcode_layout);
        new_group_friends_list = (IndexableListView) findViewById(R.id.new_group_friends_list);
        new_group_friends_empty = (ImageView) findViewById(R.id.new_group_friends_empty);
        new_group_friends_list_indicator = (IndexScroller) findViewById(R.id.new_group_friends_list_indicator);
        new_group_friends_list_tag = (TextView) findViewById(R.id.new_group_friends_list_tag);

        im_id = getIntent().getStringExtra("group_id");
        // The create-group flag comes from the boolean extra named "group_name" and defaults to
        // false.
        isCreateGroup = getIntent().getBooleanExtra("group_name", false);
        memberIdArray = getIntent().getStringArrayListExtra("memberIdArray");

        initTitle();
        initViews();
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewGroupFriendsActivity.this.finish();
            }
        });
        commonTitle.setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mAdapter is only set once the friend list has loaded, so confirming before that
                // leaves the screen through cancleAddFriend.
                if (mAdapter != null) {
                    ActivityProgressUtils.showProgress(NewGroupFriendsActivity.this);
                    final List<Integer> selectedFriendsIndex = mAdapter.getSelectedFriendsIndex();
                    // With nothing selected no request is sent. One member is built per selected
                    // index, so this non-empty check is what gives get(0) in onResponse an
                    // element.
                    if (selectedFriendsIndex == null || selectedFriendsIndex.isEmpty()) {
                        ActivityProgressUtils.hideProgress(NewGroupFriendsActivity.this);
                        cancleAddFriend();
                        return;
                    }
                    NetworkUtils.getInstance().newPostRequest(null, "friend",
                            getInviteFriendsObject(im_id, selectedFriendsIndex),
                            new NetworkUtils.AuctionJSONObjectHandler(NewGroupFriendsActivity.this) {
                                @Override
                                public void onResponse(JSONObject data) {
                                    ActivityProgressUtils.hideProgress(NewGroupFriendsActivity.this);

                                    ArrayList<GroupMember> newAddedMemberArray = getNewAddedMemberArray(selectedFriendsIndex);
                                    try {
                                        int num = 0;
                                        for (GroupMember member : newAddedMemberArray) {
                                            // A member already stored for this group is logged and
                                            // not inserted again; num sums only what createMember
                                            // returns.
                                            if (DatabaseUtils.getGroupMember(member.getGroup(), member.getMember_id()) == null) {
                                                num += DatabaseUtils.createMember(member);
                                            } else {
                                                LogUtil.i("jade", "已存在" + member.getName());
                                            }
                                        }
                                        List<GroupMember> numList = DatabaseUtils.getGroupMembers(newAddedMemberArray.get(0).getGroup());
                                        LogUtil.i("jade", "add members num = " + num + ",newAddedMemberArray.size = " + newAddedMemberArray.size() + ",now total =" + numList.size());
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }

                                    // In the create-group flow the next screen is the group's
                                    // message screen; otherwise the caller receives the new
                                    // members with RESULT_OK.
                                    if (isCreateGroup) {
                                        Intent intent = new Intent(NewGroupFriendsActivity.this, AbsMsgTeamActivity.class);
                                        intent.putExtra("group_id", im_id);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("newAddedMemberArray", newAddedMemberArray);
                                        setResult(RESULT_OK, intent);
                                    }
                                    finish();
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    // On failure the progress is hidden and the screen stays open
                                    // with its selection, so the user can confirm again.
                                    super.onFailure(code, msg);
                                    ActivityProgressUtils.hideProgress(NewGroupFriendsActivity.this);
                                }
                            });
                } else {
                    cancleAddFriend();
                }
            }
        });
        commonTitle.setTitle(getString(R.string.add_group_member));
    }

    /**
     * 未选择好友，点击确定按钮则默认为退出此界面
     */
    private void cancleAddFriend() {
        // Mirrors the success path: creating a group still opens its message screen, while adding
        // to an existing group reports RESULT_CANCELED.
        if (isCreateGroup) {
            Intent intent = new Intent(NewGroupFriendsActivity.this, AbsMsgTeamActivity.class);
            intent.putExtra("group_id", im_id);
            startActivity(intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private JSONObject getInviteFriendsObject(String im_id, List<Integer> selectedFriendsIndex) {
        JSONArray selectedFriendsArray = new JSONArray();
        // Each selected position is looked up in mData, so the indexes must be positions in the
        // same list the adapter shows.
        for (int i : selectedFriendsIndex) {
            selectedFriendsArray.put(mData.get(i).get("id"));
        }

        // Request body example: {"method":"0","tid":"g1","id":["u1","u2"]} for group g1 with
        // friends u1 and u2 selected.
        JSONObject inviteFriendsObject = new JSONObject();
        try {
            inviteFriendsObject.put("method", "0");
            inviteFriendsObject.put("tid", im_id);
            inviteFriendsObject.put("id", selectedFriendsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return inviteFriendsObject;
    }

    private ArrayList<GroupMember> getNewAddedMemberArray(List<Integer> selectedFriendsIndex) {
        ArrayList<GroupMember> addedMemberArray = new ArrayList<>();
        // The group is looked up once and the same object is set on every new member.
        Contact group = ContactManager.INSTANCE.getContact(Account.INSTANCE.getInfo(), im_id, Contact.Type.GROUP);
        for (int i : selectedFriendsIndex) {
            GroupMember member = new GroupMember();
            member.setMember_id((String) mData.get(i).get("id"));
            member.setName((String) mData.get(i).get("name"));
            member.setFavicon_url((String) mData.get(i).get("imageUrl"));
            member.setIdentity(0);
            member.setGroup(group);
            addedMemberArray.add(member);
        }
        return addedMemberArray;
    }

    private void initViews() {
        new_group_friends_list.setEmptyView(new_group_friends_empty);

        // The contact entry opens the phone-contacts screen; the qrcode entry shares a link
        // carrying this group's id through ShareUtils.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.new_group_friends_contact_layout:
                        Intent intent = new Intent(NewGroupFriendsActivity.this, NewGroupContactActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.new_group_friends_qrcode_layout:
                        String url = "https://share.example/share/toFriends.html?group_id=" + im_id;
                        ShareUtils.shareToWx(NewGroupFriendsActivity.this, 0, url);
                }
            }
        };
        new_group_friends_wechat_layout.setOnClickListener(onClickListener);
        new_group_friends_qq_layout.setOnClickListener(onClickListener);
        new_group_friends_contact_layout.setOnClickListener(onClickListener);
        new_group_friends_qrcode_layout.setOnClickListener(onClickListener);

        // Loading starts only after the listeners are set; the list shows its empty view until the
        // response arrives.
        getData();
    }

    private void getData() {
        Map<String, String> friendsParam = new HashMap<>();
        friendsParam.put("tid", im_id);
        // The progress shown here is hidden at the end of onResponse and in onFailure.
        ActivityProgressUtils.showProgress(this);
        NetworkUtils.getInstance().newGetRequest(null, "group/invite.action",
                friendsParam, new NetworkUtils.AuctionJSONArrayHandler(this) {
                    @Override
                    public void onResponse(JSONArray data) {
                        LogUtil.v("Kite", "NewGroupFriendsActivity data is " + data.toString());
                        try {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject cur = data.getJSONObject(i);
                                // Friends whose ids are already in memberIdArray are left out, so
                                // existing members are not offered again.
                                if (memberIdArray != null && memberIdArray.contains(cur.getString("id"))) {
                                    continue;
                                }
                                Map<String, Object> temp = new HashMap<>();
                                temp.put("name", cur.getString("nick_name"));
                                temp.put("id", cur.getString("id"));
                                temp.put("imageUrl", cur.getString("favicon_url"));
                                mData.add(temp);
                            }
                            // Sorting adds the header maps, so it must run before the adapter is
                            // built in setDataToList.
                            sortFrinedsNames("name");
                            setDataToList();
                            ActivityProgressUtils.hideProgress(NewGroupFriendsActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Only code 411 goes to the shared handler; 476 and every other code get a
                        // toast here instead.
                        if (code == 411) {
                            super.onFailure(code, msg);
                        } else if (code == 476) {
                            // 群成员已满，无法添加
                            ToastUtil.showToast(NewGroupFriendsActivity.this, "此群已满");
                        } else {
                            ToastUtil.showToast(NewGroupFriendsActivity.this, "添加群成员失败，请检查网络");
                        }
                        ActivityProgressUtils.hideProgress(NewGroupFriendsActivity.this);
                    }
                });
    }

    public void sortFrinedsNames(String key) {
        // 对联系人列表按姓名进行排序
        Collections.sort(mData, new PinyinComparator(key));
        // '-' starts the run, so the first name opens a header unless its pinyin begins with '-'.
        char lastLetter = '-';

        for (int i = 0; i < mData.size(); i++) {
            String pingyinName = PinyinHelper.convertToPinyinString(
                    (String) mData.get(i).get(key), " ", PinyinFormat.WITHOUT_TONE);

            // The first pinyin character is uppercased, so names starting with "a" and "A" share
            // one "A" header. Example: a sorted list [amy, Anna, Bob] becomes [hA, amy, Anna, hB,
            // Bob], with each friend tagged with its letter.
            char letter = pingyinName.toUpperCase().charAt(0);
            // An inserted header pushes the current friend to i+1, where the next pass tags it
            // with the same letter. Header maps are never read by the loop, since i is already
            // past each one.
            if (letter != lastLetter) {
                Map<String, Object> temp = new HashMap<>();
                temp.put("index", String.valueOf(letter));
                mData.add(i, temp);
            } else {
                mData.get(i).put("index", String.valueOf(letter));
            }
            lastLetter = letter;
        }
    }

    private void setDataToList() {
        mAdapter = new NewGroupFriendsListAdapter(this, mData);
        mAdapter.setOnFriendsSeletListener(new NewGroupFriendsListAdapter.OnFriendsSeletListener() {
            @Override
            public void onSelected(int index) {
                CircleImageView imageView = new CircleImageView(NewGroupFriendsActivity.this);
                // Utils.density must be set before the dp sizes below are computed, so it is
                // initialised here if still zero.
                if (Utils.density == 0) Utils.init(NewGroupFriendsActivity.this);

                String imageUrl = (String) mData.get(index).get("imageUrl");
                // Friends without a usable image URL get the default avatar.
                if (!Utils.isImgUrlValid(imageUrl)) {
                    imageView.setImageResource(R.drawable.default_user);
                } else {
                    ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(imageUrl), imageView);
                }

                new_group_friends_scroll.setVisibility(View.VISIBLE);
                // The view is added before its layout params are read, because LinearLayout
                // assigns default params on addView; read earlier, getLayoutParams would return
                // null.
                new_group_friends_scroll_layout.addView(imageView);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Sizes are in dp: with density 2 the avatar is 76 by 76 px, with 10 px side
                // margins and 4 px top and bottom margins.
                params.width = (int) (38 * Utils.density);
                params.height = (int) (38 * Utils.density);
                params.setMargins((int) (5 * Utils.density), (int) (2 * Utils.density), (int) (5 * Utils.density), (int) (2 * Utils.density));
                imageView.setLayoutParams(params);

                // The scroll to the right end is delayed by 100 ms so it runs after the new avatar
                // has been laid out, keeping the newest one in view.
                new_group_friends_scroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new_group_friends_scroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                }, 100L);
                viewMap.put(index, imageView);
            }

            @Override
            public void onUnSelected(int index) {
                // Removes the avatar stored for this position and drops its map entry; the strip
                // itself stays visible.
                new_group_friends_scroll_layout.removeView(viewMap.get(index));
                viewMap.remove(index);
            }
        });
        new_group_friends_list.setAdapter(mAdapter);
        // List and scroller are linked both ways for the letter index.
        new_group_friends_list.setFastScrollEnabled(true, new_group_friends_list_indicator);

        new_group_friends_list_indicator.setListView(new_group_friends_list);
    }
}
