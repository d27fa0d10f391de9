// Stand-in backend (see AuctionServer): orders (transactions) from won lots, private sales and
// resale share codes; their state changes between buyer and seller, shipping and balance payment;
// the deposits that unpaid wins lose.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.AuctionServer.map;
import static server.AuctionServer.page;
import static server.AuctionServer.route;
import static server.AuctionServer.str;
import static server.Auctions.l;

class Orders {
    private static final long DAY = 86400;

    static void register() {
        route("POST transaction", r -> {
            String seller = r.has("seller_id") ? r.s("seller_id") : r.uid();
            String buyer = r.has("buyer_id") ? r.s("buyer_id") : r.uid();
            Account.user(r, seller);
            Account.user(r, buyer);
            List<String> images = new ArrayList<>();
            for (Object o : r.list("favicon")) {
                images.add(str(o));
            }
            Map<String, Object> o = add(r.st, buyer, seller, r.s("description"), r.d("price"), r.d("freight"), images);
            return map("transaction_id", str(o.get("transaction_id")));
        });
        route("GET transaction/info", r -> {
            Map<String, Object> o = order(r, r.s("transaction_id"));
            Map<String, Object> m = json(r.st, o, r.uid().equals(o.get("seller")));
            m.put("auction_good_id", str(o.get("good_id")));
            return m;
        });
        route("POST transaction/state", r -> {
            Map<String, Object> o = order(r, r.s("transaction_id"));
            boolean buyer = r.uid().equals(o.get("buyer"));
            long from = l(o, "state");
            long to = r.l("state");
            boolean ok = buyer ? from == 0 && to == 7 || from == 1 && to == 4 || from == 2 && (to == 5 || to == 3) || from == 8 && (to == -1 || to == 0)
                    : from == 0 && to == 8 || (from == 4 || from == 5) && to == 6 || from == 5 && to == 2 || from == 4 && to == 1
                    || from == 7 && (to == -1 || to == 0);
            if (!ok) {
                throw new AuctionServer.Fail(463, "订单状态已变化，请刷新");
            }
            if (to == 3 || to == 6) {
                Account.checkTradePassword(r.me, r.s("transaction_password"));
            }
            if (from == 5 && to == 2 || from == 4 && to == 1) {
                o.put("type", r.has("type") ? r.s("type") : o.get("type"));
                o.put("postid", r.has("postid") ? r.s("postid") : o.get("postid"));
            }
            change(r.st, o, to);
            return map("state", to);
        });
        route("POST transaction/state2", r -> {
            List<Object> out = new ArrayList<>();
            for (Object id : r.list("transaction_id")) {
                Map<String, Object> o = order(r, str(id));
                if (!r.uid().equals(o.get("seller")) || l(o, "state") != 1) {
                    throw new AuctionServer.Fail(463, "订单状态已变化，请刷新");
                }
                o.put("type", r.s("type"));
                o.put("postid", r.s("postid"));
                change(r.st, o, 2);
                out.add(str(id));
            }
            return out;
        });
        route("POST transaction/remindsend", r -> {
            Map<String, Object> o = order(r, r.s("transaction_id"));
            if (l(o, "state") != 1 || !r.uid().equals(o.get("buyer"))) {
                throw new AuctionServer.Fail(463, "订单状态已变化，请刷新");
            }
            if (l(o, "remind_day") == r.st.now() / DAY) {
                throw new AuctionServer.Fail(462, "每天只能提醒一次");
            }
            o.put("remind_day", r.st.now() / DAY);
            push(r.st, o, 102, (String) o.get("seller"));
            return map();
        });
        route("POST transaction/postpone", r -> {
            Map<String, Object> o = order(r, r.s("transaction_id"));
            if (l(o, "state") != 2 || !r.uid().equals(o.get("buyer"))) {
                throw new AuctionServer.Fail(463, "订单状态已变化，请刷新");
            }
            if (l(o, "postponed") == 1) {
                throw new AuctionServer.Fail(479, "每个订单只能延长一次收货");
            }
            o.put("postponed", 1L);
            push(r.st, o, 103, (String) o.get("seller"));
            return map();
        });
        route("GET transaction/buygood", r -> list(r, "buyer", false));
        route("GET transaction/sellgood", r -> list(r, "seller", true));
        route("GET transaction/express_company", r -> r.st.t("express"));
        route("POST transaction/confirm", r -> {
            Map<String, Object> ad = null;
            for (Map<String, Object> x : Account.list(r.me, "addresses")) {
                ad = r.s("address_id").equals(str(x.get("address_id"))) ? x : ad;
            }
            if (r.has("address_id") && ad == null) {
                throw new AuctionServer.Fail(404, "收货地址不存在");
            }
            List<Object> ids = new ArrayList<>();
            List<Map<String, Object>> items = new ArrayList<>();
            for (Object id : r.list("transaction_ids")) {
                Map<String, Object> o = order(r, str(id));
                if (!r.uid().equals(o.get("buyer")) || l(o, "state") != 0) {
                    throw new AuctionServer.Fail(463, "订单状态已变化，请刷新");
                }
                if (ad != null) {
                    o.put("address", ad);
                }
                Map<String, Object> m = json(r.st, o, false);
                m.put("auction_good_id", str(o.get("good_id")));
                ids.add(o.get("transaction_id"));
                items.add(m);
            }
            if (items.isEmpty()) {
                throw new AuctionServer.Fail(404, "订单不存在");
            }
            Object combined = ids.get(0);
            if (ids.size() > 1) {
                combined = r.st.id();
                r.st.t("bills").add(map("transaction_id", combined, "kind", "order", "accid", r.uid(), "orders", ids, "time", r.st.now()));
            }
            Map<String, Object> first = items.get(0);
            return map("combined_transaction_id", str(combined), "items", items, "receiver_name", first.get("receiver_name"),
                    "receiver_phone_number", first.get("receiver_phone_number"), "receiver_full_address", first.get("receiver_full_address"));
        });
        route("POST transaction.share", r -> {
            Map<String, Object> s = r.st.row("shares", "shareCode", r.s("shareCode"));
            if (s == null) {
                throw new AuctionServer.Fail(404, "分享码无效");
            }
            if (s.get("transaction_id") == null) {
                Map<String, Object> g = r.st.row("goods", "id", s.get("good_id"));
                Map<String, Object> o = add(r.st, r.uid(), (String) s.get("seller"), (String) s.get("description"),
                        ((Number) s.get("price")).doubleValue(), ((Number) g.get("freight")).doubleValue(), Auctions.images(g));
                s.put("transaction_id", o.get("transaction_id"));
            }
            return map("transactionId", str(s.get("transaction_id")));
        });
    }

