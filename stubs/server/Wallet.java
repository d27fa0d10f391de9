// Stand-in backend (see AuctionServer): balance and ledger, deposit payments and refunds, and the
// WeChat Pay prepay/query pair. No WeChat Pay exists here: a prepay stays NOTPAY unless a test
// sets its row in State table "payments" to state SUCCESS; the next query then applies it.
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
                    mine.add(0, x);
                }
            }
            return map("data", page(mine, r, 20));
        });
        route("GET transaction/pay/wechat/order", r -> {
            Map<String, Object> o = r.st.row("orders", "transaction_id", r.s("transaction_id"));
            if (o == null || !r.uid().equals(o.get("buyer"))) {
                throw new AuctionServer.Fail(404, "订单不存在");
            }
            if (l(o, "state") != 0) {
                throw new AuctionServer.Fail(446, "微信订单已支付");
            }
            return prepay(r, str(o.get("transaction_id")), "order", 0, o.get("transaction_id"), Orders.total(o));
        });
        route("GET transaction/wechat/deposit", r -> {
            Map<String, Object> p = prepay(r, "D" + r.st.id(), "deposit", r.i("type"), r.s("id"), r.d("deposit"));
            p.put("transaction_id", p.remove("out_trade_no"));
            return p;
        });
        route("GET transaction/wechat/query", r -> {
            Map<String, Object> p = r.st.row("payments", "out_trade_no", r.s("transaction_id"));
            if (p == null) {
                throw new AuctionServer.Fail(404, "支付单不存在");
            }
            if ("SUCCESS".equals(p.get("state")) && l(p, "applied") == 0) {
                p.put("applied", 1L);
                if ("order".equals(p.get("kind"))) {
                    Orders.pay(r.st, r.st.row("orders", "transaction_id", p.get("target")), 0);
                } else {
                    payDeposit(r.st, r.st.user((String) p.get("accid")), (int) l(p, "type"), p.get("target"), ((Number) p.get("amount")).doubleValue(), false);
                }
            }
            return map("state", p.get("state"));
        });
        route("POST deposit/pay/balance", r -> {
            Account.checkTradePassword(r.me, r.s("transaction_password"));
            if (r.d("deposit") <= 0 || ((Number) r.me.get("balance")).doubleValue() < r.d("deposit")) {
                throw new AuctionServer.Fail(418, "余额不足");
            }
            payDeposit(r.st, r.me, r.i("type"), r.s("id"), r.d("deposit"), true);
            return map("balance", r.me.get("balance"));
        });
        route("GET transaction/deposits", r -> {
            List<Map<String, Object>> mine = new ArrayList<>(r.st.rows("deposits", "accid", r.uid()));
            Collections.reverse(mine);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> d : page(mine, r, 10)) {
                Map<String, Object> g = l(d, "type") == 1 ? r.st.row("goods", "id", d.get("target")) : null;
                Map<String, Object> a = g != null ? r.st.row("auctions", "id", g.get("auction_id")) : r.st.row("auctions", "id", d.get("target"));
                out.add(map("id", str(d.get("id")), "amount", str(d.get("amount")), "auction_order", g == null ? "" : str(g.get("auction_order")),
                        "description", g != null ? g.get("description") : a != null ? a.get("auction_title") : "延时拍额度保证金",
                        "nick_name", r.me.get("nick_name"), "group_id", a == null ? "" : a.get("group_id"), "state", str(d.get("state")),
                        "type", g == null ? "0" : "1", "identity", "0", "time", str(d.get("time"))));
            }
            return out;
        });
    }

    private static Map<String, Object> prepay(AuctionServer.Req r, String no, String kind, int type, Object target, double amount) {
        r.st.t("payments").removeIf(p -> no.equals(p.get("out_trade_no")));
        String prepay = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        r.st.t("payments").add(map("out_trade_no", no, "prepayid", prepay, "kind", kind, "type", (long) type, "target", target,
                "amount", amount, "accid", r.uid(), "state", "NOTPAY", "applied", 0L, "time", r.st.now()));
        String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String ts = String.valueOf(r.st.now());
        return map("out_trade_no", no, "partnerid", "1900000109", "prepayid", prepay, "package", "Sign=WXPay", "noncestr", nonce,
                "timestamp", ts, "sign", State.sha256(prepay + nonce + ts).substring(0, 32).toUpperCase());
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
