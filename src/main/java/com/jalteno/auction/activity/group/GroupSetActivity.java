/*
 * Shows and edits the settings of one auction group chat, identified by the "tid" intent extra.
 * Each onResume re-reads the cached IM team and requests the group's info from the server. The
 * reply sets the caller's role (ordinary member, manager or owner), fills the text rows, shows or
 * hides the owner-only switches and builds the member grid. An edit either posts straight to the
 * server and updates its row on success, or opens another screen whose result onActivityResult
 * writes back. Kicked members and a cleared-history flag are kept in fields and go back to the
 * caller as result extras when the title button or the back key closes the screen.
 */
package com.jalteno.auction.activity.group;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforNameActivity;
import com.jalteno.auction.activity.newgroup.NewGroupFriendsActivity;
import com.jalteno.auction.activity.newgroup.NewGroupNameActivity;
import com.jalteno.auction.activity.newgroup.NewGroupPostActivity;
import com.jalteno.auction.adapter.group.GroupSetMemberGidAdapter;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.GroupInfo;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.protocol.GetProtocol;
import com.jalteno.auction.protocol.GroupInfoProtocol;
import com.jalteno.auction.protocol.GroupUpdateActionProtocol;
import com.jalteno.auction.protocol.PostProtocol;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.FileUtil;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.PhotoUtil;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.auction.views.BottomSlideView;
import com.jalteno.im.contact.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs LocalService bound for member-update listening, and the local database for members and the
 * group contact. Both are read with the signed-in account from Account.INSTANCE.
 */
public class GroupSetActivity extends TActivity {
    /**
     * Extra key used in both directions: to send the current group nickname to
     * MyUserInforNameActivity and to read the edited one back in onActivityResult.
     */
    public static final String GROUP_NICK_NAME = "groupNickName";
    public static final String SET_GROUP_NICK_NAME = "setGroupNickName";
    /**
     * Public request codes for screens started from here. onActivityResult switches on them, so
     * they must stay distinct from the private codes below and from the 1001, 1002 and 6709 photo
     * codes.
     */
    public static final int ALL_MEMBER = 3;
    public static final int SET_MANAGER = 4;
    public static final int REQUEST_GROUP_NICK_NAME_EDIT = 5;
    public static final int ADD_MEMBER = 6;
    /**
     * Private request codes. EDIT_REMARK is passed when a member's profile is opened, but
     * onActivityResult has no branch for it, so that result is ignored here.
     */
    private final int EDIT_NAME = 1;
    private final int EDIT_POST = 2;
    private final int EDIT_REMARK = 10;
    private final int EDIT_COMMISSION_PERCENT = 11;

    private CommonTitle commonTitle;

    private RelativeLayout group_set_avatar_layout;
    private RelativeLayout group_set_name_layout;
    private RelativeLayout group_set_post_layout;
    private RelativeLayout group_set_qr_layout;
    private RelativeLayout group_set_myname_layout;
    private RelativeLayout group_set_bidset_layout;
    private RelativeLayout group_set_manager_layout;
    private RelativeLayout group_set_commission_layout;
    private RelativeLayout group_set_top_layout;
    private RelativeLayout group_set_silent_layout;
    private RelativeLayout group_set_verify_layout;
    private RelativeLayout group_set_clean_layout;
    @BindView(R.id.group_set_section_ignore_layout)
    View groupSetSectionIgnoreLayout;
    @BindView(R.id.group_set_section_ignore_switch)
    SwitchCompat groupSetSectionIgnoreSwitch;
    @BindView(R.id.group_set_auction_mute_layout)
    View groupSetAuctionMuteLayout;
    @BindView(R.id.group_set_auction_mute_switch)
    SwitchCompat groupSetAuctionMuteSwitch;
    @BindView(R.id.group_set_hide_member_layout)
    View groupSetHideMemberLayout;
    @BindView(R.id.group_set_hide_member_switch)
    SwitchCompat groupSetHideMemberSwitch;
    private GridView group_set_member_grid;
    private TextView group_set_name;
    private TextView group_set_post;
    private TextView group_set_myname;
    private TextView group_set_commission;
    private TextView group_set_bidset;
    private SwitchCompat group_set_top_switch;
    private SwitchCompat group_set_silent_switch;
    private SwitchCompat group_set_verify_switch;
    private Button group_set_option;
    private CircleImageView mPhotoImageView;
    private BottomSlideView group_set_slide;

    /**
     * Cached IM team for tid, refreshed on each resume. Its mute() flag, not the server reply, is
     * what the do-not-disturb switch shows.
     */
    private Team team;

    /**
     * Becomes true once chat history is cleared from the bottom sheet. It decides which result
     * code the back key returns, and the title button always sends it as "clear_group_msg".
     */
    private boolean clearEdMsgHistory = false;

    private String tid;

    /**
     * Raw identity from the server. The switch in getGroupSet maps 0 to an ordinary member, 1 to a
     * manager and 2 to the owner.
     */
    private int groupIdentity = 0;

