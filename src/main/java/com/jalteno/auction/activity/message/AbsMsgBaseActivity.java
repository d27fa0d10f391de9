/*
 * Shared base for chat screens that page message history from the IM SDK, keep it in `items` in
 * ascending time order and mirror live SDK events into the list. `onCreate` wires the adapter and
 * list view, clears `items` and loads the first page; pulling at the top loads older pages
 * anchored on the oldest shown message. Incoming messages, status changes and attachment progress
 * arrive through SDK observers that find rows by uuid and redraw them on the UI thread. Sending
 * builds an SDK message, hands it to the SDK and appends it at once. The time-stamp chain in
 * `lastShowTimeItem` decides which rows show a time. Subclasses supply the layout, the session
 * type and the incoming-message tip.
 */
package com.jalteno.auction.activity.message;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.database.AccountInfo;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.ContactManager;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.utils.AuctionConstants;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.im.DemoCache;
import com.jalteno.im.adapter.TAdapterDelegate;
import com.jalteno.im.adapter.TViewHolder;
import com.jalteno.im.infra.Handlers;
import com.jalteno.im.session.adapter.MsgAdapter;
import com.jalteno.im.session.audio.MessageAudioControl;
import com.jalteno.im.session.helper.MessageHelper;
import com.jalteno.im.session.model.MsgListItem;
import com.jalteno.im.session.viewholder.MsgViewHolder;
import com.jalteno.im.ui.AutoRefreshListView;
import com.jalteno.im.ui.EasyAlertDialog;
import com.jalteno.im.ui.EasyAlertDialogHelper;
import com.jalteno.im.ui.ListViewUtil;
import com.jalteno.im.ui.MessageListView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消息收发模块，包括与自己聊，好友间聊，群聊
 *
 */
