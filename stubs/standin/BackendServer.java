/*
 * Stand-in for the SDK maker's sign-in and billing server, so that the SDK's own code can run here.
 * It is not that server: it keeps its state in memory, sends no SMS (codes are printed on the
 * console), takes no money (orders stay unpaid unless test code sets Order.paid), and starts from
 * the seed data in seed.json next to this file.
 *
 * Protocol (as net/HttpUtilsHttpURLConnection and net/request/* speak it): form POSTs, ct/ac from the
 * query string, else from the form body; "value" fields are AES/ECB/PKCS5 JSON, Base64 with '_' for
 * '+'; answers are {code, message, data} with code 1 for success, written ASCII-only.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    /** A sign-in identity: an account, or one of its sub-accounts. Each has its own uid and token. */
    public static class Member {
        public final String uid, userName;
        public String token;
        public Account owner;

        Member(String uid, String userName) {
            this.uid = uid;
            this.userName = userName;
        }
    }

    public static class Account extends Member {
        public String password, phone, realName = "", idcard = "", lastSubUid = "", email = "";
        public boolean verified;
        public final List<Member> subs = new CopyOnWriteArrayList<>();

        Account(String uid, String userName, String password, String phone) {
            super(uid, userName);
            this.password = password;
            this.phone = phone;
            this.owner = this;
        }
    }

    /** An order from the H5 pay page (kind "game") or the coin purchase (kind "coin"). */
    public static class Order {
        public final String id, uid, accountUid, kind, payment, cporderid, serverid, charid, extinfo, amount, time;
        /** Nothing in this server sets it: billing answers unpaid unless a test marks the order paid. */
        public volatile boolean paid;

        Order(String id, Member m, String kind, String payment, Params p, String amount) {
            this.id = id;
            this.uid = m.uid;
            this.accountUid = m.owner.uid;
            this.kind = kind;
            this.payment = payment;
            this.cporderid = p.s("cporderid");
            this.serverid = p.s("serverid");
            this.charid = p.s("charid");
            this.extinfo = p.s("extinfo");
            this.amount = amount;
            this.time = now();
        }
    }

    public static class RoleReport {
        public final String uid, accountUid, appid, roleName, charid, level, power, serverid, servername, time;

        RoleReport(Member m, Params v) {
            uid = m.uid;
            accountUid = m.owner.uid;
            appid = v.s("appid");
            roleName = v.s("role_name");
            charid = v.s("charid");
            level = v.s("level");
            power = v.s("power");
            serverid = v.s("serverid");
            servername = v.s("servername");
            time = now();
        }
    }

    static class Sms {
        final String phone, type, code;

        Sms(String phone, String type, String code) {
            this.phone = phone;
            this.type = type;
            this.code = code;
        }
    }

    static class Params extends HashMap<String, String> {
        String s(String key) {
            String v = get(key);
            return v == null ? "" : v;
        }
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecretKeySpec KEY = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(UTF_8), "AES");
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final int NEWS_PAGE = 5, PAY_PAGE = 10;

    public final List<Account> accounts = new CopyOnWriteArrayList<>();
    public final List<Order> orders = new CopyOnWriteArrayList<>();
    public final List<RoleReport> roles = new CopyOnWriteArrayList<>();
    /** The config answer (from seed.json); "{base}" is replaced by the caller's base URL. */
    public final JsonObject config;

    private final JsonObject seed;
    private final Map<String, Member> tokens = new ConcurrentHashMap<>();
    private final Map<String, Member> uids = new ConcurrentHashMap<>();
    private final Set<String> retiredTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Sms> smsBySession = new ConcurrentHashMap<>();
    private final Map<String, String> lastSms = new ConcurrentHashMap<>();
    /** Email codes by session id (Sms.phone holds the address, Sms.type the account uid). */
    private final Map<String, Sms> emailBySession = new ConcurrentHashMap<>();
    private final Map<String, String> lastEmail = new ConcurrentHashMap<>();
    /** Coupon claims ("account uid/coupon id" -> count) and gift codes ("account uid/gift id" -> code). */
    private final Map<String, Integer> couponClaims = new ConcurrentHashMap<>();
    private final Map<String, String> giftCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001, nextOrder = 100001;
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/standin/seed.json"), UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        config = seed.getAsJsonObject("config");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public Order order(String id) {
        for (Order o : orders) if (o.id.equals(id)) return o;
        return null;
    }

    /** The last SMS code made for a phone (any type), or null. */
    public String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** The last email code made for an address, or null. */
    public String lastEmailCode(String email) {
        return lastEmail.get(email);
    }

    public Account account(String userName) {
        for (Account a : accounts) if (a.userName.equals(userName)) return a;
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Params p = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            p.putAll(form(ex.getRequestURI().getRawQuery()));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host : baseUrl();
            String ct = p.s("ct");
            synchronized (this) {
                switch (ex.getRequestURI().getPath().startsWith("/static/") ? "icon" : ct) {
                    case "h5pay": send(ex, "text/html; charset=utf-8", payPage(p).getBytes(UTF_8)); break;
                    case "coinpay": send(ex, "text/html; charset=utf-8", coinPage(p).getBytes(UTF_8)); break;
                    case "page": send(ex, "text/html; charset=utf-8", page(p, base).getBytes(UTF_8)); break;
                    case "zhanwu": p.put("name", p.s("ac").equals("userdelete") ? "logoff" : ""); send(ex, "text/html; charset=utf-8", page(p, base).getBytes(UTF_8)); break;
                    case "logoff": send(ex, "text/plain; charset=utf-8", logoff(p).getBytes(UTF_8)); break;
                    case "icon": send(ex, "image/png", PNG); break;
                    default: send(ex, "application/json; charset=utf-8", ascii(GSON.toJson(api(ct + "/" + p.s("ac"), p, base))).getBytes(UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Params form(String s) {
        Params p = new Params();
        if (s == null || s.isEmpty()) return p;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return p;
    }

    /** Non-ASCII as \\uXXXX: the client reads with the platform charset and unescapes before parsing. */
    private static String ascii(String json) {
        StringBuilder b = new StringBuilder();
        for (char c : json.toCharArray()) {
            if (c < 127) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- actions

    private JsonObject api(String action, Params p, String base) {
        try {
            return action(action, p, base);
        } catch (Fail f) {
            JsonObject r = new JsonObject();
            r.addProperty("code", f.code);
            r.addProperty("message", f.getMessage());
            return r;
        }
    }

    private JsonObject action(String action, Params p, String base) {
        switch (action) {
            case "sdk2023/config":
                return ok("获取成功", fill(config, base, ""));
            case "sdk2023/reg": {
                Params v = value(p);
                String name = v.s("user_name"), pw = v.s("passwd");
                if (name.isEmpty()) throw fail("请输入用户名");
                if (pw.isEmpty()) throw fail("请输入密码");
                if (!pw.equals(v.s("repasswd"))) throw fail("两次输入的密码不一致");
                if (account(name) != null) throw fail("用户名已存在");
                return login("注册成功", newAccount(name, pw, ""));
            }
            case "sdk2023/login": {
                Params v = value(p);
                Account a = account(v.s("user_name"));
                if (a == null) throw fail("账号不存在");
                if (!a.password.equals(v.s("passwd"))) throw fail("密码错误");
                return login("登录成功", a);
            }
            case "sdk2023/username":
                return ok("获取成功", freeName());
            case "sdk2023/sendsms": {
                String phone = p.s("phone"), type = p.s("type");
                if (!phone.matches("1\\d{10}")) throw fail("手机号格式错误");
                if (!type.matches("[123]")) throw fail("验证码类型错误");
                Account bound = byPhone(phone);
                if (type.equals("1") && bound != null) throw fail("该手机号已绑定其他账号");
                if (type.equals("2") && bound == null) throw fail("该手机号未绑定账号");
                String code = String.format("%06d", random.nextInt(1000000)), session = hex(8);
                smsBySession.put(session, new Sms(phone, type, code));
                lastSms.put(phone, code);
                System.out.println("[standin] SMS to " + phone + " (type " + type + "): code " + code);
                return ok("验证码已发送", session);
            }
            case "sdk2023/Mobile_login": {
                Params v = value(p);
                useCode(v, "3");
                Account a = byPhone(v.s("phone"));
                return login("登录成功", a != null ? a : newAccount(freeName(), hex(6), v.s("phone")));
            }
            case "sdk2023/AppLogin": {
                Member m = uids.get(value(p).s("uid"));
                if (m == null) throw fail("账号不存在");
                return login("登录成功", m.owner);
            }
            case "sdk2023/user_token":
                return login("登录成功", member(p).owner);
            case "sdk2023/user":
                return ok("获取成功", aes(GSON.toJson(ball(member(p).owner, base))));
            case "sdk2023/Small_list": {
                Account a = member(p).owner;
                JsonArray list = new JsonArray();
                for (Member s : a.subs) {
                    JsonObject o = new JsonObject();
                    o.addProperty("user_name", s.userName);
                    o.addProperty("uid", s.uid);
                    o.addProperty("token", s.token);
                    o.addProperty("is_login", s.uid.equals(a.lastSubUid) ? 1 : 0);
                    list.add(o);
                }
                JsonObject d = new JsonObject();
                d.addProperty("pet_name", a.userName);
                d.addProperty("face", base + "?ct=icon");
                d.add("small_list", list);
                return ok("获取成功", d);
            }
            case "sdk2023/Small_add": {
                Account a = member(p).owner;
                String name = value(p).s("user_name").trim();
                if (name.isEmpty()) throw fail("请输入小号名称");
                for (Member s : a.subs) if (s.userName.equals(name)) throw fail("小号名称已存在");
                addSub(a, name);
                return ok("添加成功", null);
            }
            case "sdk2023/Idcard": {
                Account a = member(p).owner;
                setIdcard(a, value(p));
                return ok("实名认证成功", null);
            }
            case "sdk2023/idcard_info": {
                Account a = member(p).owner;
                JsonObject d = seed.getAsJsonObject("verify_text").deepCopy();
                d.addProperty("name", a.realName);
                d.addProperty("idcard", a.idcard);
                d.addProperty("edit", a.verified);
                return ok("获取成功", d);
            }
            case "sdk2023/edit_idcard": {
                Account a = member(p).owner;
                Params v = value(p);
                if (!a.password.equals(v.s("passwd"))) throw fail("密码错误");
                setIdcard(a, v);
                return ok("修改成功", null);
            }
            case "sdk2023/BindMobile": {
                Account a = member(p).owner;
                Params v = value(p);
                if (byPhone(v.s("phone")) != null) throw fail("该手机号已绑定其他账号");
                useCode(v, "1");
                a.phone = v.s("phone");
                return ok("绑定成功", null);
            }
            case "sdk2023/SignMobile": {
                Account a = member(p).owner;
                Params v = value(p);
                if (a.phone.isEmpty() || !a.phone.equals(v.s("phone"))) throw fail("手机号与账号绑定的不一致");
                useCode(v, "2");
                a.phone = "";
                return ok("解绑成功，请绑定新手机号", null);
            }
            case "sdk2023/Retrieve": {
                // Before login ("forgot password") no token is sent: the account is the phone's.
                Params v = value(p);
                Account a = p.s("token").isEmpty() ? byPhone(v.s("phone")) : member(p).owner;
                if (a == null) throw fail("该手机号未绑定账号");
                if (a.phone.isEmpty() || !a.phone.equals(v.s("phone"))) throw fail("手机号与账号绑定的不一致");
                if (v.s("passwd").isEmpty()) throw fail("请输入新密码");
                useCode(v, "2");
                a.password = v.s("passwd");
                // The old account token is over: it answers code 100 ("session over") from now on.
                tokens.remove(a.token);
                retiredTokens.add(a.token);
                issueToken(a);
                return ok("密码修改成功，请重新登录", null);
            }
            case "sdk2023/role": {
                Member m = sub(p);
                Params v = value(p);
                if (v.s("role_name").isEmpty() || v.s("charid").isEmpty() || v.s("serverid").isEmpty()) throw fail("角色信息不完整");
                roles.add(new RoleReport(m, v));
                return ok("上报成功", null);
            }
            case "sdk2023/checkwhuid": {
                Member m = sub(p);
                if (!m.uid.equals(p.s("uid"))) throw fail("账号信息不符");
                return ok("验证通过", null);
            }
            case "sdk2023/news": {
                JsonArray all = seed.getAsJsonArray("notices"), data = new JsonArray();
                int page = Math.max(1, number(p.s("p")));
                for (int i = (page - 1) * NEWS_PAGE; i < Math.min(all.size(), page * NEWS_PAGE); i++) {
                    JsonObject n = all.get(i).getAsJsonObject(), o = new JsonObject();
                    o.addProperty("id", String.valueOf(i + 1));
                    o.add("title", n.get("title"));
                    o.add("time", n.get("time"));
                    data.add(o);
                }
                JsonObject r = ok("获取成功", data);
                r.addProperty("max_p", pages(all.size(), NEWS_PAGE));
                return r;
            }
            case "sdk2023/news_info": {
                JsonObject n = notice(number(p.s("id")));
                if (n == null) throw fail("公告不存在");
                JsonObject d = new JsonObject();
                d.add("title", n.get("title"));
                d.add("time", n.get("time"));
                d.addProperty("content", Base64.getEncoder().encodeToString(
                        html(n.get("title").getAsString(), n.get("content").getAsString()).getBytes(UTF_8)));
                return ok("获取成功", d);
            }
            case "sdk2023/pay": {
                Account a = member(p).owner;
                List<Order> mine = new ArrayList<>();
                for (Order o : orders) if (o.accountUid.equals(a.uid)) mine.add(o);
                Collections.reverse(mine);
                int page = Math.max(1, number(p.s("p")));
                JsonArray data = new JsonArray();
                for (int i = (page - 1) * PAY_PAGE; i < Math.min(mine.size(), page * PAY_PAGE); i++) {
                    Order o = mine.get(i);
                    JsonObject r = new JsonObject();
                    r.addProperty("icon", base + "?ct=icon");
                    r.addProperty("payment", o.payment);
                    r.addProperty("money", o.amount);
                    r.addProperty("order_time", o.time);
                    r.addProperty("status", o.paid ? "已支付" : "未支付");
                    data.add(r);
                }
                BigDecimal sum = BigDecimal.ZERO;
                for (Order o : mine) if (o.paid) sum = sum.add(new BigDecimal(o.amount));
                JsonObject r = ok("获取成功", data);
                r.addProperty("max_p", pages(mine.size(), PAY_PAGE));
                r.addProperty("sum", sum.stripTrailingZeros().toPlainString());
                r.addProperty("public_name", a.userName);
                return r;
            }
            case "sdk2023/paycoin": {
                member(p);
                JsonObject d = new JsonObject();
                d.add("goods", seed.get("goods"));
                d.add("payment", fill(seed.get("payment"), base, ""));
                return ok("获取成功", d);
            }
            case "sdk2023/paycoin_go": {
                Member m = member(p);
                Params v = value(p);
                String payment = null;
                for (JsonElement e : seed.getAsJsonArray("payment"))
                    if (e.getAsJsonObject().get("type").getAsString().equals(v.s("type"))) payment = e.getAsJsonObject().get("name").getAsString();
                if (payment == null) throw fail("请选择支付方式");
                Order o = newOrder(m, "coin", payment, new Params(), amount(v.s("money")));
                if (o == null) throw fail("请输入正确的充值金额");
                return ok("下单成功", base + "?ct=coinpay&id=" + o.id);
            }
            case "sdk/wallet": {
                Member m = member(p);
                JsonObject d = new JsonObject();
                d.addProperty("bind", "0");
                d.addProperty("coin", coins(m.owner));
                d.addProperty("face", base + "?ct=icon");
                return ok("获取成功", d);
            }
            case "sdk2023/country_code":
                return ok("获取成功", seed.get("country_codes"));
            case "sdk2023/guest": {
                Account a = newAccount(freeName(), hex(4), "");
                JsonObject d = login("", a).getAsJsonObject("data");
                d.addProperty("user_name", a.userName);
                d.addProperty("passwd", a.password);
                d.addProperty("token", a.token);
                return ok("游客账号已创建", d);
            }
            case "sdk2023/sendemail": {
                Account a = member(p).owner;
                String email = p.s("email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("邮箱格式错误");
                String code = String.format("%06d", random.nextInt(1000000)), session = hex(8);
                emailBySession.put(session, new Sms(email, a.uid, code));
                lastEmail.put(email, code);
                System.out.println("[standin] email to " + email + ": code " + code);
                return ok("验证码已发送", session);
            }
            case "sdk2023/BindEmail": {
                Account a = member(p).owner;
                Params v = value(p);
                for (Account o : accounts) if (o != a && o.email.equals(v.s("email"))) throw fail("该邮箱已绑定其他账号");
                useEmailCode(a, v);
                a.email = v.s("email");
                return ok("绑定成功", null);
            }
            case "sdk2023/SignEmail": {
                Account a = member(p).owner;
                Params v = value(p);
                if (a.email.isEmpty() || !a.email.equals(v.s("email"))) throw fail("邮箱与账号绑定的不一致");
                useEmailCode(a, v);
                a.email = "";
                return ok("解绑成功", null);
            }
            case "sdk2023/coupon": {
                Account a = member(p).owner;
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("coupons")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.addProperty("num", String.valueOf(c.get("num").getAsInt() - couponClaims.getOrDefault(a.uid + "/" + c.get("id").getAsString(), 0)));
                    list.add(c);
                }
                return ok("获取成功", list);
            }
            case "sdk2023/coupon_get": {
                Account a = member(p).owner;
                JsonObject c = seeded("coupons", p.s("id"));
                if (c == null) throw fail("代金券不存在");
                String key = a.uid + "/" + p.s("id");
                if (couponClaims.getOrDefault(key, 0) >= c.get("num").getAsInt()) throw fail("代金券已领完");
                couponClaims.merge(key, 1, Integer::sum);
                return ok("领取成功", null);
            }
            case "sdk2023/gift":
                member(p);
                return ok("获取成功", fill(seed.get("gifts"), base, ""));
            case "sdk2023/gift_get": {
                Account a = member(p).owner;
                if (seeded("gifts", p.s("id")) == null) throw fail("礼包不存在");
                return ok("领取成功", giftCodes.computeIfAbsent(a.uid + "/" + p.s("id"), k -> hex(6).toUpperCase()));
            }
            case "sdk2023/service":
                return ok("获取成功", fill(seed.get("service"), base, ""));
            default:
                throw fail("未知接口：" + action);
        }
    }

    // ---------------------------------------------------------------- pages

    private String payPage(Params p) {
        Member m = uids.get(p.s("uid"));
        if (m == null) return html("收银台", "<p>用户不存在</p>");
        String amount = amount(p.s("amount"));
        if (amount == null) return html("收银台", "<p>订单金额错误</p>");
        Order order = null;
        for (Order o : orders)
            if (o.kind.equals("game") && o.uid.equals(m.uid) && !o.cporderid.isEmpty() && o.cporderid.equals(p.s("cporderid"))) order = o;
        if (order == null) order = newOrder(m, "game", "H5支付", p, amount);
        m.owner.lastSubUid = m.uid;
        return html("收银台", orderInfo(order)
                + "<script>alert(\"order" + order.id + "\");" + (order.paid ? "alert(\"支付成功\");" : "") + "</script>");
    }

    private String coinPage(Params p) {
        Order o = order(p.s("id"));
        return html("平台币充值", o == null || !o.kind.equals("coin") ? "<p>订单不存在</p>" : orderInfo(o));
    }

    private String orderInfo(Order o) {
        return "<p>订单号：" + o.id + "</p><p>金额：" + esc(o.amount) + " 元</p><p>支付方式：" + esc(o.payment) + "</p>"
                + (o.cporderid.isEmpty() ? "" : "<p>游戏订单：" + esc(o.cporderid) + " " + esc(o.extinfo) + "</p>")
                + "<p>状态：" + (o.paid ? "已支付" : "未支付，本地测试环境不收款") + "</p>";
    }

    private String page(Params p, String base) {
        String name = p.s("name");
        if (name.equals("gonggao")) {
            JsonObject n = notice(1);
            return n == null ? html("公告", "<p>暂无公告</p>") : html(n.get("title").getAsString(), n.get("content").getAsString());
        }
        if (name.equals("logoff")) {
            Member m = tokens.get(p.s("token"));
            if (m == null) return html("注销账号", "<p>登录信息无效</p>");
            String url = base + "?ct=logoff&token=" + m.owner.token;
            return html("注销账号", "<p>注销后账号 " + esc(m.owner.userName) + " 及其小号将无法再登录。</p>"
                    + "<button onclick=\"fetch('" + url + "').then(function(r){return r.text();}).then(function(t){alert(t);})\">确认注销</button>");
        }
        JsonObject pages = seed.getAsJsonObject("pages");
        if (!pages.has(name)) return html("页面不存在", "<p>页面不存在</p>");
        JsonObject page = pages.getAsJsonObject(name);
        return html(page.get("title").getAsString(), page.get("body").getAsString());
    }

    /** Deletes the account the token belongs to; the text is what the deletion page alerts. */
    private String logoff(Params p) {
        Member m = tokens.get(p.s("token"));
        if (m == null) return "注销失败：账号不存在或已注销";
        Account a = m.owner;
        accounts.remove(a);
        for (Member s : a.subs) {
            tokens.remove(s.token);
            uids.remove(s.uid);
        }
        tokens.remove(a.token);
        uids.remove(a.uid);
        return "注销成功";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- state helpers

    private Account newAccount(String name, String password, String phone) {
        Account a = new Account(String.valueOf(nextUid++), name, password, phone);
        issueToken(a);
        uids.put(a.uid, a);
        accounts.add(a);
        addSub(a, "小号1");
        return a;
    }

    private void addSub(Account a, String name) {
        Member s = new Member(String.valueOf(nextUid++), name);
        s.owner = a;
        issueToken(s);
        uids.put(s.uid, s);
        a.subs.add(s);
    }

    private void issueToken(Member m) {
        m.token = hex(16);
        tokens.put(m.token, m);
    }

    private Member member(Params p) {
        String token = p.s("token");
        if (retiredTokens.contains(token)) throw new Fail(100, "登录已失效，请重新登录");
        Member m = tokens.get(token);
        if (m == null) throw fail("请先登录");
        return m;
    }

    private Member sub(Params p) {
        Member m = member(p);
        if (m instanceof Account) throw fail("请先选择小号");
        m.owner.lastSubUid = m.uid;
        return m;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts) if (!phone.isEmpty() && phone.equals(a.phone)) return a;
        return null;
    }

    private String freeName() {
        String name;
        do name = "player" + (1000 + random.nextInt(9000)); while (account(name) != null);
        return name;
    }

    private void useCode(Params v, String type) {
        Sms s = smsBySession.get(v.s("sessionid"));
        if (s == null || !s.phone.equals(v.s("phone")) || !s.type.equals(type)) throw fail("请先获取验证码");
        if (!s.code.equals(v.s("code"))) throw fail("验证码错误");
        smsBySession.remove(v.s("sessionid"));
    }

    private void useEmailCode(Account a, Params v) {
        Sms s = emailBySession.get(v.s("sessionid"));
        if (s == null || !s.phone.equals(v.s("email")) || !s.type.equals(a.uid)) throw fail("请先获取验证码");
        if (!s.code.equals(v.s("code"))) throw fail("验证码错误");
        emailBySession.remove(v.s("sessionid"));
    }

    /** The seed item of the list with this id, or null. */
    private JsonObject seeded(String list, String id) {
        for (JsonElement e : seed.getAsJsonArray(list)) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private void setIdcard(Account a, Params v) {
        if (v.s("name").trim().isEmpty()) throw fail("请输入真实姓名");
        if (!v.s("idcard").matches("\\d{17}[\\dXx]")) throw fail("身份证号码格式错误");
        a.realName = v.s("name").trim();
        a.idcard = v.s("idcard");
        a.verified = true;
    }

    private Order newOrder(Member m, String kind, String payment, Params p, String amount) {
        if (amount == null) return null;
        Order o = new Order(String.valueOf(nextOrder++), m, kind, payment, p, amount);
        orders.add(o);
        return o;
    }

    /** Coin balance: the sum of the account's paid coin orders. */
    private String coins(Account a) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Order o : orders) if (o.paid && o.kind.equals("coin") && o.accountUid.equals(a.uid)) sum = sum.add(new BigDecimal(o.amount));
        return sum.stripTrailingZeros().toPlainString();
    }

    private JsonObject ball(Account a, String base) {
        JsonObject user = new JsonObject();
        user.addProperty("phone", a.phone);
        user.addProperty("pet_name", a.userName);
        user.addProperty("user_name", a.userName);
        user.addProperty("coin_pay", config.get("is_coin").getAsBoolean());
        user.addProperty("coin", coins(a));
        user.addProperty("coin_name", "平台币");
        user.addProperty("shiwan", "0");
        user.addProperty("bind", "0");
        user.addProperty("bind_name", "绑定币");
        user.addProperty("bind_url", "");
        user.addProperty("bind_pay", false);
        user.addProperty("head", base + "?ct=icon");
        user.addProperty("idcard_verify", a.verified ? "1" : "0");
        user.addProperty("email", a.email);
        JsonObject navs = seed.getAsJsonObject("nav"), r = new JsonObject();
        r.add("user", user);
        for (int i = 1; i <= 5; i++) {
            JsonArray list = new JsonArray();
            for (JsonElement e : fill(navs.get("nav_" + i), base, a.token).getAsJsonArray()) {
                JsonObject n = e.getAsJsonObject();
                for (String k : new String[]{"name", "type", "url", "android_app", "id", "content", "icon", "status"})
                    if (!n.has(k)) n.addProperty(k, k.equals("icon") ? base + "?ct=icon" : "");
                if (!n.has("back")) n.addProperty("back", false);
                String type = n.get("type").getAsString();
                if (type.equals("11")) n.addProperty("content", a.phone.isEmpty() ? "未绑定" : a.phone);
                if (type.equals("3")) {
                    n.addProperty("content", a.verified ? "已认证" : "未认证");
                    n.addProperty("o", a.verified ? "1" : "0");
                }
                list.add(n);
            }
            r.add("nav_" + i, list);
        }
        r.add("nav_5_title", navs.get("nav_5_title"));
        r.add("nav", fill(seed.get("ui_nav"), base, ""));
        return r;
    }

    private JsonObject notice(int id) {
        JsonArray all = seed.getAsJsonArray("notices");
        return id >= 1 && id <= all.size() ? all.get(id - 1).getAsJsonObject() : null;
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonObject ok(String message, Object data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 1);
        r.addProperty("message", message);
        if (data != null) r.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return r;
    }

    private static JsonObject login(String message, Account a) {
        JsonObject d = new JsonObject();
        d.addProperty("sdk_token", a.token);
        d.addProperty("idcard_verify", a.verified ? 1 : 0);
        d.addProperty("login_uid", a.uid);
        return ok(message, d);
    }

    private static Fail fail(String message) {
        return new Fail(0, message);
    }

    /** A copy of seed JSON with "{base}" and "{token}" filled in. */
    private static JsonElement fill(JsonElement e, String base, String token) {
        return JsonParser.parseString(GSON.toJson(e).replace("{base}", base).replace("{token}", token));
    }

    private static Params value(Params p) {
        Params v = new Params();
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, KEY);
            byte[] plain = c.doFinal(Base64.getDecoder().decode(p.s("value").replace('_', '+')));
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(plain, UTF_8)).getAsJsonObject().entrySet())
                if (e.getValue().isJsonPrimitive()) v.put(e.getKey(), e.getValue().getAsString());
        } catch (Exception e) {
            throw fail("参数错误");
        }
        return v;
    }

    static String aes(String s) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(UTF_8))).replace('+', '_');
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The amount as a plain positive number, or null. */
    private static String amount(String s) {
        try {
            BigDecimal d = new BigDecimal(s.trim());
            return d.signum() > 0 ? d.toPlainString() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int pages(int count, int size) {
        return Math.max(1, (count + size - 1) / size);
    }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
