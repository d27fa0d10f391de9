/*
 * Lets the user pick one group or one friend as a share target and returns that choice to the
 * caller as an activity result instead of opening a chat. The rows shown come from mContacts,
 * which getContacts refills from cached group or friend lists loaded from the local database on
 * first use. Friends are sorted by pinyin, with a letter header row inserted before each initial
 * for the index scroller. The ShareType extra decides whether the user may switch between groups
 * and friends. onCreate calls getContacts before initView creates the list view and adapter, and
 * the later tab clicks rely on that adapter.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.message.AbsMsgP2PActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.adapter.ContactFriendsListAdapter;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.views.IndexScroller;
import com.jalteno.auction.views.IndexableListView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择要分享的群或好友
 */
public class ShareFriendActivity extends TActivity {


    /**
     * The values match the ShareType codes checked in onCreate: 0 and 1 lock the list to groups or
     * to friends, and both (2, also the default there) shows the toggle row.
     */
    public interface ShareTargetType {
        public static final int group = 0;
        public static final int friend = 1;
        public static final int both = 1 << 1;
    }


    public interface ShareContentType {
        public static final int invalid = -1;
        public static final int contact = 0;
        public static final int preview = 1;
        public static final int rank = 2;
    }

    /** 用户列表 */
    private List<Contact> mContacts = new ArrayList<>();


