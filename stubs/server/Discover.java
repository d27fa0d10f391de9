// Stand-in backend (see AuctionServer): the home page (banners, showcase, previews, announcement,
// recommendations, rankings, version), the coin and banknote encyclopedia, and the feature toggles.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.AuctionServer.map;
import static server.AuctionServer.page;
import static server.AuctionServer.route;
import static server.AuctionServer.str;
import static server.Auctions.l;

class Discover {
    static void register() {
        route("GET discovery/banner", r -> r.st.t("banners"));
        route("GET discovery/showcase", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : live(r.st)) {
                for (Map<String, Object> g : Auctions.goods(r.st, a)) {
                    out.add(map("id", str(g.get("id")), "imageUrl", Auctions.images(g).get(0), "auctionGoodOrder", str(g.get("auction_order")),
                            "description", g.get("description"), "imageOrder", "0", "group_name", r.st.group((String) a.get("group_id")).get("name"),
                            "position", String.valueOf(out.size() + 1), "startTime", str(a.get("start_time")),
                            "seller", r.st.user((String) a.get("owner")).get("nick_name"), "auction", auction(r.st, a)));
                }
            }
            return out;
        });
        route("GET discovery/preview", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : page(live(r.st), r, 9)) {
                Map<String, Object> g = r.st.group((String) a.get("group_id"));
                long watch = 0;
                long enroll = 0;
                for (Map<String, Object> x : Auctions.goods(r.st, a)) {
                    watch += l(x, "watchNumbers");
                    enroll += l(x, "erollNumbers");
                }
                out.add(map("id", str(a.get("id")), "url", a.get("front_cover"), "position", String.valueOf(out.size() + 1),
                        "group", map("tid", g.get("tid"), "favicon_url", g.get("favicon_url")), "ower", owner(r.st, a), "auction", auction(r.st, a),
                        "watchNumbers", watch, "enrollNumbers", enroll, "auctionGoodOrder", "1", "group_name", g.get("name"),
                        "start_time", a.get("start_time")));
            }
            return out;
        });
        route("GET index/announcement", r -> {
            List<Map<String, Object>> all = r.st.t("announcements");
            Map<String, Object> a = all.isEmpty() ? map("title", "", "url", "") : all.get(all.size() - 1);
            return map("title", a.get("title"), "url", a.get("url"));
        });
        route("GET index/recommand/index", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : live(r.st)) {
                if (l(a, "recommand") == 1) {
                    out.add(recommend(r.st, a));
                }
            }
            return out;
        });
        route("GET index/recommand/list", r -> recommends(r, false));
        route("GET index/recommend/history/list", r -> recommends(r, true));
        route("GET index/ranking/list", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> x : page(r.st.t("rankings"), r, 20)) {
                out.add(map("title", x.get("title"), "img", x.get("img"), "url", x.get("url")));
            }
            return out;
        });
        route("GET index/version", r -> {
            Map<String, Object> v = r.st.t("version").get(0);
            return map("version", v.get("version"), "force", v.get("force"), "title", v.get("title"), "desc", v.get("desc"), "url", v.get("url"));
        });
        for (String t : new String[]{"weixinpay", "alipay", "unionpay", "poundage/transaction"}) {
            route("GET toggle/" + t, r -> map("value", r.st.row("toggles", "name", t).get("value")));
        }

        route("GET encyclopedia/mentalcoin/list", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : pageOf(coins(r), r.i("page_number"), r.has("page_length") ? r.i("page_length") : 9)) {
                out.add(entry(r, c));
            }
            return out;
        });
        route("GET encyclopedia/mentalcoin/number", r -> {
            int t = r.i("type");
            return menu(coins(r), t == 0 ? "year" : t == 1 ? "thesis" : "material", t == 0 ? "name" : t == 1 ? "specialThesis" : null);
        });
        route("GET encyclopedia/mentalcoin/info", r -> entry(r, row(r, "coins", "coinId", r.s("coinId"))));
        route("GET encyclopedia/mentalcoin/collect", r -> {
            Map<String, Object> e = r.i("good_type") == 1 ? row(r, "coins", "goodId", r.s("good_id")) : row(r, "banknotes", "goodId", r.s("good_id"));
            Auctions.toggle(e, "favorites", r.uid(), r.i("is_favorite") == 1);
            return map("isFavorite", r.i("is_favorite"));
        });
        route("GET encyclopedia/mentalcoin/collectinfo", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (String t : new String[]{"coins", "banknotes"}) {
                for (Map<String, Object> e : r.st.t(t)) {
                    if (Auctions.list(e, "favorites").contains(r.uid())) {
                        Map<String, Object> m = entry(r, e);
                        m.put("type", t.equals("coins") ? "1" : "0");
                        // The favourites list opens coins, tagged with their coin type, on the coin page.
                        m.put("tag", t.equals("coins") ? str(e.get("coin_type")) : "");
                        mine.add(m);
                    }
                }
            }
            return pageOf(mine, r.i("page_number"), r.has("page_length") ? r.i("page_length") : 9);
        });
        route("POST encyclopedia/banknote/list", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> b : page(notes(r, true), r, 9)) {
                out.add(entry(r, b));
            }
            if (out.isEmpty() && r.i("page") == 0) {
                throw new AuctionServer.Fail(473, "暂无数据");
            }
            return out;
        });
        route("GET encyclopedia/banknote/numbers", r -> {
            List<Map<String, Object>> notes = notes(r, true);
            Map<String, Object> out = map("denomination", labels(notes, "denomination"), "year", labels(notes, "banknoteYear"));
            if (r.i("type") == 0) {
                out.put("version", labels(notes, "version"));
            } else {
                Map<String, Object> v = map();
                for (String k : new String[]{"债券", "国库券", "特殊货币"}) {
                    List<Map<String, Object>> part = new ArrayList<>();
                    for (Map<String, Object> b : notes) {
                        part.addAll(str(b.get("version")).equals(k.equals("特殊货币") ? "特种货币" : k) ? List.of(b) : List.of());
                    }
                    v.put(k, labels(part, "name"));
                }
                out.put("version", v);
            }
            return out;
        });
        route("GET encyclopedia/banknote", r -> entry(r, row(r, "banknotes", "banknoteId", r.s("banknoteId"))));
        route("POST rmb/list", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> b : page(notes(r, false), r, 9)) {
                out.add(entry(r, b));
            }
            if (out.isEmpty() && r.i("page") == 0) {
                throw new AuctionServer.Fail(473, "暂无数据");
            }
            return out;
        });
        route("GET rmb/numbers", r -> {
            int t = r.i("type2");
            return menu(notes(r, false), t == 0 ? "version" : t == 1 ? "Year" : "denomination", t == 0 ? "version2" : null);
        });
        route("GET rmb/banknote", r -> entry(r, row(r, "banknotes", "banknoteId", r.s("Id"))));
    }

    // ---------------------------------------------------------------- home

    /** Sessions not ended, soonest first. */
    private static List<Map<String, Object>> live(State st) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : st.t("auctions")) {
            if (Auctions.state(st, a) != 2) {
                out.add(a);
            }
        }
        out.sort((x, y) -> Long.compare(l(x, "start_time"), l(y, "start_time")));
        return out;
    }

    private static Map<String, Object> owner(State st, Map<String, Object> a) {
        Map<String, Object> u = st.user((String) a.get("owner"));
        return map("accid", u.get("accid"), "nick_name", u.get("nick_name"), "favicon_url", u.get("favicon_url"));
    }

    private static Map<String, Object> auction(State st, Map<String, Object> a) {
        Map<String, Object> g = st.group((String) a.get("group_id"));
        Map<String, Object> ower = owner(st, a);
        ower.put("group", map("tid", g.get("tid"), "favicon_url", g.get("favicon_url")));
        return map("id", str(a.get("id")), "auctionTitle", a.get("auction_title"), "type", a.get("auction_type"), "ower", ower);
    }

    /** model/Recommend. */
    private static Map<String, Object> recommend(State st, Map<String, Object> a) {
        long watch = 0;
        long enroll = 0;
        for (Map<String, Object> x : Auctions.goods(st, a)) {
            watch += l(x, "watchNumbers");
            enroll += l(x, "erollNumbers");
        }
        int s = Auctions.state(st, a);
        return map("img", a.get("front_cover"), "auction", map("id", a.get("id"), "type", a.get("auction_type"), "auctionTitle", a.get("auction_title")),
                "group", map("tid", a.get("group_id"), "favicon_url", st.group((String) a.get("group_id")).get("favicon_url")), "owner", owner(st, a),
                "auctionState", s == 1 ? 1 : s == 2 ? 2 : 0, "starttime", a.get("start_time"), "endTime", a.get("end_time"),
                "enrollNumber", enroll, "watchNumber", watch, "now", st.now());
    }

    private static List<Object> recommends(AuctionServer.Req r, boolean ended) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> a : r.st.t("auctions")) {
            if ((Auctions.state(r.st, a) == 2) == ended && (r.i("type") == -1 || !r.has("type") || l(a, "auction_type") == r.l("type"))) {
                all.add(a);
            }
        }
        all.sort((x, y) -> ended ? Long.compare(l(y, "end_time"), l(x, "end_time")) : Long.compare(l(x, "start_time"), l(y, "start_time")));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : page(all, r, 20)) {
            out.add(recommend(r.st, a));
        }
        return out;
    }

    /** search?type=wiki: coins and banknotes whose name matches. */
    static Object wiki(AuctionServer.Req r) {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (String t : new String[]{"coins", "banknotes"}) {
            for (Map<String, Object> e : r.st.t(t)) {
                if (words(r.s("q"), str(e.get("name")))) {
                    boolean coin = t.equals("coins");
                    String id = str(e.get(coin ? "coinId" : "banknoteId"));
                    hits.add(map("type", coin ? "1" : "0", "mentalCoinType", coin ? e.get("coin_type") : e.get("banknote_type"), "id", id,
                            "description", e.get("name"), "frontUrl", e.get(coin ? "frontImageUrl" : "frontUrl"), "metalCoinId1", id,
                            "metalCoinId2", id, "wikiType", coin ? Long.parseLong(str(e.get("coin_type"))) : 2 + Long.parseLong(str(e.get("banknote_type"))),
                            "urls", List.of(e.get(coin ? "frontImageUrl" : "frontUrl"), e.get(coin ? "backImageUrl" : "backUrl"))));
                }
            }
        }
        return map("count", hits.size(), "searchResult", page(hits, r, 10));
    }

    /** A search matches when the text holds every word of q (words split at blanks); a blank q matches nothing. */
    static boolean words(String q, String text) {
        for (String w : q.trim().split("\\s+")) {
            if (!text.contains(w)) {
                return false;
            }
        }
        return !q.trim().isEmpty();
    }

    // ---------------------------------------------------------------- encyclopedia

    private static Map<String, Object> row(AuctionServer.Req r, String table, String key, String id) {
        Map<String, Object> e = r.st.row(table, key, id);
        if (e == null) {
            throw new AuctionServer.Fail(473, "暂无数据");
        }
        return e;
    }

    /** The entry with the caller's favourite flag, without the internal lists. */
    private static Map<String, Object> entry(AuctionServer.Req r, Map<String, Object> e) {
        Map<String, Object> m = new LinkedHashMap<>(e);
        boolean fav = Auctions.list(e, "favorites").contains(r.uid());
        m.remove("favorites");
        m.put("isFavorite", m.containsKey("coinId") ? (Object) (fav ? 1 : 0) : fav ? "1" : "0");
        return m;
    }

    private static boolean match(AuctionServer.Req r, Map<String, Object> e, String param, String key) {
        return !r.has(param) || r.s(param).equals("全部") || r.s(param).equals(str(e.get(key)));
    }

    private static List<Map<String, Object>> coins(AuctionServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : r.st.t("coins")) {
            if (match(r, c, "coin_type", "coin_type") && match(r, c, "year", "year") && match(r, c, "name", "name") && match(r, c, "thesis", "thesis")
                    && match(r, c, "subthesis", "specialThesis") && match(r, c, "material", "material") && match(r, c, "weight", "weight")) {
                out.add(c);
            }
        }
        return out;
    }

    /** Banknotes of the asked type (banknote_type or type) under the version/year/denomination filters. */
    private static List<Map<String, Object>> notes(AuctionServer.Req r, boolean all) {
        String type = r.has("banknote_type") ? r.s("banknote_type") : r.s("type");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : r.st.t("banknotes")) {
            if ((type.isEmpty() || type.equals(b.get("banknote_type"))) && match(r, b, "version", "version") && match(r, b, "version2", "version2")
                    && match(r, b, "version3", "version") && match(r, b, "year", "banknoteYear") && match(r, b, "denomination", "denomination")) {
                out.add(b);
            }
        }
        return out;
    }

    private static List<Object> labels(List<Map<String, Object>> rows, String key) {
        Map<String, Integer> n = new LinkedHashMap<>();
        for (Map<String, Object> b : rows) {
            n.merge(str(b.get(key)), 1, Integer::sum);
        }
        List<Object> out = new ArrayList<>();
        n.forEach((k, v) -> out.add(map(k, String.valueOf(v))));
        return out;
    }

    /** A filter menu: [{type: value of key, count, names: distinct values of nameKey}]. */
    private static List<Object> menu(List<Map<String, Object>> rows, String key, String nameKey) {
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> e : rows) {
            Map<String, Object> m = groups.computeIfAbsent(str(e.get(key)), k -> map("type", k, "count", 0, "names", new ArrayList<String>()));
            m.put("count", (Integer) m.get("count") + 1);
            @SuppressWarnings("unchecked")
            List<String> names = (List<String>) m.get("names");
            if (nameKey != null && !names.contains(str(e.get(nameKey)))) {
                names.add(str(e.get(nameKey)));
            }
        }
        return new ArrayList<>(groups.values());
    }

    private static <T> List<T> pageOf(List<T> all, int page, int limit) {
        long from = (long) page * limit;
        return new ArrayList<>(all.subList((int) Math.min(from, all.size()), (int) Math.min(from + limit, all.size())));
    }
}
