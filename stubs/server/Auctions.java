// Stand-in backend (see AuctionServer): auction sessions and their lots, publishing, reminders,
// favourites and follows, lot search, delay-auction bids, entrusts (proxy bids) and deposits.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.AuctionServer.map;
import static server.AuctionServer.page;
import static server.AuctionServer.route;
import static server.AuctionServer.str;

class Auctions {
    static void register() {
        route("POST auction", r -> {
            List<String> tids = new ArrayList<>();
            for (Object o : r.has("group_ids") ? r.list("group_ids") : List.of(r.s("group_id"))) {
                Groups.manager(r, Groups.member(r, str(o)));
                tids.add(str(o));
            }
            long start = r.l("start_time");
            for (Map<String, Object> a : r.st.t("auctions")) {
                if (tids.contains(str(a.get("group_id"))) && l(a, "auction_type") <= 1 && state(r.st, a) != 2
                        && Math.abs(l(a, "start_time") - start) < 3600) {
                    throw new AuctionServer.Fail(452, "该时间段已有拍卖会，请调整开拍时间");
                }
            }
            long id = r.st.id();
            Map<String, Object> a = map("id", id, "auction_title", r.s("auction_title"), "introduction", r.s("introduction"),
                    "auction_type", 0L, "group_id", tids.get(0), "group_ids", tids, "owner", r.uid(), "start_time", start,
                    "end_time", start + 7200, "create_time", r.st.now(), "front_cover", r.s("front_cover"), "deposit", 0.0, "ratio", 0L,
                    "commission_percent", r.st.group(tids.get(0)).get("commission_percent"), "reminders", new ArrayList<String>(),
                    "browsing_times", 0L, "sharing_times", 0L, "clicking_times", 0L, "is_share_to_show", r.l("is_share_to_show"),
                    "recommand", "true".equals(r.s("recommand")) || "1".equals(r.s("recommand")) ? 1L : 0L, "paused", 0L, "duration_time", r.has("duration_time") ? r.l("duration_time") : 30L,
                    "auction_rule", "出价以最后落槌为准，成交后三天内付款。", "more_introduction", "", "more_commission_rules", "");
            r.st.t("auctions").add(a);
            addGoods(r, a, r.list("auction_good"));
            return map("auction_id", id);
        });
        route("POST auction/update.action", r -> {
            Map<String, Object> a = own(r, r.s("auction_id"));
            for (String k : new String[]{"start_time", "auction_title", "introduction"}) {
                if (r.has(k)) {
                    a.put(k, k.equals("start_time") ? (Object) r.l(k) : r.s(k));
                }
            }
            if (r.has("group_ids") || r.has("group_id")) {
                List<String> tids = new ArrayList<>();
                for (Object o : r.has("group_ids") ? r.list("group_ids") : List.of(r.s("group_id"))) {
                    tids.add(str(o));
                }
                a.put("group_ids", tids);
                a.put("group_id", tids.get(0));
            }
            a.put("end_time", l(a, "start_time") + 7200);
            return map();
        });
        route("POST auction/front_cover/update.action", r -> {
            own(r, r.s("auction_id")).put("front_cover", r.s("front_cover_url"));
            return map();
        });
        route("DELETE preview/auctions/*", r -> {
            Map<String, Object> a = own(r, r.seg.get(0));
            r.st.t("auctions").remove(a);
            r.st.t("goods").removeIf(g -> a.get("id").equals(g.get("auction_id")));
            return map();
        });
        route("POST mine/auctions/auction_goods", r -> map("auction_goods", addGoods(r, own(r, r.s("auction_id")), r.list("auction_good"))));
        route("DELETE mine/auctions/auction_goods/*", r -> {
            Map<String, Object> g = good(r, r.seg.get(0));
            own(r, str(g.get("auction_id")));
            r.st.t("goods").remove(g);
            return map();
        });
        route("GET mine/auctions", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : r.st.rows("auctions", "owner", r.uid())) {
                Map<String, Object> g = r.st.group((String) a.get("group_id"));
                List<Object> groups = new ArrayList<>();
                for (Object tid : (List<?>) a.get("group_ids")) {
                    Map<String, Object> x = r.st.group(str(tid));
                    Map<String, Object> m = map("tid", x.get("tid"), "name", x.get("name"), "favicon_url", x.get("favicon_url"),
                            "announcement", x.get("announcement"), "auctionDurationTime", Groups.bidset(x).get("auction_duration_time"));
                    m.putAll(Groups.bidset(x));
                    groups.add(m);
                }
                List<Object> goods = new ArrayList<>();
                for (Map<String, Object> x : goods(r.st, a)) {
                    goods.add(map("id", str(x.get("id")), "description", x.get("description"), "favicon_url", images(x).get(0),
                            "auctionOrder", x.get("auction_order"), "state", x.get("state"), "endTime", x.getOrDefault("end_time", a.get("end_time"))));
                }
                out.add(map("id", str(a.get("id")), "auction_title", a.get("auction_title"), "introduction", a.get("introduction"),
                        "startTime", a.get("start_time"), "endTime", a.get("end_time"), "state", state(r.st, a), "createTime", a.get("create_time"),
                        "isShareToShow", a.get("is_share_to_show"), "groups", groups, "auction_goods", goods, "group", groups.get(0),
                        "front_cover", a.get("front_cover"), "auction_type", a.get("auction_type"), "group_name", g.get("name")));
            }
            return out;
        });
        route("POST auction/remind", r -> {
            Map<String, Object> a = auction(r, r.s("auction_id"));
            toggle(a, "reminders", r.uid(), r.l("is_remind") == 1);
            return map("is_remind", r.l("is_remind"));
        });
        route("GET preview/auctionInfo", r -> preview(r, auction(r, r.s("auction_id"))));
        route("GET auction/all_goods", r -> {
            Map<String, Object> a = auction(r, r.s("auction_id"));
            a.put("browsing_times", l(a, "browsing_times") + (r.i("page") == 0 ? 1 : 0));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : page(goods(r.st, a), r, 20)) {
                out.add(lot(r, g));
            }
            return out;
        });
        route("GET auctiongood/search", r -> {
            if (r.s("keyword").trim().length() < 2) {
                throw new AuctionServer.Fail(402, "关键字至少两个字");
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : goods(r.st, auction(r, r.s("auctionid")))) {
                if ((g.get("name") + " " + g.get("description")).contains(r.s("keyword").trim())) {
                    out.add(map("goodId", g.get("id"), "name", g.get("name"), "desc", g.get("description"), "deposit", g.get("deposit"),
                            "currentPrice", g.get("current_price"), "transactionPrice", g.get("transaction_price"), "startPrice", g.get("start_price"),
                            "state", g.get("state"), "watchNumbers", g.get("watchNumbers"), "erollNumbers", g.get("erollNumbers"),
                            "order", g.get("auction_order"), "startTime", start(r.st, g), "goodImage", images(g),
                            "payFreightAfterReceive", g.get("pay_freight_after_receive")));
                }
            }
            return out;
        });
        route("GET good/bigpicture", r -> {
            // A private sale's good is its order's.
            Map<String, Object> o = r.st.row("goods", "id", r.s("auction_good_id")) == null ? r.st.row("orders", "good_id", r.s("auction_good_id")) : null;
            return o != null && l(o, "is_private") == 1 ? map("good_image", o.get("favicon"), "description", o.get("description"),
                    "auction_good_id", o.get("good_id")) : detail(r, good(r, r.s("auction_good_id")));
        });
        route("POST good/collect", r -> {
            toggle(good(r, r.s("auction_good_id")), "favorites", r.uid(), r.l("is_favorite") == 1);
            return map("is_favorite", r.l("is_favorite"));
        });
        route("POST good/remind", r -> {
            toggle(good(r, r.s("auction_good_id")), "reminders", r.uid(), r.l("is_remind") == 1);
            return map("is_remind", r.l("is_remind"));
        });
        route("GET good/attention", r -> {
            Map<String, Object> g = good(r, r.s("goodId"));
            boolean on = !list(g, "attention").contains(r.uid());
            toggle(g, "attention", r.uid(), on);
            g.put("watchNumbers", l(g, "watchNumbers") + (on ? 1 : -1));
            return map("is_attention", on ? 1 : 0);
        });
        route("GET good/attention/page", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> g : r.st.t("goods")) {
                if (list(g, "attention").contains(r.uid()) && (!r.has("auctionId") || r.s("auctionId").equals(str(g.get("auction_id"))))) {
                    mine.add(g);
                }
            }
            return map("data", lots(r, page(mine, r, 20)));
        });
        route("POST auction/good/bid/add", r -> {
            Map<String, Object> g = good(r, r.s("goodId"));
            Live.place(r.st, g, r.me, r.d("price"), 0);
            return bidResult(r, g);
        });
        route("POST auctionGood/*/shareInfo", r -> {
            Map<String, Object> g = good(r, r.seg.get(0));
            String code = Long.toString(r.st.id() * 7919 + 36L * 36 * 36 * 36 * 36 * 36 * 36 * 36 * 36 * 36 * 36, 36).toUpperCase();
            r.st.t("shares").add(map("shareCode", code, "good_id", g.get("id"), "seller", r.uid(), "price", r.d("price"),
                    "description", r.s("description"), "time", r.st.now()));
            return map("shareCode", code);
        });
        route("GET mine/favorite", r -> {
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> g : r.st.t("goods")) {
                if (list(g, "favorites").contains(r.uid())) {
                    mine.add(g);
                }
            }
            for (Map<String, Object> g : page(mine, r, 20)) {
                Map<String, Object> a = r.st.row("auctions", "id", g.get("auction_id"));
                Map<String, Object> m = map("type", l(a, "auction_type") == 1 ? 1 : 0, "id", g.get("id"), "auction_order", g.get("auction_order"),
                        "good_name", g.get("name"), "start_time", start(r.st, g), "description", g.get("description"), "img_url", images(g).get(0),
                        "state", g.get("state"), "transaction_price", g.get("transaction_price"), "tid", a.get("group_id"), "auction_id", a.get("id"),
                        "deposit", g.get("deposit"));
                if (l(a, "auction_type") == 1) {
                    m.put("auction_deposit_info", deposit(r.st, r.uid(), 0, a, null));
                    m.put("auction_good_deposit_info", deposit(r.st, r.uid(), 1, a, g));
                    m.put("deposit_state", paid(r.st, r.uid(), 1, g.get("id")) == null ? 1 : 0);
                    m.put("vipNumber", deposit(r.st, r.uid(), 0, a, null).get("vipNumber"));
                }
                out.add(m);
            }
            return out;
        });
        route("GET search", r -> {
            if (r.s("type").equals("wiki")) {
                return Discover.wiki(r);
            }
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> g : r.st.t("goods")) {
                if (Discover.words(r.s("q"), g.get("name") + " " + g.get("description"))) {
                    hits.add(g);
                }
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : page(hits, r, 10)) {
                Map<String, Object> a = r.st.row("auctions", "id", g.get("auction_id"));
                out.add(map("auction_id", str(a.get("id")), "group_id", a.get("group_id"), "id", str(g.get("id")), "auction_type", a.get("auction_type"),
                        "description", g.get("description"), "startTime", str(start(r.st, g)), "seller", r.st.user((String) a.get("owner")).get("nick_name"),
                        "state", str(g.get("state")), "urls", images(g)));
            }
            return map("count", hits.size(), "searchResult", out);
        });

        route("GET entrust/add", r -> {
            Map<String, Object> g = good(r, r.s("goodid"));
            if (entrust(r.st, r.uid(), g) != null) {
                throw new AuctionServer.Fail(601, "您已委托过该拍品");
            }
            Map<String, Object> e = map("id", r.st.id(), "goodId", g.get("id"), "groupId", r.s("groupid"), "accid", r.uid(),
                    "price", 0.0, "createTime", r.st.now());
            setEntrust(r, g, e, r.d("price"));
            r.st.t("entrusts").add(e);
            Live.proxy(r.st, g);
            return entrustJson(r.st, e);
        });
        route("GET entrust/update", r -> {
            Map<String, Object> e = myEntrust(r);
            if (((Number) e.get("price")).doubleValue() == r.d("price")) {
                throw new AuctionServer.Fail(602, "委托价与当前委托相同");
            }
            Map<String, Object> g = good(r, str(e.get("goodId")));
            setEntrust(r, g, e, r.d("price"));
            Live.proxy(r.st, g);
            return entrustJson(r.st, e);
        });
        route("GET entrust/delete", r -> {
            Map<String, Object> e = myEntrust(r);
            late(r.st, good(r, str(e.get("goodId"))));
            r.st.t("entrusts").remove(e);
            return map();
        });
        route("GET entrust/get", r -> {
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> all = r.st.rows("entrusts", "goodId", r.s("goodid"));
            all.sort((x, y) -> Double.compare(((Number) y.get("price")).doubleValue(), ((Number) x.get("price")).doubleValue()));
            for (Map<String, Object> e : page(all, r, 20)) {
                out.add(entrustJson(r.st, e));
            }
            return out;
        });

        route("GET auction/deposit", r -> {
            int type = r.i("type");
            Map<String, Object> g = type == 0 ? null : r.st.row("goods", "id", r.s("id"));
            Map<String, Object> a = g != null ? r.st.row("auctions", "id", g.get("auction_id")) : auction(r, r.s("id"));
            return deposit(r.st, r.uid(), type, a, g);
        });
        route("GET deposit/info", r -> {
            Map<String, Object> info = map("sumDeposit", String.format("%.2f", Wallet.deposits(r.st, r.uid())));
            Map<String, Object> dq = deposit(r.st, r.uid(), 2, null, null);
            info.put("delayAuctionQuota", map("deposit", dq.get("deposit"), "ratio", dq.get("ratio"), "quota",
                    ((Number) dq.get("deposit")).doubleValue() * ((Number) dq.get("ratio")).doubleValue(), "remainQuota", dq.get("remainQuota"),
                    "refundDeposit", Math.max(0, ((Number) dq.get("deposit")).doubleValue() - used(r.st, r.uid(), null, null)
                            / Math.max(1, ((Number) dq.get("ratio")).doubleValue()))));
            if (r.has("auctionId")) {
                Map<String, Object> a = auction(r, r.s("auctionId"));
                Map<String, Object> d = deposit(r.st, r.uid(), 0, a, null);
                double total = 0;
                String vip = str(d.get("vipNumber"));
                for (Map<String, Object> x : r.st.rows("deposits", "accid", r.uid())) {
                    Map<String, Object> g = r.st.row("goods", "id", x.get("target"));
                    if (l(x, "type") == 1 && l(x, "state") == 1 && g != null && a.get("id").equals(g.get("auction_id"))) {
                        total += ((Number) x.get("amount")).doubleValue();
                        vip = vip.isEmpty() ? str(x.get("vip")) : vip;
                    }
                }
                boolean won = false;
                for (Map<String, Object> g : goods(r.st, a)) {
                    won |= l(g, "state") == 2 && r.uid().equals(g.get("bidder"));
                }
                Map<String, Object> paid = paid(r.st, r.uid(), 0, a.get("id"));
                info.put("auctionQuota", map("deposit", paid == null ? 0.0 : paid.get("amount"), "quota",
                        paid == null ? 0.0 : ((Number) paid.get("amount")).doubleValue() * l(a, "ratio"), "ratio", a.get("ratio")));
                info.put("state", state(r.st, a));
                info.put("vipNumber", vip);
                info.put("depositState", won ? 1 : 0);
                info.put("auctionGoodsQuota", map("totalDeposit", total));
            }
            return info;
        });
        route("GET deposit/refund", r -> {
            int type = r.i("type");
            if (type == 2) {
                double left = ((Number) deposit(r.st, r.uid(), 2, null, null).get("deposit")).doubleValue();
                double want = r.d("deposit");
                if (want <= 0 || want > left || used(r.st, r.uid(), null, null) > (left - want) * ratio2(r.st)) {
                    throw new AuctionServer.Fail(701, "额度使用中，无法退回保证金");
                }
                Wallet.refundDeposit(r.st, r.me, 2, 0L, want);
                return map();
            }
            Map<String, Object> g = type == 1 ? good(r, r.s("id")) : null;
            Map<String, Object> a = g != null ? r.st.row("auctions", "id", g.get("auction_id")) : auction(r, r.s("id"));
            int s = state(r.st, a);
            if (s == 0 || s == -1 || s == 1 && l(a, "start_time") - r.st.now() <= 1800) {
                throw new AuctionServer.Fail(701, "开拍前半小时至结束期间无法退回保证金");
            }
            for (Map<String, Object> e : r.st.rows("entrusts", "accid", r.uid())) {
                Map<String, Object> eg = r.st.row("goods", "id", e.get("goodId"));
                if (g != null ? eg == g : eg != null && a.get("id").equals(eg.get("auction_id"))) {
                    throw new AuctionServer.Fail(702, "您有拍品设置了委托出价，需删除委托后才可退回保证金");
                }
            }
            Map<String, Object> p = paid(r.st, r.uid(), type, g != null ? g.get("id") : a.get("id"));
            if (p == null) {
                throw new AuctionServer.Fail(600, "没有可退回的保证金");
            }
            Wallet.refundDeposit(r.st, r.me, type, p.get("target"), ((Number) p.get("amount")).doubleValue());
            return map();
        });
        route("GET auction/good/mine/has_pay_deposit/list", r -> lots(r, page(depositLots(r, true), r, 20)));
        route("GET auction/good/mine/no_pay_deposit/list", r -> lots(r, page(depositLots(r, false), r, 16)));
        route("GET auction/good/mine/use_quota/page_list", r -> {
            List<Map<String, Object>> used = new ArrayList<>();
            for (Map<String, Object> g : r.st.t("goods")) {
                boolean in = r.has("auctionId") ? r.s("auctionId").equals(str(g.get("auction_id")))
                        : l(r.st.row("auctions", "id", g.get("auction_id")), "auction_type") >= 2;
                if (r.uid().equals(g.get("bidder")) && l(g, "state") != 3 && in) {
                    used.add(g);
                }
            }
            List<Map<String, Object>> out = lots(r, page(used, r, 20));
            for (Map<String, Object> m : out) {
                m.put("useQuota", m.get("current_price"));
            }
            return map("data", out);
        });
    }

    // ---------------------------------------------------------------- rows

    static long l(Map<String, Object> row, String k) {
        Object v = row.get(k);
        return v == null || str(v).isEmpty() ? 0 : (long) Double.parseDouble(str(v));
    }

    @SuppressWarnings("unchecked")
    static List<String> list(Map<String, Object> row, String k) {
        return (List<String>) row.computeIfAbsent(k, x -> new ArrayList<String>());
    }

    @SuppressWarnings("unchecked")
    static List<String> images(Map<String, Object> g) {
        return (List<String>) g.get("good_image");
    }

    static void toggle(Map<String, Object> row, String k, String accid, boolean on) {
        list(row, k).remove(accid);
        if (on) {
            list(row, k).add(accid);
        }
    }

    static Map<String, Object> auction(AuctionServer.Req r, String id) {
        Map<String, Object> a = r.st.row("auctions", "id", id);
        if (a == null) {
            throw new AuctionServer.Fail(404, "拍卖会不存在");
        }
        return a;
    }

    static Map<String, Object> good(AuctionServer.Req r, String id) {
        Map<String, Object> g = r.st.row("goods", "id", id);
        if (g == null) {
            throw new AuctionServer.Fail(404, "拍品不存在");
        }
        return g;
    }

    private static Map<String, Object> own(AuctionServer.Req r, String id) {
        Map<String, Object> a = auction(r, id);
        if (!r.uid().equals(a.get("owner"))) {
            throw new AuctionServer.Fail(403, "只能修改自己发布的拍卖会");
        }
        return a;
    }

    /** -1 paused, 0 running, 1 not started, 2 ended. */
    static int state(State st, Map<String, Object> a) {
        if (l(a, "ended") == 1) {
            return 2;
        }
        if (st.now() < l(a, "start_time")) {
            return 1;
        }
        if (l(a, "auction_type") != 0 && l(a, "auction_type") != 1 && st.now() >= l(a, "end_time")) {
            return 2;
        }
        return l(a, "paused") == 1 ? -1 : 0;
    }

    static List<Map<String, Object>> goods(State st, Map<String, Object> a) {
        List<Map<String, Object>> out = st.rows("goods", "auction_id", a.get("id"));
        out.sort(Comparator.comparingLong(g -> l(g, "auction_order")));
        return out;
    }

    static List<Map<String, Object>> bids(State st, Map<String, Object> g) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : st.rows("bids", "good_id", g.get("id"))) {
            if (l(b, "revoked") == 0) {
                out.add(b);
            }
        }
        return out;
    }

    static long start(State st, Map<String, Object> g) {
        return l(st.row("auctions", "id", g.get("auction_id")), "start_time");
    }

    private static List<Map<String, Object>> addGoods(AuctionServer.Req r, Map<String, Object> a, List<Object> items) {
        List<Map<String, Object>> out = new ArrayList<>();
        long order = goods(r.st, a).stream().mapToLong(g -> l(g, "auction_order")).max().orElse(0);
        for (Object o : items) {
            Map<?, ?> it = (Map<?, ?>) o;
            long id = r.st.id();
            String desc = str(it.get("description"));
            Map<String, Object> g = map("id", id, "auction_id", a.get("id"), "auction_order", ++order, "name",
                    desc.length() > 10 ? desc.substring(0, 10) : desc, "description", desc, "good_image", new ArrayList<>((List<?>) it.get("good_image")),
                    "start_price", Double.parseDouble(str(it.get("start_price"))), "current_price", 0.0, "transaction_price", 0.0,
                    "freight", it.get("freight") == null || str(it.get("freight")).isEmpty() ? 0.0 : Double.parseDouble(str(it.get("freight"))),
                    "deposit", 0.0, "pay_freight_after_receive", 0L, "state", 1L, "end_state", 0L, "bidder", "", "bid_times", 0L,
                    "favorites", new ArrayList<>(), "reminders", new ArrayList<>(), "attention", new ArrayList<>(), "watchNumbers", 0L, "erollNumbers", 0L);
            r.st.t("goods").add(g);
            out.add(map("id", id, "auction_order", order));
        }
        return out;
    }

    // ---------------------------------------------------------------- JSON forms

    /** model/AuctionGood. */
    static Map<String, Object> lot(AuctionServer.Req r, Map<String, Object> g) {
        Map<String, Object> a = r.st.row("auctions", "id", g.get("auction_id"));
        return map("good_id", g.get("id"), "auction_id", a.get("id"), "erollNumbers", g.get("erollNumbers"), "watchNumbers", g.get("watchNumbers"),
                "good_image", images(g), "order", g.get("auction_order"), "deposit", g.get("deposit"), "start_price", g.get("start_price"),
                "current_price", g.get("current_price"), "transaction_price", g.get("transaction_price"), "state", lotState(r.st, a, g),
                "end_state", g.get("end_state"), "pay_freight_after_receive", g.get("pay_freight_after_receive"), "auctionType", a.get("auction_type"),
                "nowTime", r.st.now() * 1000, "bidTimes", g.get("bid_times"), "startTime", l(a, "start_time") * 1000,
                "endTime", l(g.containsKey("end_time") ? g : a, "end_time") * 1000, "name", g.get("name"), "description", g.get("description"),
                "useQuota", 0.0);
    }

    static List<Map<String, Object>> lots(AuctionServer.Req r, List<Map<String, Object>> goods) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : goods) {
            out.add(lot(r, g));
        }
        return out;
    }

    /** The lot's state as shown: a pending lot of a paused auction shows paused. */
    static long lotState(State st, Map<String, Object> a, Map<String, Object> g) {
        return l(g, "state") == 0 && state(st, a) == -1 ? -1 : l(g, "state");
    }

    /** good/bigpicture: the GoodDetail keys and the BigImageStructure keys. */
    private static Map<String, Object> detail(AuctionServer.Req r, Map<String, Object> g) {
        Map<String, Object> a = r.st.row("auctions", "id", g.get("auction_id"));
        Map<String, Object> top = r.st.user((String) g.get("bidder"));
        // The buyer of a sold lot (BigImageFragment shows user_* as 买受人).
        Map<String, Object> buyer = l(g, "state") == 2 && l(g, "end_state") == 1 ? top : null;
        double mine = 0;
        int myBids = 0;
        for (Map<String, Object> b : bids(r.st, g)) {
            if (r.uid().equals(b.get("accid"))) {
                mine = Math.max(mine, ((Number) b.get("price")).doubleValue());
                myBids++;
            }
        }
        g.put("watchNumbers", l(g, "watchNumbers") + 1);
        Map<String, Object> e = entrust(r.st, r.uid(), g);
        Map<String, Object> m = map("good_image", images(g), "auction_id", str(a.get("id")), "auction_good_id", g.get("id"),
                "auction_order", g.get("auction_order"), "price", g.get("current_price"), "start_price", g.get("start_price"),
                "transaction_price", g.get("transaction_price"), "freight", g.get("freight"), "start_time", a.get("start_time"),
                "end_time", g.getOrDefault("end_time", a.get("end_time")), "nowTime", r.st.now(),
                "pay_freight_after_receive", g.get("pay_freight_after_receive"), "is_remind", list(g, "reminders").contains(r.uid()) ? 1 : 0,
                "state", lotState(r.st, a, g), "is_remainPrice", 0, "auction_state", state(r.st, a), "group_id", a.get("group_id"),
                "group_owner_uid", a.get("owner"), "description", g.get("description"), "auctionGoodName", g.get("name"),
                "enrollNumbers", g.get("erollNumbers"), "is_favorite", list(g, "favorites").contains(r.uid()) ? 1 : 0,
                "watchNumbers", g.get("watchNumbers"), "auctionType", a.get("auction_type"), "bidTimes", g.get("bid_times"),
                "is_attention", list(g, "attention").contains(r.uid()) ? 1 : 0, "myCurrentPrice", mine, "myBidTimes", myBids,
                "auction_deposit_info", deposit(r.st, r.uid(), l(a, "auction_type") >= 2 ? 2 : 0, a, null),
                "auction_good_deposit_info", depositString(deposit(r.st, r.uid(), 1, a, g)),
                "user_favicon", buyer == null ? "" : buyer.get("favicon_url"), "user_nickname", buyer == null ? "" : buyer.get("nick_name"),
                "user_id", buyer == null ? null : buyer.get("accid"),
                "commission_percent", str(((Number) a.get("commission_percent")).doubleValue()), "goodID", str(g.get("id")));
        if (top != null) {
            m.put("currentPriceBidUser", map("uid", top.get("accid"), "nickName", top.get("nick_name")));
        }
        if (e != null) {
            m.put("entrust", entrustJson(r.st, e));
        }
        return m;
    }

    private static Map<String, Object> depositString(Map<String, Object> d) {
        d.put("deposit", str(d.get("deposit")));
        return d;
    }

    /** model/AuctionPreviewInfo (the app adds auction_id and group_id itself). */
    private static Map<String, Object> preview(AuctionServer.Req r, Map<String, Object> a) {
        Map<String, Object> g = r.st.group((String) a.get("group_id"));
        a.put("clicking_times", l(a, "clicking_times") + 1);
        List<Object> data = new ArrayList<>();
        long attention = 0;
        long watch = 0;
        long enroll = 0;
        for (Map<String, Object> x : goods(r.st, a)) {
            data.add(map("description", x.get("description"), "auction_good_id", x.get("id"), "image_list", images(x),
                    "price", str(x.get("start_price")), "freight", str(x.get("freight")), "pay_freight_after_receive", x.get("pay_freight_after_receive")));
            attention += list(x, "attention").contains(r.uid()) ? 1 : 0;
            watch += l(x, "watchNumbers");
            enroll += l(x, "erollNumbers");
        }
        Map<String, Object> d = deposit(r.st, r.uid(), l(a, "auction_type") >= 2 ? 2 : 0, a, null);
        return map("auction_id", l(a, "id"), "group_id", a.get("group_id"), "auction_title", a.get("auction_title"),
                "introduction", a.get("introduction"), "more_introduction", a.get("more_introduction"), "state", state(r.st, a),
                "group_owner_uid", a.get("owner"), "is_remind", list(a, "reminders").contains(r.uid()) ? 1 : 0, "watchNumbers", watch,
                "erollNumbers", enroll, "auction_price", Groups.bidset(g), "name", g.get("name"), "favicon_url", g.get("favicon_url"),
                "auction_type", a.get("auction_type"), "number", data.size(), "max_order", data.size(), "commission_percent", a.get("commission_percent"),
                "commission_rule_contents", "成交价的" + Math.round(((Number) a.get("commission_percent")).doubleValue() * 100) + "%",
                "more_commission_rules", a.get("more_commission_rules"), "start_time", l(a, "start_time") * 1000, "end_time", l(a, "end_time") * 1000,
                "create_time", l(a, "create_time") * 1000, "front_cover", a.get("front_cover"), "browsing_times", a.get("browsing_times"),
                "sharing_times", a.get("sharing_times"), "clicking_times", a.get("clicking_times"), "myAttentionCount", attention,
                "companyName", r.st.user((String) a.get("owner")).get("nick_name"), "auction_rule", a.get("auction_rule"),
                "data_list", data, "discount_time", 0, "discount_percent", 0, "discount_time2", 0, "discount_percent2", 0,
                "days_for_deposit_confiscate", 3, "deposit", a.get("deposit"), "vipNumber", d.get("vipNumber").toString().isEmpty() ? 0 : d.get("vipNumber"));
    }

    // ---------------------------------------------------------------- deposits and quota

    /** The paid deposit row of this kind (0 auction quota, 1 lot, 2 delay quota) and target, or null. */
    static Map<String, Object> paid(State st, String accid, int type, Object target) {
        for (Map<String, Object> d : st.rows("deposits", "accid", accid)) {
            if (l(d, "type") == type && l(d, "state") == 1 && (type == 2 || str(target).equals(str(d.get("target"))))) {
                return d;
            }
        }
        return null;
    }

    static long ratio2(State st) {
        for (Map<String, Object> a : st.t("auctions")) {
            if (l(a, "auction_type") >= 2) {
                return l(a, "ratio");
            }
        }
        return 10;
    }

    /** model/Deposit of one kind: state 0 paid / nothing to pay, 1 to pay. */
    static Map<String, Object> deposit(State st, String accid, int type, Map<String, Object> a, Map<String, Object> g) {
        if (type == 2) {
            double sum = 0;
            for (Map<String, Object> d : st.rows("deposits", "accid", accid)) {
                sum += l(d, "type") == 2 && l(d, "state") == 1 ? ((Number) d.get("amount")).doubleValue() : 0;
            }
            long ratio = a == null ? ratio2(st) : l(a, "ratio");
            return map("state", sum > 0 ? 0 : 1, "auctionOrGoodState", a == null ? 0 : state(st, a), "vipNumber", sum > 0 ? accid : "",
                    "ratio", ratio, "deposit", sum, "remainQuota", Math.max(0, sum * ratio - used(st, accid, null, null)));
        }
        double need = type == 1 ? ((Number) g.get("deposit")).doubleValue() : ((Number) a.get("deposit")).doubleValue();
        Map<String, Object> p = paid(st, accid, type, type == 1 ? g.get("id") : a.get("id"));
        long ratio = need <= 0 ? -1 : type == 1 ? 1 : l(a, "ratio");
        double quota = p == null ? 0 : ((Number) p.get("amount")).doubleValue() * Math.max(ratio, 0);
        return map("state", p != null || need <= 0 ? 0 : 1, "auctionOrGoodState", type == 1 ? l(g, "state") : state(st, a),
                "vipNumber", p == null ? "" : str(p.get("vip")), "ratio", ratio, "deposit", need,
                "remainQuota", Math.max(0, quota - used(st, accid, a, g)));
    }

    /** Prices of the lots the account leads or won unpaid: in one auction, or in all delay/limit auctions (a == null). */
    static double used(State st, String accid, Map<String, Object> a, Map<String, Object> except) {
        double sum = 0;
        for (Map<String, Object> g : st.t("goods")) {
            Map<String, Object> ga = st.row("auctions", "id", g.get("auction_id"));
            boolean mine = a == null ? l(ga, "auction_type") >= 2 : ga == a;
            if (mine && g != except && accid.equals(g.get("bidder")) && (l(g, "state") == 0 || l(g, "state") == 2 && unpaid(st, g))) {
                sum += ((Number) g.get("current_price")).doubleValue();
            }
        }
        return sum;
    }

    private static boolean unpaid(State st, Map<String, Object> g) {
        Map<String, Object> o = st.row("orders", "good_id", g.get("id"));
        return o != null && l(o, "state") == 0;
    }

    /** The quota left for a bid on the lot: 700 when a deposit is needed and missing or too small. */
    static void checkQuota(State st, String accid, Map<String, Object> g, double price) {
        Map<String, Object> a = st.row("auctions", "id", g.get("auction_id"));
        Map<String, Object> d = deposit(st, accid, l(a, "auction_type") >= 2 ? 2 : 0, a, g);
        if (((Number) d.get("ratio")).longValue() != -1 && price > ((Number) d.get("remainQuota")).doubleValue()) {
            throw new AuctionServer.Fail(700, "保证金额度不足");
        }
        if (((Number) g.get("deposit")).doubleValue() > 0 && paid(st, accid, 1, g.get("id")) == null) {
            throw new AuctionServer.Fail(700, "请先缴纳该拍品的特别保证金");
        }
    }

    private static List<Map<String, Object>> depositLots(AuctionServer.Req r, boolean paid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : goods(r.st, auction(r, r.s("auctionId")))) {
            if (((Number) g.get("deposit")).doubleValue() > 0 && (paid(r.st, r.uid(), 1, g.get("id")) != null) == paid && (paid || l(g, "state") >= 0 && l(g, "state") <= 1)) {
                out.add(g);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- entrusts

    static Map<String, Object> entrust(State st, String accid, Map<String, Object> g) {
        for (Map<String, Object> e : st.rows("entrusts", "goodId", g.get("id"))) {
            if (accid.equals(e.get("accid"))) {
                return e;
            }
        }
        return null;
    }

    private static Map<String, Object> myEntrust(AuctionServer.Req r) {
        Map<String, Object> e = r.st.row("entrusts", "id", r.s("entrustid"));
        if (e == null || !r.uid().equals(e.get("accid"))) {
            throw new AuctionServer.Fail(600, "委托不存在");
        }
        return e;
    }

    private static void late(State st, Map<String, Object> g) {
        Map<String, Object> a = st.row("auctions", "id", g.get("auction_id"));
        if (l(g, "state") >= 2 || l(a, "auction_type") <= 1 && l(a, "start_time") - st.now() <= 1800) {
            throw new AuctionServer.Fail(604, "开拍前半小时内不能修改委托");
        }
    }

    private static void setEntrust(AuctionServer.Req r, Map<String, Object> g, Map<String, Object> e, double price) {
        late(r.st, g);
        Map<String, Object> grp = r.st.group((String) r.st.row("auctions", "id", g.get("auction_id")).get("group_id"));
        double min = l(g, "bid_times") == 0 ? ((Number) g.get("start_price")).doubleValue()
                : ((Number) g.get("current_price")).doubleValue() + Groups.step(grp, ((Number) g.get("current_price")).doubleValue());
        List<Long> ladder = Groups.ladder(grp);
        if (price < min || !ladder.contains((long) price) || price != Math.rint(price)) {
            long next = ladder.stream().filter(p -> p >= Math.max(price, min)).findFirst().orElse((long) min);
            throw new AuctionServer.Fail(608, String.valueOf(next));
        }
        for (Map<String, Object> o : r.st.rows("entrusts", "goodId", g.get("id"))) {
            if (o != e && ((Number) o.get("price")).doubleValue() >= price) {
                throw new AuctionServer.Fail(606, "已有更高或相同的委托价，请提高委托价");
            }
        }
        try {
            checkQuota(r.st, r.uid(), g, price);
        } catch (AuctionServer.Fail f) {
            throw new AuctionServer.Fail(607, f.getMessage());
        }
        e.put("price", price);
    }

    /** The Entrust model: id, price, remainQuota and the lot. */
    static Map<String, Object> entrustJson(State st, Map<String, Object> e) {
        Map<String, Object> g = st.row("goods", "id", e.get("goodId"));
        Map<String, Object> a = st.row("auctions", "id", g.get("auction_id"));
        Map<String, Object> d = deposit(st, (String) e.get("accid"), l(a, "auction_type") >= 2 ? 2 : 0, a, g);
        return map("id", e.get("id"), "price", e.get("price"), "remainQuota", d.get("remainQuota"));
    }

    /** model/Bid after a delay-auction bid. */
    private static Map<String, Object> bidResult(AuctionServer.Req r, Map<String, Object> g) {
        Map<String, Object> top = r.st.user((String) g.get("bidder"));
        Map<String, Object> e = entrust(r.st, r.uid(), g);
        List<Map<String, Object>> bids = bids(r.st, g);
        Map<String, Object> last = bids.get(bids.size() - 1);
        double mine = 0;
        for (Map<String, Object> b : bids) {
            mine = r.uid().equals(b.get("accid")) ? Math.max(mine, ((Number) b.get("price")).doubleValue()) : mine;
        }
        int beyond = r.uid().equals(g.get("bidder")) ? 0 : l(last, "source") == 1 && mine == ((Number) g.get("current_price")).doubleValue() ? 2 : 1;
        Map<String, Object> m = map("entrustBeyond", beyond, "price", g.get("current_price"), "source", last.get("source"),
                "bidTimes", g.get("bid_times"), "remainQuota", deposit(r.st, r.uid(), 2, r.st.row("auctions", "id", g.get("auction_id")), g).get("remainQuota"),
                "myCurrentPrice", mine, "currentPriceBidUser", map("uid", top.get("accid"), "nickName", top.get("nick_name")));
        if (e != null) {
            m.put("entrust", entrustJson(r.st, e));
        }
        return m;
    }
}
