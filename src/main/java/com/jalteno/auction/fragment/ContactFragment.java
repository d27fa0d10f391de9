/*
 * Shows the user's person contacts as a list sorted by toneless pinyin, with a letter header row
 * before each new initial and a side index scroller. Data arrives through the LocalService that
 * BaseFragment binds: if the contacts are already in sync they are loaded from the database right
 * away, otherwise a loading layer stays up until the service reports an update. A tap on a contact
 * opens its profile, and the result updates or removes that row in place. The two header rows open
 * the group and new-friend screens, and the new-friend row carries an unread badge.
 */
package com.jalteno.auction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.ContactMygroupActivity;
import com.jalteno.auction.activity.ContactNewFriendsActivity;
import com.jalteno.auction.activity.IndexActivity;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.adapter.ContactFriendsListAdapter;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.views.IndexScroller;
import com.jalteno.auction.views.IndexableListView;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactFragment extends BaseFragment {

	private static final int UNREAD_MESSAGE_VISIBLE_MAX = 99;
	private IndexableListView contact_list;
    private IndexScroller contact_list_indicator;
    private RelativeLayout contact_group_layout;
    private RelativeLayout contact_new_friends_layout;
    private List<Contact> mData;

    private static final int SHOW_PERSON_INFO = 1;

    private TextView mUnReadView;

    private View mainView;
    private LocalService mService;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        mainView= inflater.inflate(R.layout.fragment_contact, container, false);
        contact_group_layout = (RelativeLayout) mainView.findViewById(R.id.contact_group_layout);
        contact_new_friends_layout = (RelativeLayout) mainView.findViewById(R.id.contact_new_friends_layout);
        contact_list = (IndexableListView) mainView.findViewById(R.id.contact_list);
        contact_list_indicator = (IndexScroller) mainView.findViewById(R.id.contact_list_indicator);
        mUnReadView = (TextView) mainView.findViewById(R.id.new_verify_tip);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
    /**
     * Zero hides the badge, 1 to 99 show the number, and anything larger shows "99+"; for example
     * 150 gives "99+". Negative values leave the badge as it is, and before onCreateView the call
     * does nothing.
     */
    public void setUnreadMessage(int number) {
        if (mUnReadView != null) {
            if (number == 0) {
                mUnReadView.setVisibility(View.GONE);
            } else if (number > 0) {
                if (number <= UNREAD_MESSAGE_VISIBLE_MAX)
                    mUnReadView.setText(String.valueOf(number));
                else
                    mUnReadView.setText(UNREAD_MESSAGE_VISIBLE_MAX + "+");
                if (mUnReadView.getVisibility() != View.VISIBLE) {
                    mUnReadView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void initViews() {
        LogUtil.d(TAG, "initViews");
        // Both screens are started from the activity with REQUEST_CODE_AUCTION_CONTACT, so their
        // results reach the activity rather than this fragment.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.contact_group_layout: {
                        Intent i = new Intent(getActivity(), ContactMygroupActivity.class);
                        getActivity().startActivityForResult(i, REQUEST_CODE_AUCTION_CONTACT);
                    } break;
                    case R.id.contact_new_friends_layout: {
                        Intent i = new Intent(getActivity(), ContactNewFriendsActivity.class);
                        getActivity().startActivityForResult(i, REQUEST_CODE_AUCTION_CONTACT);
                    }break;
                }
            }
        };
        contact_group_layout.setOnClickListener(onClickListener);
        contact_new_friends_layout.setOnClickListener(onClickListener);

        // Reads the current count on setup so the badge is right even when no later update
        // arrives.
        if (getActivity() instanceof IndexActivity) {
            IndexActivity activity = (IndexActivity) getActivity();
            setUnreadMessage(activity.getUnreadVerify());
        }
    }

    @Override
    protected void onBindLocal(LocalService service) {
        mService = service;
        LogUtil.d(TAG, "mService.getContactUpdateState = " + mService.getContactUpdateState());
        // state 0: contacts already synced, load straight from the database
        if (mService.getContactUpdateState() == 0) {
            getContactData();
        } else {
            View contentView = ((IndexActivity) getActivity()).getContentView();
            if(contentView !=null) {
                int[] location = new int[2];
                contentView.getLocationInWindow(location);
                showCenterLoadLayer(contentView, getString(R.string.update_contacts));
            }else{
                showCenterLoadLayer(getActivity().getString(R.string.update_contacts));
            }
            // Turns focus off on the layer just shown, right after it appears.
            setPopWindowFocusable(false);
        }
        mService.setOnContactUpdateListener(mListener);
    }

    @Override
    protected void onUnbindLocal() {
        // Clears the listener before the reference so the service does not call back into a
        // fragment that is going away.
        if (mService != null) {
            mService.setOnContactUpdateListener(null);
            mService = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The position sent as contact_id is the row's index in mData, which the profile screen
        // hands back. -1 means none was returned.
        if (SHOW_PERSON_INFO == requestCode) {
            String uid = data.getStringExtra("uid");
            final int pos = data.getIntExtra("contact_id", -1);
            if (pos == -1) {
                return;
            }
            // Result 2 reloads that contact from the database into the same row. Result 3 removes
            // the row.
            if (2 == resultCode) { // UPDATE
                try {

                    Contact c = DatabaseUtils.getContact(uid, Contact.Type.PERSON, Account.INSTANCE.getInfo());
                    mData.set(pos, c);
                    mAdapter.notifyDataSetChanged();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else if (3 == resultCode) { // delete
                // Rows with a null uid count as letter headers. The removed row always follows
                // one, since a header comes first. Example: [A, Ann, B, Bob] with pos 1 becomes
                // [A, B, Bob]; row 0 is now a header followed by another header, so it is removed
                // as well, leaving [B, Bob].
                mData.remove(pos);
                // Drop the letter header when the removed contact was the last one under it.
                if (mData.get(pos - 1).getUid() == null
                        && (pos == mData.size() || mData.get(pos).getUid() == null)) {
                    mData.remove(pos - 1);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private LocalService.OnContactUpdateListener mListener = new LocalService.OnContactUpdateListener() {
        @Override
        public void onUpdate() {
            getContactData();
        }
    };
    /**
     * Reload path: query, sort with headers inserted, rebuild the adapter, then drop the loading
     * layer. On SQLException the stack trace is printed and any loading layer stays up.
     */
    private void getContactData() {
        try {
            mData = DatabaseUtils.getContacts(Account.INSTANCE.getInfo(), Contact.Type.PERSON);
            LogUtil.d(TAG, "Contact : " + mData);
            sortFriendsNames();
            LogUtil.d(TAG, "after sortFriendsNames");
            setDataToList();
            LogUtil.d(TAG, "after setDataToList");
            cancelLoadLayer();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    ContactFriendsListAdapter mAdapter;
    /**
     * Sort all the Friends according to their names in alphabet order and
     * insert an index entry before each new capital letter
     */
    public void sortFriendsNames() {
        // After sorting, walks the list and inserts a header whenever the initial changes. The
        // insert shifts the current contact to i + 1, and the next pass tags it with its letter.
        // Example: [Ann, Amy, Bob] sorts to [Amy, Ann, Bob], then becomes [A, Amy, Ann, B, Bob].
        // Every contact gets setIndex, while headers carry only their letter.
        Collections.sort(mData, new ContactFriendComparator());
        LogUtil.d(TAG, "after sort");

        char lastLetter = '-';
        for (int i = 0; i < mData.size(); i++) {

            String pingyinName = PinyinHelper.convertToPinyinString(mData.get(i).getName(), " ",
                    PinyinFormat.WITHOUT_TONE);
            // The initial is the first character of the upper-cased pinyin, so it matches the
            // letter the comparator sorted on.
            char letter = pingyinName.toUpperCase().charAt(0);
            if (letter != lastLetter) {
                Contact indexStruct = new Contact();
                indexStruct.setIndex(String.valueOf(letter));
                mData.add(i, indexStruct);
            } else {
                mData.get(i).setIndex(String.valueOf(letter));
            }
            lastLetter = letter;
        }
    }

    private void setDataToList() {
        // A new adapter is built on every reload, bound to the current mData list.
        mAdapter = new ContactFriendsListAdapter(getActivity(), mData);
		contact_list.setAdapter(mAdapter);
        contact_list.setFastScrollEnabled(true,contact_list_indicator);
        contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows have no uid and are ignored; the position is passed on so
                // onActivityResult can find the row again.
                String accid = mData.get(position).getUid();
                if (accid != null) {
                    Intent i = new Intent(getActivity(), PersonalInfoActivity.class);
                    i.putExtra("uid", accid);
                    i.putExtra("contact_id", position);
                    startActivityForResult(i, SHOW_PERSON_INFO);
                }
            }
        });
        contact_list_indicator.setListView(contact_list);
	}
	
    /**
     * use Pinyin library to compare
     */
    public static class ContactFriendComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact lhs, Contact rhs) {
            // Names are compared as toneless pinyin with spaces between syllables, ignoring case,
            // so Chinese and Latin names share one alphabetical order.
            String lName = PinyinHelper.convertToPinyinString(lhs.getName(), " ", PinyinFormat.WITHOUT_TONE);
            String rName = PinyinHelper.convertToPinyinString(rhs.getName(), " ", PinyinFormat.WITHOUT_TONE);
            return lName.compareToIgnoreCase(rName);
        }
    }
}