    /** An order still running (not done, refunded or cancelled). */
    static boolean open(Map<String, Object> o) {
        long s = l(o, "state");
        return s != 3 && s != 6 && s != -1;
    }

    static double total(Map<String, Object> o) {
        return ((Number) o.get("price")).doubleValue() + ((Number) o.get("freight")).doubleValue() + ((Number) o.getOrDefault("commission", 0.0)).doubleValue();
    }

    private static Map<String, Object> order(AuctionServer.Req r, String id) {
        Map<String, Object> o = r.st.row("orders", "transaction_id", id);
        if (o == null || !r.uid().equals(o.get("buyer")) && !r.uid().equals(o.get("seller"))) {
            throw new AuctionServer.Fail(404, "订单不存在");
        }
        return o;
    }

    private static Map<String, Object> add(State st, String buyer, String seller, String desc, double price, double freight, List<String> images) {
        Map<String, Object> o = map("transaction_id", st.id(), "buyer", buyer, "seller", seller, "good_id", st.id(), "auction_id", 0L, "group_id", "",
                "description", desc, "good_name", desc, "favicon", images, "price", price, "freight", freight, "commission", 0.0, "state", 0L,
                "create_time", st.now(), "pay_time", 0L, "send_time", 0L, "finish_time", 0L, "type", "", "postid", "", "is_private", 1L,
                "remind_day", -1L, "postponed", 0L, "payment_type", 0L, "auction_order", 0L);
        st.t("orders").add(o);
        push(st, o, 104, buyer);
        return o;
    }

    /** The order of a won lot: pushes 104 to the buyer and 105 to the seller. */
    static void create(State st, String buyer, String seller, Map<String, Object> g, Map<String, Object> a) {
        Map<String, Object> o = map("transaction_id", st.id(), "buyer", buyer, "seller", seller, "good_id", g.get("id"), "auction_id", a.get("id"),
                "group_id", a.get("group_id"), "description", g.get("description"), "good_name", g.get("name"), "favicon", Auctions.images(g),
                "price", g.get("current_price"), "freight", g.get("freight"),
                "commission", Math.round(((Number) g.get("current_price")).doubleValue() * ((Number) a.get("commission_percent")).doubleValue() * 100) / 100.0,
                "state", 0L, "create_time", st.now(), "pay_time", 0L, "send_time", 0L, "finish_time", 0L, "type", "", "postid", "", "is_private", 0L,
                "remind_day", -1L, "postponed", 0L, "payment_type", 0L, "auction_order", g.get("auction_order"));
        st.t("orders").add(o);
        push(st, o, 104, buyer);
        push(st, o, 105, seller);
    }

