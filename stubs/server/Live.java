// Stand-in backend (see AuctionServer): the running of auctions. Group sessions (types 0 and 1) put
// their lots on the block one after another, bids and the managers' countdown drive them, and the
// hammer sells or passes a lot; delay/limit lots (types 2 and 3) end at their own end time (a delay
// lot is extended by 5 minutes by a bid in its last 5 minutes); entrusts bid by proxy. tick() is
// run every second by AuctionServer and sends the pushes the app listens for (nim.md §9).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.AuctionServer.map;
import static server.AuctionServer.str;
import static server.Auctions.l;

class Live {
    /** group/auction.now.new: the lot on the block in the group, or the next session waiting. */
    static Map<String, Object> now(AuctionServer.Req r, Map<String, Object> grp) {
        Map<String, Object> next = null;
        for (Map<String, Object> a : sessions(r.st, grp)) {
            int s = Auctions.state(r.st, a);
            Map<String, Object> g = block(r.st, a);
            if (l(a, "auction_type") >= 2) {
                continue;
            }
            if ((s == 0 || s == -1) && g != null) {
                Map<String, Object> top = r.st.user((String) g.get("bidder"));
                Map<String, Object> last = null;
                for (Map<String, Object> x : Auctions.goods(r.st, a)) {
                    last = l(x, "state") == 2 ? x : last;
                }
                long hammer = l(g, "hammer_at");
                Map<String, Object> m = map("id", str(g.get("id")), "auction_id", str(a.get("id")), "auction_title", a.get("auction_title"),
                        "favicon_url", Auctions.images(g), "description", g.get("description"), "good_name", g.get("name"),
                        "auction_order", g.get("auction_order"), "start_price", g.get("start_price"),
                        "current_price", l(g, "bid_times") == 0 ? g.get("start_price") : g.get("current_price"),
                        "first_bid", l(g, "bid_times") == 0 ? 1 : 0, "freight", l(g, "freight"), "offset", 0,
                        "pay_freight_after_receive", g.get("pay_freight_after_receive"), "type", l(a, "auction_type") == 1 ? 1 : 0,
                        "commission_percent", a.get("commission_percent"), "state", s,
                        "remain_time", hammer > 0 && l(a, "auction_type") == 0 ? Math.max(0, hammer * 1000 - System.currentTimeMillis()) : 0,
                        "current_time", r.st.now(), "auction_deposit_info", Auctions.deposit(r.st, r.uid(), 0, a, null),
                        "auction_good_deposit_info", Auctions.deposit(r.st, r.uid(), 1, a, g));
                if (top != null) {
                    m.put("bidder", map("accid", top.get("accid"), "nick_name", top.get("nick_name")));
                }
                if (last != null) {
                    m.put("last_auctiongood", map("transaction_price", last.get("transaction_price"), "state", last.get("end_state")));
                }
                return m;
            }
            if (s == 1 && (next == null || l(a, "start_time") < l(next, "start_time"))) {
                next = a;
            }
        }
        Map<String, Object> m = map("id", "", "state", 1, "current_time", r.st.now());
        if (next != null) {
            m.put("noStartAuction", map("auctionId", next.get("id"), "auctionTitle", next.get("auction_title"),
                    "type", l(next, "auction_type") == 1 ? 2 : 1));
            m.put("auction_deposit_info", Auctions.deposit(r.st, r.uid(), 0, next, null));
        }
        return m;
    }