public abstract class AbsMsgBaseActivity extends TActivity implements AuctionConstants,
        TAdapterDelegate, AutoRefreshListView.OnRefreshListener, MessageListView.OnListViewEventListener, MsgViewHolder.ViewHolderEventListener {
    protected static final String TAG = "MessageActivity";

    // 加载更多条数
    protected static final int LOAD_MESSAGE_COUNT = 20;

    // 基本组件
    protected Context context;
    protected Handler uiHandler;

    // 聊天信息
    protected String mReceiverid;
    /**
     * Backing list shared with the adapter, kept oldest first: history pages are prepended and new
     * or sent messages appended, so index 0 is the anchor for the next older page.
     */
    protected List<MsgListItem> items = new ArrayList<MsgListItem>();
    /**
     * Reused buffer for the mention ids of one outgoing text message; it is cleared at the start
     * of each use.
     */
    private StringBuilder ids = new StringBuilder();
    protected MessageListView messageListView;
    protected MsgAdapter adapter;
    /**
     * True until the first successful history response, which is the only one that scrolls to the
     * bottom and seeds `lastShowTimeItem`.
     */
    protected boolean firstLoadMessageHistory = true;
    /**
     * Newest row that shows a time stamp; appended messages measure their five-minute gap from it.
     */
    protected MsgListItem lastShowTimeItem;

    // 根视图
    protected View rootView;

    /**
     * Last online status from `userStatusObserver`; null until the first status event arrives.
     */
    private StatusCode USER_STATE;
    boolean isCallback = false;


    /**
     * The order matters: `onParseIntent` must set `mReceiverid` before the first load builds its
     * anchor, and the adapter must exist before `initListView` attaches it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(getResId(), null);
        setContentView(rootView);
        context = this;
        uiHandler = Handlers.sharedHandler(this);
        initActionBar();
        onParseIntent();
        initAdapter();
        initListView();

        // Clearing `items` first makes `getAnchor` build an empty message at the current time, so
        // the first query returns the newest history.
        resetMessageLoadStatus();
        loadMessageFromServer(LOAD_MESSAGE_COUNT, true);
        // Observers are registered here and released in `onDestroy`, so list updates keep arriving
        // while the screen is paused or stopped.
        registerObservers(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing the chatting account while paused and setting it again in `onResume` tells the
        // SDK when this conversation is on screen.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(mReceiverid, getSessionTypeEnum());
        // 处理收到的consume command消息
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, true);
    }

    @Override
    protected void onStop() {

        MessageAudioControl.getInstance(context).stopAudio();
        super.onStop();
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerObservers(false);
    }


    /**
     * Subclasses may override this to read more extras; callers rely on it setting `mReceiverid`
     * from the `account` extra, which is null when the extra is missing.
     */
    protected void onParseIntent() {
        mReceiverid = getIntent().getStringExtra("account");
        LogUtil.d("AbsMsgBaseActivity", "receiverid:" + mReceiverid);
    }

    /**
     * 初始化ActionBar
     */
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.title_icon_back);
        }
    }

    /**
     * adapter初始化，item为聊天消息
     */
    protected void initAdapter() {
        // The activity is both the adapter's delegate, which picks view holder classes, and its
        // event listener for resend and redownload buttons.
        adapter = new MsgAdapter(this, items, this);
        adapter.setEventListener(this);
    }

    /**
     * 初始化消息列表
     */
    private void initListView() {
        this.messageListView = (MessageListView) findViewById(R.id.messageListView);
        this.messageListView.requestDisallowInterceptTouchEvent(true);
        // `Mode.START` enables only the pull at the top, which triggers `onRefreshFromStart` to
        // load older history.
        messageListView.setMode(AutoRefreshListView.Mode.START);
        if (Build.VERSION.SDK_INT >= 9) {
            messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        messageListView.setOnRefreshListener(this);
        messageListView.setListViewEventListener(this);
        messageListView.setAdapter(adapter);
    }

    /**
     * ActionBar 处理
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home finishes the screen but still falls through to the superclass handler.
                finish();
            break;
            default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * ******************************* 列表渲染 *******************************
     */
    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
        // Each row's view holder type is mapped to a class by the adapter, so row kinds stay
        // defined in one place.
        return adapter.getViewHolderByType(items.get(position).getViewHolderType());
    }

    @Override
    public boolean enabled(int position) {
        // Returning false for every position makes no row selectable as a list item; taps are
        // handled inside the view holders.
        return false;
    }

    @Override
    public void onRefreshFromStart() {
        // Each pull at the top asks for 20 messages older than the current oldest row.
        loadMessageFromServer(20, true);
    }

    /**
     * Left empty because only the top pull is enabled.
     */
    @Override
    public void onRefreshFromEnd() {

    }

    @Override
    public void onResendButtonPressed(IMMessage resendMessage) {
        resendMessage(resendMessage);
    }


    @Override
    public void onRedownloadButtonPressed(IMMessage message) {
        showRedownloadConfirmDlg(message);
    }

    /**
     * ****************************** 加载消息 ***********************************
     */

    // 第一次加载，重置聊天页面
    private void resetMessageLoadStatus() {
        // Also pushes an empty list to the adapter so stale rows disappear before the first page
        // arrives.
        firstLoadMessageHistory = true;
        items.clear();
        refreshMessageList();
    }

    /**
     * 加载消息
     *
     * @param maxResultsCount
     * @param needOffset
     */
    protected void loadMessageFromServer(int maxResultsCount, final boolean needOffset) {
        LogUtil.i("alder", "加载消息。。。。");
        // Queries toward older messages starting at `getAnchor()`; the last argument is passed to
        // the SDK as false.
        NIMClient.getService(MsgService.class).queryMessageListEx(getAnchor(), QueryDirectionEnum.QUERY_OLD, maxResultsCount, false).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> msgList) {
                // The flag is read and cleared in one step so only the first successful page
                // counts as first; a failed load leaves it set.
                boolean first = firstLoadMessageHistory;
                firstLoadMessageHistory = false;
                if (msgList != null) {
                    // A null list leaves the list view's refresh state untouched.
                    onMessageLoaded(msgList, first, LOAD_MESSAGE_COUNT, needOffset);
                }

            }

            @Override
            public void onFailed(int code) {
                LogUtil.i("alder", "加载消息失败");
                // Reported as a full page, so a later pull asks for the history again.
                messageListView.onRefreshComplete(LOAD_MESSAGE_COUNT, LOAD_MESSAGE_COUNT, false);
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil.i("alder", "加载消息异常");
                messageListView.onRefreshComplete(LOAD_MESSAGE_COUNT, LOAD_MESSAGE_COUNT, false);
                if (USER_STATE == StatusCode.LOGINED) {

                }
            }
        });
    }

    protected abstract int getResId();

    /**
     * 获取聊天昵称
     *
     * @param message
     * @return
     */
    protected String getDisplayName(IMMessage message) {
        // Resolves a sender's name from the local contact store, falling back to the raw sender
        // account when no name is found.
        String display = null;

        // In a group chat `mReceiverid` is the group id, so the sender is looked up among that
        // group's members by lower-cased account.
        boolean isGroup = message.getSessionType() == SessionTypeEnum.Team;
        if (isGroup) {
            Contact contact;
            try {
                AccountInfo accountInfo = Account.INSTANCE.getInfo();
                contact = ContactManager.INSTANCE.getContact(accountInfo, mReceiverid, Contact.Type.GROUP);
                GroupMember groupMember = DatabaseUtils.getGroupMember(
                        contact, message.getFromAccount().toLowerCase());
                if (groupMember != null) {
                    // A member's remark wins over their name only when `Utils.isNameValid` accepts
                    // it.
                    if (Utils.isNameValid(groupMember.getRemark())) {
                        display = groupMember.getRemark();
                    } else {
                        display = groupMember.getName();
                    }
                }
            } catch (SQLException e) {
                // A database error leaves `display` null, so the account id is shown.
                e.printStackTrace();
            }

        } else {

            // In one-to-one chats the current user's own messages use the account nickname,
            // matched case-insensitively by uid.
            if (message.getFromAccount().equalsIgnoreCase(Account.INSTANCE.getUid())) {
                display = Account.INSTANCE.getNick_name();
            } else {
                Contact c = ContactManager.INSTANCE.getContact(Account.INSTANCE.getInfo(), message.getFromAccount(), Contact.Type.PERSON);
                if (c != null) {
                    display = c.getName();
                }
            }
        }
        if (display == null) {
            display = message.getFromAccount();
        }
        return display;
    }

    /**
     * 获取头像
     *
     * @param message
     * @return
     */
    protected String getFavicon(IMMessage message) {
        // Follows the same lookup path as `getDisplayName`; returns null when no contact or member
        // is found or the query fails, and the view holder is left to handle a missing avatar.
        boolean isGroup = message.getSessionType() == SessionTypeEnum.Team;
        if (isGroup) {
            Contact contact = ContactManager.INSTANCE.getContact(
                    Account.INSTANCE.getInfo(), mReceiverid, Contact.Type.GROUP);
            if (contact != null) {
                try {
                    GroupMember groupMember = DatabaseUtils.getGroupMember(
                            contact, message.getFromAccount().toLowerCase());
                    if (groupMember != null) {
                        return groupMember.getFavicon_url();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (message.getFromAccount().equalsIgnoreCase(Account.INSTANCE.getUid())) {
                return Account.INSTANCE.getFavicon_url();
            } else {
                Contact c = ContactManager.INSTANCE.getContact(Account.INSTANCE.getInfo(), message.getFromAccount(), Contact.Type.PERSON);
                if (c != null) {
                    return c.getImageUrl();
                }
            }
        }
        return null;
    }

    /**
     * 获取加载消息的锚点
     *
     * @return
     */
    private IMMessage getAnchor() {
        // With no rows, the anchor is an empty message stamped with the current time so the query
        // starts from now; otherwise it is the oldest shown message, so each page continues below
        // the last.
        LogUtil.i("alder", "items.size = " + items.size());
        // 加载historyold
        return items.size() <= 0 ? MessageBuilder.createEmptyMessage(mReceiverid, getSessionTypeEnum(),
                System.currentTimeMillis()) : items.get(0).getMessage();
    }

    /**
     * 到此为止，加载完成
     *
     * @param loadedMsgList      返回消息
     * @param first              是否第一次加载消息
     * @param requestCount       请求条数
     * @param needOffsetLocation 是否需要定位
     */
    private void onMessageLoaded(List<IMMessage> loadedMsgList, boolean first, int requestCount, boolean needOffsetLocation) {
        // 组装items数据源，要挨个判断并解包
        int count = loadedMsgList.size();
        // `count` starts as the loaded size, so an empty page reports 0 to the list view;
        // otherwise it becomes the number of rows built, notification messages included.
        if (loadedMsgList.size() > 0) {
            // The chain starts from null so the older page gets its own time stamps, independent
            // of the newer rows below it.
            List<MsgListItem> addedMessageListItems = addOlderListToMessageList(loadedMsgList);
            count = addedMessageListItems.size();
            MsgListItem item = updateShowTimeItem(addedMessageListItems, null);
            // Only the first page stores its newest stamped row, so later appended messages
            // continue from it; older pages never move this reference.
            if (first) {
                lastShowTimeItem = item;
            }
        }
        // The first page scrolls to the bottom so the newest message is visible.
        if (first) {
            // 第一次加载，update listivew,并且移动到底部
            ListViewUtil.scrollToBottom(messageListView);
        }

        /**
         * AutoRefreshListView封装是在线程中刷新，这里通知加载完成
         */
        messageListView.onRefreshComplete(count, requestCount, needOffsetLocation);
    }

    /**
     * 列表加入聊天消息
     *
     * @param messages
     * @return
     */
    private List<MsgListItem> addOlderListToMessageList(List<IMMessage> messages) {
        // 去掉重复的
        removeDuplication(messages);

        // Returns the new rows oldest first; rows for notification messages are included here even
        // though they are not added to `items`.
        List<MsgListItem> addMessageListItems = new ArrayList<>();
        Contact group = null;
        try {
            // The session type of the first message decides whether this is a group chat; an empty
            // list would throw here, which `onMessageLoaded` avoids by checking size first.
            if (messages.get(0).getSessionType() == SessionTypeEnum.Team) {
                group = DatabaseUtils.getContact(mReceiverid, Contact.Type.GROUP, Account.INSTANCE.getInfo());
                // Without a local group record the screen shows a toast and closes, and an empty
                // list comes back so `count` is 0.
                if (group == null) {
                    ToastUtil.showToast(context, "您已不再该群中");
                    finish();
                    addMessageListItems = new ArrayList<>();
                    return addMessageListItems;
                }
                group.getSyncStatus();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The code treats the loaded list as newest first: prepending each message to both lists
        // leaves them oldest first.
        for (IMMessage message : messages) {
            MsgListItem messageListItem = new MsgListItem(message);
            addMessageListItems.add(0, messageListItem);
            // Notification messages get a row object but are not put in `items`, so they are not
            // displayed from history.
            if (message.getMsgType() == MsgTypeEnum.notification) {
                continue;
            } else {
                // Senders no longer in the group get an empty display name instead of a lookup
                // result.
                if (group != null && isFromExmember(group, message.getFromAccount().toLowerCase())) {
                    messageListItem.setDisplayName("");
                } else {
                    messageListItem.setDisplayName(getDisplayName(message));
                }
                messageListItem.setImageUrl(getFavicon(message));
                items.add(0, messageListItem);
            }
        }
        // Posted to the UI thread because this runs from an SDK callback.
        refreshMessageList();
        return addMessageListItems;
    }

    /**
     * 发送者是否已不是群成员，是则设置展示名为空
     * @param group
     * @param account
     * @return
     */
    private boolean isFromExmember(Contact group, String account) {
        // True only when the member lookup returns null; a database error counts as still a
        // member.
        try {
            GroupMember groupMember = DatabaseUtils.getGroupMember(group, account);
            if (groupMember == null) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 去掉重复数据
     *
     * @param messages
     */
    private void removeDuplication(List<IMMessage> messages) {
        // Nothing can overlap when either list is empty.
        if (items.size() == 0 || messages.size() == 0) {
            return;
        }
        // The anchor is the oldest shown row, the same message the query started from.
        IMMessage anchor = items.get(0).getMessage();
        // Drops loaded messages newer than the anchor from the front, which depends on the page
        // being newest first. For example, anchor time 100 and loaded times 120, 100, 90 leave
        // 100, 90.
        while (messages.size() > 0 && messages.get(0).getTime() > anchor.getTime()) {
            messages.remove(0);
        }
        // If the newest remaining message is already older than the anchor, nothing overlaps.
        if (messages.size() == 0 || messages.get(0).getTime() < anchor.getTime()) {
            return;
        }
        // A loaded message with the anchor's time that `isTheSame` the anchor removes that anchor
        // row from `items`, so the reloaded copy takes its place. The scan stops at the first
        // shown row whose time differs from the loaded message. With shown times 100, 110 and
        // loaded times 100, 90: the anchor row is removed, and then 110 differs from 90, so the
        // scan ends.
        for (IMMessage message : messages) {
            boolean break1 = false, break2 = false;
            for (MsgListItem item : items) {
                if (message.getTime() == item.getMessage().getTime()) {
                    if (message.isTheSame(anchor)) {
                        // Breaking right after the removal keeps the for-each loop from going on
                        // over a changed list, which would throw
                        // `ConcurrentModificationException`.
                        items.remove(item);
                        break1 = true;
                        break;
                    }
                } else {
                    break2 = true;
                    break;
                }
            }
            if (break1) {
                continue;
            }
            if (break2) {
                break;
            }
        }
    }

    /**
     * 创建聊天消息列表数据源
     *
     * @param items
     * @param lastShowTimeItem
     * @return
     */
    private MsgListItem updateShowTimeItem(List<MsgListItem> items, MsgListItem lastShowTimeItem) {
        // Walks rows oldest first; the parameter shadows the field, and the result is the last row
        // that got a time, or the input when none did.
        for (MsgListItem messageListItem : items) {
            if (setShowTimeFlag(messageListItem, lastShowTimeItem)) {
                lastShowTimeItem = messageListItem;
            }
        }
        return lastShowTimeItem;
    }

    /**
     * 发出时间间隔超过五分钟，显示时间
     *
     * @param messageListItem
     * @param lastShowTimeItem
     * @return
     */
    private boolean setShowTimeFlag(MsgListItem messageListItem, MsgListItem lastShowTimeItem) {
        IMMessage message = messageListItem.getMessage();
        boolean update = false;

        boolean needShowTime = true;
        // Rows that always hide their time never become the reference for the next gap.
        if (messageListItem.hideTimeAlways()) {
            needShowTime = false;
        } else if (lastShowTimeItem == null) {
            needShowTime = true;
            update = true;
        } else {
            long time = lastShowTimeItem.getMessage().getTime();
            long now = message.getTime();
            // A time shows once 300000 ms have passed since the last stamped row. With the last
            // stamp at 1000000, a message at 1299999 hides its time, while one at 1300000 shows it
            // and becomes the new reference.
            needShowTime = now - time >= 5 * 60 * 1000;
            if (needShowTime) {
                update = true;
            }
        }

        messageListItem.needShowTime = needShowTime;

        return update;
    }

    /**
     * ******************************* 观察者 **************************************
     */
    private void registerObservers(boolean register) {
        // Registering and unregistering go through the same method, so both sets of observers
        // always match.
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, register);
        service.observeMsgStatus(messageStatusObserver, register);
        service.observeAttachmentProgress(attachmentProgressObserver, register);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, register);
    }


    // 在线状态变化
    Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            LogUtil.i("alder", "用户状态： " + statusCode);
            // Only recorded here; nothing in the list depends on it.
            USER_STATE = statusCode;
        }
    };

    // 收消息，处理状态变化
    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }

            // Checked before rows are added, so the subclass can tell whether the user was already
            // at the bottom.
            boolean needScrollToBottom = ListViewUtil.isLastMessageVisible(messageListView);
            boolean needRefresh = false;
            List<MsgListItem> addedListItems = new ArrayList<MsgListItem>(messages.size());
            for (IMMessage message : messages) {
                // A message without a session id ends processing of the whole batch at this point.
                if (message.getSessionId() == null) {
                    return;
                }
                if (!message.getSessionId().equals(mReceiverid)) {
                    continue;
                }

                // Messages a subclass consumes in `handleNotificationMessage` get no row.
                if (handleNotificationMessage(message)) {
                    LogUtil.i("alder", "message content : " + message.getContent());
                    continue;
                }

                MsgListItem item = new MsgListItem(message);
                item.setImageUrl(getFavicon(message));
                item.setDisplayName(getDisplayName(message));
                items.add(item);
                addedListItems.add(item);
                needRefresh = true;
            }

            if (needRefresh) {
                adapter.notifyDataSetChanged();
            }

            // New rows continue the time chain from the newest stamped row; an empty list leaves
            // the reference unchanged.
            lastShowTimeItem = updateShowTimeItem(addedListItems, lastShowTimeItem);

            // The tip depends on the last message of the raw batch, which may belong to another
            // session; then no tip is shown.
            IMMessage lastMessage = messages.get(messages.size() - 1);
            if (lastMessage.getSessionId().equals(mReceiverid)) {
                showIncomingMessageTip(lastMessage, needScrollToBottom);
            }
        }
    };

    /**
     * Hook for subclasses: returning true keeps an incoming message out of the list. The default
     * consumes nothing.
     */
    protected boolean handleNotificationMessage(IMMessage message) {
        return false;
    }

    protected abstract void showIncomingMessageTip(IMMessage lastMsg, boolean needScrollToBottom);

    /**
     * Appends a local-only row that is never sent; the first argument becomes the row's type, and
     * the last decides whether it shows a time.
     */
    protected void showNotificationMessage(int talk_group_quit, String userID, String message, boolean b) {
        NotificationMessage msg = new NotificationMessage();
        msg.setContent(message);
        MsgListItem m = new MsgListItem(msg);
        m.needShowTime = b;
        m.type = talk_group_quit;
        m.userID = userID;
        items.add(m);
        adapter.notifyDataSetChanged();
        ListViewUtil.scrollToBottom(messageListView);
    }

    /**
     * Minimal in-memory `IMMessage` that carries only content for local notice rows: notification
     * type, success status, and null or no-op for everything else.
     */
    private class NotificationMessage implements IMMessage {
        public String content;

        @Override
        public String getUuid() {
            return null;
        }

        @Override
        public boolean isTheSame(IMMessage imMessage) {
            return false;
        }

        @Override
        public String getSessionId() {
            return null;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return null;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return MsgTypeEnum.notification;
        }

        @Override
        public MsgStatusEnum getStatus() {
            return MsgStatusEnum.success;
        }

        @Override
        public void setStatus(MsgStatusEnum msgStatusEnum) {

        }

        @Override
        public void setDirect(MsgDirectionEnum msgDirectionEnum) {

        }

        @Override
        public MsgDirectionEnum getDirect() {
            return null;
        }

        @Override
        public CustomMessageConfig getConfig() {
            return null;
        }

        @Override
        public void setConfig(CustomMessageConfig customMessageConfig) {

        }

        @Override
        public void setContent(String s) {
            content = s;
        }

        @Override
        public String getContent() {
            return content;
        }

        /**
         * Returns the current clock on every call, so the row's time is not fixed.
         */
        @Override
        public long getTime() {
            return System.currentTimeMillis();
        }

        @Override
        public void setFromAccount(String s) {

        }

        @Override
        public String getFromAccount() {
            return null;
        }

        @Override
        public void setAttachment(MsgAttachment msgAttachment) {

        }

        @Override
        public MsgAttachment getAttachment() {
            return null;
        }

        @Override
        public String getPushContent() {
            return null;
        }

        @Override
        public void setPushContent(String s) {

        }

        @Override
        public Map<String, Object> getPushPayload() {
            return null;
        }

        @Override
        public void setPushPayload(Map<String, Object> map) {

        }

        @Override
        public Map<String, Object> getRemoteExtension() {
            return null;
        }

        @Override
        public void setRemoteExtension(Map<String, Object> map) {

        }

        @Override
        public Map<String, Object> getLocalExtension() {
            return null;
        }

        @Override
        public void setLocalExtension(Map<String, Object> map) {

        }

        @Override
        public AttachStatusEnum getAttachStatus() {
            return null;
        }

        @Override
        public void setAttachStatus(AttachStatusEnum attachStatusEnum) {

        }
    }


    Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // Events for other conversations are ignored; the matching row is found by uuid.
            if (!message.getSessionId().equals(mReceiverid)) {
                return;
            }
            int index = getItemIndex(message.getUuid());
            if (index >= 0 && index < items.size()) {
                MsgListItem item = items.get(index);
                item.getMessage().setStatus(message.getStatus());
                item.getMessage().setAttachStatus(message.getAttachStatus());
                // 音视频通话消息同步附件
                if (item.getMessage().getAttachment() instanceof AVChatAttachment) {
                    // Only call-record attachments are replaced; other attachments keep the local
                    // object and get only their status copied.
                    item.getMessage().setAttachment(message.getAttachment());
                }
                refreshViewHolderByIndex(index);
            }
        }
    };

    Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            // Matched by uuid alone, with no session check; progress for messages not in `items`
            // is dropped.
            int index = getItemIndex(progress.getUuid());
            if (index >= 0 && index < items.size()) {
                MsgListItem item = items.get(index);
                // Float division gives a 0 to 1 fraction, for example 512 of 2048 bytes gives
                // 0.25; the float division does not throw when the total is 0.
                item.progress = (float) progress.getTransferred() / progress.getTotal();

                refreshViewHolderByIndex(index);
            }
        }
    };

    /**
     * 刷新列表
     */
    protected void refreshMessageList() {
        // `runOnUiThread` runs the notify directly when already on the UI thread and posts it
        // otherwise, so SDK callbacks may call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 刷新item
     *
     * @param index
     */
    protected void refreshViewHolderByIndex(final int index) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (index >= 0) {
                    // Only that row's holder is redrawn, not the whole list; when the returned tag
                    // is not a `MsgViewHolder`, nothing is redrawn.
                    Object tag = ListViewUtil.getViewHolderByIndex(messageListView, index);
                    if (tag instanceof MsgViewHolder) {
                        MsgViewHolder viewHolder = (MsgViewHolder) tag;
                        viewHolder.refreshCurrentItem();
                    }
                }
            }
        });
    }

    /**
     * Linear scan for the first row with this uuid, returning -1 when none matches;
     * `TextUtils.equals` treats two nulls as equal.
     */
    protected int getItemIndex(String uuid) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            MsgListItem item = items.get(i);
            if (TextUtils.equals(item.getMessage().getUuid(), uuid)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * ****************************** 发送消息 **********************************
     */

    /**
     * 是否允许发送消息
     *
     * @param message
     * @return
     */
    protected boolean isAllowSendMessage(final IMMessage message) {
        // Hook checked by `sendMessage`; the default allows every message.
        return true;
    }

    protected void sendTextMessage(String msg, Map<String, String> replayId) {
        IMMessage textMessage = MessageBuilder.createTextMessage(mReceiverid, getSessionTypeEnum(), msg);
        // `replayId` maps a name to an id; every name written as "@name" in the text adds its id
        // to `remindIDArray`.
        if (replayId != null && !replayId.isEmpty()) {
            Map<String, Object> map = new HashMap<>();
            if (ids.length() > 0) {
                ids.delete(0, ids.length());
            }
            Iterator<Map.Entry<String, String>> it = replayId.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                // For example, the text "hi @Ann @Bo" with Ann→7, Bo→9, Cy→3 collects "7|9|"; the
                // order follows the map's iteration.
                if (msg.contains("@" + entry.getKey().toString())) {
                    ids.append(entry.getValue()).append("|");
                }
            }
            LogUtil.d("alder", ids.toString());
            // The trailing separator is dropped, so "7|9|" becomes "7|9"; with no matched names no
            // key is put.
            if (ids.length() > 0)
                map.put("remindIDArray", ids.deleteCharAt(ids.lastIndexOf("|")).toString());
            // The extension is set whenever the map was non-empty, even when no name matched and
            // the extension map is empty.
            textMessage.setRemoteExtension(map);

        }
        sendMessage(textMessage);
        LogUtil.d("AbsMsgBaseActivity:", mReceiverid);
    }

    protected void sendImageMessage(String sessionId, SessionTypeEnum sessionType, File img, boolean isOrig) {
        IMMessage imMessage = MessageBuilder.createImageMessage(sessionId, sessionType, img, img.getName());
        sendMessage(imMessage);
    }

    protected void sendAudioMessage(String sessionId, SessionTypeEnum sessionType, File audioFile, long duration) {
        IMMessage imMessage = MessageBuilder.createAudioMessage(sessionId, sessionType, audioFile, duration);
        sendMessage(imMessage);
    }

    protected void sendVideoMessage(String sessionId, SessionTypeEnum sessionType, File videoFile, long duration, int width, int height, String displayName) {
        IMMessage message = MessageBuilder.createVideoMessage(sessionId, sessionType, videoFile, duration, width, height, displayName);
        sendMessage(message);
    }

    protected void sendLocationMessage(double lat, double lng, String address) {
        IMMessage location = MessageBuilder.createLocationMessage(mReceiverid, getSessionTypeEnum(), lat, lng, address);
        sendMessage(location);
    }

    protected void sendFileMessage(String sessionId, SessionTypeEnum sessionType, File file) {
        IMMessage message = MessageBuilder.createFileMessage(sessionId, sessionType, file, file.getName());
        // The content is overwritten with a fixed text, replacing whatever the builder set.
        message.setContent("您收到一个表情");
        sendMessage(message);
    }

    protected void sendTransactionMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment tr, String text, CustomMessageConfig config) {
        IMMessage message = MessageBuilder.createCustomMessage(sessionId, sessionType, text, tr, config);
        message.setContent(text);
        sendMessage(message);
    }

    protected void sendShareMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment tr, String text, CustomMessageConfig config) {
        IMMessage message = MessageBuilder.createCustomMessage(sessionId, sessionType, text, tr, config);
        message.setContent(text);
        sendMessage(message);
    }


    /**
     * The SDK send and the local append both happen only when `isAllowSendMessage` passes.
     */
    protected void sendMessage(IMMessage message) {
        if (isAllowSendMessage(message)) {
            LogUtil.d("AbsMsgBaseActivity", "NIMClient.getStatus():" + NIMClient.getStatus());
            NIMClient.getService(MsgService.class).sendMessage(message, true);
            // The row is appended before any send result; the SDK status observer later updates it
            // by uuid. Only the avatar is set, with no display name.
            MsgListItem item = new MsgListItem(message);
            item.setImageUrl(Account.INSTANCE.getFavicon_url());
            items.add(item);
            List<MsgListItem> addedListItems = new ArrayList<MsgListItem>(1);
            addedListItems.add(item);
            // Sent rows join the same five-minute time chain as incoming ones.
            lastShowTimeItem = updateShowTimeItem(addedListItems, lastShowTimeItem);
            adapter.notifyDataSetChanged();
            ListViewUtil.scrollToBottom(messageListView);
        }
    }

    protected void resendMessage(IMMessage message) {
        // 重置状态为sending
        int index = getItemIndex(message.getUuid());
        // The row is marked as sending and redrawn before the resend, so the UI updates even
        // before the SDK reports a status.
        if (index >= 0 && index < items.size()) {
            MsgListItem item = items.get(index);
            item.getMessage().setStatus(MsgStatusEnum.sending);
            refreshViewHolderByIndex(index);
        }

        // 重发
        NIMClient.getService(MsgService.class).sendMessage(message, true);
    }

    protected void showRedownloadConfirmDlg(final IMMessage message) {
        EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {
            @Override
            public void doCancelAction() {
            }

            @Override
            public void doOkAction() {
                // OK downloads again only when `MessageHelper.needDownload` says so; cancel does
                // nothing.
                if (MessageHelper.needDownload(message)) {
                    NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                }
            }
        };

        EasyAlertDialog dialog = EasyAlertDialogHelper.createOkCancelDiolag(this, null, getString(R.string.repeat_download_message),
                true, listener);
        dialog.show();
    }


    protected abstract SessionTypeEnum getSessionTypeEnum();

    /**
     * **************************************** 命令消息 ******************************************
     */
    Observer<CustomNotification> commandObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            // Only notifications for this conversation and session type reach `onCommandMessage`.
            if (!message.getSessionId().equals(mReceiverid) || message.getSessionType() != getSessionTypeEnum()) {
                return;
            }
            onCommandMessage(message);
        }
    };

    private void onCommandMessage(CustomNotification message) {
        // Skipped when the chat partner is the logged-in account, so no typing hint appears when
        // chatting with oneself.
        if (mReceiverid.equals(DemoCache.getAccount())) {
            return;
        }
        String content = message.getContent();
        try {
            // The content is parsed as a JSON object; a missing "id" reads as 0 and falls to the
            // default branch, and a parse failure is caught and ignored below.
            int id = JSON.parseObject(content).getIntValue("id");
            switch (id) {
                case 1: // 正在输入
                    ToastUtil.showToast(this, "对方正在输入...");
                break;
                default:
                break;
            }
        } catch (Exception e) {
        }
    }
}