    /**
     * Won lots left unpaid: on the last day of the payment time (the property auction.payTime in seconds, 3 days by default)
     * the buyer is reminded (128) while a deposit is at stake; past it the lot's deposit (129/130) and the session's or delay
     * quota's deposit (131/132) go, one a tick, to the seller's balance.
     */
    static void overdue(State st) {
        long payTime = Long.getLong("auction.payTime", 3 * DAY);
        for (Map<String, Object> o : st.t("orders")) {
            Map<String, Object> g = st.row("goods", "id", o.get("good_id"));
            Map<String, Object> a = st.row("auctions", "id", o.get("auction_id"));
            if (l(o, "state") != 0 || g == null || a == null) {
                continue;
            }
            String buyer = (String) o.get("buyer");
            Map<String, Object> held = null;
            for (Map<String, Object> d : st.rows("deposits", "accid", buyer)) {
                long type = l(d, "type");
                held = held == null && l(d, "state") == 1 && (type == 2 ? l(a, "auction_type") >= 2
                        : str(d.get("target")).equals(str(type == 1 ? g.get("id") : a.get("id")))) ? d : held;
            }
            long left = l(o, "create_time") + payTime - st.now();
            if (held == null || left > DAY || left > 0 && l(o, "deposit_reminded") == 1) {
                continue;
            }
            if (left > 0) {
                o.put("deposit_reminded", 1L);
                st.push(List.of(buyer), 128);
                continue;
            }
            double amount = ((Number) held.get("amount")).doubleValue();
            held.put("state", 2L);
            Map<String, Object> seller = st.user((String) o.get("seller"));
            Wallet.change(st, seller, amount, "保证金罚没 " + st.user(buyer).get("nick_name"), 9);
            Map<String, Object> lot = map("id", str(g.get("id")), "auctionOrder", str(g.get("auction_order")));
            Map<String, Object> who = map("accid", buyer, "nick_name", st.user(buyer).get("nick_name"));
            boolean ofLot = l(held, "type") == 1;
            st.push(List.of(buyer), ofLot ? 130 : 132, "auction_good", lot, "auction_id", a.get("id"));
            st.push(List.of((String) seller.get("accid")), ofLot ? 129 : 131, "auction_good", lot, "buyer", who, "auction_id", a.get("id"));
            return;
        }
    }

    /** Marks the order paid (payment type 0 WeChat, 2 balance): takes the buyer's money, tells the seller. */
    static void pay(State st, Map<String, Object> o, int paymentType) {
        Map<String, Object> buyer = st.user((String) o.get("buyer"));
        if (paymentType == 2) {
            Wallet.change(st, buyer, -total(o), "购买 " + o.get("good_name"), 0, o);
        }
        o.put("payment_type", (long) paymentType);
        change(st, o, 1);
    }

    private static void change(State st, Map<String, Object> o, long to) {
        long from = l(o, "state");
        o.put("state", to);
        String buyer = (String) o.get("buyer");
        String seller = (String) o.get("seller");
        if (to == 1 && from == 0) {
            o.put("pay_time", st.now());
            push(st, o, 107, seller);
        } else if (to == 2 && from == 1) {
            o.put("send_time", st.now());
            push(st, o, 108, buyer);
        } else if (to == 3) {
            o.put("finish_time", st.now());
            Wallet.change(st, st.user(seller), total(o), "出售 " + o.get("good_name"), 1, o);
            push(st, o, 109, seller);
        } else if (to == 4 || to == 5) {
            push(st, o, 110, seller);
        } else if (to == 6) {
            o.put("finish_time", st.now());
            if (l(o, "payment_type") == 2) {
                Wallet.change(st, st.user(buyer), total(o), "退款 " + o.get("good_name"), 4, o);
            }
            push(st, o, 111, buyer);
        } else if (to == 1 || to == 2) {
            push(st, o, 112, buyer);
        } else if (to == 7 || to == 8) {
            push(st, o, 125, to == 7 ? seller : buyer);
        } else if (to == -1) {
            o.put("finish_time", st.now());
            push(st, o, 106, from == 7 ? buyer : seller);
        } else if (to == 0) {
            push(st, o, 124, from == 7 ? buyer : seller);
        }
    }

