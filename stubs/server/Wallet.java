// Stand-in backend (see AuctionServer): balance and ledger, bills (orders, combined orders, deposits,
// recharges) paid from the balance or through WeChat Pay / UnionPay, deposit refunds. Neither
// payment service exists here: a payment (State table "payments", keyed by out_trade_no = the
// transaction id) stays NOTPAY unless a test sets its state to SUCCESS; the next query then pays the bill.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static server.AuctionServer.map;
import static server.AuctionServer.page;
import static server.AuctionServer.route;
import static server.AuctionServer.str;
import static server.Auctions.l;

class Wallet {
    static void register() {
        route("GET mine/transaction/details", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            int type = r.i("transaction_type");
            for (Map<String, Object> x : r.st.rows("ledger", "accid", r.uid())) {
                boolean income = List.of(1L, 2L, 4L, 7L, 9L).contains(l(x, "state"));
                if (type == 0 || type == 2 && income || type == 1 && !income) {
                    // The app reads the ledger's transaction_time in milliseconds.
                    Map<String, Object> y = new java.util.LinkedHashMap<>(x);
                    y.put("transaction_time", l(x, "transaction_time") * 1000);
                    mine.add(0, y);
                }
            }
            return map("data", page(mine, r, 20));
        });
        route("POST transaction/pay/balance", r -> {
            Map<String, Object> b = bill(r.st, r.uid(), r.s("transaction_id"));
            if (!open(r.st, b) || "recharge".equals(b.get("kind"))) {
                throw new AuctionServer.Fail(423, "订单已支付");
            }
            Account.checkTradePassword(r.me, r.s("transaction_password"));
            if (((Number) r.me.get("balance")).doubleValue() < due(r.st, b)) {
                throw new AuctionServer.Fail(418, "余额不足");
            }
            settle(r.st, b, 2);
            return map("balance", r.me.get("balance"));
        });
        route("GET transaction/balance/deposit", r -> map("transaction_id", str(newBill(r, "deposit", r.i("type"), r.s("id"), r.d("deposit")).get("transaction_id"))));
        route("POST mine/recharge", r -> {
            if (r.d("amount") <= 0) {
                throw new AuctionServer.Fail(482, "请输入充值金额");
            }
            return map("transaction_id", str(newBill(r, "recharge", r.i("type"), 0L, r.d("amount")).get("transaction_id")));
        });
        route("GET transaction/pay/wechat/order", r -> {
            Map<String, Object> b = bill(r.st, r.uid(), r.s("transaction_id"));
            if (!open(r.st, b)) {
                throw new AuctionServer.Fail(446, "微信订单已支付");
            }
            return prepay(r, r.s("transaction_id"));
        });
        route("GET transaction/wechat/deposit", r -> {
            Map<String, Object> p = prepay(r, str(newBill(r, "deposit", r.i("type"), r.s("id"), r.d("deposit")).get("transaction_id")));
            p.put("transaction_id", p.remove("out_trade_no"));
            return p;
        });
        route("GET transaction/wechat/query", Wallet::query);
        route("GET transaction/unionpay/order", r -> {
            if (!open(r.st, bill(r.st, r.uid(), r.s("transaction_id")))) {
                throw new AuctionServer.Fail(423, "订单已支付");
            }
            return map("tn", payment(r, r.s("transaction_id"), 3).get("tn"));
        });
        route("GET transaction/unionpay/deposit", r -> {
            String id = str(newBill(r, "deposit", r.i("type"), r.s("id"), r.d("deposit")).get("transaction_id"));
            return map("tn", payment(r, id, 3).get("tn"), "transaction_id", id);
        });
        route("GET transaction/unionpay/query", Wallet::query);
        route("GET transaction/deposits", r -> {
            List<Map<String, Object>> mine = new ArrayList<>(r.st.rows("deposits", "accid", r.uid()));
            Collections.reverse(mine);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> d : page(mine, r, 10)) {
                Map<String, Object> g = l(d, "type") == 1 ? r.st.row("goods", "id", d.get("target")) : null;
                Map<String, Object> a = g != null ? r.st.row("auctions", "id", g.get("auction_id")) : r.st.row("auctions", "id", d.get("target"));
                out.add(map("id", str(d.get("target")), "amount", str(d.get("amount")), "auction_order", g == null ? "" : str(g.get("auction_order")),
                        "description", g != null ? g.get("description") : a != null ? a.get("auction_title") : "延时拍额度保证金",
                        "nick_name", r.me.get("nick_name"), "group_id", a == null ? "" : a.get("group_id"), "state", str(d.get("state")),
                        "type", g == null ? "0" : "1", "identity", "0", "time", str(d.get("time"))));
            }
            return out;
        });
    }

    /** A payment at an outside service (channel 0 WeChat, 3 UnionPay) for the bill, unpaid (NOTPAY) until a test sets it SUCCESS. */
    private static Map<String, Object> payment(AuctionServer.Req r, String no, int channel) {
        r.st.t("payments").removeIf(p -> no.equals(p.get("out_trade_no")));
        Map<String, Object> p = map("out_trade_no", no, "channel", (long) channel, "accid", r.uid(), "state", "NOTPAY", "applied", 0L, "time", r.st.now(),
                "prepayid", "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 24), "tn", String.format("%021d", r.st.id()));
        r.st.t("payments").add(p);
        return p;
    }

    private static Map<String, Object> prepay(AuctionServer.Req r, String no) {
        String prepay = (String) payment(r, no, 0).get("prepayid");
        String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String ts = String.valueOf(r.st.now());
        // The sign is only the first 32 hex characters, upper-cased, of a SHA-256 hash of the
        // prepayid, nonce and timestamp, with no merchant key, and the reply has no appid. WeChat
        // Pay instead signs these app payment fields with the merchant's key: MD5 or HMAC-SHA256
        // over the sorted key=value pairs, or RSA in its newer API.
        return map("out_trade_no", no, "partnerid", "1900000109", "prepayid", prepay, "package", "Sign=WXPay", "noncestr", nonce,
                "timestamp", ts, "sign", State.sha256(prepay + nonce + ts).substring(0, 32).toUpperCase());
    }

    /** The payment's state; the first query after it became SUCCESS pays the bill. */
    private static Object query(AuctionServer.Req r) {
        Map<String, Object> p = r.st.row("payments", "out_trade_no", r.s("transaction_id"));
        if (p == null || !r.uid().equals(p.get("accid"))) {
            throw new AuctionServer.Fail(404, "支付单不存在");
        }
        if ("SUCCESS".equals(p.get("state")) && l(p, "applied") == 0) {
            p.put("applied", 1L);
            settle(r.st, bill(r.st, r.uid(), str(p.get("out_trade_no"))), (int) l(p, "channel"));
        }
        return map("state", p.get("state"));
    }

    /** A bill of "bills": a deposit (type 0 auction quota, 1 lot, 2 delay quota; target the auction or lot id) or a recharge (type = channel). */
    private static Map<String, Object> newBill(AuctionServer.Req r, String kind, int type, Object target, double amount) {
        if (kind.equals("deposit") && type != 2 && Auctions.paid(r.st, r.uid(), type, target) != null) {
            throw new AuctionServer.Fail(423, "保证金已缴纳");
        }
        Map<String, Object> b = map("transaction_id", r.st.id(), "kind", kind, "accid", r.uid(), "type", (long) type, "target", target,
                "amount", amount, "paid", 0L, "time", r.st.now());
        r.st.t("bills").add(b);
        return b;
    }

    /** What a transaction id pays: one order, or a row of "bills" (kind "order" with orders [ids] for a combined payment, "deposit", "recharge"). */
    static Map<String, Object> bill(State st, String accid, String id) {
        Map<String, Object> o = st.row("orders", "transaction_id", id);
        Map<String, Object> b = o != null ? map("kind", "order", "accid", o.get("buyer"), "orders", List.of(o.get("transaction_id")))
                : st.row("bills", "transaction_id", id);
        if (b == null || !accid.equals(b.get("accid"))) {
            throw new AuctionServer.Fail(404, "订单不存在");
        }
        return b;
    }

    private static List<Map<String, Object>> unpaid(State st, Map<String, Object> b) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : (List<?>) b.get("orders")) {
            Map<String, Object> o = st.row("orders", "transaction_id", id);
            if (l(o, "state") == 0) {
                out.add(o);
            }
        }
        return out;
    }

    private static boolean open(State st, Map<String, Object> b) {
        return "order".equals(b.get("kind")) ? !unpaid(st, b).isEmpty() : l(b, "paid") == 0;
    }

    private static double due(State st, Map<String, Object> b) {
        double sum = 0;
        for (Map<String, Object> o : "order".equals(b.get("kind")) ? unpaid(st, b) : List.<Map<String, Object>>of()) {
            sum += Orders.total(o);
        }
        return "order".equals(b.get("kind")) ? sum : ((Number) b.get("amount")).doubleValue();
    }

    /** Pays the bill through the channel (0 WeChat, 2 balance, 3 UnionPay). */
    private static void settle(State st, Map<String, Object> b, int channel) {
        if ("order".equals(b.get("kind"))) {
            unpaid(st, b).forEach(o -> Orders.pay(st, o, channel));
            return;
        }
        Map<String, Object> u = st.user((String) b.get("accid"));
        double amount = ((Number) b.get("amount")).doubleValue();
        b.put("paid", 1L);
        if ("deposit".equals(b.get("kind"))) {
            payDeposit(st, u, (int) l(b, "type"), b.get("target"), amount, channel == 2);
        } else {
            change(st, u, amount, "账户充值", 2);
            st.t("ledger").get(st.t("ledger").size() - 1).put("payment_type", (long) channel);
            st.push(List.of((String) u.get("accid")), 121, "recharge_amount", str(amount));
        }
    }

    /** Moves money on the account and writes a ledger row (state: 0 paid order, 1 sale, 3 withdrawal, 4 refund, 6 deposit, 7 deposit back). */
    static void change(State st, Map<String, Object> u, double delta, String title, int state, Map<String, Object> o) {
        double balance = Math.round((((Number) u.get("balance")).doubleValue() + delta) * 100) / 100.0;
        u.put("balance", balance);
        Map<String, Object> x = map("id", st.id(), "accid", u.get("accid"), "price", Math.abs(delta), "state", (long) state, "title", title,
                "time", st.now(), "transaction_time", st.now(), "new_balance", balance, "payment_type", 2, "source", 0);
        if (o != null) {
            Map<String, Object> s = st.user((String) o.get("seller"));
            x.putAll(map("transaction_id", str(o.get("transaction_id")), "transaction_state", o.get("state"), "transaction_price", o.get("price"),
                    "freight", o.get("freight"), "commission", o.get("commission"), "goodName", o.get("good_name"), "lotNo", str(o.get("auction_order")),
                    "imageUrl", ((List<?>) o.get("favicon")).isEmpty() ? "" : ((List<?>) o.get("favicon")).get(0), "image_list", o.get("favicon"),
                    "seller_id", s.get("accid"), "seller_name", s.get("nick_name"), "seller_favicon", s.get("favicon_url"),
                    "postid", o.get("postid"), "type", o.get("type"), "actualPayPrice", Orders.total(o)));
        }
        st.t("ledger").add(x);
    }

    static void change(State st, Map<String, Object> u, double delta, String title, int state) {
        change(st, u, delta, title, state, null);
    }

    /** Records a paid deposit (type 0 auction quota, 1 lot, 2 delay quota) with a plate number. */
    static void payDeposit(State st, Map<String, Object> u, int type, Object target, double amount, boolean fromBalance) {
        if (fromBalance) {
            change(st, u, -amount, type == 2 ? "缴纳延时拍额度保证金" : "缴纳保证金", 6);
        }
        long vip = 100 + st.rows("deposits", "target", type == 2 ? 0 : target).size();
        st.t("deposits").add(map("id", st.id(), "accid", u.get("accid"), "type", (long) type, "target", type == 2 ? 0L : target,
                "amount", amount, "state", 1L, "time", st.now(), "vip", type == 2 ? u.get("accid") : String.valueOf(vip)));
    }

    /** Gives back paid deposits of this kind and target up to the amount (to the balance), push 133. */
    static void refundDeposit(State st, Map<String, Object> u, int type, Object target, double amount) {
        double left = amount;
        for (Map<String, Object> d : st.rows("deposits", "accid", u.get("accid"))) {
            if (left > 0 && l(d, "type") == type && l(d, "state") == 1 && (type == 2 || str(target).equals(str(d.get("target"))))) {
                double a = ((Number) d.get("amount")).doubleValue();
                double back = Math.min(a, left);
                left -= back;
                if (back < a) {
                    d.put("amount", a - back);
                } else {
                    d.put("state", -1L);
                }
            }
        }
        change(st, u, amount - left, "保证金退回", 7);
        st.push(List.of((String) u.get("accid")), 133);
    }

    /** Sum of the account's paid deposits. */
    static double deposits(State st, String accid) {
        double sum = 0;
        for (Map<String, Object> d : st.rows("deposits", "accid", accid)) {
            sum += l(d, "state") == 1 ? ((Number) d.get("amount")).doubleValue() : 0;
        }
        return sum;
    }
}
