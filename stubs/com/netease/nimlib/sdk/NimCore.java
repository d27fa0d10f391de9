// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the real SDK works only through its own
// background process and NetEase's cloud servers, neither of which exists here. This class is the
// stand-in's inside (not SDK API; the app reaches it through NIMClient.getService): it serves every
// service interface and keeps nothing itself but the session. Messages, attachment files, recent
// contacts, teams (the backend's groups) and custom notifications live at the stand-in server
// (server.ImServer) under "<auction.server>im/", the server the app itself uses. While logged in, a
// background thread polls the server every 500 ms for new messages, notifications, recent-contact
// changes and the online status; observers and callbacks run on the main thread.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NimCore implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, TeamService {
    static final NimCore INSTANCE = new NimCore();
    private static final String TAG = "NIM";
    private static final long POLL_MS = 500;
    private static Context context;

    // One worker thread keeps sends, uploads and queries in the order they were asked for.
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> daemon(r, "nim-worker"));
    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<IMMessage>> msgStatusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<AttachmentProgress>> progressObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    volatile StatusCode status = StatusCode.UNLOGIN;
    private volatile String sid;
    private volatile String account;
    private volatile String chatting = "";
    private volatile MsgAttachmentParser parser;

    /** NIMClient.init: a fresh start (a new application drops the old one's session and observers). */
    void init(Context c, final LoginInfo info) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        sid = null;
        status = StatusCode.UNLOGIN;
        chatting = "";
        for (List<?> l : new List<?>[]{statusObservers, receiveObservers, msgStatusObservers, progressObservers,
                notificationObservers, recentObservers}) {
            l.clear();
        }
        if (info != null) {
            account = info.getAccount();
            call(() -> login(info.getAccount(), info.getToken()));
        }
    }

    // ------------------------------------------------------------------ AuthService

    @Override
    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        return call(() -> {
            login(info.getAccount(), info.getToken());
            return info;
        });
    }

    private Void login(String accid, String token) throws Exception {
        sid = null;
        setStatus(StatusCode.LOGINING);
        JSONObject r;
        try {
            r = http(null, "login", "accid", accid, "token", token);
        } catch (Failed e) {
            setStatus(StatusCode.PWD_ERROR);
            throw e;
        } catch (IOException e) {
            setStatus(StatusCode.NET_BROKEN);
            throw e;
        }
        account = accid;
        final String mine = r.getString("sid");
        sid = mine;
        setStatus(StatusCode.LOGINED);
        daemon(() -> poll(mine), "nim-poll").start();
        return null;
    }

    @Override
    public void logout() {
        final String old = sid;
        sid = null;
        setStatus(StatusCode.UNLOGIN);
        worker.execute(() -> {
            try {
                http(old, "logout");
            } catch (Exception e) {
                Log.w(TAG, "logout: " + e);
            }
        });
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(statusObservers, observer, register);
    }

    // ------------------------------------------------------------------ MsgService

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chatting = sessionType == SessionTypeEnum.None || TextUtils.isEmpty(account) ? "" : sessionType.name() + ":" + account;
    }

    @Override
    public InvocationFuture<Void> sendMessage(final IMMessage m, boolean resend) {
        // The resend flag is ignored: a resent message goes to the server exactly as a new one
        // does.
        m.setStatus(MsgStatusEnum.sending);
        return call(() -> {
            try {
                if (m.getAttachment() instanceof FileAttachment && TextUtils.isEmpty(((FileAttachment) m.getAttachment()).getUrl())) {
                    FileAttachment a = (FileAttachment) m.getAttachment();
                    m.setAttachStatus(AttachStatusEnum.transferring);
                    fireStatus(m);
                    a.setUrl(upload(m.getUuid(), new File(a.getPath())));
                    m.setAttachStatus(AttachStatusEnum.transferred);
                }
                JSONObject o = new JSONObject().put("uuid", m.getUuid()).put("to", m.getSessionId())
                        .put("stype", m.getSessionType().name()).put("type", m.getMsgType().name())
                        .put("content", m.getContent()).put("time", m.getTime());
                if (m.getAttachment() != null) {
                    o.put("attach", m.getAttachment().toJson(true));
                }
                if (m.getRemoteExtension() != null) {
                    o.put("ext", new JSONObject(m.getRemoteExtension()));
                }
                post("send", "msg", o.toString());
                m.setStatus(MsgStatusEnum.success);
                fireStatus(m);
                return null;
            } catch (Exception e) {
                m.setStatus(MsgStatusEnum.fail);
                if (m.getAttachStatus() == AttachStatusEnum.transferring) {
                    m.setAttachStatus(AttachStatusEnum.fail);
                }
                fireStatus(m);
                throw e;
            }
        });
    }

    @Override
    public InvocationFuture<Void> sendCustomNotification(final CustomNotification n) {
        return call(() -> {
            post("notify", "to", n.getSessionId(), "stype", n.getSessionType().name(), "content", n.getContent());
            return null;
        });
    }

    /** History older than the anchor, newest first (asc false) or oldest first. */
    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(final IMMessage anchor, QueryDirectionEnum direction,
                                                                final int limit, final boolean asc) {
        // The direction argument is ignored, so this stub always returns messages older than the
        // anchor, unlike the SDK, where QUERY_NEW gives the messages after it.
        return call(() -> {
            List<IMMessage> l = messages(post("history", "session", anchor.getSessionId(), "stype",
                    anchor.getSessionType().name(), "before", String.valueOf(anchor.getTime()), "limit", String.valueOf(limit)));
            if (asc) {
                Collections.reverse(l);
            }
            return l;
        });
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return call(() -> recents(post("recents")));
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListByUuid(final List<String> uuids) {
        return call(() -> messages(post("byuuid", "uuids", TextUtils.join(",", uuids))));
    }

    @Override
    public void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        call(() -> post("deleterecent", "session", account, "stype", sessionType.name()));
    }

    @Override
    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        call(() -> post("clear", "session", account, "stype", sessionType.name()));
    }

    @Override
    public void deleteChattingHistory(IMMessage message) {
        call(() -> post("delete", "uuid", message.getUuid()));
    }

    @Override
    public AbortableFuture<Void> downloadAttachment(final IMMessage message, boolean thumb) {
        // The thumb flag is ignored: the full file is always downloaded, unlike the SDK, which can
        // fetch just a thumbnail.
        return call(() -> {
            download(message);
            return null;
        });
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    // ------------------------------------------------------------------ MsgServiceObserve

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(receiveObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe(msgStatusObservers, observer, register);
    }

    @Override
    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        observe(progressObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        observe(notificationObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(recentObservers, observer, register);
    }

    // ------------------------------------------------------------------ TeamService

    /** The team, or null when the backend has no such group. */
    @Override
    public InvocationFuture<Team> queryTeam(final String tid) {
        return call(() -> {
            final JSONObject t = post("team", "tid", tid).optJSONObject("team");
            return t == null ? null : new TeamInfo(t.getString("id"), t.getString("name"), t.getBoolean("my"), t.getBoolean("mute"));
        });
    }

    @Override
    public InvocationFuture<Void> muteTeam(final String tid, final boolean mute) {
        return call(() -> {
            post("mute", "tid", tid, "mute", String.valueOf(mute));
            return null;
        });
    }

    // ------------------------------------------------------------------ polling

    private void poll(String mine) {
        while (mine.equals(sid)) {
            try {
                JSONObject r = http(mine, "poll", "chat", chatting);
                if (!mine.equals(sid)) {
                    break;
                }
                StatusCode s = StatusCode.valueOf(r.getString("status"));
                if (s != StatusCode.LOGINED) {
                    sid = null;
                    setStatus(s);
                    break;
                }
                setStatus(s);
                final List<IMMessage> msgs = messages(r);
                final List<RecentContact> recents = recents(r);
                final List<CustomNotification> notes = new ArrayList<>();
                JSONArray a = r.getJSONArray("notes");
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    CustomNotification n = new CustomNotification();
                    n.setSessionId(o.getString("sessionId"));
                    n.setSessionType(SessionTypeEnum.valueOf(o.getString("stype")));
                    n.setContent(o.getString("content"));
                    notes.add(n);
                }
                if (!msgs.isEmpty() || !notes.isEmpty() || !recents.isEmpty()) {
                    main(() -> deliver(msgs, notes, recents));
                }
            } catch (Exception e) {
                Log.w(TAG, "poll: " + e);
                setStatus(StatusCode.NET_BROKEN);
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void deliver(List<IMMessage> msgs, List<CustomNotification> notes, List<RecentContact> recents) {
        if (!msgs.isEmpty()) {
            for (Observer<List<IMMessage>> o : receiveObservers) {
                o.onEvent(msgs);
            }
        }
        for (CustomNotification n : notes) {
            for (Observer<CustomNotification> o : notificationObservers) {
                o.onEvent(n);
            }
            // Custom notifications are also broadcast to the app's own package.
            String pkg = context.getPackageName();
            Intent intent = new Intent(pkg + ".ACTION.RECEIVE_CUSTOM_NOTIFICATION");
            intent.setPackage(pkg);
            intent.putExtra("com.netease.nim.EXTRA.BROADCAST_MSG", n);
            context.sendBroadcast(intent);
        }
        if (!recents.isEmpty()) {
            for (Observer<List<RecentContact>> o : recentObservers) {
                o.onEvent(recents);
            }
        }
    }

    // ------------------------------------------------------------------ messages from the server

    private List<IMMessage> messages(JSONObject r) throws Exception {
        List<IMMessage> l = new ArrayList<>();
        JSONArray a = r.getJSONArray("msgs");
        for (int i = 0; i < a.length(); i++) {
            l.add(message(a.getJSONObject(i), true));
        }
        return l;
    }

    private List<RecentContact> recents(JSONObject r) throws Exception {
        List<RecentContact> l = new ArrayList<>();
        JSONArray a = r.getJSONArray("recents");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            l.add(new Recent(o.getString("contactId"), SessionTypeEnum.valueOf(o.getString("stype")),
                    o.getInt("unread"), message(o.getJSONObject("msg"), false)));
        }
        return l;
    }

    /** A message as this account sees it; a missing attachment file is fetched when fetch is set. */
    private Msg message(JSONObject o, boolean fetch) throws Exception {
        SessionTypeEnum st = SessionTypeEnum.valueOf(o.getString("stype"));
        MsgTypeEnum type = MsgTypeEnum.valueOf(o.getString("type"));
        String from = o.getString("from");
        boolean out = from.equals(account);
        final Msg m = new Msg(st == SessionTypeEnum.P2P && !out ? from : o.getString("to"), st, type,
                o.has("content") ? o.getString("content") : null, o.has("attach") ? attachment(type, o.getString("attach")) : null,
                o.getLong("time"));
        m.uuid = o.getString("uuid");
        m.from = from;
        m.direct = out ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        m.status = MsgStatusEnum.success;
        JSONObject ext = o.optJSONObject("ext");
        if (ext != null) {
            m.remoteExtension = new HashMap<>();
            for (Iterator<String> k = ext.keys(); k.hasNext(); ) {
                String key = k.next();
                m.remoteExtension.put(key, ext.get(key));
            }
        }
        if (m.attachment instanceof FileAttachment) {
            if (((FileAttachment) m.attachment).getPath() != null) {
                m.attachStatus = AttachStatusEnum.transferred;
            } else if (fetch) {
                m.attachStatus = AttachStatusEnum.transferring;
                worker.execute(() -> {
                    try {
                        download(m);
                    } catch (Exception e) {
                        Log.w(TAG, "download: " + e);
                    }
                });
            }
        }
        return m;
    }

    private MsgAttachment attachment(MsgTypeEnum type, String json) throws Exception {
        if (type == MsgTypeEnum.custom) {
            return parser == null ? null : parser.parse(json);
        } else if (type == MsgTypeEnum.avchat) {
            // The attachment JSON of an avchat message is ignored here, so its attachment carries
            // no call details.
            return new AVChatAttachment();
        }
        JSONObject a = new JSONObject(json);
        if (type == MsgTypeEnum.notification) {
            NotificationType nt = NotificationType.valueOf(a.getString("ntype"));
            if (a.has("targets")) {
                ArrayList<String> targets = new ArrayList<>();
                JSONArray t = a.getJSONArray("targets");
                for (int i = 0; i < t.length(); i++) {
                    targets.add(t.getString(i));
                }
                return new MemberChangeAttachment(nt, targets);
            }
            return nt == NotificationType.UpdateTeam ? new UpdateTeamAttachment() : new NotificationAttachment(nt);
        }
        FileAttachment f = type == MsgTypeEnum.image ? new ImageAttachment() : type == MsgTypeEnum.audio ? new AudioAttachment()
                : new FileAttachment();
        f.setUrl(a.optString("url"));
        f.setMd5(a.optString("md5"));
        if (f instanceof AudioAttachment) {
            ((AudioAttachment) f).setDuration(a.optLong("dur"));
        }
        return f;
    }

    // ------------------------------------------------------------------ files

    private String upload(String uuid, File f) throws Exception {
        HttpURLConnection c = open(server() + "im/upload?sid=" + enc(sid));
        c.setDoOutput(true);
        c.setFixedLengthStreamingMode(f.length());
        try (InputStream in = new FileInputStream(f); OutputStream out = c.getOutputStream()) {
            copy(in, out, uuid, f.length());
        }
        return new JSONObject(text(c.getInputStream())).getString("url");
    }

    private void download(IMMessage m) throws Exception {
        FileAttachment a = (FileAttachment) m.getAttachment();
        m.setAttachStatus(AttachStatusEnum.transferring);
        fireStatus(m);
        try {
            File f = new File(a.getPathForSave());
            f.getParentFile().mkdirs();
            File part = new File(f.getPath() + ".part");
            HttpURLConnection c = open(a.getUrl());
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                copy(in, out, m.getUuid(), c.getContentLength());
            }
            part.renameTo(f);
            m.setAttachStatus(AttachStatusEnum.transferred);
            fireStatus(m);
        } catch (Exception e) {
            m.setAttachStatus(AttachStatusEnum.fail);
            fireStatus(m);
            throw e;
        }
    }

    private void copy(InputStream in, OutputStream out, final String uuid, final long total) throws IOException {
        byte[] b = new byte[32 * 1024];
        long done = 0;
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
            done += n;
            final long d = done;
            main(() -> {
                for (Observer<AttachmentProgress> o : progressObservers) {
                    o.onEvent(new AttachmentProgress(uuid, d, total));
                }
            });
        }
    }

    /** Where a downloaded attachment is kept: the app's cache, named by the file's md5. */
    public static String storage(String md5) {
        return TextUtils.isEmpty(md5) ? null : new File(context.getCacheDir(), "nim/" + md5).getPath();
    }

    public static String md5(File f) {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest d = MessageDigest.getInstance("MD5");
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                d.update(b, 0, n);
            }
            StringBuilder s = new StringBuilder();
            for (byte x : d.digest()) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** A JSON object text from key/value pairs (attachments' toJson). */
    public static String json(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1] instanceof List ? new JSONArray((List<?>) kv[i + 1]) : kv[i + 1]);
            }
            return o.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ------------------------------------------------------------------ HTTP, threads, observers

    private static String server() {
        return System.getProperty("auction.server", "https://www.auction-shop.example/");
    }

    private JSONObject post(String path, String... kv) throws Exception {
        return http(sid, path, kv);
    }

    /** POSTs a form to "<server>im/<path>"; an answer whose code is not 200 throws Failed. */
    private static JSONObject http(String sid, String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder("sid=").append(enc(sid));
        for (int i = 0; i < kv.length; i += 2) {
            b.append('&').append(kv[i]).append('=').append(enc(kv[i + 1]));
        }
        HttpURLConnection c = open(server() + "im/" + path);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(b.toString().getBytes("UTF-8"));
        }
        JSONObject r = new JSONObject(text(c.getInputStream()));
        if (r.getInt("code") != 200) {
            throw new Failed(r.getInt("code"));
        }
        return r;
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(15000);
        return c;
    }

    private static String text(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static String enc(String s) throws IOException {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static <T> void observe(List<Observer<T>> list, Observer<T> o, boolean register) {
        if (!register) {
            list.remove(o);
        } else if (!list.contains(o)) {
            list.add(o);
        }
    }

    private void setStatus(final StatusCode s) {
        if (status != s) {
            status = s;
            main(() -> {
                for (Observer<StatusCode> o : statusObservers) {
                    o.onEvent(s);
                }
            });
        }
    }

    private void fireStatus(final IMMessage m) {
        main(() -> {
            for (Observer<IMMessage> o : msgStatusObservers) {
                o.onEvent(m);
            }
        });
    }

    private interface Job<T> {
        T run() throws Exception;
    }

    /** A server answer with a code other than 200 (callbacks get onFailed(code)). */
    private static final class Failed extends Exception {
        final int code;

        Failed(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    /** Runs the job on the worker; the callback gets the result on the main thread (network trouble = 408). */
    private <T> Call<T> call(final Job<T> job) {
        final Call<T> call = new Call<>();
        worker.execute(() -> {
            try {
                call.finish(job.run(), 200, null);
            } catch (Failed e) {
                call.finish(null, e.code, null);
            } catch (IOException e) {
                Log.w(TAG, "request: " + e);
                call.finish(null, 408, null);
            } catch (Throwable e) {
                call.finish(null, 0, e);
            }
        });
        return call;
    }

    private static final class Call<T> implements AbortableFuture<T> {
        private RequestCallback<T> callback;
        private boolean done;
        private boolean aborted;
        private T result;
        private int code;
        private Throwable error;

        @Override
        public synchronized void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            if (done) {
                deliver();
            }
        }

        @Override
        public synchronized boolean abort() {
            // Aborting only stops the callback from being called; the job keeps running on the
            // worker to its end, so an upload or download still finishes, unlike the SDK, which
            // stops the transfer.
            aborted = true;
            return !done;
        }

        synchronized void finish(T result, int code, Throwable error) {
            this.result = result;
            this.code = code;
            this.error = error;
            done = true;
            deliver();
        }

        private void deliver() {
            final RequestCallback<T> c = callback;
            if (c == null || aborted) {
                return;
            }
            main(() -> {
                if (aborted) {
                    return;
                }
                if (error != null) {
                    c.onException(error);
                } else if (code == 200) {
                    c.onSuccess(result);
                } else {
                    c.onFailed(code);
                }
            });
        }
    }

    // ------------------------------------------------------------------ model objects

    /** A chat message, made by MessageBuilder or read from the server. */
    public static final class Msg implements IMMessage {
        private String uuid = UUID.randomUUID().toString().replace("-", "");
        private final String sessionId;
        private final SessionTypeEnum sessionType;
        private final MsgTypeEnum msgType;
        private final long time;
        private String content;
        private String from = INSTANCE.account;
        private MsgDirectionEnum direct = MsgDirectionEnum.Out;
        private MsgStatusEnum status = MsgStatusEnum.sending;
        private AttachStatusEnum attachStatus = AttachStatusEnum.def;
        private CustomMessageConfig config;
        private MsgAttachment attachment;
        private String pushContent;
        private Map<String, Object> pushPayload;
        private Map<String, Object> remoteExtension;
        private Map<String, Object> localExtension;

        public Msg(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content, MsgAttachment attachment,
                   long time) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.content = content;
            this.attachment = attachment;
            this.time = time;
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public boolean isTheSame(IMMessage message) {
            return message != null && uuid.equals(message.getUuid());
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public MsgStatusEnum getStatus() {
            return status;
        }

        @Override
        public void setStatus(MsgStatusEnum status) {
            this.status = status;
        }

        @Override
        public void setDirect(MsgDirectionEnum direct) {
            this.direct = direct;
        }

        @Override
        public MsgDirectionEnum getDirect() {
            return direct;
        }

        @Override
        public CustomMessageConfig getConfig() {
            return config;
        }

        @Override
        public void setConfig(CustomMessageConfig config) {
            this.config = config;
        }

        @Override
        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public void setFromAccount(String account) {
            from = account;
        }

        @Override
        public String getFromAccount() {
            return from;
        }

        @Override
        public void setAttachment(MsgAttachment attachment) {
            this.attachment = attachment;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        @Override
        public String getPushContent() {
            return pushContent;
        }

        @Override
        public void setPushContent(String pushContent) {
            this.pushContent = pushContent;
        }

        @Override
        public Map<String, Object> getPushPayload() {
            return pushPayload;
        }

        @Override
        public void setPushPayload(Map<String, Object> payload) {
            pushPayload = payload;
        }

        @Override
        public Map<String, Object> getRemoteExtension() {
            return remoteExtension;
        }

        @Override
        public void setRemoteExtension(Map<String, Object> extension) {
            remoteExtension = extension;
        }

        @Override
        public Map<String, Object> getLocalExtension() {
            return localExtension;
        }

        @Override
        public void setLocalExtension(Map<String, Object> extension) {
            localExtension = extension;
        }

        @Override
        public AttachStatusEnum getAttachStatus() {
            return attachStatus;
        }

        @Override
        public void setAttachStatus(AttachStatusEnum status) {
            attachStatus = status;
        }
    }

    /** A conversation: its last message and this account's unread count. */
    private static final class Recent implements RecentContact {
        private final String contactId;
        private final SessionTypeEnum sessionType;
        private final int unread;
        private final Msg last;

        Recent(String contactId, SessionTypeEnum sessionType, int unread, Msg last) {
            this.contactId = contactId;
            this.sessionType = sessionType;
            this.unread = unread;
            this.last = last;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public long getTime() {
            return last.time;
        }

        /** Text (and custom messages' text) as it is, other kinds as "[label]", e.g. "[图片]". */
        @Override
        public String getContent() {
            boolean plain = last.msgType == MsgTypeEnum.text || last.msgType == MsgTypeEnum.custom && last.content != null;
            return plain ? last.content : "[" + last.msgType.getSendMessageTip() + "]";
        }

        @Override
        public String getFromAccount() {
            return last.from;
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }

        @Override
        public long getTag() {
            // Always 0, unlike the SDK, which returns the tag set on the contact.
            return 0;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return last.msgType;
        }

        @Override
        public MsgAttachment getAttachment() {
            return last.attachment;
        }

        @Override
        public String getRecentMessageId() {
            return last.uuid;
        }
    }

    private static final class TeamInfo implements Team {
        private final String id;
        private final String name;
        private final boolean my;
        private final boolean mute;

        TeamInfo(String id, String name, boolean my, boolean mute) {
            this.id = id;
            this.name = name;
            this.my = my;
            this.mute = mute;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isMyTeam() {
            return my;
        }

        @Override
        public boolean mute() {
            return mute;
        }
    }
}