    /** A push about the order (transaction{transactionId, seller, buyer, auctionGood}). */
    static void push(State st, Map<String, Object> o, int type, String to) {
        Map<String, Object> b = st.user((String) o.get("buyer"));
        Map<String, Object> s = st.user((String) o.get("seller"));
        Map<String, Object> g = map("description", o.get("description"), "favicon_url", images(o).isEmpty() ? "" : images(o).get(0),
                "current_price", o.get("price"), "freight", o.get("freight"));
        st.push(List.of(to), type, "transaction", map("transactionId", str(o.get("transaction_id")), "tid", o.get("group_id"),
                "is_private", o.get("is_private"), "seller", map("accid", s.get("accid"), "nick_name", s.get("nick_name")),
                "buyer", map("accid", b.get("accid"), "nick_name", b.get("nick_name")), "auctionGood", g));
    }

    @SuppressWarnings("unchecked")
    private static List<String> images(Map<String, Object> o) {
        return (List<String>) o.get("favicon");
    }

    private static List<Object> list(AuctionServer.Req r, String side, boolean seller) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> o : r.st.rows("orders", side, r.uid())) {
            long s = l(o, "state");
            long want = r.has("state") ? r.l("state") : -1;
            if (want == -1 || s == want || want == 1 && s == 4 || want == 2 && s == 5) {
                mine.add(0, o);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : page(mine, r, 100)) {
            out.add(json(r.st, o, seller));
        }
        return out;
    }

    /** TransactionBuyerStructure (plus the buyer keys for the seller's list; times in ms, receipt due 7 days after shipping); the receiver is the order's chosen address or the buyer's first. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> json(State st, Map<String, Object> o, boolean seller) {
        Map<String, Object> s = st.user((String) o.get("seller"));
        Map<String, Object> b = st.user((String) o.get("buyer"));
        Map<String, Object> a = st.row("auctions", "id", o.get("auction_id"));
        Map<String, Object> g = st.group((String) o.get("group_id"));
        List<Map<String, Object>> addr = Account.list(b, "addresses");
        Map<String, Object> ad = o.containsKey("address") ? (Map<String, Object>) o.get("address") : addr.isEmpty() ? map() : addr.get(0);
        long sent = l(o, "send_time");
        Map<String, Object> m = map("transaction_id", str(o.get("transaction_id")), "state", o.get("state"), "description", o.get("description"),
                "good_name", o.get("good_name"), "favicon_url", images(o).isEmpty() ? "" : images(o).get(0), "image_list", images(o),
                "transaction_price", o.get("price"), "freight", o.get("freight"), "commission", o.get("commission"),
                "pay_freight_after_receive", 0, "source", l(o, "is_private") == 1 ? 1 : 0, "type", o.get("type"), "postid", o.get("postid"),
                "seller_id", s.get("accid"), "seller_name", s.get("nick_name"), "seller_favicon", s.get("favicon_url"),
                "receiver_name", ad.getOrDefault("receiver_name", b.get("nick_name")), "receiver_phone_number", ad.getOrDefault("receiver_phone_number", b.get("phone")),
                "receiver_full_address", ad.getOrDefault("receiver_full_address", ""), "transaction_create_time", l(o, "create_time") * 1000,
                "transaction_time", l(o, "pay_time") * 1000, "transaction_finish_time", l(o, "finish_time") * 1000,
                "transaction_expect_finish_time", sent == 0 ? 0 : (sent + (7 + 3 * l(o, "postponed")) * DAY) * 1000,
                "auction_order", o.get("auction_order"), "is_special", a != null && l(a, "auction_type") == 1 ? 1 : 0,
                "auction_type", a == null ? 0 : a.get("auction_type"), "auction_id", a == null ? 0 : a.get("id"),
                "auction_title", a == null ? "" : a.get("auction_title"), "auction_endtime", a == null ? 0 : a.get("end_time"),
                "group_id", g == null ? 0 : Long.parseLong((String) g.get("tid")), "group_name", g == null ? "" : g.get("name"),
                "group_icon", g == null ? "" : g.get("favicon_url"), "group_anno", g == null ? "" : g.get("announcement"),
                "is_private", o.get("is_private"), "payment_type", o.get("payment_type"));
        if (seller) {
            m.put("buyer_id", b.get("accid"));
            m.put("buyer_name", b.get("nick_name"));
            m.put("buyer_favicon", b.get("favicon_url"));
        }
        return m;
    }
}