    /**
     * getTeam runs first so the server reply, which reads team.mute(), sees the team for the
     * current tid. Running both on every resume refreshes the page after any child screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getTeam();
        getGroupSet();
    }

    /**
     * Favicon path from the last server reply, kept so the QR screen can show the same image. It
     * is null until a reply arrives.
     */
    private String groupImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_set);
        // Cleared on each creation, so a new screen reports no removed members unless a kick
        // succeeds during its life.
        mRemovedMembers = null;
        tid = getIntent().getStringExtra("tid");
        // The binding lets conn register a member-update listener for this group. onDestroy
        // removes that listener and unbinds.
        bindService(new Intent(this, LocalService.class), conn, Context.BIND_AUTO_CREATE);
        group_set_member_grid = (GridView) findViewById(R.id.group_set_member_grid);
        // ButterKnife fills the @BindView fields (hide-member, auction-mute and bid-ladder rows)
        // and must run after setContentView. The other views are looked up by hand.
        ButterKnife.bind(this);
        group_set_avatar_layout = (RelativeLayout) findViewById(R.id.group_set_avatar_layout);
        group_set_name_layout = (RelativeLayout) findViewById(R.id.group_set_name_layout);
        group_set_post_layout = (RelativeLayout) findViewById(R.id.group_set_post_layout);
        group_set_qr_layout = (RelativeLayout) findViewById(R.id.group_set_qr_layout);
        group_set_myname_layout = (RelativeLayout) findViewById(R.id.group_set_myname_layout);
        group_set_commission_layout = (RelativeLayout) findViewById(R.id.group_set_commission_layout);
        group_set_bidset_layout = (RelativeLayout) findViewById(R.id.group_set_bidset_layout);
        group_set_manager_layout = (RelativeLayout) findViewById(R.id.group_set_manager_layout);
        group_set_top_layout = (RelativeLayout) findViewById(R.id.group_set_top_layout);
        group_set_silent_layout = (RelativeLayout) findViewById(R.id.group_set_silent_layout);
        group_set_verify_layout = (RelativeLayout) findViewById(R.id.group_set_verify_layout);
        group_set_clean_layout = (RelativeLayout) findViewById(R.id.group_set_clean_layout);
        group_set_name = (TextView) findViewById(R.id.group_set_name);
        group_set_post = (TextView) findViewById(R.id.group_set_post);
        group_set_myname = (TextView) findViewById(R.id.group_set_myname);
        group_set_commission = (TextView) findViewById(R.id.group_set_commission);
        group_set_bidset = (TextView) findViewById(R.id.group_set_bidset);
        group_set_top_switch = (SwitchCompat) findViewById(R.id.group_set_top_switch);
        group_set_silent_switch = (SwitchCompat) findViewById(R.id.group_set_silent_switch);
        group_set_verify_switch = (SwitchCompat) findViewById(R.id.group_set_verify_switch);
        group_set_option = (Button) findViewById(R.id.group_set_option);
        mPhotoImageView = (CircleImageView) findViewById(R.id.group_set_photo);
        group_set_slide = (BottomSlideView) findViewById(R.id.group_set_slide);

        initTitle();

        // Any local broadcast with action "action.remove.contact" finishes this screen. The
        // receiver does not check which contact was removed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("action.remove.contact"));
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("action.remove.contact".equals(action)) {
                finish();
            }
        }
    };

    /**
     * Unregisters the receiver and removes the member listener before unbinding, while mService
     * can still be used. mLinstenerLocation is -1 if no listener was registered.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (mService != null) {
            mService.removeMemberUpdateListener(mLinstenerLocation);
        }
        unbindService(conn);
        super.onDestroy();
    }

    /**
     * The title back button always finishes with RESULT_GROUP_CLEAT_MSG. The back key instead
     * picks its result code from the flags.
     */
    private void initTitle() {
        commonTitle = new CommonTitle(this);
        commonTitle.setTitle(getString(R.string.group_setting));
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "clear_group_msg" is sent whether or not history was cleared. "remove_member" is
                // added only after at least one kick has succeeded, as a map from member id to the
                // name that was shown.
                Intent intent = new Intent();
                intent.putExtra("clear_group_msg", clearEdMsgHistory);
                if (mRemovedMembers != null) {
                    intent.putExtra("remove_member", mRemovedMembers);
                }
                // RESULT_GROUP_CLEAT_MSG is the same result code the back key uses when history
                // has been cleared.
                setResult(AbsMsgTeamActivity.RESULT_GROUP_CLEAT_MSG, intent);
                finish();
            }
        });
    }

    private void getTeam() {
        team = TeamDataCache.getInstance().getTeamById(tid);
    }

    /**
     * Set before each group-info request. The reply handlers hide the progress dialog only while
     * it is true.
     */
    private boolean isGettingGroupSetting;

    /**
     * Requests the group info. Because this runs on every resume, it also re-initialises the
     * clear-history sheet and reattaches the shared click listener to each row and switch.
     */
    private void getGroupSet() {
        isGettingGroupSetting = true;
        ActivityProgressUtils.showProgress(GroupSetActivity.this);
        // The reply arrives asynchronously, and everything after protocol.invoke() runs before it.
        // So the rows respond at once, but role checks use isOwner and isManager from the previous
        // reply, which are false before the first one.
        GroupInfoProtocol protocol = new GroupInfoProtocol(this, null, tid, new
                GetProtocol.GetProtocolHandler<GroupInfo>(this) {
                    @Override
                    public void onSuccess(GroupInfo groupInfo) {
                        super.onSuccess(groupInfo);

                        if (isGettingGroupSetting) {
                            ActivityProgressUtils.hideProgress(GroupSetActivity.this);
                        }

                        // Identity values outside 0 to 2 match no case and leave isOwner and
                        // isManager as they were.
                        groupIdentity = groupInfo.getIdentityState();

                        switch (groupIdentity) {
                            case 0: // 普通成员
                                isOwner = false;
                                isManager = false;
                                break;
                            case 1: // 管理员
                                isOwner = false;
                                isManager = true;
                                break;
                            case 2: // 拍主
                                isOwner = true;
                                isManager = false;
                                break;

                        }

                        // Renames the stored group contact and titles the page with the member
                        // count of that local contact, not the server's list. If the query throws,
                        // only the stack trace prints and the title keeps its previous text.
                        try {
                            Contact group = DatabaseUtils.getContact(
                                    tid,
                                    Contact.Type.GROUP,
                                    Account.INSTANCE.getInfo());

                            group.setName(groupInfo.getName());
                            DatabaseUtils.updateContact(group);
                            commonTitle.setTitle("拍场设置（" + group.getMembers().size() + "人）");
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // The favicon loads only when Utils.isImgUrlValid accepts the path.
                        // Otherwise the image view keeps what it already showed.
                        groupImageUrl = groupInfo.getFaviconUrl();
                        if (Utils.isImgUrlValid(groupImageUrl)) {
                            ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(groupImageUrl), mPhotoImageView,
                                    ImageLoadConfig.INSTANCE.getPersonImageOptions());
                        }
                        // The server gives the commission as a fraction and the row shows a
                        // percentage: 0.05 times 100.0 is 5.0 before formatting. Exactly zero is
                        // written as "0.0" without going through the formatter.
                        if (groupInfo.getCommissionPercent() == 0.0) {
                            group_set_commission.setText("0.0");
                        } else {
                            group_set_commission.setText(Utils.formatFloatNumber(groupInfo.getCommissionPercent() * 100.0));
                        }
                        group_set_name.setText(groupInfo.getName());
                        group_set_post.setText(groupInfo.getAnnouncement());
                        // Do-not-disturb comes from the IM SDK team, while every other row here
                        // comes from the server reply.
                        group_set_silent_switch.setChecked(team.mute());
                        group_set_myname.setText(groupInfo.getGroupNickName());

                        // Owners get the manager and verification rows plus three switches that
                        // post straight to the server. They cannot quit, so the quit button is
                        // hidden. Everyone else sees none of these rows and gets the quit button.
                        if (isOwner) {
                            group_set_manager_layout.setVisibility(View.VISIBLE);
                            group_set_verify_layout.setVisibility(View.VISIBLE);
                            group_set_verify_switch.setChecked(groupInfo.needValidation());

                            groupSetHideMemberLayout.setVisibility(View.VISIBLE);
                            groupSetHideMemberSwitch.setChecked(groupInfo.isHideGroupUser());
                            // A SwitchCompat toggles itself before its click listener runs, so
                            // isChecked() below reads the state the user has just asked for.
                            groupSetHideMemberSwitch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final boolean hideMemberChecked = groupSetHideMemberSwitch.isChecked();

                                    // sync to server
                                    GroupUpdateActionProtocol protocol = new GroupUpdateActionProtocol(
                                            GroupSetActivity.this, null, tid,
                                            new PostProtocol.PostProtocolHandler(GroupSetActivity.this) {
                                                @Override
                                                public void onSuccess() {
                                                    super.onSuccess();
                                                    ToastUtil.showToast(GroupSetActivity.this, "设置成功");
                                                    // On success the switch is set to the requested
                                                    // state. On failure it goes back to the opposite,
                                                    // which restores the state it had before the tap.
                                                    groupSetHideMemberSwitch.setChecked(hideMemberChecked);
                                                }

                                                @Override
                                                public void onFailure(int errorCode, String errorMsg) {
                                                    super.onFailure(errorCode, errorMsg);
                                                    ToastUtil.showToast(GroupSetActivity.this, "设置失败");
                                                    groupSetHideMemberSwitch.setChecked(!hideMemberChecked);

                                                }
                                            });

                                    // The server takes 1 for hidden and 0 for shown. The
                                    // auction-mute and bid-ladder switches below follow the same
                                    // pattern with their own parameter keys.
                                    protocol.addParam("is_hide_group_user", hideMemberChecked ? 1 : 0);
                                    protocol.invoke();
                                }
                            });

                            groupSetAuctionMuteLayout.setVisibility(View.VISIBLE);
                            groupSetAuctionMuteSwitch.setChecked(groupInfo.isAuctionForbidSpeak());
                            groupSetAuctionMuteSwitch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final boolean auctionMute = groupSetAuctionMuteSwitch.isChecked();

                                    // sync to server
                                    GroupUpdateActionProtocol protocol = new GroupUpdateActionProtocol(
                                            GroupSetActivity.this, null, tid,
                                            new PostProtocol.PostProtocolHandler(GroupSetActivity.this) {
                                                @Override
                                                public void onSuccess() {
                                                    super.onSuccess();
                                                    ToastUtil.showToast(GroupSetActivity.this, "设置成功");
                                                    groupSetAuctionMuteSwitch.setChecked(auctionMute);
                                                }

                                                @Override
                                                public void onFailure(int errorCode, String errorMsg) {
                                                    super.onFailure(errorCode, errorMsg);
                                                    ToastUtil.showToast(GroupSetActivity.this, "设置失败");
                                                    groupSetAuctionMuteSwitch.setChecked(!auctionMute);
                                                }
                                            });

                                    protocol.addParam("is_auction_forbid_speak", auctionMute ? 1 : 0);
                                    protocol.invoke();
                                }
                            });

                            groupSetSectionIgnoreLayout.setVisibility(View.VISIBLE);
                            groupSetSectionIgnoreSwitch.setChecked(groupInfo.isIgnoreBidLadder());
                            groupSetSectionIgnoreSwitch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final boolean sectionIgnore = groupSetSectionIgnoreSwitch.isChecked();

                                    // sync to server
                                    GroupUpdateActionProtocol protocol = new GroupUpdateActionProtocol(
                                            GroupSetActivity.this, null, tid,
                                            new PostProtocol.PostProtocolHandler(GroupSetActivity.this) {
                                                @Override
                                                public void onSuccess() {
                                                    super.onSuccess();
                                                    ToastUtil.showToast(GroupSetActivity.this, "设置成功");
                                                    groupSetSectionIgnoreSwitch.setChecked(sectionIgnore);
                                                }

                                                @Override
                                                public void onFailure(int errorCode, String errorMsg) {
                                                    super.onFailure(errorCode, errorMsg);
                                                    ToastUtil.showToast(GroupSetActivity.this, "设置失败");
                                                    groupSetSectionIgnoreSwitch.setChecked(!sectionIgnore);
                                                }
                                            });

                                    protocol.addParam("is_ignore_bid_ladder", sectionIgnore ? 1 : 0);
                                    protocol.invoke();
                                }
                            });

                            group_set_option.setVisibility(View.GONE);
                        } else {
                            group_set_manager_layout.setVisibility(View.GONE);
                            group_set_verify_layout.setVisibility(View.GONE);

                            groupSetHideMemberLayout.setVisibility(View.GONE);
                            groupSetAuctionMuteLayout.setVisibility(View.GONE);
                            groupSetSectionIgnoreLayout.setVisibility(View.GONE);

                            group_set_option.setVisibility(View.VISIBLE);
                        }
                        // Built last, so that isOwner and isManager from this reply decide what
                        // the grid shows and allows.
                        initMembers(groupInfo);
                    }

                    // On failure the grid is hidden through initMembers(null). The text rows keep
                    // the values from any earlier reply.
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);

                        if (isGettingGroupSetting) {
                            ActivityProgressUtils.hideProgress(GroupSetActivity.this);
                        }

                        initMembers(null);
                    }
                });
        protocol.invoke();

        // Item 0 clears the IM history for this team and leaves the sheet open; item 1 only hides
        // the sheet. The sheet is initialised again on every resume.
        String[] itemNames = {"清空聊天记录", "取消"};
        group_set_slide.init(itemNames, new BottomSlideView.OnItemClickListener() {
            @Override
            public void OnItemClick(int item) {
                switch (item) {
                    case 0:
                        NIMClient.getService(MsgService.class).clearChattingHistory(tid, SessionTypeEnum.Team);
                        // The flag makes the back key and the title button report the clear to the
                        // caller through the result.
                        clearEdMsgHistory = true;
                        ToastUtil.showToast(GroupSetActivity.this, "聊天记录已清空");
                        break;

                    case 1:
                        group_set_slide.hide();
                        break;
                }
            }
        });

        // One listener serves all these views and switches on the view id. Owner-only rows check
        // isOwner again there, because they can be tapped before the first reply has hidden them.
        group_set_avatar_layout.setOnClickListener(onClickListener);
        group_set_name_layout.setOnClickListener(onClickListener);
        group_set_post_layout.setOnClickListener(onClickListener);
        group_set_myname_layout.setOnClickListener(onClickListener);
        group_set_qr_layout.setOnClickListener(onClickListener);
        group_set_commission_layout.setOnClickListener(onClickListener);
        group_set_bidset_layout.setOnClickListener(onClickListener);
        group_set_manager_layout.setOnClickListener(onClickListener);
        group_set_clean_layout.setOnClickListener(onClickListener);
        group_set_verify_switch.setOnClickListener(onClickListener);
        group_set_silent_switch.setOnClickListener(onClickListener);
        group_set_option.setOnClickListener(onClickListener);
    }

    /**
     * Replaced by each initMembers call with the member list and role flags of that reply.
     */
    private GroupSetMemberGidAdapter mAdapter;

    /**
     * Members of this group as stored in the local database, not the server's list. It supplies
     * the count for the 500-member limit, the ids passed to the add screen and the title count
     * after a kick.
     */
    private List<GroupMember> mData = new ArrayList<>();

    /** The grid's own copy of the server's members, in the order the grid shows them. */
    private List<GroupMember> mMembers;

    /**
     * Maps member id to display name (remark if valid, else name) for each member kicked from this
     * screen. It stays null until the first successful kick, and the caller receives it only when
     * it is non-null.
     */
    private HashMap<String, String> mRemovedMembers;

    /**
     * Derived from groupIdentity on each server reply. Each case sets at most one of the two to
     * true.
     */
    private boolean isOwner = false;
    private boolean isManager = false;

    /**
     * Reloads mData from the database. When server info is given, it then builds the grid from the
     * server's member list; a null argument means the request failed, and the grid is hidden.
     */
    private void initMembers(GroupInfo groupInfo) {
        try {
            mData = DatabaseUtils.getGroupMembers(
                    Account.INSTANCE.getInfo(),
                    tid);

            LogUtil.d("test", "group members: " + mData);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (groupInfo != null) {
            group_set_member_grid.setVisibility(View.VISIBLE);

            // Owners and managers may operate, delete and view all. When members are visible to
            // everyone, canOperate is forced to true. So an ordinary member with hiding off gets
            // canOperate true but canDelete false.
            boolean canOperate;
            canOperate = (isOwner || isManager);

            boolean canDelete;
            canDelete = (isOwner || isManager);

            boolean canViewAll;
            canViewAll = (isOwner || isManager);

            // 拷贝一份，用来保存需要显示的群成员列表
            List<GroupMember> members = mMembers = new ArrayList<>();
            // With hiding on and an ordinary member viewing, only the admins and the owner are
            // copied, so mMembers can be shorter than the group. For example, 30 members including
            // 2 managers and 1 owner give a list of 3.
            if (!groupInfo.isHideGroupUser() || canViewAll) {
                canOperate = true;
                members.addAll(groupInfo.getGroupMember());
            } else {
                // 是否隐藏群成员，如果隐藏，只显示管理员和拍主
                for (GroupMember groupMember : groupInfo.getGroupMember()) {
                    if (groupMember.isAdminOrOwner()) {
                        members.add(groupMember);
                    }
                }
            }

            // The adapter gets the visible list, not mData, and reports add, remove and show-all
            // taps through mOperationListener. removeMember treats the reported position as an
            // index into mMembers.
            mAdapter = new GroupSetMemberGidAdapter(this, tid, members, false, canDelete, canOperate);
            mAdapter.setOnOperationListener(mOperationListener);
            group_set_member_grid.setAdapter(mAdapter);

            group_set_member_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only view type 0 opens a profile. The position is used directly as an index
                    // into mMembers, so the adapter's type-0 cells must sit at those same
                    // positions.
                    int itemType = mAdapter.getItemViewType(position);
                    if (itemType == 0) {
                        Intent intent = new Intent(GroupSetActivity.this, PersonalInfoActivity.class);
                        intent.putExtra("group_id", tid);
                        intent.putExtra("uid", mMembers.get(position).getMember_id());
                        startActivityForResult(intent, EDIT_REMARK);
                    }
                }
            });
        } else {
            group_set_member_grid.setVisibility(View.GONE);
        }
    }

    /**
     * Type codes come from the adapter: 100 add, 101 remove, 102 show all. Any other code is
     * ignored.
     */
    private GroupSetMemberGidAdapter.OnOperationListener mOperationListener = new GroupSetMemberGidAdapter.OnOperationListener() {
        @Override
        public void onOpreate(int type, int position) {
            switch (type) {
                case 100: // add
                    // Adding is refused at 500 local members: with 499 the friend picker opens,
                    // and with 500 a group-full toast shows. The count comes from the database,
                    // not from the server.
                    if (mData.size() >= 500) {
                        ToastUtil.showToast(GroupSetActivity.this, "该群已满员");
                    } else {
                        addMember();
                    }
                    break;

                case 101: // remove
                    removeMember(position);
                    break;

                case 102: // show all
                    showAll();
                    break;
            }
        }
    };

    private void showAll() {
        Intent intent = new Intent(this, GroupMemberAllActivity.class);
        intent.putExtra("tid", tid);
        // The full member list is told that deleting is allowed only for owners and managers.
        intent.putExtra("canDeleteMember", isManager || isOwner);
        startActivityForResult(intent, ALL_MEMBER);
    }

    private void addMember() {
        Intent intent = new Intent(this, NewGroupFriendsActivity.class);
        intent.putExtra("group_id", tid);

        // The ids already in the group go to the friend picker. They are taken from the local
        // database list, not from the grid's possibly filtered list.
        ArrayList<String> memberIdArray = new ArrayList<>();
        for (GroupMember groupMember : mData) {
            memberIdArray.add(groupMember.getMember_id());
        }

        intent.putStringArrayListExtra("memberIdArray", memberIdArray);

        startActivityForResult(intent, ADD_MEMBER);
    }

    /**
     * Removes the grid's member at this position. The lists, the count and the local database
     * change only after the server confirms the kick. On failure, nothing local changes.
     */
    private void removeMember(final int position) {
        // A position past the end of mMembers does nothing, not even a log line.
        if (position < mMembers.size()) {
            final GroupMember member = mMembers.get(position);
            final String uid = member.getMember_id();
            LogUtil.v("Kite", "GroupSetMemberGridAdapter delete uid is " + uid);
            try {

                // The kick body is {"tid": tid, "id": [uid]}. The id field is an array even though
                // one member is sent.
                JSONObject removeMemberParam = new JSONObject();
                removeMemberParam.put("tid", tid);

                JSONArray removeMemberArray = new JSONArray();
                removeMemberArray.put(uid);
                removeMemberParam.put("id", removeMemberArray);

                NetworkUtils.getInstance().newPostRequest(null, "group/kick.action",
                        removeMemberParam, new NetworkUtils.AuctionJSONObjectHandler(this) {
                            @Override
                            public void onResponse(JSONObject data) {
                                // The map is created lazily here, so a non-null map means at least
                                // one kick has succeeded.
                                if (mRemovedMembers == null) {
                                    mRemovedMembers = new HashMap<>();
                                }
                                // mMembers loses the tapped object itself, while mData is searched
                                // by member id and only its first match is removed.
                                mMembers.remove(member);
                                for (int i = 0; i < mData.size(); i++) {
                                    if (uid.equals(mData.get(i).getMember_id())) {
                                        mData.remove(i);
                                        break;
                                    }
                                }
                                // The title now counts mData, so it can differ from the count
                                // first shown, which came from the stored contact.
                                commonTitle.setTitle("拍场设置（" + mData.size() + "人）");
                                String name;
                                if (Utils.isNameValid(member.getRemark())) {
                                    name = member.getRemark();
                                } else {
                                    name = member.getName();
                                }
                                mRemovedMembers.put(member.getMember_id(), name);
                                mAdapter.notifyDataSetChanged();

                                // The stored row is deleted only after the screen has been
                                // updated. An SQLException here is only printed.
                                try {
                                    DatabaseUtils.deleteGroupMember(
                                            Account.INSTANCE.getInfo(),
                                            tid,
                                            uid);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }

                            // On failure only the base handler runs: no list, count or map
                            // changes.
                            @Override
                            public void onFailure(int code, String message) {
                                super.onFailure(code, message);
                            }
                        });


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts a quit for this group. On success it tells LocalService to remove the group contact,
     * sets RESULT_QUIT_GROUP and finishes. Code 460 means unfinished trade orders block the quit
     * and gets its own toast; other codes go to the base handler.
     */
    private void quitGroup(final String tid) {
        try {
            JSONObject quitGroupParam = new JSONObject();
            quitGroupParam.put("tid", tid);

            NetworkUtils.getInstance().newPostRequest(null, "group/quit.action",
                    quitGroupParam, new NetworkUtils.AuctionJSONObjectHandler(this) {
                        @Override
                        public void onResponse(JSONObject data) {
                            ToastUtil.showToast(GroupSetActivity.this, "退群成功");
                            // The service intent marks the contact as a group and the removal as
                            // voluntary, with "extra.is_forced" false.
                            Intent intent = new Intent(GroupSetActivity.this, LocalService.class);
                            intent.setAction("action.remove.contact");
                            intent.putExtra("action.extra.contact_id", tid);
                            intent.putExtra("extra.is_group", true);
                            intent.putExtra("extra.is_forced", false);
                            startService(intent);

                            setResult(RESULT_QUIT_GROUP);

                            // finish() only schedules the close, so the deletion of the stored
                            // members below still runs inside this callback.
                            finish();

                            try {
                                DatabaseUtils.deleteGroupMember(DatabaseUtils.getGroupMembers(Account.INSTANCE.getInfo(), tid));
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            if (code == 460) {
                                ToastUtil.showToast(GroupSetActivity.this, "由于有未完成的交易订单，您无法退群");
                            } else {
                                super.onFailure(code, message);
                            }
                        }
                    });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the gallery, camera and cancel popup at the bottom of the window. It dims the activity
     * to half opacity, and the dismiss listener restores full opacity however the popup closes.
     */
    private void initPhotoSelectorPopwindow(View parentView) {
        View photoView = LayoutInflater.from(this).inflate(R.layout.fragment_my_user_info_photo_popup, null);
        final PopupWindow pw = new PopupWindow(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setAnimationStyle(R.style.PopupAnimStyle);
        // An empty background drawable is set because a PopupWindow on older platform versions
        // closes on outside touches only when it has a background.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        photoView.findViewById(R.id.fragment_my_main_user_infor_layout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        // 跳转至图库
        photoView.findViewById(R.id.fragment_my_main_user_infor_layout_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoUtil.getInstance().getPhotoFromGallery(GroupSetActivity.this);
                pw.dismiss();
            }
        });

        // 跳转至照相
        photoView.findViewById(R.id.fragment_my_main_user_infor_layout_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp names the camera file. Under code 1001, onActivityResult reads the
                // photo back by this name, so photoName must not change before then.
                photoName = String.valueOf(System.currentTimeMillis());
                PhotoUtil.getInstance().takePhoto(GroupSetActivity.this, photoName);
                pw.dismiss();
            }
        });
    }

    /**
     * The request code routes each result. Results other than RESULT_OK are dropped, except the
     * crop step's IMAGE_RESULT_TYPE404.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The new name is shown only if the child screen returned it under "name".
            case EDIT_NAME:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("name")) {
                        group_set_name.setText(data.getStringExtra("name"));
                    }
                }
                break;

            case EDIT_POST:
                if (resultCode == RESULT_OK) {
                    group_set_post.setText(data.getStringExtra("post"));
                }
                break;

            // Member lists changed in other screens are re-read from the database rather than
            // requested from the server.
            case ALL_MEMBER:
                if (resultCode == RESULT_OK) {
                    updateMemberData();
                }
                break;

            case SET_MANAGER:
                if (resultCode == RESULT_OK) {
                    updateMemberData();
                }
                break;

            // GROUP_NICK_NAME is the same key the nickname screen was given the current nickname
            // under.
            case REQUEST_GROUP_NICK_NAME_EDIT:
                if (resultCode == RESULT_OK) {
                    group_set_myname.setText(data.getStringExtra(GROUP_NICK_NAME));
                }
                break;

            case ADD_MEMBER:
                if (resultCode == RESULT_OK) {
                    ToastUtil.showToast(this, "成功邀请好友进入拍场");
                    updateMemberData();
                }
                break;

            case EDIT_COMMISSION_PERCENT:
                if (resultCode == RESULT_OK) {
                    group_set_commission.setText(data.getStringExtra("group_set_commission"));
                }
                break;

            // 拍照
            case 1001:
                // 成功
                if (resultCode == RESULT_OK) {
                    // The camera wrote file t1, named by photoName. That file goes to the crop,
                    // and photoName becomes a new timestamp t2 that names the crop output. Case
                    // 6709 then reads file t2.
                    File crpFile = FileUtil.getInstance().getOutputMediaFile(0, photoName);
                    photoName = String.valueOf(System.currentTimeMillis());
                    PhotoUtil.getInstance().corpPhoto(GroupSetActivity.this, crpFile, photoName);
                }
                break;
            // 图库
            case 1002:
                // A gallery pick needs no camera file: the chosen Uri goes straight to the crop,
                // and photoName is set to name the crop output.
                if (resultCode == RESULT_OK) {
                    Uri imgUri = data.getData();
                    photoName = String.valueOf(System.currentTimeMillis());
                    PhotoUtil.getInstance().corpPhoto(GroupSetActivity.this, imgUri, photoName);
                }
                break;
            // 裁剪
            case 6709:
                if (resultCode == RESULT_OK) {
                    // The progress shown here is hidden either below on upload failure or by
                    // setGroupFaviconUrl's handlers.
                    ActivityProgressUtils.showProgress(this);

                    File file = FileUtil.getInstance().getOutputMediaFile(0, photoName);
                    // Turns on BitmapUtils' reduce flag before the cropped file is uploaded by its
                    // path.
                    BitmapUtils.setIsReduse(true);
                    PhotoUtil.getInstance().uploadAvatarByPath(file.getAbsolutePath(), new PhotoUtil.OnPreUploadListener() {
                        @Override
                        public void onPreUpload() {

                        }
                    }, new PhotoUtil.OnPostUploadListener() {
                        @Override
                        public void onPostUpload(final String imageUrl, final String filePath) {
                            // A null URL means the upload failed. Only a returned URL is saved to
                            // the group.
                            if (imageUrl != null) {
                                setGroupFaviconUrl(imageUrl, filePath);
                            } else {
                                LogUtil.i("jade", "imageUrl = null");
                                ToastUtil.showToast(GroupSetActivity.this, "图片上传失败");
                                ActivityProgressUtils.hideProgress(GroupSetActivity.this);
                            }
                        }
                    });
                }
                // 动态图片不能作为头像
                if (resultCode == IMAGE_RESULT_TYPE404) {
                    // This branch sits outside the RESULT_OK check because the crop step reports
                    // an animated image with its own result code, IMAGE_RESULT_TYPE404.
                    ToastUtil.showToast(this, "不能上传动态图片作为头像");
                }
                break;
        }
    }

    /**
     * Re-reads members from the database and hands them to the adapter. No server call, role flags
     * or hide-member filter are applied here.
     */
    private void updateMemberData() {
        try {
            this.mData = DatabaseUtils.getGroupMembers(
                    Account.INSTANCE.getInfo(),
                    this.tid);
            LogUtil.i("jade", "群成员有" + mData.size());
            // From here mMembers and mData are one list object, so a later kick's removals through
            // either name act on that same list.
            this.mMembers = this.mData;
            this.mAdapter.updateData(this.mData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Timestamp name of the camera or crop file in progress. Each step of the photo flow
     * overwrites it.
     */
    private String photoName = new String();

    /**
     * Saves an uploaded favicon URL to the group. On success the image view shows the local file,
     * so nothing is downloaded, and the stored group contact gets the new URL.
     */
    private void setGroupFaviconUrl(final String imageUrl, final String filePath) {
        ActivityProgressUtils.showProgress(this);

        GroupUpdateActionProtocol protocol = new GroupUpdateActionProtocol(
                GroupSetActivity.this, null, tid,
                new PostProtocol.PostProtocolHandler(GroupSetActivity.this) {
                    @Override
                    public void onSuccess() {
                        // The local file is decoded at group_favicon_img_size in both width and
                        // height.
                        int size = getResources().getDimensionPixelSize(R.dimen.group_favicon_img_size);
                        Bitmap bitmap = PhotoUtil.getInstance().getBitmap(filePath, size, size);
                        mPhotoImageView.setImageBitmap(bitmap);

                        try {
                            Contact group = DatabaseUtils.getContact(tid, Contact.Type.GROUP, Account.INSTANCE.getInfo());
                            group.setImageUrl(imageUrl);
                            DatabaseUtils.updateContact(group);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        ToastUtil.showToast(GroupSetActivity.this, "保存成功");
                        ActivityProgressUtils.hideProgress(GroupSetActivity.this);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);
                        ToastUtil.showToast(GroupSetActivity.this, "保存失败");
                        ActivityProgressUtils.hideProgress(GroupSetActivity.this);
                    }
                });

        protocol.addParam("favicon_url", imageUrl);
        protocol.invoke();
    }

    /**
     * Shared by every row and switch attached in getGroupSet. Owner-only entries check isOwner
     * again. The announcement row opens for everyone, and its "flag" extra tells the editor
     * whether the caller is an owner or manager.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.group_set_avatar_layout:
                    if (isOwner) {
                        initPhotoSelectorPopwindow(v);
                    }
                    break;
                case R.id.group_set_name_layout:
                    if (isOwner) {
                        Intent intent = new Intent(GroupSetActivity.this, NewGroupNameActivity.class);
                        intent.putExtra("tid", tid);
                        intent.putExtra("modifyName", true);
                        intent.putExtra("tname", group_set_name.getText().toString());
                        intent.putExtra("announcement", group_set_post.getText().toString());
                        startActivityForResult(intent, EDIT_NAME);
                    }
                    break;
                case R.id.group_set_post_layout:
                    Intent intentPost = new Intent(GroupSetActivity.this, NewGroupPostActivity.class);
                    intentPost.putExtra("tid", tid);
                    intentPost.putExtra("modifyName", true);
                    intentPost.putExtra("tname", group_set_name.getText().toString());
                    intentPost.putExtra("announcement", group_set_post.getText().toString());
                    intentPost.putExtra("flag", isOwner || isManager);
                    startActivityForResult(intentPost, EDIT_POST);
                    break;
                case R.id.group_set_qr_layout:
                    Intent qrIntent = new Intent(GroupSetActivity.this, GroupQrcodeActivity.class);
                    qrIntent.putExtra("tid", tid);
                    if (groupImageUrl != null) {
                        qrIntent.putExtra("imageUrl", groupImageUrl);
                    }
                    qrIntent.putExtra("name", group_set_name.getText().toString());
                    startActivity(qrIntent);
                    break;
                case R.id.group_set_myname_layout:
                    Intent myNameIntent = new Intent(GroupSetActivity.this, MyUserInforNameActivity.class);
                    myNameIntent.putExtra(SET_GROUP_NICK_NAME, true);
                    myNameIntent.putExtra("tid", tid);
                    // The current nickname is sent as the CharSequence from getText(), and the
                    // edited one comes back under the same key.
                    myNameIntent.putExtra(GROUP_NICK_NAME, group_set_myname.getText());
                    startActivityForResult(myNameIntent, REQUEST_GROUP_NICK_NAME_EDIT);
                    break;
                case R.id.group_set_commission_layout:
                    if (isOwner) {
                        Intent commissionIntent = new Intent(GroupSetActivity.this, GroupCommissionActivity.class);
                        commissionIntent.putExtra("group_id", tid);
                        commissionIntent.putExtra("group_set_commission", group_set_commission.getText().toString());
                        startActivityForResult(commissionIntent, EDIT_COMMISSION_PERCENT);
                    }
                    break;
                case R.id.group_set_bidset_layout:
                    Intent bidSetIntent = new Intent(GroupSetActivity.this, GroupSetBidActivity.class);
                    bidSetIntent.putExtra("tid", tid);
                    // The boolean extra under "group_id" is put only for owners; for everyone else
                    // it is absent.
                    if (isOwner) {
                        bidSetIntent.putExtra("group_id", true);
                    }
                    startActivity(bidSetIntent);
                    break;
                case R.id.group_set_manager_layout:
                    if (isOwner) {
                        Intent managerintent = new Intent(GroupSetActivity.this, GroupSetManagerActivity.class);
                        managerintent.putExtra("tid", tid);
                        // This loop only logs each member's identity. The manager screen receives
                        // only tid, and after RESULT_OK this screen re-reads members from the
                        // database.
                        for (int i = 0; i < mData.size(); i++) {
                            LogUtil.v("Kite", "GroupSetActivity startActivityForResult indentity of " + i + " is " + mData.get(i).getIdentity());
                        }
                        startActivityForResult(managerintent, SET_MANAGER);
                    }
                    break;
                // The switch has already toggled when this runs, so its checked state is the
                // wanted mute state. setSilent sets the switch back if the SDK call fails.
                case R.id.group_set_silent_switch:
                    if (group_set_silent_switch.isChecked()) {
                        setSilent(true);
                    } else {
                        setSilent(false);
                    }
                    break;
                // Verification is sent as 1 for on and 0 for off.
                case R.id.group_set_verify_switch:
                    if (group_set_verify_switch.isChecked()) {
                        setVerifyState(1);
                    } else {
                        setVerifyState(0);
                    }
                    break;
                case R.id.group_set_clean_layout:
                    group_set_slide.show();
                    break;
                // The button is hidden for owners, but the owner check is repeated here. Managers
                // are refused locally, so only ordinary members reach quitGroup.
                case R.id.group_set_option:
                    if (!isOwner) {
                        if (isManager) {
                            ToastUtil.showToast(GroupSetActivity.this, "由于您是管理员，无法退群");
                        } else {
                            group_set_option.setVisibility(View.VISIBLE);
                            quitGroup(tid);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The first is the crop step's result code for an animated image. The other two are result
     * codes this screen returns to its caller: 101 after quitting, 103 after kicks with no history
     * clear.
     */
    private static final int IMAGE_RESULT_TYPE404 = 404;
    private static final int RESULT_QUIT_GROUP = 101;
    private static final int RESULT_UPDATE_MEMBERS = 103;

    /**
     * On success only a toast shows. On failure the verify switch is flipped from its current
     * state, which undoes the user's tap as long as the switch has not changed since.
     */
    private void setVerifyState(final int verifyState) {
        GroupUpdateActionProtocol protocol = new GroupUpdateActionProtocol(
                GroupSetActivity.this, null, tid,
                new PostProtocol.PostProtocolHandler(GroupSetActivity.this) {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        if (verifyState == 1) {
                            ToastUtil.showToast(GroupSetActivity.this, "已开启验证加群");
                        } else {
                            ToastUtil.showToast(GroupSetActivity.this, "已关闭验证加群");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);
                        group_set_verify_switch.setChecked(!group_set_verify_switch.isChecked());
                    }
                });

        protocol.addParam("need_verification", verifyState);
        protocol.invoke();
    }

    /**
     * Mutes or unmutes the team's notifications in the IM SDK. On success the same setting is
     * passed to LocalService through a service intent; on either failure path the switch goes back
     * to !isChecked.
     */
    private void setSilent(final boolean isChecked) {
        NIMClient.getService(TeamService.class)
                .muteTeam(tid, isChecked)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        if (isChecked) {
                            ToastUtil.showToast(GroupSetActivity.this, "已开启免打扰");
                        } else {
                            ToastUtil.showToast(GroupSetActivity.this, "已关闭免打扰");
                        }

                        Intent intent = new Intent(GroupSetActivity.this, LocalService.class);
                        intent.setAction("action.set.group.silent");
                        intent.putExtra("action.extra.contact_id", tid);
                        intent.putExtra("action.set.group.silent.extra", isChecked);
                        startService(intent);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 408 shows the network-unavailable message. Any other code is shown
                        // as a number.
                        if (code == 408) {
                            Toast.makeText(GroupSetActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GroupSetActivity.this, "on failed:" + code, Toast.LENGTH_SHORT).show();
                        }

                        group_set_silent_switch.setChecked(!isChecked);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        ToastUtil.showToast(GroupSetActivity.this, "设置失败");
                        group_set_silent_switch.setChecked(!isChecked);
                    }
                });
    }

    /**
     * Set when the binding completes, so it is null until then, which is why onDestroy checks it.
     */
    private LocalService mService;
    /**
     * Handle returned when the member-update listener was registered, or -1 when none was.
     * onDestroy passes it back to remove the listener.
     */
    private int mLinstenerLocation;

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((LocalService.MyBinder) service).getService();
            mLinstenerLocation = -1;
            try {
                // A listener is registered only when the group's stored sync status is 1. It
                // reports tid as its group and does nothing when the update completes.
                if (DatabaseUtils.getGroupSyncStatus(Account.INSTANCE.getInfo(), tid) == 1) {
                    mLinstenerLocation = mService.setOnMemberUpdateListener(new LocalService.OnMemberUpdateCompleteListener() {
                        @Override
                        public void onUpdateComplete() {
                        }

                        @Override
                        public String getGroupId() {
                            return tid;
                        }

                    });

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Back first closes the bottom sheet, then the grid's delete mode, and each of these consumes
     * the key. Only when neither is open is a result set and the screen closed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // handled stays true for the branches that break early, so the platform does not also act
        // on those back presses.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (group_set_slide.isShown()) {
                    group_set_slide.hide();
                    break;
                }
                if (mAdapter != null && mAdapter.getShowDelete()) {
                    mAdapter.hideDelete();
                    break;
                }
                // When history was cleared, the result is RESULT_GROUP_CLEAT_MSG and carries both
                // the clear flag and any removed members. The 103 branch below is then never
                // reached.
                if (clearEdMsgHistory) {
                    Intent intent = new Intent();
                    intent.putExtra("clear_group_msg", clearEdMsgHistory);
                    if (mRemovedMembers != null) {
                        intent.putExtra("remove_member", mRemovedMembers);
                    }
                    setResult(AbsMsgTeamActivity.RESULT_GROUP_CLEAT_MSG, intent);
                    finish();
                    break;
                }
                // With kicks but no history clear, the caller gets RESULT_UPDATE_MEMBERS and the
                // map; with neither, no result is set here. There is no break, so this case falls
                // into default and super.onKeyDown closes the screen.
                if (mRemovedMembers != null) {
                    Intent intent = new Intent();
                    if (mRemovedMembers != null) {
                        intent.putExtra("remove_member", mRemovedMembers);
                    }
                    setResult(RESULT_UPDATE_MEMBERS, intent);
                }
                // otherwise let the default handling close the screen
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
