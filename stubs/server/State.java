// Stand-in backend state (part of the stand-in server, see AuctionServer): everything in memory,
// seeded from the one data file /server/data.json (stubs/server/data.json on the class path).
//
// Shapes (tables are List<Map<String,Object>>; numbers are Long or Double; ids of users and groups
// are digit strings, other ids are Long; times are epoch seconds — in data.json "time" and every
// other *_time key but durations hold offsets in seconds from the server's start (0 = unset), and
// "${BASE}" stands for the server URL):
//   users:   {accid, phone, password (SHA-256 hex), token (made at first login), nick_name,
//             favicon_url, gender, balance, district, district_id, personalized_signature,
//             lwt_account, transaction_password (SHA-256 hex or ""), service (1: customer service), ...}
//   friends: {owner, friend, remark, state (1 friend, 2 blocked)} — one row per direction
//   groups:  {tid, name, favicon_url, announcement, owner (accid), managers [accid],
//             members [accid] (owner and managers included), nicks {accid: group nickname}, ...}
//   verifications, auctions, goods, bids, entrusts, deposits, orders, ledger and the discovery /
//   encyclopedia tables: see data.json and the handlers reading them.
// The IM stand-in uses the public synchronized methods below; rows returned are the live rows, so
// read or change them only while holding this object's lock.
package server;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

    final String base;
    long start;
    final Map<String, List<Map<String, Object>>> t = new LinkedHashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, String> captchaTokens = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, List<String>> outbox = new HashMap<>();
    private long seq = 900000;

    State(String base) {
        this.base = base;
        reset();
    }

    /** (Re)seeds every table from data.json, times counted from now, and forgets images, pushes and captchas. */
    synchronized void reset() {
        start = now();
        t.clear();
        try (InputStream in = State.class.getResourceAsStream("/server/data.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${BASE}", base);
            t.putAll(AuctionServer.GSON.fromJson(text, new TypeToken<LinkedHashMap<String, List<Map<String, Object>>>>() {
            }.getType()));
        } catch (Exception e) {
            throw new RuntimeException("cannot load /server/data.json", e);
        }
        t.values().forEach(rows -> rows.forEach(this::times));
        captchas.clear();
        captchaTokens.clear();
        images.clear();
        outbox.clear();
        seq = 900000;
    }

    @SuppressWarnings("unchecked")
    private void times(Object o) {
        if (o instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                String k = e.getKey();
                if ((k.equals("time") || k.endsWith("_time")) && !k.contains("duration") && e.getValue() instanceof Long
                        && (Long) e.getValue() != 0) {
                    e.setValue(start + (Long) e.getValue());
                } else {
                    times(e.getValue());
                }
            }
        } else if (o instanceof List) {
            ((List<Object>) o).forEach(this::times);
        }
    }

    // ---------------------------------------------------------------- for the IM stand-in

    public synchronized Map<String, Object> user(String accid) {
        return row("users", "accid", accid);
    }

    public synchronized List<Map<String, Object>> users() {
        return t("users");
    }

    public synchronized boolean tokenOk(String accid, String token) {
        Map<String, Object> u = user(accid);
        return u != null && token != null && token.equals(u.get("token"));
    }

    public synchronized List<Map<String, Object>> groups() {
        return t("groups");
    }

    public synchronized Map<String, Object> group(String tid) {
        return row("groups", "tid", tid);
    }

    /** Accids of the group's members (owner and managers included), empty when there is no such group. */
    @SuppressWarnings("unchecked")
    public synchronized List<String> members(String tid) {
        Map<String, Object> g = group(tid);
        return g == null ? new ArrayList<>() : (List<String>) g.get("members");
    }

    /** Accids this account has as friends (state 1). */
    public synchronized List<String> friends(String accid) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> f : t("friends")) {
            if (accid.equals(f.get("owner")) && Long.valueOf(1).equals(f.get("state"))) {
                out.add((String) f.get("friend"));
            }
        }
        return out;
    }

    /** Queues a custom-notification content (JSON) for the account; ImServer delivers it. */
    public synchronized void notify(String toAccid, String json) {
        outbox.computeIfAbsent(toAccid, k -> new ArrayList<>()).add(json);
        notifyAll();
    }

    /** Takes the queued custom-notification contents of the account. */
    public synchronized List<String> drainNotifications(String accid) {
        List<String> l = outbox.remove(accid);
        return l == null ? new ArrayList<>() : l;
    }

    /** The log of group changes, oldest first: {seq, tid, type (CreateTeam, InviteMember, KickMember, LeaveTeam,
     *  UpdateTeam, AddTeamManager, RemoveTeamManager), operator, targets [accid], time}. */
    public synchronized List<Map<String, Object>> teamEvents() {
        return t("team_events");
    }

    /** Any table by name (tests use "payments" to mark a WeChat or UnionPay payment SUCCESS). */
    public synchronized List<Map<String, Object>> table(String name) {
        return t(name);
    }

    /** The SMS code last "sent" to this phone and not used yet (a test reads it as a user reads the SMS). */
    public synchronized String captcha(String phone) {
        return captchas.get(phone);
    }

    // ---------------------------------------------------------------- for the handlers

    List<Map<String, Object>> t(String name) {
        return t.computeIfAbsent(name, k -> new ArrayList<>());
    }

    Map<String, Object> row(String table, String key, Object value) {
        for (Map<String, Object> r : t(table)) {
            if (value != null && AuctionServer.str(value).equals(AuctionServer.str(r.get(key)))) {
                return r;
            }
        }
        return null;
    }

    List<Map<String, Object>> rows(String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : t(table)) {
            if (value != null && AuctionServer.str(value).equals(AuctionServer.str(r.get(key)))) {
                out.add(r);
            }
        }
        return out;
    }

    /** Queues a push, as a JSON object with "type" and "timestamp", for every given account. */
    void push(Iterable<String> to, int type, Object... kv) {
        Map<String, Object> m = AuctionServer.map(kv);
        m.put("type", type);
        m.put("timestamp", now());
        String json = AuctionServer.GSON.toJson(m);
        for (String a : to) {
            notify(a, json);
        }
    }

    long id() {
        return ++seq;
    }

    long now() {
        return System.currentTimeMillis() / 1000;
    }

    String img(String name) {
        return base + "img/" + name;
    }

    String putImage(String file, byte[] b) {
        String name = id() + "_" + file;
        images.put(name, b);
        return img("up/" + name);
    }

    byte[] image(String name) {
        return images.get(name);
    }

    /** Title of a share page, from what it shows. */
    String pageTitle(String page, Map<String, String> q) {
        Map<String, Object> a = row("auctions", "id", q.get("auction_id"));
        Map<String, Object> g = row("goods", "id", q.get("goodid"));
        if (a != null) {
            return (String) a.get("auction_title");
        } else if (g != null) {
            return (String) g.get("description");
        } else if (q.containsKey("friend_accid") && user(q.get("friend_accid")) != null) {
            return user(q.get("friend_accid")).get("nick_name") + " 邀请你加入老玩铜";
        } else if (q.containsKey("group_id") && group(q.get("group_id")) != null) {
            return group(q.get("group_id")).get("name") + " 邀请你加入老玩铜";
        }
        return page.startsWith("bidrule") ? "竞价规则" : "老玩铜";
    }

    static String sha256(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