    /** group/auction.will (ended false) and group/auction.end (ended true). */
    static List<Object> sessions(AuctionServer.Req r, Map<String, Object> grp, boolean ended) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : sessions(r.st, grp)) {
            int s = Auctions.state(r.st, a);
            if (ended != (s == 2)) {
                continue;
            }
            List<Object> goods = new ArrayList<>();
            for (Map<String, Object> g : Auctions.goods(r.st, a)) {
                goods.add(map("id", g.get("id"), "auction_order", g.get("auction_order"), "title", g.get("name"),
                        "description", g.get("description"), "favicon_url", Auctions.images(g), "state", g.get("state"),
                        "transaction_price", g.get("transaction_price")));
            }
            Map<String, Object> m = map("id", a.get("id"), "auction_title", a.get("auction_title"), "type", a.get("auction_type"),
                    "state", s, "number", goods.size(), "front_cover", a.get("front_cover"),
                    "faviconUrl", goods.isEmpty() ? "" : Auctions.images(Auctions.goods(r.st, a).get(0)).get(0),
                    "introduction", a.get("introduction"), "auction_good", goods, "end_time", a.get("end_time"));
            m.put("start_time", a.get("start_time"));
            m.put("is_remind", Auctions.list(a, "reminders").contains(r.uid()) ? 1 : 0);
            out.add(m);
        }
        return out;
    }

    private static List<Map<String, Object>> sessions(State st, Map<String, Object> grp) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : st.t("auctions")) {
            if (a.get("group_id").equals(grp.get("tid")) || ((List<?>) a.get("group_ids")).contains(grp.get("tid"))) {
                out.add(a);
            }
        }
        return out;
    }

    /** The lot on the block of a group session, or null. */
    static Map<String, Object> block(State st, Map<String, Object> a) {
        for (Map<String, Object> g : Auctions.goods(st, a)) {
            if (l(g, "state") == 0) {
                return g;
            }
        }
        return null;
    }

    private static Map<String, Object> onBlock(AuctionServer.Req r) {
        Map<String, Object> g = Auctions.good(r, r.s("auction_good_id"));
        Map<String, Object> a = r.st.row("auctions", "id", g.get("auction_id"));
        if (Auctions.state(r.st, a) == -1) {
            throw new AuctionServer.Fail(423, "拍卖已暂停");
        }
        if (l(g, "state") != 0 || Auctions.state(r.st, a) != 0) {
            throw new AuctionServer.Fail(430, "该拍品当前不在拍卖中");
        }
        return g;
    }

    static Object bid(AuctionServer.Req r) {
        Map<String, Object> g = onBlock(r);
        Groups.member(r, r.s("group_id"));
        place(r.st, g, r.me, r.d("price"), 0);
        return map("price", str(g.get("current_price")));
    }

    static Object revoke(AuctionServer.Req r) {
        Map<String, Object> g = onBlock(r);
        Map<String, Object> grp = Groups.member(r, r.s("group_id"));
        Groups.manager(r, grp);
        List<Map<String, Object>> bids = Auctions.bids(r.st, g);
        if (bids.isEmpty()) {
            throw new AuctionServer.Fail(430, "没有可撤销的出价");
        }
        Map<String, Object> top = bids.get(bids.size() - 1);
        top.put("revoked", 1L);
        bids.remove(top);
        Map<String, Object> prev = bids.isEmpty() ? null : bids.get(bids.size() - 1);
        g.put("current_price", prev == null ? 0.0 : prev.get("price"));
        g.put("bidder", prev == null ? "" : prev.get("accid"));
        g.put("bid_times", (long) bids.size());
        g.remove("hammer_at");
        Map<String, Object> who = r.st.user((String) top.get("accid"));
        r.st.push(audience(r.st, g), 307, "auction_good", map("tid", tid(r.st, g), "id", str(g.get("id")),
                        "current_price", prev == null ? g.get("start_price") : g.get("current_price")),
                "bid_source", top.get("source"), "bidder", map("nick_name", who.get("nick_name"), "source", "app", "vip_number", who.get("accid")),
                "revoke_price", ((Number) top.get("price")).longValue());
        return map();
    }

    static Object countdown(AuctionServer.Req r) {
        Map<String, Object> g = onBlock(r);
        Map<String, Object> grp = Groups.member(r, r.s("tid"));
        Groups.manager(r, grp);
        long secs = ((Number) Groups.bidset(grp).get("auction_duration_time")).longValue();
        g.put("hammer_at", r.st.now() + secs);
        r.st.push(audience(r.st, g), 305, "auction_good", map("tid", tid(r.st, g), "id", str(g.get("id")), "remain_time", secs * 1000));
        return map("remain_time", secs * 1000);
    }

    private static String tid(State st, Map<String, Object> g) {
        return (String) st.row("auctions", "id", g.get("auction_id")).get("group_id");
    }

    /** Members of every group the lot's session is shown in. */
    private static List<String> audience(State st, Map<String, Object> g) {
        return viewers(st, st.row("auctions", "id", g.get("auction_id")));
    }

    /** Checks and records a bid (source 0 own, 1 entrust), tells the group, then lets entrusts answer. */
    static void place(State st, Map<String, Object> g, Map<String, Object> u, double price, int source) {
        Map<String, Object> a = st.row("auctions", "id", g.get("auction_id"));
        Map<String, Object> grp = st.group((String) a.get("group_id"));
        if (l(g, "state") != 0 || Auctions.state(st, a) != 0) {
            throw new AuctionServer.Fail(Auctions.state(st, a) == -1 ? 423 : 430, "该拍品当前不在拍卖中");
        }
        double cur = ((Number) g.get("current_price")).doubleValue();
        double min = l(g, "bid_times") == 0 ? ((Number) g.get("start_price")).doubleValue() : cur + Groups.step(grp, cur);
        if (price < min || price > 100000000) {
            throw new AuctionServer.Fail(430, "出价须不低于" + Math.round(min) + "元");
        }
        if (u.get("accid").equals(g.get("bidder")) && source == 0 && l(a, "auction_type") <= 1) {
            throw new AuctionServer.Fail(430, "您已是最高出价");
        }
        Auctions.checkQuota(st, (String) u.get("accid"), g, price);
        st.t("bids").add(map("id", st.id(), "good_id", g.get("id"), "accid", u.get("accid"), "price", price, "time", st.now(),
                "source", (long) source, "revoked", 0L));
        g.put("current_price", price);
        g.put("bidder", u.get("accid"));
        g.put("bid_times", l(g, "bid_times") + 1);
        g.remove("hammer_at");
        if (l(a, "auction_type") == 2 && l(g, "end_time") - st.now() < 300) {
            g.put("end_time", l(g, "end_time") + 300);
        }
        if (l(a, "auction_type") == 1) {
            g.put("hammer_at", st.now() + 3 * ((Number) Groups.bidset(grp).get("auction_duration_time")).longValue());
        }
        String tid = (String) a.get("group_id");
        if (source == 1) {
            st.push(audience(st, g), 317, "auction_good", map("tid", tid, "id", str(g.get("id"))), "current_price", (long) price);
        } else {
            st.push(audience(st, g), 301, "auction_good", map("tid", tid, "id", str(g.get("id")), "current_price", (long) price),
                    "bidder", map("groupId", tid, "groupName", grp.get("name"), "nick_name", u.get("nick_name"), "accid", u.get("accid")),
                    "bidder_uid", u.get("accid"));
        }
        proxy(st, g);
    }

    /** Entrusts outbid the leader one step at a time while their price allows. */
    static void proxy(State st, Map<String, Object> g) {
        Map<String, Object> a = st.row("auctions", "id", g.get("auction_id"));
        if (l(g, "state") != 0 || Auctions.state(st, a) != 0) {
            return;
        }
        Map<String, Object> grp = st.group((String) a.get("group_id"));
        for (int guard = 0; guard < 1000; guard++) {
            double cur = ((Number) g.get("current_price")).doubleValue();
            double need = l(g, "bid_times") == 0 ? ((Number) g.get("start_price")).doubleValue() : cur + Groups.step(grp, cur);
            Map<String, Object> best = null;
            for (Map<String, Object> e : st.rows("entrusts", "goodId", g.get("id"))) {
                if (!e.get("accid").equals(g.get("bidder")) && ((Number) e.get("price")).doubleValue() >= need
                        && (best == null || ((Number) e.get("price")).doubleValue() > ((Number) best.get("price")).doubleValue())) {
                    best = e;
                }
            }
            if (best == null) {
                return;
            }
            try {
                place(st, g, st.user((String) best.get("accid")), need, 1);
                return;
            } catch (AuctionServer.Fail f) {
                st.t("entrusts").remove(best);
                st.push(List.of((String) best.get("accid")), 135, "msg", "您的委托出价未能成功：" + f.getMessage(), "entrust", Auctions.entrustJson(st, best));
            }
        }
    }

    /** Runs the clock: session starts, lots on the block, hammers, delay/limit lot ends, reminders. */
    static void tick(State st) {
        long now = st.now();
        for (Map<String, Object> a : new ArrayList<>(st.t("auctions"))) {
            Map<String, Object> grp = st.group((String) a.get("group_id"));
            int s = Auctions.state(st, a);
            if (s == 1 && l(a, "start_time") - now <= 300 && l(a, "reminded") == 0) {
                a.put("reminded", 1L);
                st.push(Auctions.list(a, "reminders"), 101, "auction", map("id", a.get("id"), "auction_title", a.get("auction_title"),
                        "group", Groups.card(grp)), "msg", grp.get("name") + " 的拍卖会「" + a.get("auction_title") + "」即将开始");
            }
            if (s != 0) {
                continue;
            }
            List<Map<String, Object>> goods = Auctions.goods(st, a);
            if (l(a, "auction_type") >= 2) {
                for (Map<String, Object> g : goods) {
                    if (l(g, "state") == 1) {
                        g.put("state", 0L);
                    }
                    if (l(g, "state") == 0 && now >= l(g, "end_time")) {
                        hammer(st, a, g);
                    }
                }
                continue;
            }
            Map<String, Object> g = block(st, a);
            if (g != null && l(g, "hammer_at") > 0 && now >= l(g, "hammer_at")) {
                hammer(st, a, g);
                g = null;
            }
            if (g == null) {
                Map<String, Object> next = null;
                for (Map<String, Object> x : goods) {
                    next = next == null && l(x, "state") == 1 ? x : next;
                }
                if (next == null) {
                    a.put("ended", 1L);
                    a.put("end_time", now);
                    st.push(viewers(st, a), 306, "auction", map("id", a.get("id"), "group", Groups.card(grp)));
                    continue;
                }
                if (l(a, "announced") == 0) {
                    a.put("announced", 1L);
                    st.push(viewers(st, a), 304, "auction", map("id", a.get("id"), "auction_title", a.get("auction_title"), "group", Groups.card(grp)));
                }
                next.put("state", 0L);
                if (l(a, "auction_type") == 1) {
                    next.put("hammer_at", now + 3 * ((Number) Groups.bidset(grp).get("auction_duration_time")).longValue());
                }
                Map<String, Object> card = map("tid", grp.get("tid"), "id", str(next.get("id")), "description", next.get("description"),
                        "auctionOrder", str(next.get("auction_order")), "favicon_url", Auctions.images(next));
                st.push(viewers(st, a), 300, "auction_good", card, "bidder_uid", "");
                st.push(Auctions.list(next, "reminders"), 100, "auction_good", card, "msg", "您关注的拍品 Lot" + next.get("auction_order") + " 开拍了");
                proxy(st, next);
            }
        }
    }

    /** Members of every group the session is shown in. */
    private static List<String> viewers(State st, Map<String, Object> a) {
        List<String> out = new ArrayList<>();
        for (Object tid : (List<?>) a.get("group_ids")) {
            for (String m : st.members(str(tid))) {
                if (!out.contains(m)) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    /** Sells the lot to its leader (an order, pushes 302/104/105) or passes it in (303). */
    private static void hammer(State st, Map<String, Object> a, Map<String, Object> g) {
        g.remove("hammer_at");
        g.put("state", 2L);
        Map<String, Object> grp = st.group((String) a.get("group_id"));
        Map<String, Object> card = map("tid", grp.get("tid"), "id", str(g.get("id")), "auctionOrder", str(g.get("auction_order")),
                "goodName", g.get("name"), "current_price", ((Number) g.get("current_price")).longValue());
        Map<String, Object> u = st.user((String) g.get("bidder"));
        if (u == null) {
            g.put("end_state", 0L);
            st.push(viewers(st, a), 303, "auction_good", card);
            return;
        }
        g.put("end_state", 1L);
        g.put("transaction_price", g.get("current_price"));
        List<Map<String, Object>> bids = Auctions.bids(st, g);
        boolean entrust = l(bids.get(bids.size() - 1), "source") == 1;
        st.t("entrusts").removeIf(e -> g.get("id").equals(e.get("goodId")));
        Orders.create(st, (String) u.get("accid"), (String) a.get("owner"), g, a);
        Map<String, Object> d = Auctions.deposit(st, (String) u.get("accid"), l(a, "auction_type") >= 2 ? 2 : 0, a, g);
        boolean quota = ((Number) d.get("ratio")).longValue() != -1;
        st.push(viewers(st, a), 302, "auction_type", l(a, "auction_type") == 1 ? "1" : "0", "entrust", entrust,
                "winner", map("nick_name", u.get("nick_name"), "accid", u.get("accid"), "name", str(d.get("vipNumber")).isEmpty() ? u.get("accid") : str(d.get("vipNumber")), "from", "app",
                        "deductQuota", quota ? g.get("current_price") : 0, "quota", d.get("remainQuota")),
                "auction_good", card);
    }
}
