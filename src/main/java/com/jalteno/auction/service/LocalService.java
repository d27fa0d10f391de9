/*
 * Runs as the app's background hub for the signed-in user: it listens to IM SDK events (custom
 * push notifications, team notification messages, online status and recent-conversation changes),
 * syncs profile, contacts, groups, members and verification messages from the server into the
 * local database, and keeps mRecentList, the in-memory list of recent conversations plus one
 * system-message entry. Activities start it with action intents handled in onStartCommand, or bind
 * through MyBinder to register listeners and read the list. Network callbacks, worker threads and
 * the two thread pools hand their results back through mHandler, which applies list and database
 * changes and notifies listeners. A login action must run first: it fills Account, opens the
 * database and registers observers. handleLogout reverses this and returns to the login screen.
 * Status-bar notifications, sounds and the navigation badge broadcast are derived from the same
 * list and stored-message counts.
 */
package com.jalteno.auction.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.LaunchActivity;
import com.jalteno.auction.activity.LoginActivity;
import com.jalteno.auction.database.AccountInfo;
import com.jalteno.auction.database.AccountMessage;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.AuctionMessageManager;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.Contact.Type;
import com.jalteno.auction.model.GroupInfo;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.model.PreviewInfo;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.protocol.GetProtocol;
import com.jalteno.auction.protocol.GroupInfoProtocol;
import com.jalteno.auction.utils.AESUtils;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.FileUtil;
import com.jalteno.auction.utils.GifUtils;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.NimUtils;
import com.jalteno.auction.utils.SwitchToggle;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.im.DemoCache;
import com.jalteno.im.contact.ContactDataCache;
import com.jalteno.im.contact.TeamDataCache;
import com.jalteno.im.database.DatabaseManager;
import com.jalteno.im.session.emoji.GifEmojiParserUtil;
import com.jalteno.im.session.model.CustomAttachment;
import com.jalteno.im.session.model.CustomAttachmentType;
import com.jalteno.im.util.storage.StorageType;
import com.jalteno.im.util.storage.StorageUtil;
import com.jalteno.zxing.encoding.EncodeBitmapManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the IM SDK as the recent-conversation observer, so every change to recent
 * contacts arrives in onEvent at the end of the class; bound clients get the instance from
 * MyBinder and attach their listeners to it.
 */
public class LocalService extends Service implements Observer<List<RecentContact>> {

    /**
     * Intent action for editing one profile field: the type extra names the field, and the content
     * extra holds a Bitmap when the type is "favicon_url" (uploaded first) or a string otherwise.
     */
    public static final String ACTION_MODIFY_MINE = "action.modify.mine";

    public static final String ACTION_MODIFY_MINE_EXTRA_TYPE = "action.modify.mine.extra.type";

    public static final String ACTION_MODIFY_MINE_EXTRA_CONTENT = "action.modify.mine.extra.content";

    /**
     * Values of mGetRecentStatus; queryRecent asks the SDK again only while the status is INIT or
     * FAILED, so a successful query is not repeated.
     */
    public static final int GET_RECENT_STATUS_INIT = 0;

    public static final int GET_RECENT_STATUS_GETTING = 1;

    public static final int GET_RECENT_STATUS_SUCCESS = 1;

    public static final int GET_RECENT_STATUS_FAILED = -1;

    /**
     * Values of mContactUpStatus; while it is RUNNING, updateRecentMessages skips conversations
     * whose contact is not yet in the database instead of queuing a lookup, because the full
     * contact sync will supply them.
     */
    public static final int CONTACT_UPDATE_FINISH = 0;

    public static final int CONTACT_UPDATE_RUNNING = 1;

    private static final String TAG = "test";

    /**
     * Time base for sync stamps, fixed when the class is loaded in this process; stamps are whole
     * seconds since this moment stored as int in a contact's syncStatus, e.g. a friend synced 90 s
     * after load gets 90.
     */
    public static final long UPDATE_FRIEND_DATUM_LINE = System.currentTimeMillis();

    /**
     * Fixed notification ids: one slot for chat messages and one for system messages, so each new
     * notification replaces the previous one in its slot.
     */
    private final int NOTIFICATION_ID_CONTACT = 100;

    private final int NOTIFICATION_ID_SYSTEM = 101;

    /**
     * Message codes handled by mHandler; the 200-range codes come from the recent-list logic, the
     * low codes from uploads, contact sync, member sync and saving pictures.
     */
    private static final int MSG_UPLOAD_IMG_SUCCESS = 1;

    private static final int MSG_UPLOAD_IMG_FAILED = 2;

    private static final int MSG_UPDATE_CONTACT_SUCCESS = 3;

    private static final int MSG_UPDATE_GROUP_MEMBER = 4;

    private static final int MSG_UPDATE_GROUP_MEMBER_FINISH = 5;

    private static final int MSG_SAVE_PICTURE_TO_GALLERY = 6;

    private static final int MSG_UPDATE_CONTACT_BYID = 200;

    private static final int MSG_UPDATE_CONTACT_BYID_FINISH = 201;

    private static final int MSG_UPDATE_RECENT_MESSAGE_REPLY = 202;

    private static final int DEFAULT_UPDATE_MEMBER_THREADS = 2;

    /**
     * Minimum age, in seconds, of a friend's sync stamp before updateFriend fetches the friend
     * again; with stamp 100 and now 750 the gap is 650 > 600, so a request is sent.
     */
    private static final int UPDATE_FRIEND_INTERVAL = 600;

    /**
     * Disk cache for ImageLoader: 64 × 1024 × 1024 = 67,108,864 bytes.
     */
    private static final int IMG_DISK_CACHE_SIZE = 64 * 1024 * 1024;

    /**
     * Memory cache size handed to ImageLoader, 8 MiB, used together with a WeakMemoryCache.
     */
    private static final int IMG_MEMORY_CACHE_SIZE = 8 * 1024 * 1024;

    /**
     * Minimum gap in milliseconds between two in-app sounds; playSoundEffect drops calls that come
     * sooner.
     */
    private static final int PLAY_SOUND_INTERVAL = 3000;

    /**
     * Vibration pattern in Android's off/on form: start at once, vibrate 100 ms, pause 200 ms,
     * vibrate 300 ms; played once (repeat index -1).
     */
    private static final long[] VIBRATE = new long[]{0, 100, 200, 300};

    /**
     * Count of cpuN entries found in sysfs, 0 when the scan fails; every pool size falls back to a
     * fixed number when it is 0.
     */
    private int cpuCore;

    private int timeCount_nim = 5;

    /**
     * Last online status code reported by the SDK observer.
     */
    private StatusCode USER_STATE;

    /**
     * Number of system messages that added a stored message since the last clearNotification;
     * above 1 the system notification collapses into a count.
     */
    private int mSNotifyNum = 0;

    /**
     * Preview list held for other components through getPriew/setPriew; handleLogout empties it.
     */
    ArrayList<PreviewInfo> mStructures = new ArrayList<PreviewInfo>();

    /**
     * Worker pool for image uploads, created on demand in startUpload and discarded by stopUpload.
     */
    private ExecutorService mUploadService;

    private ExecutorService mGroupMemberService;

    private UpdateContactTask mContactTask;

    /**
     * Distinct contact ids that produced a chat notification since the last clear; when it holds
     * more than one, the chat notification shows a count instead of one sender.
     */
    private ArrayList<String> mNotifyContactList = new ArrayList<>();

    /**
     * Group id of the latest group chat that triggered a notification; put into the tap intent so
     * the app opens that group.
     */
    private String mNotifyGroupId;

    /**
     * Set from the login intent; when true, isFromOther compares the sender id to the own uid
     * ignoring case.
     */
    private boolean isWchatLogin;

    /**
     * Toggled by the "auction.toggle.notification" action; when false no status-bar notification
     * is posted.
     */
    private boolean needNotification;

    /**
     * Time in ms when a sound last played, checked against PLAY_SOUND_INTERVAL.
     */
    private long mPlaySoundTime;

    /**
     * List of blocked groups; it is emptied on each login.
     */
    private ArrayList<String> mBlockGroupList = new ArrayList<>();

    private MyBinder mBinder = new MyBinder();

    private boolean isLogin;

    /**
     * Recent-conversation list shown by the UI. Each entry is a map with keys such as contact_id,
     * session_type, name, content, auction_image (URL string or drawable id), absolute_time,
     * unread_messages, speaker_id, abs_remind and unknown. A String session_type ("P2P" or "Team")
     * marks a chat; an Integer session_type marks the single system-message entry, which holds a
     * stored message type.
     */
    private List<Map<String, Object>> mRecentList;

    /**
     * New chat entries held back from mRecentList until their contact is fetched; updateNUKNOWN
     * moves each one over when the matching contact arrives.
     */
    private List<Map<String, Object>> mRecentListUnknown = new ArrayList<>();

    private OnRecentMessageListener mRecentMessageListener;

    private OnContactUpdateListener mContactListener;

    private OnGroupMemberChangedListener mMemberChangedListener;

    /**
     * Progress of the SDK recent-contacts query, one of the GET_RECENT_STATUS values.
     */
    private int mGetRecentStatus;

    /**
     * CONTACT_UPDATE_RUNNING between updateContacts and onUpdateContactFinish, otherwise
     * CONTACT_UPDATE_FINISH.
     */
    private int mContactUpStatus;

    /**
     * Listeners for finished member syncs; registration returns the list position, and removing
     * one shifts the positions of those added after it.
     */
    private List<OnMemberUpdateCompleteListener> mMemberListeners = new ArrayList<>();

    /**
     * Counts member names handled for the current invite notification of the group watched by
     * mMemberChangedListener; reset to 0 when a new invite for that group arrives.
     */
    private int mUpdateMemberNum;

    //用户上传图片任务队列
    private LinkedBlockingQueue<UploadCommand> mUploadQueue = new LinkedBlockingQueue<>();

    /**
     * Zero-length array used only as the monitor guarding mUploadMap.
     */
    private Object[] mUploadLock = new Object[0];

    /**
     * Upload worker state keyed by thread id: false while that thread handles a command, true when
     * done; the queue counts as finished only when it is empty and every value is true.
     */
    private HashMap<Long, Boolean> mUploadMap = new HashMap<>();

    /**
     * Held through a SoftReference, so the service does not keep the listener alive; a cleared
     * reference just means no callback.
     */
    public SoftReference<OnPushMessageListener> mPushMessageListener;

    public SoftReference<OnPushMessageListener> toBuySellMessageListener;

