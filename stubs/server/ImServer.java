// Stand-in for the NetEase IM cloud, which does not exist here: the IM part of the stand-in server,
// mounted at "/im/" by AuctionServer, serving the IM SDK stand-in (stubs/com/netease/nimlib/sdk,
// NimCore). Accounts are the backend's users (State.tokenOk), teams are its groups (State.members).
// Held in memory: who is logged in (one session per account; a new login takes over), every message
// (p2p and team) and the attachment files uploaded with them, each account's inbox of new messages
// and custom notifications (from other clients, and the backend's pushes from State.notify), recent
// contacts with unread counts, cleared or deleted history, muted teams. Group membership changes seen
// in State become team notification messages (InviteMember, LeaveTeam, UpdateTeam).
// Protocol: POST a form (sid=...&...) to /im/<op>; the answer is JSON {code, ...}; see op().
package server;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ImServer implements HttpHandler {
    private static final Type MAP = new TypeToken<Map<String, Object>>() {
    }.getType();

    private final State state;
    private final Map<String, String> sessions = new HashMap<>();   // sid -> accid
    private final Map<String, String> online = new HashMap<>();     // accid -> its current sid
    private final Set<String> replaced = new HashSet<>();           // sids a later login took over
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> inbox = new HashMap<>();  // accid -> new messages
    private final Map<String, List<Map<String, Object>>> notes = new HashMap<>();  // accid -> client notifications
    private final Map<String, Map<String, Map<String, Object>>> recents = new HashMap<>(); // accid -> "stype:id" -> recent
    private final Map<String, Set<String>> changed = new HashMap<>(); // accid -> recents changed since its last poll
    private final Map<String, Long> cleared = new HashMap<>();       // "accid stype:id" -> history cleared up to (ms)
    private final Set<String> deleted = new HashSet<>();             // "accid uuid"
    private final Set<String> muted = new HashSet<>();               // "accid tid"
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<String>> teams = new HashMap<>(); // tid -> members as last seen
    private final Map<String, String> teamNames = new HashMap<>();

    public ImServer(State state) {
        this.state = state;
        syncTeams();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring("/im/".length());
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        synchronized (this) {
            if (op.startsWith("file/")) {
                out = files.get(op.substring("file/".length()));
                type = "application/octet-stream";
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else {
                String form = op.equals("upload") ? ex.getRequestURI().getRawQuery() : new String(body, StandardCharsets.UTF_8);
                out = AuctionServer.GSON.toJson(op(op, form(form), body)).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private Map<String, Object> op(String op, Map<String, String> q, byte[] body) {
        syncTeams();
        String sid = q.get("sid");
        if (op.equals("login")) {
            String accid = q.get("accid");
            if (!state.tokenOk(accid, q.get("token"))) {
                return answer(302);
            }
            String old = online.put(accid, sid = UUID.randomUUID().toString());
            if (old != null) {
                sessions.remove(old);
                replaced.add(old);
            }
            sessions.put(sid, accid);
            return answer(200, "sid", sid);
        }
        String me = sessions.get(sid);
        if (me == null) {
            return op.equals("poll") ? answer(200, "status", replaced.contains(sid) ? "KICK_BY_OTHER_CLIENT" : "KICKOUT") : answer(401);
        }
        String key = q.get("stype") + ":" + q.get("session");
        switch (op) {
            case "logout":
                sessions.remove(sid);
                online.remove(me);
                return answer(200);
            case "poll":
                return poll(me, q.get("chat"));
            case "send": {
                Map<String, Object> m = AuctionServer.GSON.fromJson(q.get("msg"), MAP);
                m.put("from", me);
                store(m);
                return answer(200);
            }
            case "notify": {
                boolean team = "Team".equals(q.get("stype"));
                List<String> to = team ? members(q.get("to")) : new ArrayList<>(List.of(q.get("to")));
                to.remove(me);
                for (String a : to) {
                    list(notes, a).add(map("sessionId", team ? q.get("to") : me, "stype", q.get("stype"), "content", q.get("content")));
                }
                return answer(200);
            }
            case "history": {
                long before = Long.parseLong(q.get("before"));
                long from = cleared.getOrDefault(me + " " + key, 0L);
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> m : messages) {
                    long t = time(m);
                    if (t < before && t > from && inSession(m, me, q.get("stype"), q.get("session")) && !deleted.contains(me + " " + m.get("uuid"))) {
                        l.add(m);
                    }
                }
                l.sort((a, b) -> Long.compare(time(b), time(a)));
                return answer(200, "msgs", l.subList(0, Math.min(l.size(), Integer.parseInt(q.get("limit")))));
            }
            case "byuuid": {
                List<String> uuids = Arrays.asList(q.get("uuids").split(","));
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> m : messages) {
                    if (uuids.contains(m.get("uuid"))) {
                        l.add(m);
                    }
                }
                return answer(200, "msgs", l);
            }
            case "recents": {
                List<Map<String, Object>> l = new ArrayList<>(recents(me).values());
                l.sort((a, b) -> Long.compare(time(msg(b)), time(msg(a))));
                return answer(200, "recents", l);
            }
            case "deleterecent":
                recents(me).remove(key);
                return answer(200);
            case "clear":
                cleared.put(me + " " + key, System.currentTimeMillis());
                return answer(200);
            case "delete":
                deleted.add(me + " " + q.get("uuid"));
                return answer(200);
            case "team": {
                String tid = q.get("tid");
                synchronized (state) {
                    Map<String, Object> g = state.group(tid);
                    return g == null ? answer(200) : answer(200, "team", map("id", tid, "name", g.get("name"),
                            "my", state.members(tid).contains(me), "mute", muted.contains(me + " " + tid)));
                }
            }
            case "mute":
                if (Boolean.parseBoolean(q.get("mute"))) {
                    muted.add(me + " " + q.get("tid"));
                } else {
                    muted.remove(me + " " + q.get("tid"));
                }
                return answer(200);
            case "upload": {
                String id = UUID.randomUUID().toString();
                files.put(id, body);
                return answer(200, "url", state.base + "im/file/" + id);
            }
            default:
                return answer(404);
        }
    }

    /** New messages, notifications (clients' and the backend's) and changed recent contacts of the account. */
    private Map<String, Object> poll(String me, String chat) {
        Map<String, Object> open = recents(me).get(chat);
        if (open != null && ((Number) open.get("unread")).intValue() > 0) {
            open.put("unread", 0);
            changed(me, chat);
        }
        List<Map<String, Object>> msgs = inbox.remove(me);
        List<Map<String, Object>> ns = notes.containsKey(me) ? notes.remove(me) : new ArrayList<>();
        for (String content : state.drainNotifications(me)) {
            ns.add(map("sessionId", "admin", "stype", "P2P", "content", content));
        }
        List<Map<String, Object>> rs = new ArrayList<>();
        Set<String> keys = changed.remove(me);
        for (String k : keys == null ? new HashSet<String>() : keys) {
            if (recents(me).containsKey(k)) {
                rs.add(recents(me).get(k));
            }
        }
        return answer(200, "status", "LOGINED", "msgs", msgs == null ? new ArrayList<>() : msgs, "notes", ns, "recents", rs);
    }

    /** Keeps a message and hands it to the session's other parties (inbox, unread; team notices to all) and to all parties' recents. */
    private void store(Map<String, Object> m) {
        messages.add(m);
        String from = (String) m.get("from");
        String to = (String) m.get("to");
        boolean team = "Team".equals(m.get("stype"));
        Set<String> parties = new HashSet<>(team ? members(to) : List.of(from, to));
        for (String p : parties) {
            String key = m.get("stype") + ":" + (team || p.equals(from) ? to : from);
            Map<String, Object> r = recents(p).computeIfAbsent(key, k -> map("contactId", k.substring(k.indexOf(':') + 1),
                    "stype", m.get("stype"), "unread", 0));
            r.put("msg", m);
            if (!p.equals(from)) {
                r.put("unread", ((Number) r.get("unread")).intValue() + 1);
            }
            if (!p.equals(from) || "notification".equals(m.get("type"))) {
                list(inbox, p).add(m);
            }
            changed(p, key);
        }
    }

    /** Turns membership and name changes of the backend's groups into team notification messages. */
    @SuppressWarnings("unchecked")
    private void syncTeams() {
        synchronized (state) {
            for (Map<String, Object> g : state.groups()) {
                String tid = AuctionServer.str(g.get("tid"));
                List<String> now = new ArrayList<>((List<String>) g.get("members"));
                List<String> before = teams.put(tid, now);
                String name = AuctionServer.str(g.get("name"));
                String oldName = teamNames.put(tid, name);
                if (before == null) {
                    continue;
                }
                String owner = AuctionServer.str(g.get("owner"));
                List<String> added = new ArrayList<>(now);
                added.removeAll(before);
                if (!added.isEmpty()) {
                    notice(tid, owner, "InviteMember", added);
                }
                for (String gone : before) {
                    if (!now.contains(gone)) {
                        notice(tid, gone, "LeaveTeam", List.of(gone));
                    }
                }
                if (!name.equals(oldName)) {
                    notice(tid, owner, "UpdateTeam", null);
                }
            }
        }
    }

    private void notice(String tid, String from, String type, List<String> targets) {
        StringBuilder names = new StringBuilder();
        for (String a : targets == null ? new ArrayList<String>() : targets) {
            Map<String, Object> u = state.user(a);
            names.append(names.length() > 0 ? "," : "").append(u == null ? a : u.get("nick_name"));
        }
        Map<String, Object> attach = map("ntype", type);
        if (targets != null) {
            attach.put("targets", targets);
        }
        store(map("uuid", UUID.randomUUID().toString().replace("-", ""), "from", from, "to", tid, "stype", "Team",
                "type", "notification", "content", names.toString(), "time", System.currentTimeMillis(),
                "attach", AuctionServer.GSON.toJson(attach)));
    }

    private static boolean inSession(Map<String, Object> m, String me, String stype, String session) {
        if (!stype.equals(m.get("stype"))) {
            return false;
        }
        Object from = m.get("from");
        Object to = m.get("to");
        return stype.equals("Team") ? session.equals(to) : me.equals(from) && session.equals(to) || session.equals(from) && me.equals(to);
    }

    private List<String> members(String tid) {
        synchronized (state) {
            return new ArrayList<>(state.members(tid));
        }
    }

    private Map<String, Map<String, Object>> recents(String accid) {
        return recents.computeIfAbsent(accid, k -> new HashMap<>());
    }

    private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> m, String accid) {
        return m.computeIfAbsent(accid, k -> new ArrayList<>());
    }

    private void changed(String accid, String key) {
        changed.computeIfAbsent(accid, k -> new HashSet<>()).add(key);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> msg(Map<String, Object> recent) {
        return (Map<String, Object>) recent.get("msg");
    }

    private static long time(Map<String, Object> m) {
        return ((Number) m.get("time")).longValue();
    }

    private static Map<String, Object> answer(int code, Object... kv) {
        Map<String, Object> m = map(kv);
        m.put("code", code);
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> q = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
