// Stand-in backend (see AuctionServer): friends, contacts, friend and group-join requests, remarks.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.AuctionServer.map;
import static server.AuctionServer.route;
import static server.AuctionServer.str;

class Friends {
    static void register() {
        route("GET friend", r -> {
            String key = r.s("phoneOrUsername");
            Map<String, Object> u = r.st.row("users", "phone", key);
            u = u != null ? u : r.st.row("users", "lwt_account", key);
            return u == null ? map("state", "0", "favicon_url", "") : map("state", "1", "favicon_url", u.get("favicon_url"),
                    "accid", u.get("accid"), "nick_name", u.get("nick_name"));
        });
        route("POST friend", r -> {
            switch (r.s("method")) {
                case "2":
                    request(r, Account.user(r, r.s("uid")), r.s("verifyInfo"));
                    break;
                case "1":
                    Map<String, Object> u = r.st.row("users", "phone", r.s("phone"));
                    if (r.s("state").equals("1") && u != null) {
                        request(r, u, "我是" + r.me.get("nick_name"));
                    } else {
                        System.out.println("[auction server] SMS invitation to " + r.s("phone") + " from " + r.me.get("nick_name"));
                    }
                    break;
                default:
                    Map<String, Object> g = Groups.member(r, r.s("tid"));
                    for (Object id : r.list("id")) {
                        Groups.join(r.st, g, str(id), r.uid());
                    }
            }
            return map();
        });
        route("POST phoneaddressbook", r -> {
            List<Object> out = new ArrayList<>();
            for (Object p : r.list("phone_num")) {
                Map<String, Object> u = r.st.row("users", "phone", str(p).replaceAll("[^0-9]", ""));
                Map<String, Object> f = u == null ? null : relation(r.st, r.uid(), (String) u.get("accid"));
                out.add(u == null ? map("state", "0", "uid", "", "is_friend", "0")
                        : map("state", "1", "uid", u.get("accid"), "is_friend", f != null && Long.valueOf(1).equals(f.get("state")) ? "1" : "0"));
            }
            return out;
        });
        route("GET addressbook", r -> {
            List<Object> out = new ArrayList<>();
            for (String a : r.st.friends(r.uid())) {
                Map<String, Object> u = r.st.user(a);
                out.add(map("id", a, "favicon_url", u.get("favicon_url"), "nick_name", u.get("nick_name")));
            }
            return out;
        });
        route("GET verifications", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : r.st.t("verifications")) {
                if (mine(r, v) && !Boolean.TRUE.equals(v.get("closed"))) {
                    Map<String, Object> a = r.st.user((String) v.get("applicant"));
                    Map<String, Object> m = map("type", v.get("type"), "id", str(v.get("id")), "state", v.get("state"),
                            "result", v.get("result"), "verifyMessage", v.get("verifyMessage"), "time", v.get("time"),
                            "applicant", map("favicon_url", a.get("favicon_url"), "nick_name", a.get("nick_name"), "accid", a.get("accid")));
                    if (!Long.valueOf(0).equals(v.get("type"))) {
                        Map<String, Object> g = r.st.group((String) v.get("target"));
                        m.put("group", map("name", g.get("name"), "tid", g.get("tid"), "favicon_url", g.get("favicon_url")));
                    }
                    out.add(m);
                }
            }
            return out;
        });
        route("POST verify", r -> {
            for (Object o : r.list("data")) {
                Map<?, ?> item = (Map<?, ?>) o;
                Map<String, Object> v = r.st.row("verifications", "id", item.get("id"));
                if (v == null || !mine(r, v) || Long.valueOf(1).equals(v.get("state"))) {
                    continue;
                }
                boolean yes = "1".equals(str(item.get("state")));
                v.put("state", 1L);
                v.put("result", yes ? "1" : "0");
                String applicant = (String) v.get("applicant");
                if (!yes) {
                    continue;
                }
                if (Long.valueOf(0).equals(v.get("type"))) {
                    befriend(r.st, applicant, r.uid());
                    r.st.push(List.of(applicant), 203, "friend", card(r.me));
                } else {
                    Groups.join(r.st, r.st.group((String) v.get("target")), applicant, r.uid());
                }
            }
            return map();
        });
        route("POST verifications/close.action", r -> {
            for (Map<String, Object> v : r.st.t("verifications")) {
                if (mine(r, v)) {
                    v.put("closed", true);
                }
            }
            return map();
        });
        route("GET remark", r -> {
            Map<String, Object> f = relation(r.st, r.uid(), r.s("uid"));
            return map("state", f == null ? 0 : f.get("state"), "remark", f == null ? "" : f.get("remark"),
                    "is_seller", r.st.rows("groups", "owner", r.s("uid")).isEmpty() ? 0 : 1);
        });
        route("POST remark", r -> {
            Map<String, Object> f = relation(r.st, r.uid(), r.s("uid"));
            if (f == null) {
                throw new AuctionServer.Fail(412, "对方不是你的好友");
            }
            if (r.has("state") && r.l("state") == 0) {
                r.st.t("friends").remove(f);
                r.st.t("friends").remove(relation(r.st, r.s("uid"), r.uid()));
            } else if (r.has("state")) {
                f.put("state", r.l("state"));
            }
            if (r.body.containsKey("friend_remark")) {
                f.put("remark", r.s("friend_remark"));
            }
            return map();
        });
    }

    /** My row about the other account (state 1 friend, 2 blocked), or null. */
    static Map<String, Object> relation(State st, String me, String other) {
        for (Map<String, Object> f : st.t("friends")) {
            if (me.equals(f.get("owner")) && other.equals(f.get("friend"))) {
                return f;
            }
        }
        return null;
    }

    static Map<String, Object> card(Map<String, Object> u) {
        return map("accid", u.get("accid"), "nick_name", u.get("nick_name"), "favicon_url", u.get("favicon_url"));
    }

    private static boolean mine(AuctionServer.Req r, Map<String, Object> v) {
        if (Long.valueOf(0).equals(v.get("type"))) {
            return r.uid().equals(v.get("target"));
        }
        Map<String, Object> g = r.st.group((String) v.get("target"));
        return g != null && Groups.identity(g, r.uid()) > 0;
    }

    private static void befriend(State st, String a, String b) {
        for (String[] p : new String[][]{{a, b}, {b, a}}) {
            Map<String, Object> f = relation(st, p[0], p[1]);
            if (f == null) {
                st.t("friends").add(map("owner", p[0], "friend", p[1], "remark", "", "state", 1L));
            } else {
                f.put("state", 1L);
            }
        }
    }

    private static void request(AuctionServer.Req r, Map<String, Object> to, String message) {
        String target = (String) to.get("accid");
        Map<String, Object> f = relation(r.st, r.uid(), target);
        if (target.equals(r.uid()) || f != null && Long.valueOf(1).equals(f.get("state"))) {
            throw new AuctionServer.Fail(435, "对方已经是你的好友");
        }
        if (Long.valueOf(1).equals(to.get("service"))) {
            // The customer-service account takes everyone at once.
            befriend(r.st, r.uid(), target);
            r.st.push(List.of(r.uid()), 203, "friend", card(to));
            return;
        }
        r.st.t("verifications").removeIf(v -> Long.valueOf(0).equals(v.get("type")) && r.uid().equals(v.get("applicant"))
                && target.equals(v.get("target")) && Long.valueOf(0).equals(v.get("state")));
        r.st.t("verifications").add(map("id", r.st.id(), "type", 0L, "applicant", r.uid(), "target", target, "state", 0L,
                "result", "", "verifyMessage", message, "time", r.st.now()));
        r.st.push(List.of(target), 200, "applicant", card(r.me));
    }
}