    /**
     * Created with no Looper argument while the service object is built, so it runs on the thread
     * that constructs services, the main thread; background work posts here so the shared list and
     * listeners are touched on one thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by updateRecentMessages for a conversation whose contact is unknown: arg1 0
                // fetches group info, arg1 1 fetches a person; any other value does nothing.
                case MSG_UPDATE_CONTACT_BYID: {
                    if (msg.arg1 == 0) {
                        updateGroupInfo(msg.obj.toString(), false);
                    } else if (msg.arg1 == 1) {
                        updateContact(msg.obj.toString());
                    }
                }
                break;

                // The fetched contact lets waiting entries in mRecentListUnknown get their name
                // and image and move into the visible list.
                case MSG_UPDATE_CONTACT_BYID_FINISH:
                    updateNUKNOWN((Contact) msg.obj);
                    break;

                // The uploaded avatar URL is posted to the server as the favicon_url profile
                // field; a failed upload code has no case and changes nothing.
                case MSG_UPLOAD_IMG_SUCCESS: {
                    String url = (String) msg.obj;
                    modifyMine("favicon_url", url);
                }
                break;

                case MSG_UPDATE_CONTACT_SUCCESS:
                    onUpdateContactFinish((ArrayList<Contact>) msg.obj);
                    break;

                // Posted by getSpeaker when a group speaker is missing from the member table;
                // getSpeaker removes pending copies first, so a burst of unknown speakers causes
                // one member reload.
                case MSG_UPDATE_GROUP_MEMBER: {
                    String groupId = (String) msg.obj;
                    LogUtil.v("LocalService", "... MSG_UPDATE_GROUP_MEMBER ...");
                    updateGroupMembers(getContact(groupId, Type.GROUP), false);
                }
                break;

                // arg1 1 asks updateMembersDB to rewrite speaker names in the recent list after
                // the members are stored.
                case MSG_UPDATE_GROUP_MEMBER_FINISH:
                    updateMembersDB((List<GroupMember>) msg.obj, msg.arg1 == 1);
                    break;

                // Marks the chat whose latest message mentioned the user by setting abs_remind to
                // "true" on its first matching entry, then republishes the list;
                // setMessageRead(String) turns it back to "false".
                case MSG_UPDATE_RECENT_MESSAGE_REPLY:
                    for (Map<String, Object> map : mRecentList) {
                        if (map.get("contact_id").equals(msg.obj)) {
                            map.put("abs_remind", "true");
                            mRecentList.set(mRecentList.indexOf(map), map);
                            break;
                        }
                    }
                    if (mRecentMessageListener != null) {
                        mRecentMessageListener.onRecentMessage(mRecentList);
                    }
                    break;

                // arg1 1 means the JPEG was written and obj holds its path, which is handed to the
                // media scanner before the success toast.
                case MSG_SAVE_PICTURE_TO_GALLERY:
                    boolean success = msg.arg1 == 1;
                    if (success) {
                        updateGallery((String) msg.obj);
                        ToastUtil.showToast(getBaseContext(), R.string.save_picture_to_gallery_success);
                    } else {
                        ToastUtil.showToast(getBaseContext(), R.string.save_picture_to_gallery_failed_unknown);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Custom notifications carry a JSON body with an int "type"; each type group below either
     * stores a message and refreshes the system entry, or changes groups, contacts or balance, and
     * the raw JSON then goes to the push listeners.
     */
    private Observer<CustomNotification> mNotification = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification customNotification) {
            // Content must be a JSON object; a body without "type" or with invalid JSON ends in
            // the JSONException catch and nothing else happens.
            final String message = customNotification.getContent();
            LogUtil.d("youwei", "onPushEvent " + customNotification.getContent());
            try {
                JSONObject msg = new JSONObject(message);
                int type = msg.getInt("type");
                AccountMessage info;
                // Commission and deposit reminders: stored through createPushMessage, which also
                // counts and posts a system notification, then shown as the system entry.
                if (type == AuctionMessageManager.MESSAGE_COMMISSION_DISCOUNT_REMIND
                        || type == AuctionMessageManager.MESSAGE_DEPOSIT_DEDUCT_REMIND) {
                    info = createPushMessage(type, message);
                    sendPushMsgBroadCast(info);
                } else if (type == AuctionMessageManager.MESSAGE_AUCTIONGOOD_DEPOSIT_CONFISCATED_TO_SELLER_REMIND
                        || type == AuctionMessageManager.MESSAGE_AUCTIONGOOD_DEPOSIT_CONFISCATED_TO_BUYER_REMIND
                        || type == AuctionMessageManager.MESSAGE_AUCTION_DEPOSIT_CONFISCATED_TO_SELLER_REMIND
                        || type == AuctionMessageManager.MESSAGE_AUCTION_DEPOSIT_CONFISCATED_TO_BUYER_REMIND) {
                    info = createPushMessage(type, message);
                    sendPushMsgBroadCast(info);
                } else if (type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_AUCTION_GOOD
                        || type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_AUCTION_GROUP) {//即将开拍
                    // Upcoming-auction reminders for a good or a group follow the same
                    // store-then-show path.
                    LogUtil.i("jade", "即将开拍：message:" + message);
                    LogUtil.i("jade", "即将开拍：type:" + type);
                    info = createPushMessage(type, message);
                    sendPushMsgBroadCast(info);
                } else if (type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_HAS_BUY) {
                    // This type is built directly from the parsed object and bypasses
                    // createPushMessage, so no status-bar notification is posted and mSNotifyNum
                    // is not changed for it.
                    info = AuctionMessageManager.INSTANCE.createTransactionMessage(type, msg);
                    sendPushMsgBroadCast(info);
                } else if (type == AuctionMessageManager.MESSAGE_SET_GROUP_ADMINISTRATOR
                        || type == AuctionMessageManager.MESSAGE_REMOVE_GROUP_ADMINISTRATOR) {//设置群成员为管理员的通知
                    // The group id sits under "group"."tid". setGroupAdmin updates the user's own
                    // member row; a result of 0 means no row was changed (unknown group or missing
                    // member), so the whole member list is fetched instead.
                    String tid = new JSONObject(message).getJSONObject("group").getString("tid");
                    int identity = setGroupAdmin(tid, type == AuctionMessageManager.MESSAGE_SET_GROUP_ADMINISTRATOR);
                    if (identity == 0) {
                        Contact group = getContact(tid, Type.GROUP);
                        LogUtil.v("LocalService", "... mNotification ...");
                        updateGroupMembers(group, false);
                    }
                    info = createPushMessage(type, message);
                    sendPushMsgBroadCast(info);
                    LogUtil.d(TAG, "setGroupAdmin res = " + identity);
                } else if (type == AuctionMessageManager.MESSAGE_GROUP_KICKED_OUT) {
                    // Being removed from a group deletes its contact and its recent and stored
                    // messages; forced = true also refreshes the unread badge.
                    String groupId = new JSONObject(message).getJSONObject("group").getString("tid");
                    removeContact(groupId, Type.GROUP, true);
                } else if (type == AuctionMessageManager.MESSAGE_GROUP_CONFIG_CHANGED) {
                    // Config changes are applied only to groups already stored; isRecive = true
                    // keeps updateGroupInfo from moving waiting recent entries.
                    String tid = new JSONObject(message).getJSONObject("group").getString("tid");
                    Contact contact = DatabaseUtils.getContact(tid, Type.GROUP, Account.INSTANCE.getInfo());
                    if (contact != null) {
                        updateGroupInfo(tid, true);
                    }
                } else if (type >= 100 && type < 300) {
                    // Types 100–299 not matched above; a check-out failure is ignored completely
                    // and returns before the push listeners are told.
                    if (type == AuctionMessageManager.MESSAGE_CHECK_OUT_FAIL) {
                        return;
                    }
                    // Friend requests and group join requests only refresh the contact badge; they
                    // never become the system entry in the recent list.
                    info = createPushMessage(type, message);
                    // For verification types MESSAGE_VERIFY_TYPE_ADD_FRIEND and
                    // MESSAGE_VERIFY_TYPE_APPLY_FOR_GROUP, only the contact badge is refreshed. No
                    // recent-list broadcast is sent for them.
                    if (type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_FRIEND
                            || type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_APPLY_FOR_GROUP) {
                        updateMainNavigation(false, true);
                    } else {
                        // Joining a group or having a friend request accepted adds the contact at
                        // once; a group also starts a member fetch and a new recent entry.
                        if (type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_IN_GROUP
                                || type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_FRIEND_SUCCESS) {
                            addNewContact(info, type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_IN_GROUP);
                        } else if (type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_REFUND_APPROVED
                                || type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_REFUND) {
                            // Refunds add the good's current_price plus freight to the cached
                            // balance, e.g. 100.0 + 12.0 raises the balance by 112.0.
                            JSONObject good = msg.getJSONObject("transaction").getJSONObject("auctionGood");
                            Account.INSTANCE.setBalance(Account.INSTANCE.getBalance()
                                    + good.getDouble("current_price") + good.getDouble("freight"));
                        }
                        sendPushMsgBroadCast(info);
                    }
                }
                // Every handled type except the early return above also forwards the raw JSON to
                // both push listeners, if their references are still set and not cleared.
                if (mPushMessageListener != null) {
                    OnPushMessageListener l = mPushMessageListener.get();
                    if (l != null) {
                        LogUtil.i("jade", "mPushMessageListener is not null");
                        l.onNotify(message);
                    }
                }
                if (toBuySellMessageListener != null) {
                    OnPushMessageListener l = toBuySellMessageListener.get();
                    if (l != null) {
                        LogUtil.i("jade", "toBuySellMessageListener is not null");
                        l.onNotify(message);
                    }
                }
            } catch (JSONException e) {
                // A malformed body or a database error stops the handling here, so later steps
                // such as the listener calls are skipped.
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Result of the SDK recent-contacts query; success merges the contacts into mRecentList,
     * rebuilds the system entry and refreshes the unread badge.
     */
    private RequestCallback<List<RecentContact>> mRecentCallback = new RequestCallback<List<RecentContact>>() {
        @Override
        public void onSuccess(final List<RecentContact> recentContacts) {
            // Status changes first so queryRecent will not query again while this result is
            // processed.
            mGetRecentStatus = GET_RECENT_STATUS_SUCCESS;
            LogUtil.i("jade", "mRecentCallback success");
            onReceiveNews(recentContacts);
            updateAuctionMessage();
            updateMainNavigation(true, false);
        }

        @Override
        public void onFailed(int code) {
            mGetRecentStatus = GET_RECENT_STATUS_FAILED;
        }

        @Override
        public void onException(Throwable throwable) {
            mGetRecentStatus = GET_RECENT_STATUS_FAILED;
            throwable.printStackTrace();
        }
    };

    /**
     * Watches incoming messages for team notifications. For invitations it builds a
     * comma-separated list of the new members' names in the message content and hands it to
     * mMemberChangedListener; for a member leaving it deletes the stored member and passes on that
     * member's name. Only the group returned by the listener's getGroupId is reported.
     */
    private Observer<List<IMMessage>> mGroupMemberChangedListener = new Observer<List<IMMessage>>() {
        // Called once per resolved name, so the listener sees the content grow, e.g. "A" and then
        // "A,B"; the trailing comma added by appendMemberName is cut before each call.
        private void onNotify(IMMessage message, String groupId, int size) {
            LogUtil.i("jade", " NOtify........massage content:" + message.getContent());
            if (mMemberChangedListener != null && mMemberChangedListener.getGroupId().equals(groupId)) {
                mUpdateMemberNum++;
                LogUtil.i("jade", "mUpdateMemberNum=" + mUpdateMemberNum + "  size=" + size);
                if (message.getContent().endsWith(",")) {
                    message.setContent(message.getContent().substring(0, message.getContent().length() - 1));
                }
                mMemberChangedListener.onGroupMemberChanged(message);
            }
        }

        // Keeps exactly one comma between names: appendMemberName("", "A") gives "A,", and after
        // trimming to "A", appendMemberName("A", "B") gives "A,B,".
        private String appendMemberName(String content, String name) {
            if (content.length() > 0 && !content.endsWith(",")) {
                content = content + ",";
            }
            return content + name + ",";
        }

        @Override
        public void onEvent(List<IMMessage> messages) {
            LogUtil.d("jade", "onGroupMember changed");
            if (messages != null && !messages.isEmpty()) {
                for (final IMMessage message : messages) {
                    if (message.getSessionId() != null && message.getMsgType() == MsgTypeEnum.notification) {
                        final NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();

                        // An invite lists its new member ids in the targets; names come from the
                        // local member table when present, otherwise from one server request per
                        // member.
                        if (attachment.getType() == NotificationType.InviteMember) {
                            MemberChangeAttachment info = (MemberChangeAttachment) attachment;
                            ArrayList<String> list = info.getTargets();
                            final String groupId = message.getSessionId();
                            if (mMemberChangedListener != null && mMemberChangedListener.getGroupId().equals(groupId)) {
                                mUpdateMemberNum = 0;
                            }
                            final int size = list.size();
                            // Content is emptied so the names accumulate from scratch in this
                            // message object.
                            message.setContent("");
                            for (final String memberId : list) {
                                try {
                                    // A member already stored gives its remark (when valid) or
                                    // name without any request, and the loop moves on to the next
                                    // id.
                                    Contact group = DatabaseUtils.getContact(groupId, Type.GROUP, Account.INSTANCE.getInfo());
                                    if (group != null) {
                                        GroupMember member = DatabaseUtils.getGroupMember(group, memberId);
                                        if (member != null) {
                                            String name;
                                            if (Utils.isNameValid(member.getRemark())) {
                                                name = member.getRemark();
                                            } else {
                                                name = member.getName();
                                            }
                                            message.setContent(appendMemberName(message.getContent(), name));
                                            onNotify(message, groupId, size);
                                            continue;
                                        }
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                // Fallback request for one member's info; the tid and uid
                                // parameters identify the group and the member.
                                Map<String, String> params = new HashMap<>();
                                params.put("tid", groupId);
                                params.put("uid", memberId);
                                NetworkUtils.getInstance().newGetRequest(null, "group/member/info", params,
                                        new NetworkUtils.AuctionJSONObjectHandler(LocalService.this) {
                                            @Override
                                            public void onResponse(JSONObject data) {
                                                try {
                                                    Contact group = DatabaseUtils.getContact(groupId, Type.GROUP, Account.INSTANCE.getInfo());
                                                    if (group != null) {
                                                        GroupMember member = DatabaseUtils.getGroupMember(group, memberId);
                                                        // A missing member row is created from the response
                                                        // so later lookups find it locally.
                                                        if (member == null) {
                                                            member = new GroupMember();
                                                            member.setIdentity(data.optInt("identity"));
                                                            member.setFavicon_url(data.getString("favicon_url"));
                                                            member.setRemark(data.isNull("remark") ? null : data.optString("remark"));
                                                            member.setName(data.getString("nick_name"));
                                                            member.setGroup(group);
                                                            member.setMember_id(memberId);
                                                            int res = DatabaseUtils.createMember(member);
                                                            LogUtil.d(TAG, "createMember : " + res);
                                                        }
                                                        String name = Utils.isNameValid(member.getRemark()) ? member.getRemark() : member.getName();
                                                        message.setContent(appendMemberName(message.getContent(), name));
                                                    }
                                                    // Called even when the group is not stored, in which
                                                    // case the content has no new name.
                                                    onNotify(message, groupId, size);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // A failed lookup still counts toward the invite's
                                            // size; when it is the last one, the listener gets the
                                            // message with the names gathered so far.
                                            @Override
                                            public void onFailure(int statusCode, String msg) {
                                                if (mMemberChangedListener != null && mMemberChangedListener.getGroupId().equals(groupId)) {
                                                    mUpdateMemberNum++;
                                                    if (mUpdateMemberNum == size) {
                                                        mMemberChangedListener.onGroupMemberChanged(message);
                                                    }
                                                }
                                            }
                                        });
                            }
                        } else if (attachment.getType() == NotificationType.LeaveTeam) {//有成员退群
                            // A departed member known locally replaces the content with its
                            // display name and its row is deleted; for an unknown member nothing
                            // is reported.
                            try {
                                GroupMember member = DatabaseUtils
                                        .getGroupMember(Account.INSTANCE.getInfo(), message.getSessionId(), message.getFromAccount());
                                if (member != null) {
                                    message.setContent(Utils.isNameValid(member.getRemark()) ? member.getRemark() : member.getName());
                                    DatabaseUtils
                                            .deleteGroupMember(Account.INSTANCE.getInfo(), message.getSessionId(), member.getMember_id());
                                    if (mMemberChangedListener != null && mMemberChangedListener.getGroupId()
                                            .equals(message.getSessionId())) {
                                        mMemberChangedListener.onGroupMemberChanged(message);
                                    }
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Only KICKOUT and KICK_BY_OTHER_CLIENT act: they log out locally with klickout = true, so no
     * SDK logout call is made for a session the server already ended.
     */
    private Observer<StatusCode> mOnlineObserver = new Observer<StatusCode>() {

        @Override
        public void onEvent(StatusCode code) {
            LogUtil.i("jade", "用户状态： " + code);
            USER_STATE = code;
            switch (code) {
                case KICKOUT:
                case KICK_BY_OTHER_CLIENT:
                    handleLogout(true);
                    break;
            }
        }
    };

    /**
     * Observers currently registered with the SDK, checked by regiser() so a second registration
     * is skipped; contains compares these anonymous objects by identity.
     */
    private List<Object> registerList = new ArrayList<>();

    public LocalService() {
        LogUtil.i("jade", "service -----------LocalService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i("jade", "service -----------onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i("jade", "service -----------onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtil.i("jade", "service -----------onStart");
    }

    /**
     * Unregisters all four SDK observers, stops the member pool and tears down ImageLoader,
     * clearing its memory and disk caches.
     */
    @Override
    public void onDestroy() {
        LogUtil.i("jade", "service -----------onDestroy");
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(mNotification, false);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(mGroupMemberChangedListener, false);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mOnlineObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(this, false);
        if (mGroupMemberService != null) {
            mGroupMemberService.shutdown();
            mGroupMemberService = null;
        }
        registerList.clear();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().destroy();
        super.onDestroy();
    }

    /**
     * UserModel is initialised only when no guide is pending and the service flag is not set yet,
     * and the flag is then set. The rest resets the per-instance state and sets up ImageLoader
     * with the contact picture as placeholder and one thread per CPU core (3 when the count is 0).
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (!UserModel.needGuide(this) && !UserModel.getServiceFlage(getApplicationContext())) {
            LogUtil.i("jade", "service ---------same" + this.toString());
            UserModel.getInstance(getBaseContext());
            UserModel.setServiceFlage(true, this);
        }
        registerList.clear();
        LogUtil.i("jade", "service -----------onCreate" + this.toString());
        isLogin = false;
        needNotification = true;
        mPlaySoundTime = 0;
        mRecentList = new ArrayList<>();
        mGetRecentStatus = GET_RECENT_STATUS_INIT;
        DisplayImageOptions mDefaultOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_contact_picture)
                .showImageForEmptyUri(R.drawable.ic_contact_picture)
                .showImageOnFail(R.drawable.ic_contact_picture)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .considerExifParams(true)
                .build();
        cpuCore = getCPUCore();
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(mDefaultOption).diskCacheSize(IMG_DISK_CACHE_SIZE)
                        .memoryCacheSize(IMG_MEMORY_CACHE_SIZE).memoryCache(new WeakMemoryCache()).threadPoolSize(cpuCore == 0 ? 3 : cpuCore)
                        .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Each action string routes to one handler; a null intent, such as a restart without a pending
     * intent, only reaches the super call.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("jade", "service -----------onStartCommand service" + startId);
        if (intent != null) {
            String action = intent.getAction();
            // Full login: account, database, server sync and observers; see handleLogin.
            if ("action.auction.login.success".equals(action)) {
                handleLogin(intent);
                initDefaultGifs();
                SwitchToggle.getStates(getApplicationContext());
            } else if ("action.auction.from.launchactivity".equals(action)) {
                // Start from the launch screen with a session already open: regiser() adds only
                // the observers not yet recorded and queries recent contacts.
                isLogin = true;
                NimUtils.registerSystemObserver(true);
                mGetRecentStatus = GET_RECENT_STATUS_SUCCESS;
                regiser();
                TeamDataCache.getInstance().initTeamCache();
                initDefaultGifs();
                SwitchToggle.getStates(getApplicationContext());
            } else if ("action.nim.login.success".equals(action)) {
                // SDK login finished: online status and recent-contact observers are registered
                // directly and recorded in registerList so regiser() will not add them again.
                isLogin = true;
                NimUtils.registerSystemObserver(true);
                mGetRecentStatus = GET_RECENT_STATUS_SUCCESS;
                NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mOnlineObserver, true);
                NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(mRecentCallback);
                NIMClient.getService(MsgServiceObserve.class).observeRecentContact(this, true);
                registerList.add(mOnlineObserver);
                registerList.add(this);
                TeamDataCache.getInstance().initTeamCache();
            } else if ("action.auction.logout".equals(action)) {
                handleLogout(false);
            } else if ("action.auction.new.group".equals(action)) {
                String groupId = intent.getStringExtra("group_id");
                showNewGroup(groupId);
            } else if (ACTION_MODIFY_MINE.equals(action)) {
                String type = intent.getStringExtra(ACTION_MODIFY_MINE_EXTRA_TYPE);
                if ("favicon_url".equals(type)) {
                    // An avatar change uploads the bitmap first; the resulting URL is then posted
                    // as the profile field through mHandler.
                    uploadBitmap((Bitmap) intent.getParcelableExtra(ACTION_MODIFY_MINE_EXTRA_CONTENT));
                } else {
                    modifyMine(type, intent.getStringExtra(ACTION_MODIFY_MINE_EXTRA_CONTENT));
                }
            } else if ("auction.toggle.notification".equals(action)) {
                boolean needNotification = intent.getBooleanExtra("auction.toggle.notification.extra", false);
                enableStatusBarNotify(needNotification);
            } else if ("auction.clear.notification".equals(action)) {
                clearNotification();
            } else if ("auction.set.message.read".equals(action)) {
                String contactId = intent.getStringExtra("auction.set.message.read.extra");
                // A missing second extra (-1) means the first extra is a chat contact id; any
                // other value is a system-message type to mark read.
                int type = intent.getIntExtra("auction.set.message.read.extra.2", -1);
                boolean isChatMsg = type == -1;
                if (isChatMsg) {
                    setMessageRead(contactId);
                } else {
                    setMessageRead(type);
                }
            } else if ("auction.update.navigation".equals(action)) {
                boolean needMessage = intent.getBooleanExtra("auction.update.navigation.unread", false);
                boolean needContact = intent.getBooleanExtra("auction.update.navigation.contact", false);
                updateMainNavigation(needMessage, needContact);
            } else if ("action.handle.verify.message".equals(action)) {
                boolean isAgree = intent.getBooleanExtra("action.param_1", false);
                String messageId = intent.getStringExtra("action.param_2");
                handleVerifyMessage(messageId, isAgree);
            } else if ("action.clean.verify.message".equals(action)) {
                boolean isRead = intent.getBooleanExtra("action.param_1", false);
                deleteVerifyMessages(isRead);
            } else if ("action.update.verify.message".equals(action)) {
                List<AccountMessage> messages = (List<AccountMessage>) intent.getSerializableExtra("action.param_1");
                try {
                    createOrUpdateVerifyMessage(messages);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else if ("action.auction.pay.success".equals(action)) {
                updateAuctionMessage();
            } else if ("action.join.group".equals(action)) {
                String groupId = intent.getStringExtra("group_id");
                requestJoinGroup(groupId);
            } else if ("action.remove.contact".equals(action)) {
                String contactId = intent.getStringExtra("action.extra.contact_id");
                boolean isGroup = intent.getBooleanExtra("extra.is_group", false);
                boolean isForced = intent.getBooleanExtra("extra.is_forced", false);
                try {
                    removeContact(contactId, isGroup ? Type.GROUP : Type.PERSON, isForced);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else if ("action.set.group.silent".equals(action)) {
                String contactId = intent.getStringExtra("action.extra.contact_id");
                boolean needSilent = intent.getBooleanExtra("action.set.group.silent.extra", false);
                setGroupSilent(contactId, needSilent);
            } else if ("auction.remove.message".equals(action)) {
                String contactId = intent.getStringExtra("action.extra.contact_id");
                boolean isGroup = intent.getBooleanExtra("extra.is_group", false);
                Type type = isGroup ? Type.GROUP : Type.PERSON;
                removeContactMessage(contactId, type);
            } else if ("auction.remove.recent.message".equals(action)) {
                String contactId = intent.getStringExtra("contact_id");
                deleteRecentMassage(contactId);
            } else if ("action.update.group.member".equals(action)) {
                String groupId = intent.getStringExtra("action.extra.contact_id");
                boolean needCancel = intent.getBooleanExtra("action.update.group.member.extra.cancel", false);
                // Cancel requests pending network calls tagged with the group id
                // (updateGroupMembers tags its request with it) instead of starting a new fetch.
                if (needCancel) {
                    if (groupId != null) {
                        NetworkUtils.getInstance().cancleAll(groupId);
                    }
                } else {
                    LogUtil.v("LocalService", "... onStartCommand ...");
                    Contact contact = getContact(groupId, Type.GROUP);
                    updateGroupMembers(contact, false);
                }
            } else if ("action.update.friend".equals(action)) {
                String contactId = intent.getStringExtra("action.extra.contact_id");
                updateFriend(contactId);
            } else if ("action.save.picture".equals(action)) {
                String content = intent.getStringExtra("action.save.picture.extra");
                // The text is encoded as a QR bitmap before saving; a null bitmap ends in the
                // failure toast.
                Bitmap bitmap = EncodeBitmapManager.getInstance().createQRImage(content);
                savePictureToGallery(bitmap);
            }
        }
        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Asks the server to add the user to the group; status 476 shows "group full", 435 "already a
     * member", any other failure a network-error toast.
     */
    private void requestJoinGroup(String groupId) {
        try {
            JSONObject joinGroupParam = new JSONObject();
            joinGroupParam.put("tid", groupId);
            NetworkUtils.getInstance().newPostRequest(null, "group/join.action",
                    joinGroupParam, new NetworkUtils.AuctionJSONObjectHandler(getApplicationContext()) {
                        @Override
                        public void onResponse(JSONObject data) {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.auto_request_join_group));
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            if (statusCode == 476) {
                                ToastUtil.showToast(getApplicationContext(), "此群已满");
                            } else if (statusCode == 435) {
                                ToastUtil.showToast(getApplicationContext(), "您已在该群中");
                            } else {
                                ToastUtil.showToast(getApplicationContext(), "加群失败，请检查网络");
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The default GIFs are created on a plain thread only when their folder is missing, so later
     * starts skip the work.
     */
    private void initDefaultGifs() {
        File dir = new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_FILE) + "/default/");
        if (!dir.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GifUtils.getInstance().initDefaultGifs(getApplicationContext());
                }
            }).start();
        }
    }

    /**
     * A chat entry (String session_type) is also deleted from the SDK's recent contacts; the
     * system entry (Integer type) is removed only from the list. In both cases the system entry is
     * rebuilt and the badge refreshed afterwards.
     */
    private void deleteRecentMassage(String contactId) {
        int index = -1;
        for (Map<String, Object> map : mRecentList) {
            if (!map.get("contact_id").equals(contactId)) {
                continue;
            }
            if (map.get("session_type") instanceof String) {
                LogUtil.i("jade", "聊天消息!");
                NIMClient.getService(MsgService.class).deleteRecentContact2((String) map.get("contact_id"),
                        map.get("session_type").equals("Team") ? SessionTypeEnum.Team : SessionTypeEnum.P2P);
            } else {
                LogUtil.i("jade", "通知消息!");
            }
            index = mRecentList.indexOf(map);
            // Stop at the first match; the removal happens after the loop so the list is not
            // changed while it is being iterated.
            break;
        }
        if (index >= 0) {
            mRecentList.remove(index);
            updateAuctionMessage();
            updateMainNavigation(true, false);
        }
    }

    public ArrayList<PreviewInfo> getPriew() {
        return mStructures;
    }

    public void setPriew(ArrayList<PreviewInfo> mStructures) {
        this.mStructures = mStructures;
    }

    /**
     * Registers custom notifications, team messages, online status and recent contacts, each only
     * if registerList does not already hold it, then always queries recent contacts again.
     */
    private void regiser() {
        if (!registerList.contains(mNotification)) {
            LogUtil.i("jade", "observeCustomNotification!!!!!!!!!");
            registerList.add(mNotification);
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(mNotification, true);
        }
        if (!registerList.contains(mGroupMemberChangedListener)) {
            LogUtil.i("jade", "observeReceiveMessage!!!!!!!!!");
            registerList.add(mGroupMemberChangedListener);
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(mGroupMemberChangedListener, true);
        }
        if (!registerList.contains(mOnlineObserver)) {
            LogUtil.i("jade", "observeOnlineStatus!!!!!!!!!!!");
            registerList.add(mOnlineObserver);
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mOnlineObserver, true);
        }
        if (!registerList.contains(this)) {
            LogUtil.i("jade", "observeRecentContact!!!!!!!!!!");
            registerList.add(this);
            NIMClient.getService(MsgServiceObserve.class).observeRecentContact(this, true);
        }
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(mRecentCallback);
    }

    /**
     * Counts entries named cpu0 to cpu9 under the sysfs CPU folder; two-digit names such as cpu10
     * do not match the pattern, and a missing folder (null array) ends in the catch with 0.
     */
    private int getCPUCore() {
        int count = 0;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            });
            LogUtil.d(TAG, "CPU Count: " + files.length);
            count = files.length;
        } catch (Exception e) {
            LogUtil.d(TAG, "CPU Count: Failed.");
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Only asks the team cache to reload the group's info; the need flag is not read here and the
     * result is false.
     */
    private boolean setGroupSilent(String tid, boolean need) {
        if (tid != null) {
            TeamDataCache.getInstance().updateTeamInfo(tid);
        }
        return false;
    }

    /**
     * Removes the chat entry whose contact_id and session_type ("P2P" or "Team") both match, plus
     * any stored system messages for that contact; the list is republished and the badge refreshed
     * only if one of the two removed something.
     */
    private boolean removeContactMessage(String contactId, Type type) {
        boolean res = false;
        boolean isP2P = type == Type.PERSON;
        String content = isP2P ? "P2P" : "Team";
        for (Map<String, Object> map : mRecentList) {
            String key = (String) map.get("contact_id");
            if (!key.equals(contactId)) continue;
                Object object = map.get("session_type");
                if (content.equals(object)) {
                    // Removing inside the for-each is followed by break, so the iterator is not
                    // used after the list changed.
                    mRecentList.remove(map);
                    res = true;
                    break;
                }
        }

        int num = AuctionMessageManager.INSTANCE.removeMessageByContact(Account.INSTANCE.getInfo(), contactId, isP2P);
        LogUtil.d(TAG, "deleteMessageByKey,num = " + num);
        if (num > 0) {
            if (!res) {
                res = true;
            }
        }
        if (res) {
            updateAuctionMessage();
            updateMainNavigation(true, false);
        }
        return res;
    }

    /**
     * Deletes the stored contact, then its messages; a null id does nothing, and forced adds one
     * more badge refresh.
     */
    private void removeContact(String contactId, Type type, boolean forced) throws SQLException {
        if (contactId != null) {
            DatabaseUtils.deleteContact(Account.INSTANCE.getInfo(), contactId);
            removeContactMessage(contactId, type);
            if (forced) {
                updateMainNavigation(true, false);
            }
        }
    }

    /**
     * Keeps at most one system entry: the old Integer-typed entry is removed and the newest stored
     * message, if any, is added in its place before listeners are told.
     */
    private void updateAuctionMessage() {
        removeAuctionMessage();
        try {
            HashMap<String, Object> map = getLastMessage(Account.INSTANCE.getInfo());
            if (map != null) {
                mRecentList.add(map);
            }
            if (mRecentMessageListener != null) {
                mRecentMessageListener.onRecentMessage(mRecentList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the SDK history of the team and adds a recent entry with empty content and the
     * current time so the new group shows at once; the group must already be stored for its name
     * and image.
     */
    private void showNewGroup(String contactId) {
        try {
            NIMClient.getService(MsgService.class).clearChattingHistory(contactId, SessionTypeEnum.Team);
            Contact group = DatabaseUtils.getContact(contactId, Type.GROUP, Account.INSTANCE.getInfo());
            HashMap<String, Object> map = new HashMap<>();
            map.put("auction_image", group.getImageUrl());
            map.put("content", "");
            map.put("name", group.getName());
            map.put("session_type", "Team");
            map.put("contact_id", contactId);
            map.put("absolute_time", System.currentTimeMillis());
            mRecentList.add(map);
            if (mRecentMessageListener != null) {
                mRecentMessageListener.onRecentMessage(mRecentList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks stored messages of the given type read, then zeroes unread_messages on the first
     * system entry (Integer session_type) in the list.
     */
    private void setMessageRead(int type) {
        try {
            int read = DatabaseUtils.setMessageRead(Account.INSTANCE.getInfo(), type);
            LogUtil.i("jzrf", "setMessageRead, read = " + read + ",type = " + type);
            for (Map<String, Object> map : mRecentList) {
                Object object = map.get("session_type");
                if (object instanceof Integer) {
                    map.put("unread_messages", 0);
                    break;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (mRecentMessageListener != null) {
            mRecentMessageListener.onRecentMessage(mRecentList);
        }
        updateMainNavigation(true, false);
    }

    /**
     * Clears the unread count and the mention flag of the chat entry with this contact id; only
     * entries with a String session_type count as chats.
     */
    private void setMessageRead(String contactId) {
        for (Map<String, Object> map : mRecentList) {
            String key = (String) map.get("contact_id");
            if (contactId.equals(key)) {
                Object object = map.get("session_type");
                if (object instanceof String) {
                    if (map.containsKey("unread_messages")) {
                        map.put("unread_messages", 0);
                    }
                    if (map.containsKey("abs_remind") && map.get("abs_remind").equals("true")) {
                        map.put("abs_remind", "false");
                    }
                    break;
                }
            }
        }
        if (mRecentMessageListener != null) {
            mRecentMessageListener.onRecentMessage(mRecentList);
        }
        updateMainNavigation(true, false);
    }

    /**
     * Checks for mounted external storage, gets a file named from the pattern IMG_yyyyMMdd_HHmmss,
     * then writes the bitmap on a new thread; the result returns through
     * MSG_SAVE_PICTURE_TO_GALLERY.
     */
    private void savePictureToGallery(Bitmap bitmap) {
        if (bitmap == null) {
            LogUtil.d(TAG, "savePictureToGallery failed by NULL");
            ToastUtil.showToast(this, R.string.save_picture_to_gallery_failed_unknown);
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                try {
                    final File file = FileUtil.getInstance().getImgFilePath(new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss")
                            .format(new Date(System.currentTimeMillis())).toString());
                    if (file != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                                    // JPEG at quality 100; compress returns false on failure,
                                    // which becomes arg1 0 and the failure toast.
                                    boolean res = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Sent only when the file could be opened; a
                                    // FileNotFoundException ends the thread with no message and no
                                    // toast.
                                    Message message = Message.obtain();
                                    message.what = MSG_SAVE_PICTURE_TO_GALLERY;
                                    message.arg1 = res ? 1 : 0;
                                    message.obj = res ? file.getAbsolutePath() : null;
                                    mHandler.sendMessage(message);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        ToastUtil.showToast(this, R.string.save_picture_to_gallery_failed_unknown);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(this, R.string.save_picture_to_gallery_failed_unknown);
                }
            } else {
                ToastUtil.showToast(this, R.string.save_picture_to_gallery_failed_no_sdcard);
            }
        }
    }

    /**
     * Only friend requests (MESSAGE_VERIFY_TYPE_ADD_FRIEND) become contacts. The id is
     * "<own uid>_<other uid>", for example "u1_u2", which is the same key form used by every
     * contact built in this class.
     */
    private Contact createContactFromVerify(AccountMessage msg, AccountInfo info) {
        Contact contact = null;
        if (msg != null && msg.getType() == AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_FRIEND) {
            contact = new Contact();
            contact.setAccount(info);
            contact.setId(info.getUid() + "_" + msg.getKey());
            contact.setUid(msg.getKey());
            contact.setImageUrl(msg.getImage());
            contact.setName(msg.getContent());
            contact.setType(Type.PERSON);
        }
        return contact;
    }

    private void deleteVerifyMessages(boolean storeContact) {
        try {
            // When unread friend requests should be kept, they are turned into contacts before
            // every verification message of the account is deleted.
            if (storeContact) {
                addNewContactsFromVerify();
            }
            DatabaseUtils.deleteVerifyMessages(Account.INSTANCE.getInfo());
            updateMainNavigation(false, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void handleVerifyMessage(String messageId, boolean agree) {
        try {
            AccountInfo info = Account.INSTANCE.getInfo();
            // The message is marked read whether or not it is accepted; only an accepted friend
            // request creates or updates a contact.
            int result = DatabaseUtils.setVerifyMessageRead(info, messageId);
            LogUtil.d(TAG, "setVerifyMessageRead count = " + result);

            if (agree) {
                AccountMessage msg = DatabaseUtils.getVerifyMessage(info, messageId);

                if (msg != null && msg.getType() == AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_FRIEND) {
                    Contact contact = createContactFromVerify(msg, info);
                    if (contact != null) {
                        DatabaseUtils.createOrUpdateContact(contact);
                        if (mContactListener != null) {
                            mContactListener.onUpdate();
                        }
                    }
                }
            }
            updateMainNavigation(false, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void enableStatusBarNotify(boolean enable) {
        needNotification = enable;
    }

    private boolean isInForeground() {
        boolean res = false;
        // The app counts as foreground when a running process with the package name has
        // IMPORTANCE_FOREGROUND; a null process list means background.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            String packageName = getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    private void clearNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID_CONTACT);
        manager.cancel(NOTIFICATION_ID_SYSTEM);
        // Counters are reset so the next notification shows a single sender again instead of a
        // count.
        mNotifyContactList.clear();
        mNotifyGroupId = null;
        mSNotifyNum = 0;
    }

    /**
     * Skipped when notifications are disabled or the app process is in the foreground. Each id
     * holds one notification, so a new one replaces the last. With more than one source pending,
     * the title becomes the app label and the content a count, but for friend and join requests.
     */
    private void sendNotification(String title, String content, int id, int type) {
        if (needNotification && !isInForeground()) {
            // Chat notifications collapse once more than one contact is pending, e.g. two contacts
            // give the app label as title and a count of 2.
            if (id == NOTIFICATION_ID_CONTACT) {
                int count = mNotifyContactList.size();
                if (count > 1) {
                    title = getString(getApplicationInfo().labelRes);
                    content = getString(R.string.unread_message_notification_tip, mNotifyContactList.size());
                }
            } else {
                // System notifications collapse when more than one message was counted, but friend
                // and join requests always keep their own text.
                if (mSNotifyNum > 1 && type != AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_FRIEND
                        && type != AuctionMessageManager.MESSAGE_VERIFY_TYPE_APPLY_FOR_GROUP) {
                    title = getString(getApplicationInfo().labelRes);
                    content = getString(R.string.unread_system_notification_tip, mSNotifyNum);
                }
            }

            // Verification types open the contact screen and get fixed titles; a join request
            // becomes "<applicant> 申请加入群 <group>" from the incoming title and content.
            Intent launcherIntent = new Intent(this, LaunchActivity.class);
            if (type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_FRIEND) {
                launcherIntent.setAction("auction.show.contact");
                title = "验证消息";
                content = content + " 申请添加您为好友";
            } else if (type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_APPLY_FOR_GROUP) {
                launcherIntent.setAction("auction.show.contact");
                content = title + " 申请加入群 " + content;
                title = "入群申请";
            } else {
                // Tapping opens the group that notified most recently, if any.
                launcherIntent.setAction("auction.show.auction.group");
                if (mNotifyGroupId != null) {
                    launcherIntent.putExtra("group_id", mNotifyGroupId);
                }
            }

            // All notifications share request code 0, so FLAG_UPDATE_CURRENT makes the latest
            // intent, with its action and group extra, replace the earlier one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Auto-cancel removes the notification when tapped; default sound plus a single 120 ms
            // vibration.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(title).setContentText(content).setAutoCancel(true).setContentIntent(pendingIntent);
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            builder.setVibrate(new long[]{0, 120});
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.app);
            } else {
                builder.setSmallIcon(R.drawable.app);
            }

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.notify(id, builder.build());
        }
    }

    /**
     * Order matters: the contact task is cancelled and observers are removed before cached state
     * is cleared, the SDK session ends unless it was already kicked, then onLogout closes the
     * database and the login screen opens in a new, cleared task.
     */
    private void handleLogout(boolean klickout) {
        isLogin = false;
        if (mContactTask != null) {
            // Cancelling only matters while the task may still be waiting for its two requests.
            if (mContactUpStatus == CONTACT_UPDATE_RUNNING) {
                mContactTask.cancel();
            }
        }
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(mNotification, false);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(mGroupMemberChangedListener, false);
        mRecentList.clear();
        // Clears the stored preferences in "PREFERENCE_USER" so the next start has no saved
        // session.
        getSharedPreferences("PREFERENCE_USER", 0).edit().clear().apply();
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mOnlineObserver, false);
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(null);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(this, false);
        NimUtils.registerSystemObserver(false);
        if (!klickout) {
            NIMClient.getService(AuthService.class).logout();
        }
        registerList.clear();
        mStructures.clear();
        GifEmojiParserUtil.cleanCache();
        this.onLogout();
        // The extra tells the login screen it was reached by logging out.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("action.auction.logout", true);
        startActivity(intent);
    }


    private void onLogout() {
        // 清理缓存
        UserModel.saveAccid("");
        // Cached SDK credentials are emptied and the login flag cleared before the database and
        // contact, team and demo caches are released.
        UserModel.saveToken("");
        UserModel.setLoginFlage(false, getApplicationContext());
        DatabaseManager.getInstance().close();
        ContactDataCache.getInstance().clearBuddyCache();
        TeamDataCache.getInstance().clearTeamCache();
        DemoCache.clear();
    }

    /**
     * Switching to another uid resets the Account singleton; the same uid keeps it and only
     * replaces the token. The account row is loaded or created, the database opened, and the
     * "mine" request then chains profile save, verification sync and the contact sync.
     */
    private void handleLogin(Intent intent) {
        String uid = intent.getStringExtra("uid");
        isWchatLogin = intent.getBooleanExtra("action.auction.login.by.wchat", false);
        if (!uid.equals(Account.INSTANCE.getUid())) {
            Account.INSTANCE.reset();
        }
        Account.INSTANCE.setToken(intent.getStringExtra("token"));
        mRecentList.clear();
        mBlockGroupList.clear();
        try {
            // For an existing account the stored profile is loaded at once, and group sync
            // statuses are reset so member fetches are not blocked by a status left at 1.
            boolean dbExist = DatabaseUtils.isAccountExist(uid);
            if (dbExist) {
                UserInformationStructure info = DatabaseUtils.getPersonInfo(uid);
                Account.INSTANCE.setUserInfo(info);
            } else {
                DatabaseUtils.createAccount(uid);
            }
            AccountInfo info1 = DatabaseUtils.getAccountInfo(uid);
            Account.INSTANCE.setInfo(info1);
            if (dbExist) {
                DatabaseUtils.resetGroupSyncStatus(info1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        DemoCache.setAccount(uid);
        DatabaseManager.getInstance().open(this);
        NetworkUtils.getInstance().newGetRequest(null, "mine", null, new NetworkUtils.AuctionJSONObjectHandler(getBaseContext()) {
            @Override
            public void onResponse(JSONObject data) {
                // These run in order only after the profile request succeeds; a failed request
                // skips the verification and contact sync.
                createOrUpdatePersonInfoInfo(data);
                updateVerifyMessage();
                updateContacts(Account.INSTANCE.getInfo());
            }

            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
            }
        });
        //此处需要做个检查 防止监听多次
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(mNotification, true);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(mGroupMemberChangedListener, true);
        // Recorded so a later regiser() does not register these two observers a second time.
        registerList.add(mNotification);
        registerList.add(mGroupMemberChangedListener);
    }

    private void createOrUpdatePersonInfoInfo(JSONObject data) {
        try {
            // A null gender is replaced by -1 before Gson parsing, so the field maps to a number.
            if (data.isNull("gender")) {
                data.put("gender", -1);
            }
            String json = data.toString();
            UserInformationStructure mine = new Gson().fromJson(json, UserInformationStructure.class);
            //加密
            UserInformationStructure en_mine = mine;
            // Full name and ID number are stored AES-encrypted in real_name and identity_num, each
            // only when valid; en_mine is the same object as mine.
            if (Utils.isNameValid(data.optString("full_name", ""))) {
                en_mine.real_name = AESUtils.encrypt("YOUR_AES_KEY", data.optString("full_name", ""));
            }
            if (Utils.isNameValid(data.optString("identityCardNumber", ""))) {
                en_mine.identity_num = AESUtils.encrypt("YOUR_AES_KEY", data.optString("identityCardNumber", ""));
            }

            // The profile is saved to the database and to Account; any parse, database or cipher
            // error stops both steps.
            DatabaseUtils.createOrUpdatePersonInfoInfo(en_mine);
            Account.INSTANCE.setUserInfo(en_mine);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads on a new thread because syncUploadBitmap blocks; the URL, or its absence, is sent to
     * mHandler.
     */
    private void uploadBitmap(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imgUrl = null;
                try {
                    imgUrl = BitmapUtils.syncUploadBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message msg = Message.obtain();
                if (imgUrl != null) {
                    msg.what = MSG_UPLOAD_IMG_SUCCESS;
                    msg.obj = imgUrl;
                } else {
                    msg.what = MSG_UPLOAD_IMG_FAILED;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private void modifyMine(String type, Object content) {
        try {
            // The full current profile is sent each time, with only the named field replaced.
            String json = new Gson().toJson(Account.INSTANCE.getUserInfo());
            JSONObject params = new JSONObject(json);
            params.put(type, content);
            // district_id is removed and "district" gets the stored district id, unless district
            // is the field being changed, in which case it gets the new value.
            params.remove("district_id");

            if (!type.equals("district")) {
                params.put("district", Account.INSTANCE.getDistrict_id());
            } else {
                params.put("district", content);
            }
            NetworkUtils.getInstance().newPostRequest(null, "mine", params, new NetworkUtils.AuctionJSONObjectHandler(this) {
                @Override
                public void onResponse(JSONObject data) {
                    // The server's reply is saved the same way as the login profile.
                    createOrUpdatePersonInfoInfo(data);
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    super.onFailure(statusCode, message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds a public Account setter by name: the part after "set" is lowercased and compared with
     * type, so setNickname matches "nickname"; the first match is invoked with content.
     */
    private void updateAccount(String type, Object content) throws InvocationTargetException, IllegalAccessException {
        Method[] methods = Account.class.getMethods();
        for (Method m : methods) {
            String method = m.getName();

            if (method.startsWith("set")) {
                String fileName = method.substring(3).toLowerCase();
                if (!fileName.equals(type)) {
                    continue;
                } else {
                    m.invoke(Account.INSTANCE, content);
                    break;
                }
            }
        }
    }

    /**
     * Null clears the listener; otherwise it is wrapped in a SoftReference.
     */
    public void setOnPushMessageListener(OnPushMessageListener listener) {
        if (listener != null) {
            mPushMessageListener = new SoftReference<>(listener);
        } else {
            mPushMessageListener = null;
        }
    }

    public void setToBuySellMessageListener(OnPushMessageListener listener) {
        if (listener != null) {
            toBuySellMessageListener = new SoftReference<OnPushMessageListener>(listener);
        } else {
            toBuySellMessageListener = null;
        }
    }


    /**
     * Updates name and image on every entry with this contact_id, chat or system.
     */
    private void updateRecent(String key, String name, String image) {
        for (Map<String, Object> map : mRecentList) {
            if (key.equals(map.get("contact_id"))) {
                map.put("auction_image", image);
                map.put("name", name);
            }
        }
    }

    /**
     * Stores a push message with the creator chosen by type, counts it for the system notification
     * and posts that notification. Routing: types up to 101 are auction reminders; 102–115 and
     * 124–126 go to createTransactionMessage; 116 and above go by exact type, and unmatched types
     * there give null.
     */
    private AccountMessage createPushMessage(int type, String message) {
        AccountMessage msg = null;
        try {
            // Stored-message and unread-verification counts are taken before and after creation,
            // so mSNotifyNum grows only when something new was actually stored.
            int beforeSize = 0;
            try {
                beforeSize = AuctionMessageManager.INSTANCE.getSize();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            int beforeVerifySize = 0;
            if (type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_FRIEND
                    || type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_APPLY_FOR_GROUP) {
                try {
                    beforeVerifySize = DatabaseUtils.getUnreadVerifyMessageSize(Account.INSTANCE.getInfo());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (type <= 101) {
                LogUtil.i("jade", "type = " + type);
                msg = AuctionMessageManager.INSTANCE.createAuctionRemindMessage(type, message);
            } else if (type >= 116 && type != 124 && type != 125 && type != 126) {
                if (type == AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_MEMBER_AUCTION_CLOSED) { //拍卖关闭
                    msg = AuctionMessageManager.INSTANCE.createAuctionCloseMessage(type, message);
                } else if (type == AuctionMessageManager.MESSAGE_CHECK_IN_SUCCESS) {
                    msg = AuctionMessageManager.INSTANCE.createAccountMessage(type, message);
                } else if (type == AuctionMessageManager.MESSAGE_CHECK_OUT_SUCCESS) {
                    msg = AuctionMessageManager.INSTANCE.createAccountMessage(type, message);
                } else if (type != AuctionMessageManager.MESSAGE_CHECK_OUT_FAIL) {
                    if (type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_FRIEND) {
                        msg = AuctionMessageManager.INSTANCE.createAddFriendMessage(type, message);
                    } else if (type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_APPLY_FOR_GROUP) {
                        msg = AuctionMessageManager.INSTANCE.createGroupVerifyMessage(type, message);
                    } else if (type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_IN_GROUP) {
                        msg = AuctionMessageManager.INSTANCE.createGroupJoinMessage(type, message);
                    } else if (type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_FRIEND_SUCCESS) {
                        msg = AuctionMessageManager.INSTANCE.createAddFriendSuccessMessage(type, message);
                    } else if (type == AuctionMessageManager.MESSAGE_SET_GROUP_ADMINISTRATOR
                            || type == AuctionMessageManager.MESSAGE_REMOVE_GROUP_ADMINISTRATOR) {
                        msg = AuctionMessageManager.INSTANCE.createGroupManagerMessage(type, message);
                    } else if (type == AuctionMessageManager.MESSAGE_COMMISSION_DISCOUNT_REMIND
                            || type == AuctionMessageManager.MESSAGE_DEPOSIT_DEDUCT_REMIND) {
                        msg = AuctionMessageManager.INSTANCE.createAccountMessage(type, message);
                    } else if (type == AuctionMessageManager.MESSAGE_AUCTION_DEPOSIT_REFUND) {
                        msg = AuctionMessageManager.INSTANCE.createAccountMessage(type, message);
                    } else if (type == AuctionMessageManager.MESSAGE_AUCTION_DEPOSIT_BALANCE) {
                        msg = AuctionMessageManager.INSTANCE.createAccountMessage(type, message);
                    } else if (type == AuctionMessageManager.MESSAGE_AUCTION_ENTRUST_BEYOND) {
                        msg = AuctionMessageManager.INSTANCE.createAccountMessage(type, message);
                    } else if (type == AuctionMessageManager.MESSAGE_AUCTIONGOOD_DEPOSIT_CONFISCATED_TO_SELLER_REMIND
                            || type == AuctionMessageManager.MESSAGE_AUCTIONGOOD_DEPOSIT_CONFISCATED_TO_BUYER_REMIND
                            || type == AuctionMessageManager.MESSAGE_AUCTION_DEPOSIT_CONFISCATED_TO_SELLER_REMIND
                            || type == AuctionMessageManager.MESSAGE_AUCTION_DEPOSIT_CONFISCATED_TO_BUYER_REMIND) {
                        msg = AuctionMessageManager.INSTANCE.createAccountMessage(type, message);
                    }
                }
            } else {
                msg = AuctionMessageManager.INSTANCE.createTransactionMessage(type, message);
            }

            int size = 0;
            try {
                size = AuctionMessageManager.INSTANCE.getSize();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // A friend or join request that replaced an old one does not grow the total, so its
            // unread-verification count is compared instead.
            if (beforeSize < size) {
                mSNotifyNum++;
            } else if (type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_FRIEND
                    || type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_APPLY_FOR_GROUP) {
                try {
                    int count = DatabaseUtils.getUnreadVerifyMessageSize(Account.INSTANCE.getInfo());
                    if (beforeVerifySize < count) {
                        mSNotifyNum++;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // A group-join message also refreshes name and image of recent entries keyed by the
            // group.
            if (type == AuctionMessageManager.MESSAGE_VERIFY_TYPE_ADD_IN_GROUP) {
                updateRecent(msg.getKey(), msg.getExtra(), msg.getImage());
            }
            if (msg != null) {
                sendNotification(msg.getTitle(), msg.getContent(), NOTIFICATION_ID_SYSTEM, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Removes the first entry with an Integer session_type, the system entry, and breaks at once
     * so the loop does not go on after the change; the result is left false.
     */
    private boolean removeAuctionMessage() {
        boolean res = false;
        for (Map<String, Object> map : mRecentList) {
            Object obj = map.get("session_type");
            if (obj instanceof Integer) {
                mRecentList.remove(map);
                break;
            }
        }
        return res;
    }

    /**
     * A null message does nothing; otherwise the system entry is replaced by this message with the
     * total unread count of stored messages.
     */
    public void sendPushMsgBroadCast(AccountMessage info) {
        if (info == null) {
            return;
        }
        try {
            removeAuctionMessage();
            int unread = DatabaseUtils.getUnreadMessage(Account.INSTANCE.getInfo());
            mRecentList.add(createRecentMessage(info, unread));
            if (mRecentMessageListener != null) {
                mRecentMessageListener.onRecentMessage(mRecentList);
            }
            updateMainNavigation(true, false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when the contact is not stored and when the query fails.
     */
    private Contact getContact(String contactId, Type type) {
        Contact contact = null;
        try {
            contact = DatabaseUtils.getContact(contactId, type, Account.INSTANCE.getInfo());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contact;
    }

    /**
     * Parses a member array on the member pool and sends the list back to mHandler, so database
     * writes happen on the handler's thread.
     */
    private class parseGroupMemberTask implements Runnable {

        private JSONArray list;

        private Contact group;

        private boolean needSyncRecent;

        public parseGroupMemberTask(Contact group, JSONArray list, boolean needSyncRecent) {
            this.list = list;
            this.group = group;
            this.needSyncRecent = needSyncRecent;
        }

        @Override
        public void run() {
            int length = list.length();
            LogUtil.d(TAG, "members array lenth = " + length);
            List<GroupMember> members = new ArrayList<>(length);
            Gson mGson = new Gson();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject obj = list.getJSONObject(i);
                    // Each element is mapped by Gson and tied to the group; an element that is not
                    // an object is skipped.
                    GroupMember member = mGson.fromJson(obj.toString(), GroupMember.class);
                    member.setGroup(group);
                    members.add(member);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Message msg = Message.obtain();
            msg.obj = members;
            msg.arg1 = needSyncRecent ? 1 : 0;
            msg.what = MSG_UPDATE_GROUP_MEMBER_FINISH;
            mHandler.sendMessage(msg);
        }
    }

    private void updateMembersDB(List<GroupMember> members, boolean needSyncRecent) {
        if (members != null && !members.isEmpty()) {
            try {
                // The group comes from the first member, so an empty list is ignored as a whole.
                Contact group = members.get(0).getGroup();
                String groupId = group.getUid();
                long start = System.currentTimeMillis();
                // Members are replaced, not merged: every stored row of the group is deleted, then
                // the new list is inserted.
                int delete = DatabaseUtils.deleteGroupMember(group);
                int create = DatabaseUtils.createMembers(members);
                long end = System.currentTimeMillis();
                LogUtil.d(TAG, "delete " + delete + " and create " + create + " " + group.getName() + " members cost " + (end - start) + " ms");
                // Status 2 records a finished sync, which lets later calls of updateGroupMembers
                // fetch again.
                setGroupSyncStatus(groupId, 2);
                if (needSyncRecent) {
                    updateSpeaker(groupId);
                }
                // Every listener watching this group id is told; others are skipped.
                for (OnMemberUpdateCompleteListener listener : mMemberListeners) {
                    if (listener != null && groupId.equals(listener.getGroupId())) {
                        listener.onUpdateComplete();
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status values used in this class: 1 set before a member fetch (a group already at 1 is not
     * fetched again), 2 after members are written, 3 after a failed request.
     */
    private void setGroupSyncStatus(String tid, int status) throws SQLException {
        DatabaseUtils.setGroupSyncStatus(Account.INSTANCE.getInfo(), tid, status);
    }

    private void parseGroupmembers(Contact group, JSONArray list, boolean needSyncRecent) {
        // The pool is created on first use with one thread per core, or 2 when the core count is
        // 0.
        if (mGroupMemberService == null) {
            mGroupMemberService = Executors.newFixedThreadPool(cpuCore == 0 ? 2 : cpuCore);
        }
        // A null or empty array starts no task and posts nothing.
        if (list != null && list.length() > 0) {
            Runnable task = new parseGroupMemberTask(group, list, needSyncRecent);
            mGroupMemberService.execute(task);
        }
    }

    private void updateGroupMembers(final Contact group, final boolean needSyncRecent) {
        if (group != null) {
            LogUtil.d(TAG, "updateGroupMembers," + "tid = " + group.getUid() + ",syncStatus = " + group.getSyncStatus());
            // Groups already at status 1 are skipped so only one member fetch runs per group;
            // others are marked 1 first.
            if (group.getSyncStatus() != 1) {
                try {
                    setGroupSyncStatus(group.getUid(), 1);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                Map<String, String> params = new HashMap<>();
                params.put("id", group.getUid());
                // The request is tagged with the group id, so "action.update.group.member" with
                // the cancel extra can cancel it.
                NetworkUtils.getInstance().newGetRequest(group.getUid(), "group/member", params, new NetworkUtils.AuctionJSONArrayHandler(getApplicationContext()) {
                    @Override
                    public void onResponse(JSONArray list) {
                        parseGroupmembers(group, list, needSyncRecent);
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        try {
                            setGroupSyncStatus(group.getUid(), 3);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        super.onFailure(statusCode, message);
                    }
                });
            }
        }
    }

    private boolean updateRecentChatInfo(Map<String, Object> map) {
        boolean res = false;
        LogUtil.d("youwei", "updateRecentChatInfo");
        // Only entries tagged "unknown" are touched; the return value tells updateRecentList
        // whether the entry changed or was removed.
        if (map.containsKey("unknown")) {
            String contactId = (String) map.get("contact_id");
            boolean isTeam = "Team".equals(map.get("session_type"));
            Contact contact = getContact(contactId, isTeam ? Type.GROUP : Type.PERSON);
            if (contact != null) {
                map.put("auction_image", contact.getImageUrl());
                if (isTeam) {
                    map.put("name", contact.getName());
                    String content = (String) map.get("content");
                    String speaker = getSpeaker(content, contact, (String) map.get("speaker_id"));
                    LogUtil.d(TAG, "update speaker =" + speaker);
                    // A null speaker keeps the entry tagged unknown for a later pass; an empty
                    // speaker (notification text) leaves content unchanged but clears the tag; any
                    // other speaker prefixes the content as "Name: text".
                    if (speaker != null) {
                        if (!speaker.isEmpty()) {
                            map.put("content", speaker + ": " + content);
                        }
                        map.remove("unknown");
                    }
                } else {
                    map.put("name", contact.getName());
                }
                LogUtil.d(TAG, "update " + contact.getName() + " ," + contact.getImageUrl() + ",content = " + map.get("content"));
                res = true;
            } else {
                // An entry whose contact is still not stored is dropped from the list.
                mRecentList.remove(map);
                res = true;
            }
        }
        return res;
    }

    private void updateSpeaker(String tid) {
        LogUtil.d(TAG, "do updateSpeaker");
        if (!mRecentList.isEmpty()) {
            int size = mRecentList.size();
            Contact group = getContact(tid, Type.GROUP);
            if (group != null) {
                for (int i = 0; i < size; i++) {
                    Map<String, Object> map = mRecentList.get(i);
                    // Only chat entries (String session_type) of the group are rewritten; each
                    // resolved speaker is put in front of the content.
                    if (tid.equals(map.get("contact_id")) && map.get("session_type") instanceof String) {
                        String content = (String) map.get("content");
                        String speaker = getSpeaker(content, group, (String) map.get("speaker_id"));
                        LogUtil.d(TAG, "update speaker =" + speaker);
                        if (speaker != null) {
                            if (!speaker.isEmpty()) {
                                map.put("content", speaker + ": " + content);
                            }
                            map.remove("unknown");
                        }
                    }
                }
                if (mRecentMessageListener != null) {
                    mRecentMessageListener.onRecentMessage(mRecentList);
                }
            }
        }
    }

    private void updateRecentList(String contactId) {
        LogUtil.d(TAG, "updateRecentList");
        if (!mRecentList.isEmpty()) {
            int count = 0;
            LogUtil.d(TAG, "do update");
            // Walks backwards because updateRecentChatInfo may remove the current entry, and a
            // backward index is not shifted by that removal; a null contactId checks every entry.
            for (int i = mRecentList.size() - 1; i >= 0; i--) {
                Map<String, Object> map = mRecentList.get(i);
                if (contactId != null) {
                    if (!contactId.equals(map.get("contact_id"))) continue;
                }
                if (updateRecentChatInfo(map)) {
                    count++;
                }
            }
            // The badge is refreshed only when a listener is set and at least one entry changed.
            if (count > 0) {
                if (mRecentMessageListener != null) {
                    mRecentMessageListener.onRecentMessage(mRecentList);
                    updateMainNavigation(true, false);
                }
            }
        }
    }

    public void setOnContactUpdateListener(OnContactUpdateListener listener) {
        mContactListener = listener;
    }

    public void setOnMemberChangedListener(OnGroupMemberChangedListener listener) {
        mMemberChangedListener = listener;
    }

    /**
     * Returns the listener's position, which removeMemberUpdateListener expects later.
     */
    public int setOnMemberUpdateListener(OnMemberUpdateCompleteListener listener) {
        mMemberListeners.add(listener);
        return mMemberListeners.size() - 1;
    }

    public void removeMemberUpdateListener(int location) {
        // Out-of-range positions are ignored.
        if (location < mMemberListeners.size() && location >= 0) {
            mMemberListeners.remove(location);
        }
    }

    public int getContactUpdateState() {
        return mContactUpStatus;
    }

    /**
     * Builds contacts from every unread verification message that is a friend request and inserts
     * them in one call.
     */
    private void addNewContactsFromVerify() {
        try {
            List<AccountMessage> messages = DatabaseUtils.getUnreadVerifyMessages(Account.INSTANCE.getInfo());
            List<Contact> contacts = new ArrayList<>();
            Contact contact;
            AccountInfo info = Account.INSTANCE.getInfo();
            for (AccountMessage msg : messages) {
                contact = createContactFromVerify(msg, info);
                if (contact != null) {
                    contacts.add(contact);
                }
            }
            DatabaseUtils.createContact(contacts);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The contact id follows the "<own uid>_<key>" form; name comes from the message extra and
     * image from its image.
     */
    public void addNewContact(AccountMessage info, boolean isTeam) {
        Contact contact = new Contact();
        contact.setAccount(Account.INSTANCE.getInfo());
        contact.setId(Account.INSTANCE.getInfo().getUid() + "_" + info.getKey());
        contact.setName(info.getExtra());
        contact.setImageUrl(info.getImage());
        contact.setType(isTeam ? Type.GROUP : Type.PERSON);
        contact.setUid(info.getKey());
        try {
            DatabaseUtils.createContact(contact);
            if (mContactListener != null) {
                mContactListener.onUpdate();
            }
            // A joined group also gets a member fetch and a new recent entry with empty content.
            if (isTeam) {
                LogUtil.v("LocalService", "... addNewContact ...");
                updateGroupMembers(contact, false);
                showNewGroup(info.getKey());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void startUpload(List<UploadCommand> list) {
        // Each call adds one more worker to the pool; all workers drain the same queue, so two
        // calls mean two workers taking commands in turn.
        mUploadQueue.addAll(list);

        LogUtil.d(TAG, "startUpload,mUploadQueue size = " + mUploadQueue.size());
        // A pool shut down by stopUpload is replaced; its size is the core count, or 4 when the
        // count is 0.
        if (mUploadService == null || mUploadService.isShutdown()) {
            mUploadService = Executors.newFixedThreadPool(cpuCore == 0 ? 4 : cpuCore);
        }

        mUploadService.execute(new UploadTask());
    }

    public void stopUpload() {
        // Queued commands are dropped and running workers interrupted; a command already being
        // uploaded may still call its listener.
        mUploadQueue.clear();
        synchronized (mUploadLock) {
            mUploadMap.clear();
        }
        if (mUploadService != null) {
            mUploadService.shutdownNow();
            mUploadService = null;
        }
    }

    /**
     * Removes only the first still-queued command with this index; a command a worker already took
     * keeps going.
     */
    public void removeUpload(int index) {
        Iterator<UploadCommand> it = mUploadQueue.iterator();
        while (it.hasNext()) {
            UploadCommand command = it.next();
            if (command.getIndex() == index) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Worker loop: takes commands until the queue is empty or cancel is called, uploads each path
     * and reports to the command's listener. A worker that finds the queue empty reports
     * onComplete only when every worker in mUploadMap is done.
     */
    private class UploadTask implements Runnable {

        private volatile boolean isCancel;

        public void cancel() {
            isCancel = true;
        }

        @Override
        public void run() {
            while (!isCancel && mUploadQueue.peek() != null) {

                long id = Thread.currentThread().getId();
                // This thread is marked busy before polling, so another worker that sees an empty
                // queue waits for it instead of reporting completion early.
                synchronized (mUploadLock) {
                    mUploadMap.put(id, false);
                }
                UploadCommand command = mUploadQueue.poll();
                if (command != null) {

                    String parcelable = command.getPath();
                    LogUtil.d(TAG, "getParcelable = " + parcelable + " in Thread : " + Thread.currentThread().getName() + ",id : " + id);
                    String imgUrl = null;
                    try {
                        imgUrl = BitmapUtils.syncUploadBitmap(parcelable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Success gives the command's index and the URL; a null URL from an IO or JSON
                    // error gives onFailed with the index.
                    if (imgUrl != null) {
                        command.listener.onSuccess(command.index, imgUrl);
                    } else {
                        command.listener.onFailed(command.index);
                    }
                    synchronized (mUploadLock) {
                        mUploadMap.put(id, true);
                        LogUtil.d(TAG, "mUploadQueue size = " + mUploadQueue.size() + ",mUploadMap = " + String.valueOf(mUploadMap));
                    }
                    // With two workers, if A finishes the last queued command while B still
                    // uploads, A sees B's false entry and returns; B later finds all true and
                    // calls onComplete.
                    if (mUploadQueue.isEmpty()) {
                        synchronized (mUploadLock) {
                            Iterator<Map.Entry<Long, Boolean>> iterator = mUploadMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                boolean state = iterator.next().getValue();
                                if (!state) return;
                            }
                        }
                        LogUtil.d(TAG, "upload complete!");
                        command.listener.onComplete();
                    }
                } else {
                    synchronized (mUploadLock) {
                        mUploadMap.put(id, true);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sets the user's own member row in the group to identity 1 (admin) or 0; an unknown group
     * returns 0 without a write.
     */
    private int setGroupAdmin(String tid, boolean isAdmin) throws SQLException {
        int identity = 0;
        Contact contact = getContact(tid, Type.GROUP);
        if (contact != null) {
            identity = DatabaseUtils.setGroupMemberAuth(contact, Account.INSTANCE.getUid(), isAdmin ? 1 : 0);
        }
        return identity;
    }

    private void onUpdateContactFinish(ArrayList<Contact> contacts) {
        LogUtil.d(TAG, "update contact finish");
        mContactUpStatus = CONTACT_UPDATE_FINISH;
        mContactTask = null;
        // A null or empty result leaves stored contacts untouched; otherwise all contacts of the
        // account are replaced by the new list.
        if (contacts != null && !contacts.isEmpty()) {
            try {
                DatabaseUtils.deleteContact(Account.INSTANCE.getInfo());
                DatabaseUtils.createContact(contacts);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Recent entries still tagged unknown are resolved against the fresh contacts before
            // the contact listener is told.
            updateRecentList(null);
            if (mContactListener != null) {
                mContactListener.onUpdate();
            }
        }
    }


    private void updateContacts(AccountInfo info) {
        // The task starts at once and waits on its latch until both requests below have reported.
        mContactTask = new UpdateContactTask(info);
        mContactUpStatus = CONTACT_UPDATE_RUNNING;
        new Thread(mContactTask).start();
        // Failure counts down with null as well, so the task never waits forever for an error; a
        // null array adds no contacts of that kind.
        NetworkUtils.getInstance().newGetRequest(null, "addressbook", null, new NetworkUtils.AuctionJSONArrayHandler(this) {
            @Override
            public void onResponse(JSONArray list) {
                mContactTask.getFriendComplete(list);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                mContactTask.getFriendComplete(null);
                super.onFailure(statusCode, message);
            }
        });

        NetworkUtils.getInstance().newGetRequest(null, "group/jointeams.action", null, new NetworkUtils.AuctionJSONArrayHandler(this) {
            @Override
            public void onResponse(JSONArray list) {
                mContactTask.getGroupComplete(list);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                mContactTask.getGroupComplete(null);
                super.onFailure(statusCode, message);
            }
        });
    }

    private class UpdateContactTask implements Runnable {

        public static final int CONTACT_TYPES = 2;

        /**
         * One count per request, friends and groups, so the task continues only after both have
         * answered.
         */
        private CountDownLatch mLatch = new CountDownLatch(CONTACT_TYPES);

        private JSONArray mFriendArray;

        private JSONArray mGroupArray;

        /**
         * Filled on the task thread after the wait and handed whole to mHandler.
         */
        private ArrayList<Contact> mContactList = new ArrayList<>();

        private AccountInfo info;

        private Thread mThread;

        public UpdateContactTask(AccountInfo info) {
            this.info = info;
        }

        public void getFriendComplete(JSONArray array) {
            mFriendArray = array;
            mLatch.countDown();
            LogUtil.d(TAG, "getFriendComplete over");
        }

        public void getGroupComplete(JSONArray array) {
            mGroupArray = array;
            mLatch.countDown();
            LogUtil.d(TAG, "getGroupComplete over");
        }

        /**
         * Builds a GROUP contact for each joined group; an element without "tid" is skipped.
         */
        private void updateGroup(AccountInfo info) {
            if (mGroupArray != null) {
                int size = mGroupArray.length();
                for (int i = 0; i < size; i++) {
                    try {
                        JSONObject obj = mGroupArray.getJSONObject(i);
                        String name = obj.optString("name");
                        String tid = obj.getString("tid");
                        String imgurl = obj.optString("favicon_url");
                        obj.optInt("is_block");
                        Contact contact = new Contact();
                        contact.setName(name);
                        contact.setImageUrl(imgurl);
                        contact.setUid(tid);
                        contact.setType(Type.GROUP);
                        contact.setAccount(info);
                        contact.setId(info.getUid() + "_" + tid);
                        mContactList.add(contact);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Builds a PERSON contact for each friend with id "<own uid>_<friend id>"; an element
         * without "id" is skipped.
         */
        private void updateFriend(AccountInfo info) {
            if (mFriendArray != null) {
                int size = mFriendArray.length();
                // Every friend from this sync gets the same stamp, the seconds since
                // UPDATE_FRIEND_DATUM_LINE, so updateFriend waits the full interval before
                // fetching them one by one.
                int latestSync = (int) ((System.currentTimeMillis() - UPDATE_FRIEND_DATUM_LINE) / 1000);
                for (int i = 0; i < size; i++) {
                    try {
                        JSONObject obj = mFriendArray.getJSONObject(i);
                        String uid = obj.getString("id");
                        String imageUrl = obj.optString("favicon_url");
                        String name = obj.optString("nick_name");
                        Contact contact = new Contact();
                        contact.setName(name);
                        contact.setImageUrl(imageUrl);
                        contact.setUid(uid);
                        contact.setType(Type.PERSON);
                        contact.setAccount(info);
                        contact.setId(info.getUid() + "_" + uid);
                        contact.setSyncStatus(latestSync);
                        mContactList.add(contact);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Interrupts the task only while its thread is blocked in the wait; the interrupt makes
         * run return without posting any contacts.
         */
        public void cancel() {
            synchronized (this) {
                if (mThread != null) {
                    if (mThread.getState() == Thread.State.WAITING) {
                        mThread.interrupt();//唤醒线程
                    }
                }
            }
        }

        @Override
        public void run() {
            // The thread is recorded under the task's lock so cancel sees it, and cleared in
            // finally so a late cancel does not interrupt the thread later.
            synchronized (this) {
                mThread = Thread.currentThread();
            }
            try {
                mLatch.await();//好友和群两个请求都完成之后执行
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            } finally {
                synchronized (this) {
                    mThread = null;
                }
            }
            LogUtil.d(TAG, "await over");
            // The list is cleared first so it holds only this sync's results.
            mContactList.clear();
            updateFriend(info);
            updateGroup(info);
            Message msg = Message.obtain();
            msg.what = MSG_UPDATE_CONTACT_SUCCESS;
            msg.obj = mContactList;
            mHandler.sendMessage(msg);
        }
    }

    private void createOrUpdateVerifyMessage(List<AccountMessage> messages) throws SQLException {
        if (messages != null && !messages.isEmpty()) {
            Dao<AccountMessage, Integer> dao = DatabaseUtils.getMessageDao();
            QueryBuilder<AccountMessage, Integer> queryBuilder = dao.queryBuilder();
            Where<AccountMessage, Integer> where = queryBuilder.where();
            // One prepared query with two SelectArgs is reused for every message: it finds an
            // unread stored message of the same type and key for this account.
            SelectArg typeArg = new SelectArg();
            SelectArg keyArg = new SelectArg();
            where.eq("type", typeArg).and().eq("key", keyArg).and().eq("read", false).and().eq("account_info", Account.INSTANCE.getInfo());
            PreparedQuery<AccountMessage> preparedQuery = queryBuilder.prepare();
            AccountMessage msg;
            for (AccountMessage message : messages) {
                // Read messages are skipped; an existing match only gets its extra updated,
                // otherwise the incoming message is saved as new.
                if (!message.isRead()) {
                    typeArg.setValue(message.getType());
                    keyArg.setValue(message.getKey());
                    List<AccountMessage> list = dao.query(preparedQuery);
                    if (!list.isEmpty()) {
                        msg = list.get(0);
                        msg.setExtra(message.getExtra());
                    } else {
                        msg = message;
                    }
                    DatabaseUtils.createOrUpdateMessage(msg);
                }
            }
            updateMainNavigation(false, true);
        }
    }

    /**
     * Fetches pending verifications from the server, stores them as messages of type 200 (friend)
     * or 201 (group) and refreshes the contact badge; the account's local verification messages
     * are deleted as well.
     */
    private void updateVerifyMessage() {
        NetworkUtils.getInstance().newGetRequest(null, "verifications", null, new NetworkUtils.AuctionJSONArrayHandler(this) {

            @Override
            public void onResponse(JSONArray list) {
                int length = list.length();
                List<AccountMessage> messages = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject obj = list.getJSONObject(i);
                        int type = obj.getInt("type");
                        int state = obj.getInt("state");
                        // Verifications with state 1 are skipped, so only the others are stored.
                        if (state == 1) {
                            continue;
                        }
                        String id = obj.getString("id");
                        int messageType;
                        JSONObject applicant = obj.getJSONObject("applicant");
                        String image;
                        String name;
                        String key;
                        String extra = null;
                        // Type 0 is a friend request: title and content are the applicant's nick
                        // name. Any other type is a group request: the title is the applicant's
                        // name and the content the group id, with the group's image.
                        if (type == 0) {
                            messageType = 200;
                            image = applicant.getString("favicon_url");
                            name = applicant.getString("nick_name");
                            key = applicant.getString("accid");
                            extra = applicant.getString("nick_name");
                        } else {
                            messageType = 201;
                            JSONObject group = obj.getJSONObject("group");
                            name = obj.getJSONObject("applicant").getString("nick_name");
                            extra = group.getString("tid");
                            image = group.getString("favicon_url");
                            key = applicant.getString("accid");
                        }
                        AccountMessage msg = new AccountMessage();
                        msg.setAccount(Account.INSTANCE.getInfo());
                        msg.setRead(state == 1);
                        msg.setKey(key);
                        msg.setImage(image);
                        msg.setTitle(name);
                        msg.setType(messageType);
                        // The extra holds the server's verification id, the id handleVerifyMessage
                        // gets back from the UI.
                        msg.setExtra(id);
                        msg.setContent(extra);
                        messages.add(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    DatabaseUtils.createMessages(messages);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                updateMainNavigation(false, true);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
            }
        });
        try {
            DatabaseUtils.deleteVerifyMessages(Account.INSTANCE.getInfo());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static class UploadCommand {
        private int index;

        private String path;

        private UploadCompleteListener listener;

        /**
         * The index identifies the item to the listener and to removeUpload; the path is the local
         * image path uploaded.
         */
        public UploadCommand(int index, String path, UploadCompleteListener listener) {
            this.index = index;
            this.path = path;
            this.listener = listener;
        }

        public UploadCommand() {

        }

        public void setParcelable(String path) {
            this.path = path;
        }

        public UploadCompleteListener getListener() {
            return listener;
        }

        public void setListener(UploadCompleteListener listener) {
            this.listener = listener;
        }

        public String getPath() {
            return path;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Callbacks run on the upload worker threads, not on the main thread.
     */
    public interface UploadCompleteListener {
        void onComplete();

        void onSuccess(int index, String url);

        void onFailed(int index);
    }

    /**
     * Fetches group info and writes it as a contact with id "<own uid>_<group id>". With isRecive
     * false the contact is also sent to mHandler to release waiting recent entries; entries for
     * the group that already have an image get the new one.
     */
    public void updateGroupInfo(final String groupId, final boolean isRecive) {
        GroupInfoProtocol protocol = new GroupInfoProtocol(this, null, groupId, new GetProtocol.GetProtocolHandler<GroupInfo>(this) {
            @Override
            public void onSuccess(GroupInfo info) {
                super.onSuccess(info);
                Contact newContact = new Contact(groupId, info.getFaviconUrl(), info.getName(), Type.GROUP);
                newContact.setId(Account.INSTANCE.getInfo().getUid() + "_" + groupId);
                newContact.setAccount(Account.INSTANCE.getInfo());
                try {
                    DatabaseUtils.createOrUpdateContact(newContact);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (!isRecive) {
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_CONTACT_BYID_FINISH;
                    msg.obj = newContact;
                    mHandler.sendMessage(msg);
                }
                for (int i = 0; i < mRecentList.size(); i++) {
                    HashMap<String, Object> map = (HashMap<String, Object>) mRecentList.get(i);
                    if (map.containsKey("contact_id")) {
                        String contact_id = (String) map.get("contact_id");
                        if (!TextUtils.isEmpty(contact_id) && groupId.equals(contact_id)) {
                            if (map.containsKey("auction_image")) {
                                map.remove("auction_image");
                                map.put("auction_image", info.getFaviconUrl());
                            }
                        }
                    }
                }
            }
        });
        protocol.invoke();
    }

    private void updateFriend(final String uid) {
        try {
            // A friend missing from the database causes a NullPointerException, caught below, so
            // nothing is fetched.
            Contact friend = DatabaseUtils.getContact(uid, Type.PERSON, Account.INSTANCE.getInfo());
            int latestSync = friend.getSyncStatus();
            int curTime_second = (int) ((System.currentTimeMillis() - UPDATE_FRIEND_DATUM_LINE)/1000);
            // Fetches only when the stored stamp is more than UPDATE_FRIEND_INTERVAL seconds old.
            if (curTime_second - latestSync > UPDATE_FRIEND_INTERVAL) {
                NetworkUtils.getInstance().newGetRequest(null, "user/" + uid, null, new NetworkUtils.AuctionJSONObjectHandler(this) {
                    @Override
                    public void onResponse(JSONObject data) {
                        try {
                            int curTime_second = (int) ((System.currentTimeMillis() - UPDATE_FRIEND_DATUM_LINE)/1000);
                            Contact contact = DatabaseUtils.getContact(uid, Type.PERSON, Account.INSTANCE.getInfo());
                            String icon_url = data.getString("favicon_url");
                            String name = data.getString("nick_name");
                            // Name and image change only when one differs; the stamp is renewed in
                            // every case, restarting the interval.
                            if(!icon_url.equals(contact.getImageUrl()) || !name.equals(contact.getName())){
                                contact.setImageUrl(icon_url);
                                contact.setName(name);
                            }
                            contact.setSyncStatus(curTime_second);
                            DatabaseUtils.updateContact(contact);
                            // A local broadcast tells open screens that a friend was refreshed.
                            LocalBroadcastManager.getInstance(LocalService.this).sendBroadcast(new Intent("action.update.friend"));
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                    }
                });
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    public void updateContact(final String accId) {
        JSONObject params = new JSONObject();
        try {
            params.put("accid", accId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Fetches one user by accid and sends the new contact to mHandler before storing it;
        // errors are dropped.
        NetworkUtils.getInstance().newPostRequest(null, "user/user_info", params, new NetworkUtils.AuctionJSONObjectHandler(this) {
            public void onResponse(JSONObject data) {
                try {
                    String accid = data.getString("accid");
                    String image = data.getString("favicon_url");
                    String name = data.getString("nick_name");
                    Contact newPerson = new Contact(accid, image, name, Type.PERSON);
                    newPerson.setId(Account.INSTANCE.getInfo().getUid() + "_" + accid);
                    newPerson.setAccount(Account.INSTANCE.getInfo());
                    // The new contact gets the current stamp so updateFriend will not fetch it
                    // again for 600 s.
                    int mStamp = (int) ((System.currentTimeMillis() - UPDATE_FRIEND_DATUM_LINE) / 1000);
                    newPerson.setSyncStatus(mStamp);
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_CONTACT_BYID_FINISH;
                    msg.obj = newPerson;
                    mHandler.sendMessage(msg);
                    try {
                        DatabaseUtils.createOrUpdateContact(newPerson);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {

            }
        });
    }

    private void updateNUKNOWN(Contact contact) {
        Iterator<Map<String, Object>> it = mRecentListUnknown.iterator();
        while (it.hasNext()) {
            Map<String, Object> map = it.next();
            // Matches because contact ids have the form "<own uid>_<contact_id>"; a match gets its
            // name and image, loses the unknown tag and moves into the visible list.
            if ((Account.INSTANCE.getInfo().getUid() + "_" + map.get("contact_id")).equals(contact.getId())) {
                map.put("name", contact.getName());
                map.put("auction_image", contact.getImageUrl());
                map.remove("unknown");
                it.remove();
                mRecentList.add(map);
            }
            // Listeners are told on every pass of the loop, also for entries that did not match.
            if (mRecentMessageListener != null) {
                mRecentMessageListener.onRecentMessage(mRecentList);
            }
        }
    }

    private String getSpeaker(String message, Contact group, String speaker_id) {
        String res = null;
        // Notification text gets an empty speaker so no prefix is added; otherwise the speaker's
        // remark or name, or null when the speaker id is null or not stored.
        if (message.equals("[通知消息]")) {
            res = "";
        } else {
            if (speaker_id != null) {
                try {
                    GroupMember member = DatabaseUtils.getGroupMember(group, speaker_id);
                    if (member != null) {
                        if (Utils.isNameValid(member.getRemark())) {
                            res = member.getRemark();
                        } else {
                            res = member.getName();
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what = MSG_UPDATE_GROUP_MEMBER;
                        msg.obj = group.getUid();
                        // Pending member-reload messages are dropped first, so many unknown
                        // speakers lead to one reload.
                        mHandler.removeMessages(MSG_UPDATE_GROUP_MEMBER);
                        mHandler.sendMessage(msg);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    public interface OnContactUpdateListener {
        void onUpdate();
    }

    public interface OnRecentMessageListener {
        void onRecentMessage(List<Map<String, Object>> recentList);
    }

    public interface OnMemberUpdateCompleteListener {
        String getGroupId();

        void onUpdateComplete();
    }

    public interface OnPushMessageListener {
        /**
         * Not called in this class; push listeners receive every forwarded message.
         */
        int interestedType();

        void onNotify(String message);
    }

    public interface OnGroupMemberChangedListener {
        String getGroupId();

        void onGroupMemberChanged(IMMessage message);
    }

    /**
     * Decides whether an entry already shows this recent contact: the times must be equal, and for
     * teams the sender must match (ignoring case) and the stored "Name:text" must split on ":"
     * into exactly two parts whose second equals the new content, e.g. "Ann:hi" matches "hi". Any
     * null field counts as different.
     */
    private boolean isSameMessage(Map<String, Object> old, RecentContact r) {
        boolean res;
        try {
            long oldAbsoluteTime = (Long) old.get("absolute_time");
            if (oldAbsoluteTime != r.getTime()) {
                res = false;
            } else {
                if (r.getSessionType() == SessionTypeEnum.Team) {
                    if (r.getFromAccount().equalsIgnoreCase((String) old.get("speaker_id"))) {
                        String oldContent = (String) old.get("content");
                        String[] oldContentStr = oldContent.split(":");
                        boolean thisRes = false;
                        if (oldContentStr.length == 2) {
                            if (r.getContent().equals(oldContentStr[1])) {
                                thisRes = true;
                            }
                        }
                        res = thisRes;
                    } else {
                        res = false;
                    }
                } else {
                    // Chat entries between two people compare the whole content.
                    res = r.getContent().equals(old.get("content"));
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    private boolean updateRecentMessages(boolean isTeam, RecentContact r) {
        boolean res = false;
        // Null content and notification text are skipped and never create an entry.
        if (r.getContent() != null && !r.getContent().equals("[通知消息]")) {
            long timeStamp = r.getTime();
            String contactId = r.getContactId();
            // A missing contact is handled only when no contact sync is running; during a sync the
            // conversation is skipped (false) and the sync fills it in later.
            Contact contact = getContact(contactId, isTeam ? Type.GROUP : Type.PERSON);
            //如果查询不到contact 就去网络端查询 填入mRecentListUnknow中，查询添加自动加入mRecentList
            if (contact != null || mContactUpStatus != CONTACT_UPDATE_RUNNING) {
                Map<String, Object> item = null;
                boolean isNewItem = false;
                for (int i = 0; i < mRecentList.size(); i++) {
                    Map<String, Object> map = mRecentList.get(i);
                    String key = (String) map.get("contact_id");
                    if (key.equals(contactId)) {
                        Object object = map.get("session_type");
                        if (object instanceof String) {
                            item = map;
                            LogUtil.d("youwei", "has contain contact = " + key);
                            break;
                        }
                    }
                }
                // A new entry starts with the mention flag off; an existing one showing the same
                // message returns false, so it is not counted as new.
                if (item == null) {
                    isNewItem = true;
                    item = new HashMap<>();
                    item.put("abs_remind", "false");
                } else {
                    if (isSameMessage(item, r)) {
                        return false;
                    }
                }
                // A time of 0 is replaced by the current time so sorting by absolute_time still
                // works.
                if (timeStamp == 0) {
                    timeStamp = System.currentTimeMillis();
                }
                item.put("absolute_time", timeStamp);
                item.put("unread_messages", r.getUnreadCount());
                item.put("speaker_id", r.getFromAccount());
                String name = null;
                String content = r.getContent();
                LogUtil.i("jade", "tag=" + r.getTag());
                LogUtil.i("jade", "content=" + content);

                // Group chats show "Speaker:text" when the speaker's name is valid; otherwise the
                // entry is tagged unknown "speaker" and shows the bare text.
                String contentSpeaker = content;
                if (contact != null) {
                    if (isTeam) {
                        name = contact.getName();
                        String speaker = getSpeaker(content, contact, r.getFromAccount());
                        if (Utils.isNameValid(speaker)) {
                            if (item.containsKey("unknown")) {
                                item.remove("unknown");
                            }
                            contentSpeaker = speaker + ":" + content;
                        } else {
                            if (!item.containsKey("unknown")) {
                                item.put("unknown", "speaker");
                            }
                        }
                    } else {
                        name = contact.getName();
                        LogUtil.d("youwei", "name=" + name);
                        if (item.containsKey("unknown")) {
                            item.remove("unknown");
                        }
                    }
                    if (Utils.isImgUrlValid(contact.getImageUrl())) {
                        item.put("auction_image", contact.getImageUrl());
                    }
                } else {
                    // Without a contact the name is "unknown" for groups or the contact id for
                    // people, and a lookup is posted to mHandler (arg1 0 for teams, 1 for P2P).
                    if (isTeam) {
                        name = "unknown";
                    } else {
                        name = contactId;
                    }

                    if (!item.containsKey("unknown")) {
                        item.put("unknown", "contact");
                    }
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_CONTACT_BYID;
                    msg.obj = r.getContactId();
                    if (r.getSessionType() == SessionTypeEnum.Team) {
                        msg.arg1 = 0;
                    } else if (r.getSessionType() == SessionTypeEnum.P2P) {
                        msg.arg1 = 1;
                    }
                    mHandler.sendMessage(msg);
                }
                item.put("content", contentSpeaker);
                // Custom attachment types Transaction, SharePerson and SharePreview are shown as
                // fixed labels instead of their content.
                if (r.getMsgType() == MsgTypeEnum.custom) {
                    CustomAttachment attachment = (CustomAttachment) r.getAttachment();
                    if (attachment.getType() == CustomAttachmentType.Transaction) {
                        item.put("content", "[去支付]");
                    } else if (attachment.getType() == CustomAttachmentType.SharePerson) {
                        item.put("content", "[名片]");
                    } else if (attachment.getType() == CustomAttachmentType.SharePreview) {
                        item.put("content", "[预展]");
                    }
                }
                item.put("name", name);
                // Only new entries get session_type and contact_id. One without a valid image
                // falls back to a default drawable and is tagged "auction_image", replacing an
                // earlier tag; new entries go to the visible list when untagged or tagged
                // "speaker", otherwise to mRecentListUnknown.
                if (isNewItem) {
                    item.put("session_type", isTeam ? "Team" : "P2P");
                    item.put("contact_id", contactId);
                    if (!item.containsKey("auction_image")) {
                        item.put("auction_image", isTeam ? R.drawable.default_group : R.drawable.default_user);
                        item.put("unknown", "auction_image");
                    }
                    //当缺少联系人 则将此上述的联系人放入带查询区，暂时不显示在最近列表中
                    if (!(item.containsKey("unknown") && !item.get("unknown").equals("speaker")) ||
                            mRecentListUnknown.contains(contact)) {
                        mRecentList.add(item);
                    } else {
                        mRecentListUnknown.add(item);
                    }
                }
                res = true;
            }
        }
        return res;
    }

    public void setOnRecentListener(OnRecentMessageListener listener) {
        mRecentMessageListener = listener;
        if (mRecentMessageListener == null) {
            LogUtil.d("jade", "setOnRecentListener mRecentMessageListener =null");
        }
    }

    public boolean isLogin() {
        return isLogin;
    }

    public class MyBinder extends Binder {
        public LocalService getService() {
            return LocalService.this;
        }
    }

    public List<Map<String, Object>> getRecentList() {
        return mRecentList;
    }

    public void queryRecent() {
        // Queries only when no query has succeeded yet or the last one failed.
        if (mGetRecentStatus == GET_RECENT_STATUS_INIT || mGetRecentStatus == GET_RECENT_STATUS_FAILED) {
            NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(mRecentCallback);
        }
    }

    private HashMap<String, Object> getLastMessage(AccountInfo info) throws SQLException {
        HashMap<String, Object> res;
        AccountMessage msg = DatabaseUtils.getLastMessage(info);
        int unreadMsgNum = DatabaseUtils.getUnreadMessage(info);
        LogUtil.d(TAG, "getLastMessage,unread = " + unreadMsgNum);
        if (msg == null) {
            res = null;
        } else {
            res = new HashMap<>();
            res.put("absolute_time", msg.getTime());
            res.put("name", msg.getTitle());
            res.put("content", msg.getContent());
            if (Utils.isImgUrlValid(msg.getImage())) {
                res.put("auction_image", msg.getImage());
            } else {
                res.put("auction_image", R.drawable.common_default_message_img);
            }
            // The Integer session_type is what marks the system entry; unread_messages is the
            // account's total of unread stored messages.
            res.put("session_type", msg.getType());
            res.put("contact_id", msg.getKey());
            res.put("unread_messages", unreadMsgNum);
        }
        return res;
    }


    private HashMap<String, Object> createRecentMessage(AccountMessage msg, int unreadMsgNum) throws SQLException {
        HashMap<String, Object> res;
        // Same shape as getLastMessage but with the caller's unread count; a null message gives
        // null.
        if (msg == null) {
            res = null;
        } else {
            res = new HashMap<>();
            res.put("absolute_time", msg.getTime());
            res.put("name", msg.getTitle());
            res.put("content", msg.getContent());
            if (Utils.isImgUrlValid(msg.getImage())) {
                res.put("auction_image", msg.getImage());
            } else {
                res.put("auction_image", R.drawable.common_default_message_img);
            }
            res.put("session_type", msg.getType());
            res.put("contact_id", msg.getKey());
            res.put("unread_messages", unreadMsgNum);
        }
        return res;
    }

    /**
     * Same shape with a fixed unread count of 1 and the contact picture as default image.
     */
    @SuppressWarnings("unused")
    private HashMap<String, Object> createAuctionMessage(AccountMessage info) throws JSONException {
        LogUtil.d(TAG, "createAuctionMessage : " + info.toString());
        HashMap<String, Object> res = new HashMap<>();
        res.put("absolute_time", info.getTime());
        res.put("name", info.getTitle());
        res.put("content", info.getContent());
        if (Utils.isImgUrlValid(info.getImage())) {
            res.put("auction_image", info.getImage());
        } else {
            res.put("auction_image", R.drawable.ic_contact_picture);
        }
        res.put("session_type", info.getType());
        res.put("contact_id", info.getKey());
        res.put("unread_messages", 1);
        return res;
    }

    /**
     * Same shape as above but takes the image as it is, without a validity check.
     */
    private HashMap<String, Object> createVerifyMessage(AccountMessage info) throws JSONException {
        HashMap<String, Object> res = new HashMap<>();
        res.put("absolute_time", info.getTime());
        res.put("name", info.getTitle());
        res.put("content", info.getContent());
        res.put("auction_image", info.getImage());
        res.put("session_type", info.getType());
        res.put("contact_id", info.getKey());
        res.put("unread_messages", 1);
        return res;
    }

    private int onReceiveNews(final List<RecentContact> recents) {
        LogUtil.d(TAG, "onReceiveNews, size = " + (recents == null ? 0 : recents.size()));
        int receiverNew = 0;
        // Returns how many recent contacts changed the list; each team message with "@" and unread
        // messages is also fetched by its uuid to check for a mention.
        if (recents != null && recents.size() > 0) {
            for (final RecentContact r : recents) {
                LogUtil.d(TAG, "getContactId = " + r.getContactId() + ",getUnreadCount = " + r.getUnreadCount() + ",content = " + r.getContent() + ",fromAccount = " + r.getFromAccount());
                if (updateRecentMessages(r.getSessionType() == SessionTypeEnum.Team, r))
                    receiverNew++;
                // The mention check needs the full message: its remote extension's remindIDArray
                // must contain the own uid as text, and then the handler sets abs_remind on the
                // entry.
                if (r.getSessionType() == SessionTypeEnum.Team && r.getContent() != null && r.getContent().contains("@")
                        && r.getUnreadCount() > 0) {
                    List<String> uuids = new ArrayList<>();
                    uuids.add(r.getRecentMessageId());
                    NIMClient.getService(MsgService.class).queryMessageListByUuid(uuids)
                            .setCallback(new RequestCallback<List<IMMessage>>() {
                                @Override
                                public void onSuccess(List<IMMessage> param) {
                                    IMMessage msg = param.get(0);
                                    Map<String, Object> map = msg.getRemoteExtension();
                                    if (map != null) {
                                        LogUtil.i("jade", "ids: " + map.get("remindIDArray"));
                                        if (map.get("remindIDArray") != null && map.get("remindIDArray").toString().contains(Account.INSTANCE.getUid())) {
                                            Message message = Message.obtain();
                                            message.what = MSG_UPDATE_RECENT_MESSAGE_REPLY;
                                            message.obj = r.getContactId();
                                            mHandler.sendMessage(message);
                                        }
                                    }

                                }

                                @Override
                                public void onFailed(int code) {

                                }

                                @Override
                                public void onException(Throwable exception) {

                                }
                            });
                }
            }
        }
        return receiverNew;
    }


    /**
     * 最近会话变更回调
     */
    @Override
    public void onEvent(final List<RecentContact> recents) {
        LogUtil.d(TAG, "onEvent  ");
        if (!recents.isEmpty()) {
            LogUtil.d(TAG, "onReceiveNews  ");
            // The list is published only when something changed, but the badge is refreshed for
            // every event.
            int receiverNew = onReceiveNews(recents);
            boolean isNew = receiverNew > 0;
            LogUtil.d(TAG, "is New:  " + isNew);
            if (mRecentMessageListener == null) {
                LogUtil.d("jade", "onEvent mRecentMessageListener =null-----------");
            }
            if (isNew && mRecentMessageListener != null) {
                mRecentMessageListener.onRecentMessage(mRecentList);
            }
            updateMainNavigation(true, false);

            // Sound and notification are driven by the first recent contact of the event only; a
            // muted team stops here.
            RecentContact r = recents.get(0);
            Team team = TeamDataCache.getInstance().getTeamById(r.getContactId());
            if (r.getSessionType() == SessionTypeEnum.Team && team != null && team.mute()) {
                return;
            }

            // In the foreground a message from someone else plays at most one throttled sound and
            // no status-bar notification.
            if (isInForeground() && isFromOther(r)) {
                if (isNew) {
                    playSoundEffect();
                }
                return;
            }

            if (needNotification) {
                if (!recents.isEmpty()) {
                    String key = r.getContactId();
                    // The contact id is recorded once, so sendNotification can count distinct
                    // senders.
                    if (!mNotifyContactList.contains(key)) {
                        mNotifyContactList.add(key);
                    }
                    Contact contact;
                    boolean isGroup = r.getSessionType() == SessionTypeEnum.Team;
                    contact = getContact(key, isGroup ? Type.GROUP : Type.PERSON);
                    String title = null;
                    String content;
                    GroupMember member = null;
                    if (contact != null) {
                        if (isGroup) {
                            title = contact.getName();
                            try {
                                member = DatabaseUtils.getGroupMember(contact, r.getFromAccount());
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        } else {
                            title = contact.getName();
                        }
                    } else {
                        title = getString(getApplicationInfo().labelRes);
                    }
                    if (r.getContent().contains("[文件]")) {
                        if (member != null) {
                            if (member.getRemark() != null) {
                                content = member.getRemark() + ":" + "[表情]";
                            } else {
                                content = member.getName() + ":" + "[表情]";
                            }
                        } else {
                            content = "[表情]";
                        }
                    } else {
                        if (member != null) {
                            if (member.getRemark() != null) {
                                content = member.getRemark() + ":" + r.getContent();
                            } else {
                                content = member.getName() + ":" + r.getContent();
                            }
                        } else {
                            content = r.getContent();
                        }
                    }
                    // The user's own messages never notify; a group sender also becomes the group
                    // the notification opens.
                    if (!r.getFromAccount().equals(Account.INSTANCE.getUid())) {
                        if (isGroup) {
                            mNotifyGroupId = key;
                        }
                        sendNotification(title, content, NOTIFICATION_ID_CONTACT, 0);
                    }
                }
            }
        }
    }

    private boolean isFromOther(RecentContact r) {
        // Returns true when the sender is not the signed-in uid; the comparison ignores case only
        // when isWchatLogin is set.
        return isWchatLogin ? !Account.INSTANCE.getUid().equalsIgnoreCase(r.getFromAccount()) : !Account.INSTANCE.getUid().equals(
                r.getFromAccount());
    }

    private void playSoundEffect() {
        // The time is saved before the ringer check, so the interval also runs after a call that
        // played nothing.
        if (mPlaySoundTime + PLAY_SOUND_INTERVAL <= System.currentTimeMillis()) {
            LogUtil.d(TAG, "playSoundEffect");
            mPlaySoundTime = System.currentTimeMillis();
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Vibrate mode only vibrates, normal mode plays the default notification sound and
            // vibrates, and silent mode returns without either.
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_VIBRATE:
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone ringtone = RingtoneManager.getRingtone(this, notification);
                    ringtone.play();
                    break;
                default:
                    return;
            }
            Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE, -1);
        }
    }

    /**
     * The saved file is handed to the media scanner by its path so it shows up in the gallery.
     */
    private void updateGallery(String res) {
        if (res != null) {
            MediaScannerConnection.scanFile(this, new String[]{res},
                    new String[]{"image/jpeg"}, null);
        }
    }

    private void updateMainNavigation(boolean needMessage, boolean needContact) {
        LogUtil.d(TAG, "updateMainNavigation");
        // -1 in an extra means that count was not requested, so receivers can keep their previous
        // value.
        int unRead = -1;
        int newFriends = -1;
        if (needContact) {
            try {
                newFriends = DatabaseUtils.getUnreadVerifyMessageSize(Account.INSTANCE.getInfo());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Sums unread_messages over every entry, the system entry included; entries of 3, 0 and 2
        // give 5.
        if (needMessage) {
            unRead = 0;
            for (Map<String, Object> map : mRecentList) {
                if (map.containsKey("unread_messages")) {
                    unRead += (int) map.get("unread_messages");
                }
            }
        }
        LogUtil.d(TAG, "updateMainNavigation,unRead = " + unRead + ",newFriends = " + newFriends);
        // Sent as a local broadcast, so only receivers in this app get it.
        Intent intent = new Intent("auction.update.navigation");
        intent.putExtra("auction.update.navigation.unread", unRead);
        intent.putExtra("auction.update.navigation.contact", newFriends);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