    /** 群列表 */
    private List<Contact> mGroups = new ArrayList<>();
    /** 好友列表 */
    private List<Contact> mFriends = new ArrayList<>();
    /** 用户列表 */
    private IndexableListView listView;
    /** 字母索引条 */
    private IndexScroller share_contact_list_indicator;
    /** 群 */
    private TextView groupsText;
    /** 好友 */
    private TextView friendsText;
    /*********
     * 分享内容
     ********/
    private String title;
    private String detail;
    private String detailImageURL;
    private String webURL;
    /** 适配器 */
    public ContactFriendsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_friend);
        // A missing extra yields 2, which falls to the last branch and shows the group/friend
        // toggle.
        int shareType = getIntent().getIntExtra(
                "ShareType", 2);
        if(shareType==0){
            findViewById(R.id.share_friend_text_ll).setVisibility(View.GONE);
            getContacts(0);
        }else if (shareType==1){
            findViewById(R.id.share_friend_text_ll).setVisibility(View.GONE);
            getContacts(1);
        }else{
            findViewById(R.id.share_friend_text_ll).setVisibility(View.VISIBLE);
            getContacts(0);
        }
        // getContacts has already filled mContacts at this point, so the adapter created in
        // initView starts with rows.
        initTitle();
        initView();
        setColor(true);
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        // 设置标题
        commonTitle.setTitle("选择好友");
        // 设置返回按钮
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareFriendActivity.this.finish();
            }
        });
    }

    /**
     * Stores the share content from the intent and sets up the tabs and the list. It must run
     * after getContacts in onCreate and before any tab click, because those clicks use adapter.
     */
    private void initView() {
        //接受参数
        title = getIntent().getStringExtra(
                "title");
        detail = getIntent().getStringExtra(
                "description");
        detailImageURL = getIntent().getStringExtra(
                "detailImageURL");
        webURL = getIntent().getStringExtra(
                "webURL");
        groupsText = (TextView) findViewById(R.id.share_groups_text);
        friendsText = (TextView) findViewById(R.id.share_friends_text);
        // Each tab click refills mContacts in place and then tells the adapter, so the list
        // switches without building a new adapter.
        groupsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContacts(0);
                adapter.notifyDataSetChanged();
                setColor(true);
            }
        });
        friendsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContacts(1);
                adapter.notifyDataSetChanged();
                setColor(false);
            }
        });
        listView = (IndexableListView) findViewById(R.id.share_contact_list);
        share_contact_list_indicator = (IndexScroller) findViewById(R.id.share_contact_list_indicator);
        // mContacts is only cleared and refilled, never reassigned, so the instance given here
        // stays the one holding the current rows.
        adapter = new ContactFriendsListAdapter(this, mContacts);
        listView.setAdapter(adapter);
        share_contact_list_indicator.setListView(listView);
        // The chosen contact is not opened. The intent is handed back through setResult and the
        // activity finishes, leaving it to the caller to act on it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // A group gets the team chat class, its id under group_id and the whole contact
                // object. Every other row gets the one-to-one class and its uid under accid.
                if (mContacts.get(position).getType() == Contact.Type.GROUP) {
                    intent.setClass(ShareFriendActivity.this, AbsMsgTeamActivity.class);
                    intent.putExtra("group_id", mContacts.get(position).getUid());
                    intent.putExtra("group", (Serializable) mContacts.get(position));
                    intent.putExtra("session_type", "team");

                } else {
                    intent.setClass(ShareFriendActivity.this, AbsMsgP2PActivity.class);
                    intent.putExtra("accid", mContacts.get(position).getUid());
                    intent.putExtra("session_type", "p2p");
                }
                intent.putExtra("isFromShareFriends", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Marks exactly one tab as activated. The letter index is shown only for friends, since only
     * the friend list carries index rows.
     */
    private void setColor(boolean isGroups) {
        groupsText.setActivated(isGroups);
        friendsText.setActivated(!isGroups);
        share_contact_list_indicator.setVisibility(!isGroups ? View.VISIBLE : View.GONE);
    }


    /**
     * 获取联系人列表
     *
     * @param type 0,群，1好友
     */
    private void getContacts(int type) {
        // Groups and friends are cached separately and read from the database only while their
        // cache is null or empty, so a database that returns no rows is queried again on each
        // switch.
        if (type == 0) {
            if (mGroups == null || mGroups.size() <= 0) {
                try {
                    // On SQLException the trace is printed and the earlier list, which starts out
                    // empty, is kept.
                    mGroups = DatabaseUtils.getContacts(Account.INSTANCE.getInfo(), Contact.Type.GROUP);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            mContacts.clear();
            mContacts.addAll(mGroups);
        } else {
            if (mFriends == null || mFriends.size() <= 0) {
                try {
                    mFriends = DatabaseUtils.getContacts(Account.INSTANCE.getInfo(), Contact.Type.PERSON);
                    // Sorting and header insertion happen once, at load time, so the cached friend
                    // list already holds the index rows on later switches.
                    sortFriendsNames();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            mContacts.clear();
            mContacts.addAll(mFriends);
            // onCreate may load friends before the list view exists
            if (listView != null) {
                listView.setFastScrollEnabled(true, share_contact_list_indicator);
            }
        }
    }

    //按拼音排序好友，并在每个首字母前插入索引项
    public void sortFriendsNames() {
        // Sorts friends by pinyin and then walks the list to insert header rows. Example: [An, Bo]
        // becomes [header A, An, header B, Bo], and An and Bo get index A and B.
        Collections.sort(mFriends, new ContactFriendComparator());
        char lastLetter = '-';
        for (int i = 0; i < mFriends.size(); i++) {
            String pingyinName = PinyinHelper.convertToPinyinString(mFriends.get(i).getName(), " ", PinyinFormat.WITHOUT_TONE);
            // A name whose pinyin is empty is grouped under '#'.
            char letter = pingyinName.isEmpty() ? '#' : pingyinName.toUpperCase().charAt(0);
            if (letter != lastLetter) {
                Contact indexStruct = new Contact();
                indexStruct.setIndex(String.valueOf(letter));
                // After the insert, the friend moves to i + 1 and is handled on the next pass. Its
                // letter then equals lastLetter, so it gets its index set, and a header's own name
                // is never converted.
                mFriends.add(i, indexStruct);
            } else {
                mFriends.get(i).setIndex(String.valueOf(letter));
            }
            lastLetter = letter;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Compares toneless pinyin case-insensitively. A name with empty pinyin sorts before all
     * others, which puts its '#' group first, and names with equal pinyin keep their order because
     * Collections.sort is stable.
     */
    public static class ContactFriendComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact lhs, Contact rhs) {
            String lName = PinyinHelper.convertToPinyinString(lhs.getName(), " ", PinyinFormat.WITHOUT_TONE);
            String rName = PinyinHelper.convertToPinyinString(rhs.getName(), " ", PinyinFormat.WITHOUT_TONE);
            return lName.compareToIgnoreCase(rName);
        }
    }
}
