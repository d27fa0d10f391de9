// Stand-in backend (see AuctionServer): login, registration, the "mine" profile and account
// endpoints, user profiles, identity and group-owner verification.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static server.AuctionServer.map;
import static server.AuctionServer.route;
import static server.AuctionServer.str;

class Account {
    private static final Random RANDOM = new Random();

    static void register() {
        route("POST login", r -> {
            Map<String, Object> u = null;
            for (Map<String, Object> x : r.st.users()) {
                if (r.s("login_name").equals(x.get("phone")) || r.s("login_name").equals(x.get("lwt_account"))) {
                    u = x;
                }
            }
            if (u == null || !State.sha256(r.s("password")).equals(u.get("password"))) {
                throw new AuctionServer.Fail(408, "用户名或密码错误");
            }
            return session(u);
        });
        route("POST login.wechat", r -> {
            Map<String, Object> u = r.st.row("users", "wechat", r.s("code"));
            if (u == null) {
                u = newUser(r.st, "", "", "微信用户" + r.s("code").substring(0, Math.min(4, r.s("code").length())));
                u.put("wechat", r.s("code"));
            }
            return session(u);
        });
        route("POST login/qr_code", r -> {
            r.st.t("web_logins").add(map("qr_code_id", r.s("qr_code_id"), "accid", r.uid(), "time", r.st.now()));
            return map();
        });
        route("GET register/status", r -> map("status", r.st.row("users", "phone", r.s("phone")) == null ? 0 : 1));
        route("GET register/captcha", r -> {
            if (!r.s("phone").matches("1\\d{10}")) {
                throw new AuctionServer.Fail(405, "手机号码格式不正确");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            r.st.captchas.put(r.s("phone"), code);
            // No SMS is sent: the six-digit captcha is only printed to the server console, where a
            // tester has to read it.
            System.out.println("[auction server] SMS captcha for " + r.s("phone") + ": " + code);
            return map();
        });
        route("POST register/captcha.auth", r -> {
            String code = r.st.captchas.get(r.s("phone_number"));
            if (code == null || !code.equals(r.s("captcha_value"))) {
                throw new AuctionServer.Fail(406, "验证码错误或已过期");
            }
            r.st.captchas.remove(r.s("phone_number"));
            String token = UUID.randomUUID().toString().replace("-", "");
            r.st.captchaTokens.put(token, r.s("phone_number"));
            return map("captcha_token", token);
        });
        route("POST register/model_one", r -> {
            String phone = captchaPhone(r);
            if (r.st.row("users", "phone", phone) != null) {
                throw new AuctionServer.Fail(459, "该手机号已经注册");
            }
            Map<String, Object> u = newUser(r.st, phone, r.s("password"), r.s("nick_name"));
            Object area = r.o("area");
            if (area instanceof Map) {
                Object city = ((Map<?, ?>) area).get("city_id");
                setDistrict(r.st, u, city != null ? city : ((Map<?, ?>) area).get("province_id"));
            }
            return map("phone", phone);
        });
        route("POST register/password.reset", r -> {
            Map<String, Object> u = r.st.row("users", "phone", captchaPhone(r));
            if (u == null) {
                throw new AuctionServer.Fail(404, "该手机号尚未注册");
            }
            u.put("password", State.sha256(r.s("password")));
            return map();
        });
        route("GET register/area", r -> r.st.t("areas"));

        route("GET mine", r -> mine(r.st, r.me));
        route("POST mine", Account::updateMine);
        route("POST mine/validate_phone", r -> {
            if (!r.s("phoneNumber").equals(r.me.get("phone"))) {
                throw new AuctionServer.Fail(461, "手机号码不正确");
            }
            return map();
        });
        route("POST mine/set_password", r -> {
            for (String k : new String[]{"pwdProtectionOne", "pwdProtectionTwo", "answerOne", "answerTwo"}) {
                r.me.put(k, r.s(k));
            }
            return map();
        });
        route("POST mine/get_password", r -> {
            if (!r.me.containsKey("pwdProtectionOne")) {
                throw new AuctionServer.Fail(464, "尚未设置密保问题");
            }
            return map("pwdProtectionOne", r.me.get("pwdProtectionOne"), "pwdProtectionTwo", r.me.get("pwdProtectionTwo"));
        });
        route("POST mine/validate_password", r -> {
            if (!r.s("answerOne").equals(r.me.get("answerOne")) || !r.s("answerTwo").equals(r.me.get("answerTwo"))) {
                throw new AuctionServer.Fail(465, "密保答案错误");
            }
            r.me.put("answers_checked", true);
            return map();
        });
        route("POST mine/transaction_password", r -> {
            if (!"".equals(r.me.get("transaction_password")) && !Boolean.TRUE.equals(r.me.remove("answers_checked"))) {
                throw new AuctionServer.Fail(417, "请先验证密保问题");
            }
            r.me.put("transaction_password", r.s("new_transaction_password"));
            return map();
        });
        route("GET mine/bank_account", r -> list(r.me, "bank_accounts"));
        route("POST mine/bank_account", r -> {
            if (!cardNumberOk(r.s("card_number"))) {
                throw new AuctionServer.Fail(484, "银行卡号不正确");
            }
            Map<String, Object> card = map("bank_account_id", r.st.id(), "account_name", r.s("account_name"),
                    "card_number", r.s("card_number"), "bank", r.s("bank"), "branch", r.s("branch"),
                    "district_id", r.l("district_id"), "district_name", districtName(r.st, r.o("district_id")));
            list(r.me, "bank_accounts").add(card);
            return card;
        });
        route("DELETE mine/bank_account/*", r -> {
            list(r.me, "bank_accounts").removeIf(c -> r.seg.get(0).equals(str(c.get("bank_account_id"))));
            return map();
        });
        route("POST mine/withdraw_deposit.action", r -> {
            checkTradePassword(r.me, r.s("transaction_password"));
            double amount = r.d("amount");
            if (amount <= 0 || amount > ((Number) r.me.get("balance")).doubleValue()) {
                throw new AuctionServer.Fail(418, "余额不足");
            }
            Wallet.change(r.st, r.me, -amount, "提现到" + r.s("bank") + "(" + r.s("card_number") + ")", 3);
            r.st.push(List.of(r.uid()), 122, "withdraw_amount", amount, "card_number", r.s("card_number"));
            return map("balance", r.me.get("balance"));
        });
        route("POST mine/lwt_account", r -> {
            Map<String, Object> other = r.st.row("users", "lwt_account", r.s("lwt_account"));
            if (Long.valueOf(1).equals(r.me.get("is_modified"))) {
                throw new AuctionServer.Fail(466, "拍卖通号只能修改一次");
            }
            if (other != null || !r.s("lwt_account").matches("[A-Za-z0-9]{5,12}")) {
                throw new AuctionServer.Fail(466, other != null ? "该拍卖通号已被使用" : "拍卖通号须为5-12位字母或数字");
            }
            r.me.put("lwt_account", r.s("lwt_account"));
            r.me.put("is_modified", 1L);
            return map();
        });
        route("POST feedback", r -> {
            if (r.s("content").trim().isEmpty()) {
                throw new AuctionServer.Fail(483, "请输入反馈内容");
            }
            r.st.t("feedback").add(map("id", r.st.id(), "accid", r.uid(), "content", r.s("content"), "contact", r.s("contact"), "time", r.st.now()));
            return map();
        });
        route("GET mine/QR", r -> list(r.has("seller_id") ? user(r, r.s("seller_id")) : r.me, "qr"));
        route("POST mine/QR", r -> {
            list(r.me, "qr").removeIf(x -> r.l("type") == ((Number) x.get("type")).longValue());
            Map<String, Object> qr = map("type", r.l("type"), "id", r.st.id(), "qrUrl", r.s("url"), "qrCode", r.s("code"));
            list(r.me, "qr").add(qr);
            return qr;
        });
        route("DELETE mine/QR/*", r -> {
            list(r.me, "qr").removeIf(x -> r.seg.get(0).equals(str(x.get("id"))));
            return map();
        });
        route("POST address", r -> {
            boolean modify = "1".equals(r.s("method"));
            Map<String, Object> a = map("address_id", modify ? r.l("address_id") : r.st.id(),
                    "receiver_name", r.s("receiver_name"), "receiver_phone_number", r.s("receiver_phone_number"),
                    "district", district(r.st, r.o("district")), "receiver_full_address", r.s("receiver_full_address"),
                    "post_code", r.s("post_code"));
            List<Map<String, Object>> all = list(r.me, "addresses");
            int at = modify ? -1 : all.size();
            for (int i = 0; i < all.size() && at < 0; i++) {
                at = str(a.get("address_id")).equals(str(all.get(i).get("address_id"))) ? i : -1;
            }
            if (at < 0) {
                throw new AuctionServer.Fail(404, "收货地址不存在");
            }
            if (modify) {
                all.set(at, a);
            } else {
                all.add(a);
            }
            return a;
        });
        route("DELETE address/*", r -> {
            list(r.me, "addresses").removeIf(x -> r.seg.get(0).equals(str(x.get("address_id"))));
            return map();
        });
        route("POST auction/user/identity", r -> {
            if (r.s("full_name").length() < 2 || !r.s("identity_number").matches("\\d{15}|\\d{17}[0-9Xx]")) {
                throw new AuctionServer.Fail(480, "身份验证失败");
            }
            r.me.put("full_name", r.s("full_name"));
            r.me.put("identity_num", r.s("identity_number"));
            for (String k : new String[]{"phone", "front_photo_url", "back_photo_url"}) {
                if (r.has(k) && ("".equals(r.me.get(k)) || !k.equals("phone"))) {
                    r.me.put(k, r.s(k));
                }
            }
            return map();
        });
        // The answer carries the state: 0 not yet qualified, 1 qualified.
        route("GET user/isverify", r -> map("validate_state", r.me.get("validate_state")));
        route("POST user/verify", r -> {
            // No reviewer exists in the stand-in: a complete application is approved at once.
            for (String k : new String[]{"user_favicon", "identifier_front", "identifier_back"}) {
                if (!r.has(k) || r.s(k).endsWith("null")) {
                    throw new AuctionServer.Fail(481, "请上传三张照片");
                }
                r.me.put(k, r.s(k));
            }
            r.me.put("validate_state", 1L);
            return map();
        });
        route("POST user/user_info", r -> {
            Map<String, Object> u = user(r, r.s("accid"));
            Map<String, Object> out = profile(u);
            Map<String, Object> f = Friends.relation(r.st, r.uid(), r.s("accid"));
            out.put("state", f == null ? 0 : f.get("state"));
            out.put("remark", f == null ? "" : f.get("remark"));
            out.put("is_seller", r.st.rows("groups", "owner", u.get("accid")).isEmpty() ? 0 : 1);
            return out;
        });
        route("GET user/*", r -> profile(user(r, r.seg.get(0))));
        route("PUT upload", r -> map("url", r.st.putImage(r.s("file"), r.raw)));
        route("POST mine/upload", r -> map("url", r.st.putImage(r.s("file"), r.raw)));
    }

    static Map<String, Object> user(AuctionServer.Req r, String accid) {
        Map<String, Object> u = r.st.user(accid);
        if (u == null) {
            throw new AuctionServer.Fail(404, "用户不存在");
        }
        return u;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> row, String key) {
        return (List<Map<String, Object>>) row.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static Map<String, Object> session(Map<String, Object> u) {
        u.putIfAbsent("token", UUID.randomUUID().toString().replace("-", ""));
        return map("uid", u.get("accid"), "token", u.get("token"));
    }

    private static String captchaPhone(AuctionServer.Req r) {
        String phone = r.st.captchaTokens.remove(r.s("captcha_token"));
        if (phone == null) {
            throw new AuctionServer.Fail(406, "验证码错误或已过期");
        }
        return phone;
    }

    private static Map<String, Object> newUser(State st, String phone, String password, String nick) {
        long n = 100000 + st.users().size() + 1;
        while (st.user(String.valueOf(n)) != null) {
            n++;
        }
        Map<String, Object> u = map("accid", String.valueOf(n), "phone", phone, "password", password, "nick_name", nick,
                "favicon_url", st.img("avatar_" + n + ".png"), "gender", 1L, "balance", 0.0, "district", "", "district_id", 0L,
                "personalized_signature", "", "lwt_account", "lwt" + n, "is_modified", 0L, "transaction_password", "",
                "real_name", "", "full_name", "", "identity_num", "", "validate_state", 0L);
        st.users().add(u);
        return u;
    }

    /** The {id, title, parent} of a province or city id, from the area table. */
    static Map<String, Object> district(State st, Object id) {
        for (Map<String, Object> p : st.t("areas")) {
            if (str(p.get("id")).equals(str(id))) {
                return map("id", p.get("id"), "title", p.get("title"), "parent", 0L);
            }
            for (Map<String, Object> c : list(p, "cities")) {
                if (str(c.get("id")).equals(str(id))) {
                    return map("id", c.get("id"), "title", p.get("title") + " " + c.get("title"), "parent", p.get("id"));
                }
            }
        }
        return map("id", 0L, "title", "", "parent", 0L);
    }

    static String districtName(State st, Object id) {
        return (String) district(st, id).get("title");
    }

    private static void setDistrict(State st, Map<String, Object> u, Object id) {
        Map<String, Object> d = district(st, id);
        u.put("district_id", d.get("id"));
        u.put("district", d.get("title"));
    }

    /** 16 to 19 digits with a right Luhn check digit. */
    private static boolean cardNumberOk(String n) {
        if (!n.matches("\\d{16,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int x = n.charAt(n.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? x : x * 2 - (x > 4 ? 9 : 0);
        }
        return sum % 10 == 0;
    }

    static void checkTradePassword(Map<String, Object> u, String sha) {
        if ("".equals(u.get("transaction_password"))) {
            throw new AuctionServer.Fail(417, "请先设置交易密码");
        }
        if (!sha.equals(u.get("transaction_password"))) {
            throw new AuctionServer.Fail(417, "交易密码错误");
        }
    }

    /** Public profile fields (UserInformationStructure keys without the private ones). */
    static Map<String, Object> profile(Map<String, Object> u) {
        return map("uid", u.get("accid"), "accid", u.get("accid"), "nick_name", u.get("nick_name"),
                "favicon_url", u.get("favicon_url"), "gender", u.get("gender"), "district", u.get("district"),
                "district_id", u.get("district_id"), "personalized_signature", u.get("personalized_signature"),
                "lwt_account", u.get("lwt_account"));
    }

    static Map<String, Object> mine(State st, Map<String, Object> u) {
        Map<String, Object> m = profile(u);
        m.put("balance", u.get("balance"));
        m.put("real_name", u.get("full_name"));
        m.put("full_name", u.get("full_name"));
        m.put("phone_num", u.get("phone"));
        m.put("identity_num", u.get("identity_num"));
        m.put("identityCardNumber", u.get("identity_num"));
        m.put("front_photo_url", u.getOrDefault("front_photo_url", ""));
        m.put("back_photo_url", u.getOrDefault("back_photo_url", ""));
        m.put("receiver_full_address", list(u, "addresses"));
        m.put("login_password_state", "".equals(u.get("password")) ? 0 : 1);
        m.put("transaction_password_state", "".equals(u.get("transaction_password")) ? 0 : 1);
        m.put("is_modified", u.get("is_modified"));
        m.put("remark", "");
        return m;
    }

    private static Object updateMine(AuctionServer.Req r) {
        Map<String, Object> u = r.me;
        if (r.body.isEmpty()) {
            throw new AuctionServer.Fail(485, "没有要修改的资料");
        }
        if (r.has("new_login_password")) {
            String old = r.s("old_login_password");
            String stored = (String) u.get("password");
            boolean ok = stored.isEmpty() ? old.isEmpty() || old.equals(State.sha256(""))
                    : stored.equals(old) || stored.equals(State.sha256(old));
            if (!ok) {
                throw new AuctionServer.Fail(408, "原登录密码错误");
            }
            u.put("password", r.s("new_login_password"));
        }
        if (r.has("new_transaction_password")) {
            String old = r.s("old_transaction_password");
            if (!"".equals(u.get("transaction_password"))) {
                checkTradePassword(u, old.length() == 64 ? old : State.sha256(old));
            }
            u.put("transaction_password", r.s("new_transaction_password"));
        }
        if (r.has("phone") && !r.s("phone").equals(u.get("phone"))) {
            if (r.st.row("users", "phone", r.s("phone")) != null) {
                throw new AuctionServer.Fail(459, "该手机号已被注册或绑定");
            }
            u.put("phone", r.s("phone"));
        }
        if (r.has("district") && r.s("district").matches("\\d+") && !str(u.get("district_id")).equals(r.s("district"))) {
            setDistrict(r.st, u, r.o("district"));
        }
        for (String k : new String[]{"nick_name", "favicon_url", "personalized_signature", "lwt_account"}) {
            if (r.has(k) && !r.s(k).equals(u.get(k))) {
                if (k.equals("lwt_account")) {
                    if (Long.valueOf(1).equals(u.get("is_modified")) || r.st.row("users", k, r.s(k)) != null) {
                        throw new AuctionServer.Fail(466, "老玩铜号不可修改或已被使用");
                    }
                    u.put("is_modified", 1L);
                }
                u.put(k, r.s(k));
            }
        }
        if (r.has("gender")) {
            u.put("gender", r.l("gender"));
        }
        return mine(r.st, u);
    }
}
