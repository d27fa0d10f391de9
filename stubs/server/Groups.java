// Stand-in backend (see AuctionServer): auction groups (the IM teams), their members, managers and
// settings, and the live auction inside a group chat (lot on the block, bids, countdown, revoke).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.AuctionServer.map;
import static server.AuctionServer.route;
import static server.AuctionServer.str;

class Groups {
    static void register() {
        route("POST group", r -> {
            if (!Long.valueOf(1).equals(r.me.get("validate_state"))) {
                throw new AuctionServer.Fail(441, "尚未通过群主资格认证");
            }
            long n = 20000;
            for (Map<String, Object> x : r.st.groups()) {
                n = Math.max(n, Long.parseLong((String) x.get("tid")));
            }
            String tid = String.valueOf(n + 1);
            Map<String, Object> g = map("tid", tid, "name", r.s("name"), "favicon_url", r.has("favicon_url") ? r.s("favicon_url")
                            : r.st.img("group_" + tid + ".png"), "announcement", r.s("announcement"), "owner", r.uid(),
                    "managers", new ArrayList<String>(), "members", new ArrayList<>(List.of(r.uid())), "nicks", map(),
                    "need_verification", 0L, "is_hide_group_user", 0L, "is_auction_forbid_speak", 0L, "is_ignore_bid_ladder", 0L,
                    "commission_percent", 0.0, "bidset", map("lower_100", 5L, "between_100_300", 10L, "between_300_1k", 20L,
                            "between_1k_3k", 50L, "between_3k_7k", 100L, "between_5k_7k", 100L, "between_7k_10k", 200L,
                            "above_10k", 500L, "between_5w_10w", 1000L, "above_10w", 2000L, "auction_duration_time", 30L),
                    "capacity", 500L, "create_time", r.st.now());
            r.st.groups().add(g);
            event(r.st, tid, "CreateTeam", r.uid(), List.of(r.uid()));
            for (Object m : r.list("members")) {
                join(r.st, g, str(m), r.uid());
            }
            return map("tid", tid);
        });
        route("GET group/info", r -> {
            Map<String, Object> g = group(r, r.s("id"));
            int identity = identity(g, r.uid());
            Map<String, Object> set = bidset(g);
            return map("tid", g.get("tid"), "name", g.get("name"), "favicon_url", g.get("favicon_url"),
                    "announcement", g.get("announcement"), "auction_duration_time", set.get("auction_duration_time"),
                    "group_member", members(r, g), "is_block", 0, "is_need_validation", g.get("need_verification"),
                    "identity_state", Math.max(identity, 0), "is_group_owner", identity == 2 ? 1 : 0,
                    "commission_percent", g.get("commission_percent"), "is_stick_to_top", 0,
                    "group_nick_name", nicks(g).getOrDefault(r.uid(), ""), "is_hide_group_user", g.get("is_hide_group_user"),
                    "is_auction_forbid_speak", g.get("is_auction_forbid_speak"), "is_ignore_bid_ladder", g.get("is_ignore_bid_ladder"));
        });
        route("POST group/update.action", r -> {
            Map<String, Object> g = member(r, r.s("tid"));
            if (r.has("nick_name")) {
                nicks(g).put(r.uid(), r.s("nick_name"));
                return map();
            }
            manager(r, g);
            for (String k : new String[]{"tname", "announcement", "favicon_url", "need_verification", "is_hide_group_user",
                    "is_auction_forbid_speak", "is_ignore_bid_ladder", "commission_percent"}) {
                if (r.body.containsKey(k)) {
                    Object v = k.equals("commission_percent") ? r.d(k) / 100 : r.o(k);
                    if (k.equals("commission_percent") && (r.d(k) < 0 || r.d(k) >= 100)) {
                        throw new AuctionServer.Fail(442, "佣金比例须在0到100之间");
                    }
                    g.put(k.equals("tname") ? "name" : k, v instanceof String || v instanceof Double ? v : r.l(k));
                }
            }
            event(r.st, (String) g.get("tid"), "UpdateTeam", r.uid(), List.of());
            r.st.push(members(g), 401, "group", card(g));
            return map();
        });
        route("POST group/join.action", r -> {
            Map<String, Object> g = group(r, r.s("tid"));
            if (identity(g, r.uid()) >= 0) {
                throw new AuctionServer.Fail(435, "你已经在群里了");
            }
            if (members(g).size() >= ((Number) g.get("capacity")).longValue()) {
                throw new AuctionServer.Fail(476, "群成员已满");
            }
            if (Long.valueOf(1).equals(g.get("need_verification"))) {
                r.st.t("verifications").removeIf(v -> r.uid().equals(v.get("applicant")) && g.get("tid").equals(v.get("target")));
                r.st.t("verifications").add(map("id", r.st.id(), "type", 1L, "applicant", r.uid(), "target", g.get("tid"),
                        "state", 0L, "result", "", "verifyMessage", "申请加入 " + g.get("name"), "time", r.st.now()));
                List<String> admins = new ArrayList<>(managers(g));
                admins.add((String) g.get("owner"));
                r.st.push(admins, 201, "applicant", Friends.card(r.me), "group", card(g));
                return map("verify", 1);
            }
            join(r.st, g, r.uid(), null);
            return map("verify", 0);
        });
        route("POST group/quit.action", r -> {
            Map<String, Object> g = member(r, r.s("tid"));
            for (Map<String, Object> o : r.st.rows("orders", "group_id", g.get("tid"))) {
                if (Orders.open(o) && (r.uid().equals(o.get("buyer")) || r.uid().equals(o.get("seller")))) {
                    throw new AuctionServer.Fail(460, "你在本群还有未完成的订单，不能退群");
                }
            }
            if (r.uid().equals(g.get("owner"))) {
                throw new AuctionServer.Fail(461, "群主不能退出本群");
            }
            leave(r.st, g, r.uid());
            event(r.st, (String) g.get("tid"), "LeaveTeam", r.uid(), List.of(r.uid()));
            return map();
        });
        route("POST group/kick.action", r -> {
            Map<String, Object> g = member(r, r.s("tid"));
            List<String> out = new ArrayList<>();
            for (Object o : r.list("id")) {
                if (identity(g, str(o)) >= 0 && identity(g, str(o)) < manager(r, g)) {
                    leave(r.st, g, str(o));
                    out.add(str(o));
                }
            }
            r.st.push(out, 120, "group", card(g));
            event(r.st, (String) g.get("tid"), "KickMember", r.uid(), out);
            return map();
        });
        route("GET group/invite.action", r -> {
            Map<String, Object> g = member(r, r.s("tid"));
            if (members(g).size() >= ((Number) g.get("capacity")).longValue()) {
                throw new AuctionServer.Fail(476, "群成员已满");
            }
            List<Object> out = new ArrayList<>();
            for (String a : r.st.friends(r.uid())) {
                if (!members(g).contains(a)) {
                    Map<String, Object> u = r.st.user(a);
                    out.add(map("id", a, "nick_name", u.get("nick_name"), "favicon_url", u.get("favicon_url")));
                }
            }
            return out;
        });
        route("POST group/add_manager.action", r -> managers(r, true));
        route("POST group/remove_manager.action", r -> managers(r, false));
        route("GET group/member", r -> members(r, member(r, r.s("id"))));
        route("GET group/member/info", r -> {
            Map<String, Object> g = group(r, r.s("tid"));
            Map<String, Object> u = Account.user(r, r.s("uid"));
            Map<String, Object> f = Friends.relation(r.st, r.uid(), r.s("uid"));
            return map("identity", Math.max(identity(g, r.s("uid")), 0), "favicon_url", u.get("favicon_url"),
                    "nick_name", nicks(g).getOrDefault(r.s("uid"), (String) u.get("nick_name")), "remark", f == null ? null : f.get("remark"));
        });
        route("GET group/jointeams.action", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : r.st.groups()) {
                if (identity(g, r.uid()) >= 0) {
                    out.add(map("tid", g.get("tid"), "name", g.get("name"), "favicon_url", g.get("favicon_url"), "is_block", 0));
                }
            }
            return out;
        });
        route("GET group/ownteams.action", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : r.st.groups()) {
                if (identity(g, r.uid()) >= 0) {
                    out.add(map("identity", identity(g, r.uid()), "tid", g.get("tid"), "name", g.get("name"), "owner_id", g.get("owner")));
                }
            }
            return out;
        });
        route("GET biddingset", r -> bidset(member(r, r.s("group_id"))));
        route("POST biddingset", r -> {
            Map<String, Object> g = member(r, r.s("group_id"));
            manager(r, g);
            for (String k : bidset(g).keySet()) {
                if (r.has(k)) {
                    bidset(g).put(k, r.l(k));
                }
            }
            r.st.push(members(g), 401, "group", card(g));
            return map();
        });

        route("GET group/auction.now.new", r -> Live.now(r, member(r, r.s("id"))));
        route("GET group/auction.now", r -> Live.now(r, member(r, r.s("id"))));
        route("GET group/auction.will", r -> Live.sessions(r, member(r, r.s("id")), false));
        route("GET group/auction.end", r -> Live.sessions(r, member(r, r.s("id")), true));
        route("GET group/auction.bid.record", r -> {
            Map<String, Object> good = Auctions.good(r, r.s("id"));
            Map<String, Object> a = r.st.row("auctions", "id", good.get("auction_id"));
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> bids = Auctions.bids(r.st, good);
            for (Map<String, Object> b : bids) {
                boolean top = b == bids.get(bids.size() - 1);
                out.add(0, map("id", b.get("id"), "name", r.st.user((String) b.get("accid")).get("nick_name"), "uid", b.get("accid"),
                        "auctionType", a.get("auction_type"), "bidState", top && Long.valueOf(1).equals(b.get("source")) ? 0 : 1,
                        "source", b.get("source"), "price", ((Number) b.get("price")).longValue(), "time", b.get("time")));
            }
            return out;
        });
        route("POST group/bid", Live::bid);
        route("POST group/revoke.bid", Live::revoke);
        route("POST auction/countdown", Live::countdown);
        route("GET biddinglist", r -> {
            Map<String, Object> a = Auctions.auction(r, r.s("auction_id"));
            return map("bidding_list", ladder(r.st.group((String) a.get("group_id"))));
        });
    }

    static Map<String, Object> group(AuctionServer.Req r, String tid) {
        Map<String, Object> g = r.st.group(tid);
        if (g == null) {
            throw new AuctionServer.Fail(404, "群不存在");
        }
        return g;
    }

    /** The group, if the caller is in it (else 412). */
    static Map<String, Object> member(AuctionServer.Req r, String tid) {
        Map<String, Object> g = group(r, tid);
        if (identity(g, r.uid()) < 0) {
            throw new AuctionServer.Fail(412, "你已不在该群");
        }
        return g;
    }

    /** The caller's identity, if owner or manager (else 403). */
    static int manager(AuctionServer.Req r, Map<String, Object> g) {
        int id = identity(g, r.uid());
        if (id <= 0) {
            throw new AuctionServer.Fail(403, "只有群主和管理员可以操作");
        }
        return id;
    }

    /** 2 owner, 1 manager, 0 member, -1 not in the group. */
    static int identity(Map<String, Object> g, String accid) {
        return accid.equals(g.get("owner")) ? 2 : managers(g).contains(accid) ? 1 : members(g).contains(accid) ? 0 : -1;
    }

    @SuppressWarnings("unchecked")
    static List<String> members(Map<String, Object> g) {
        return (List<String>) g.get("members");
    }

    @SuppressWarnings("unchecked")
    static List<String> managers(Map<String, Object> g) {
        return (List<String>) g.get("managers");
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> nicks(Map<String, Object> g) {
        return (Map<String, String>) g.get("nicks");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> bidset(Map<String, Object> g) {
        return (Map<String, Object>) g.get("bidset");
    }

    static Map<String, Object> card(Map<String, Object> g) {
        return map("tid", g.get("tid"), "name", g.get("name"), "favicon_url", g.get("favicon_url"));
    }

    /** Adds the account to the group and tells it (push 202). */
    static void join(State st, Map<String, Object> g, String accid, String inviter) {
        if (st.user(accid) == null || members(g).contains(accid)) {
            return;
        }
        members(g).add(accid);
        event(st, (String) g.get("tid"), "InviteMember", inviter == null ? accid : inviter, List.of(accid));
        st.push(List.of(accid), 202, "group", card(g), "inviter_id", inviter == null ? "" : inviter);
    }

    private static void leave(State st, Map<String, Object> g, String accid) {
        members(g).remove(accid);
        managers(g).remove(accid);
        nicks(g).remove(accid);
    }

    /** Appends to the team event log the IM stand-in reads (State.teamEvents). */
    static void event(State st, String tid, String type, String operator, List<String> targets) {
        st.t("team_events").add(map("seq", (long) st.t("team_events").size() + 1, "tid", tid, "type", type,
                "operator", operator, "targets", new ArrayList<>(targets), "time", st.now()));
    }

    private static List<Object> members(AuctionServer.Req r, Map<String, Object> g) {
        List<Object> out = new ArrayList<>();
        for (String a : members(g)) {
            Map<String, Object> u = r.st.user(a);
            Map<String, Object> f = Friends.relation(r.st, r.uid(), a);
            out.add(map("uid", a, "favicon_url", u.get("favicon_url"), "name", nicks(g).getOrDefault(a, (String) u.get("nick_name")),
                    "remark", f == null ? "" : f.get("remark"), "identity", identity(g, a)));
        }
        return out;
    }

    private static Object managers(AuctionServer.Req r, boolean add) {
        Map<String, Object> g = member(r, r.s("tid"));
        if (identity(g, r.uid()) != 2) {
            throw new AuctionServer.Fail(403, "只有群主可以设置管理员");
        }
        List<String> changed = new ArrayList<>();
        for (Object o : r.list("members")) {
            String a = str(o);
            if (add && identity(g, a) == 0) {
                managers(g).add(a);
                changed.add(a);
            } else if (!add && identity(g, a) == 1) {
                managers(g).remove(a);
                changed.add(a);
            }
        }
        r.st.push(changed, add ? 117 : 118, "group", card(g));
        event(r.st, (String) g.get("tid"), add ? "AddTeamManager" : "RemoveTeamManager", r.uid(), changed);
        return map();
    }

    /** The bid step at a price, from the group's bid settings. */
    static long step(Map<String, Object> g, double p) {
        Map<String, Object> s = bidset(g);
        String k = p < 100 ? "lower_100" : p < 300 ? "between_100_300" : p < 1000 ? "between_300_1k" : p < 3000 ? "between_1k_3k"
                : p < 7000 ? "between_3k_7k" : p < 10000 ? "between_7k_10k" : p < 50000 ? "above_10k" : p < 100000 ? "between_5w_10w" : "above_10w";
        return Math.max(1, ((Number) s.get(k)).longValue());
    }

    /** The price ladder: every price reached by stepping up from 0 to 200000. */
    static List<Long> ladder(Map<String, Object> g) {
        List<Long> out = new ArrayList<>();
        for (long p = 0; p <= 200000; p += step(g, p)) {
            out.add(p);
        }
        return out;
    }
}
