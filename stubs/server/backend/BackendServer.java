/*
 * Stand-in for the app's backend (the Interface/*.aspx and telInterface/MobileRecharge.aspx services,
 * which can't be had). A small JDK-only HTTP server on 127.0.0.1 that does the real work from in-memory
 * state (lost on stop) plus small seed data: accounts, tokens, red packets and their split, balances,
 * bank cards, withdrawals, phone top-ups, recharge orders, messages, avatars. SMS codes are not sent:
 * they are printed on standard output. Every answer is JSON {"status":bool,"msg":"...","data":[...]}.
 *
 * Start: java stubs/server/backend/BackendServer.java 8090   (tests: BackendServer.start(0))
 *
 * Seed users (password 123456 both):
 *   13800000001  nick 红包达人, balance 100.00, has sent open red packets
 *   13800000002  nick 小红,     balance 50.00
 *   13800000003  nick 热包广告, balance 0.00, a company (mType "1"): one open packet with an advert
 *                (advImg, advUrl: /upload/adv.png, adv.html on this server)
 * Seed version: editcode "1.0", isqiang "0".
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;

public class BackendServer {
    static final long TOKEN_LIFE = 7200;
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Random RND = new SecureRandom();
    static final Object LOCK = new Object();
    static HttpServer server;
    static int boundPort;
    static String reqHost; // the Host of the request being answered

    static class User {
        long id; String phone, pwd, name, headico = "", mType = "0";
        long balance;
        Map<String, String> profile = new LinkedHashMap<>();
    }
    static class Grab { User user; long cents; String date; Grab(User u, long c, String d) { user = u; cents = c; date = d; } }
    static class Packet {
        long id; User sender; long total; int count; String msg, date, advImg = "", advUrl = "";
        List<Long> shares = new ArrayList<>(); List<Grab> grabs = new ArrayList<>();
        long grabbed() { long s = 0; for (Grab g : grabs) s += g.cents; return s; }
        Grab grabOf(User u) { for (Grab g : grabs) if (g.user == u) return g; return null; }
    }
    static class Card { long id; User user; String bankType, bankCard, bankName, bankId; }
    static class Cash { User user; int type; String head = "", showText, date, status; long cents; }
    static class Msg { long id; int type; String title, date, remark, text, img = ""; int number; }

    static final Map<Long, User> users = new LinkedHashMap<>();
    static final Map<String, Object[]> tokens = new HashMap<>(); // token -> {User, Long expiresMillis}
    static final Map<String, String> codes = new HashMap<>();
    static final List<Packet> packets = new ArrayList<>();
    static final List<Card> cards = new ArrayList<>();
    static final List<Cash> cash = new ArrayList<>();
    static final List<Msg> msgs = new ArrayList<>();
    static final List<Map<String, Object>> orders = new ArrayList<>();
    static final Map<String, byte[]> uploads = new HashMap<>();
    static final String[][] BANKS = {{"1", "支付宝"}, {"2", "中国工商银行"}, {"3", "中国建设银行"}, {"4", "中国农业银行"}, {"5", "招商银行"}};
    // industry tree: {id, name, child id, child name, ...}
    static final String[][] INDUSTRIES = {
        {"1", "互联网/IT", "101", "软件开发", "102", "互联网运营", "103", "网络安全", "104", "数据分析"},
        {"2", "金融", "201", "银行", "202", "证券", "203", "保险"},
        {"3", "教育", "301", "学前教育", "302", "职业培训", "303", "高等教育"},
        {"4", "餐饮/服务", "401", "餐饮", "402", "酒店"}};
    static final String[][] POSITIONS = {{"1", "总经理"}, {"2", "部门经理"}, {"3", "工程师"}, {"4", "销售"}, {"5", "设计师"}, {"6", "职员"}};
    // area: {code, name, parent code}
    static final long[][] AREA_CODES = {{110000, 0}, {110100, 110000}, {110105, 110100}, {110108, 110100},
        {440000, 0}, {440100, 440000}, {440104, 440100}, {440106, 440100}, {440300, 440000}, {440304, 440300}, {440305, 440300},
        {330000, 0}, {330100, 330000}, {330106, 330100}, {330108, 330100}};
    static final String[] AREA_NAMES = {"北京市", "北京市", "朝阳区", "海淀区", "广东省", "广州市", "越秀区", "天河区",
        "深圳市", "福田区", "南山区", "浙江省", "杭州市", "西湖区", "滨江区"};
    static String[] version = {"1.0", "0", "http://127.0.0.1/download/hotpicket.apk"};
    static long seq = 1000;

    public static void main(String[] args) throws IOException {
        int p = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + p + "/");
    }

    /** Starts the server once (later calls return the bound port); port 0 picks a free one. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) return boundPort;
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
        server.start();
        return boundPort = server.getAddress().getPort();
    }

    /** The last SMS code "sent" to that phone, or null. */
    public static String lastCode(String phone) { synchronized (LOCK) { return codes.get(phone); } }

    /** Sets the newest app version that GetEditionNoNew.aspx answers. */
    public static void setVersion(String editcode, String isqiang) { synchronized (LOCK) { version[0] = editcode; version[1] = isqiang; } }

    // ---------------------------------------------------------------- seed
    static void seed() {
        User a = addUser("13800000001", "123456", "红包达人", 10000);
        User b = addUser("13800000002", "123456", "小红", 5000);
        a.profile.put("sex", "男"); a.profile.put("company", "热包科技"); a.profile.put("industry", "互联网/IT");
        a.profile.put("industrychild", "软件开发"); a.profile.put("workarea", "广东省 深圳市 南山区");
        b.profile.put("sex", "女");
        LocalDateTime now = LocalDateTime.now();
        User co = addUser("13800000003", "123456", "热包广告", 0);
        co.mType = "1";
        Packet ad = addPacket(co, 500, 20, true, "扫码关注，红包拿来", now.minusHours(4));
        ad.advImg = "/upload/adv.png"; ad.advUrl = "/upload/adv.html";
        uploads.put("adv.png", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAAQCAYAAAB3AH1ZAAAAJUlEQVR4XmN4JiTyfyAxA7oAvfGoA0YdMOqAUQeMOmDUAaMOAABiJxY9+9vcxgAAAABJRU5ErkJggg=="));
        uploads.put("adv.html", "<html><body><h3>热包广告</h3><img src=\"adv.png\"></body></html>".getBytes(StandardCharsets.UTF_8));
        Packet p1 = addPacket(a, 1000, 5, true, "恭喜发财，大吉大利", now.minusHours(3));
        addPacket(a, 500, 10, false, "新年快乐", now.minusHours(2));
        addPacket(a, 200, 2, true, "手快有手慢无", now.minusMinutes(30));
        long c = p1.shares.get(0);
        p1.grabs.add(new Grab(b, c, now.minusHours(2).minusMinutes(50).format(FMT)));
        Cash w = new Cash(); w.user = a; w.type = 0; w.cents = 2000; w.status = "1";
        w.showText = "支付宝 尾号8888"; w.date = now.minusDays(3).format(FMT); cash.add(w);
        String[][] m = {
            {"1", "系统升级通知", "系统将于本周日凌晨2:00-4:00升级维护，期间暂停服务。", "-2"},
            {"1", "提现规则调整", "自即日起提现手续费调整为0.5%，<b>1-3个工作日</b>到账。", "-1"},
            {"1", "欢迎使用热包", "注册即可抢红包，<font color=\"red\">邀请好友</font>一起来玩。", "0"},
            {"2", "如何抢红包", "在<b>抢红包</b>页点击“开抢”即可，每个红包每人只能抢一次。", "-5"},
            {"2", "如何发红包", "在<b>发红包</b>页输入金额、个数和留言，金额从余额中扣除。", "-5"},
            {"2", "如何提现", "在<b>我的-余额</b>中选择提现账户并输入金额，审核后到账。", "-4"},
            {"2", "忘记密码怎么办", "在登录页点击<b>忘记密码</b>，通过短信验证码重置。", "-4"},
            {"3", "今日红包雨", "<p>今晚20:00开启<b>红包雨</b>，总额10000元！</p>", "0"},
            {"3", "新用户福利", "<p>新注册用户首次抢红包<font color=\"red\">必得</font>现金。</p>", "0"},
            {"3", "商家入驻公告", "<p>企业用户可发布<b>广告红包</b>，详情请联系客服。</p>", "-1"}};
        int n = 0;
        for (String[] s : m) {
            Msg x = new Msg(); x.id = ++n; x.type = Integer.parseInt(s[0]); x.title = s[1];
            x.remark = "<h3>" + s[1] + "</h3>" + (s[2].startsWith("<") ? s[2] : "<p>" + s[2] + "</p>");
            x.text = s[2].replaceAll("<[^>]*>", "");
            int days = Integer.parseInt(s[3]);
            x.date = (days == 0 ? now.minusSeconds(n) : now.plusDays(days).minusMinutes(n * 7L)).format(FMT);
            x.number = 10 + n * 13; msgs.add(x);
        }
    }

    static User addUser(String phone, String pwd, String name, long balance) {
        User u = new User(); u.id = users.size() + 1; u.phone = phone; u.pwd = pwd; u.name = name; u.balance = balance;
        users.put(u.id, u);
        return u;
    }

    static Packet addPacket(User s, long total, int count, boolean random, String msg, LocalDateTime when) {
        Packet p = new Packet(); p.id = packets.size() + 1; p.sender = s; p.total = total; p.count = count;
        p.msg = msg; p.date = when.format(FMT);
        p.shares = split(total, count, random);
        packets.add(p);
        return p;
    }

    /** Splits total cents into count shares of at least 1 cent each, adding up to the total. */
    static List<Long> split(long total, int count, boolean random) {
        List<Long> out = new ArrayList<>();
        long left = total;
        for (int i = count; i > 1; i--) {
            long share;
            if (random) {
                long max = Math.min(left - (i - 1), Math.max(1, left * 2 / i));
                share = 1 + (long) (RND.nextDouble() * max);
                if (share > max) share = max;
            } else share = total / count + (count - i < total % count ? 1 : 0);
            out.add(share); left -= share;
        }
        out.add(left);
        return out;
    }

    // ---------------------------------------------------------------- http
    static void handle(HttpExchange ex) throws IOException {
        byte[] body;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/")) {
                synchronized (LOCK) { body = uploads.get(path.substring(8)); }
                if (body == null) { code = 404; body = new byte[0]; }
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=utf-8" : "image/jpeg";
            } else {
                Map<String, String> p = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                byte[] in = ex.getRequestBody().readAllBytes();
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.toLowerCase().startsWith("multipart/")) parseMultipart(in, ct, p, files);
                else if (in.length > 0) parseForm(new String(in, StandardCharsets.UTF_8), p);
                String host = ex.getRequestHeaders().getFirst("Host");
                String name = path.substring(path.lastIndexOf('/') + 1);
                Object r;
                synchronized (LOCK) { r = dispatch(name, p, files, reqHost = host); }
                if (r == null) { code = 404; r = res(false, "未知接口: " + path); }
                body = json(r).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = json(res(false, "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("[&?]")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(dec(k), dec(v));
        }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    static void parseMultipart(byte[] in, String ct, Map<String, String> p, Map<String, byte[]> files) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String b = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(b))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher mn = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!mn.find()) continue;
            byte[] raw = content.getBytes(StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher mf = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (mf.find()) { files.put(mn.group(1), raw); p.put(mn.group(1) + ".filename", mf.group(1)); }
            else p.put(mn.group(1), new String(raw, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- helpers
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, Object> res(boolean ok, String msg, Object... data) {
        List<Object> d = new ArrayList<>();
        for (Object o : data) if (o instanceof Collection) d.addAll((Collection<?>) o); else d.add(o);
        return m("status", ok, "msg", msg, "data", d);
    }

    static String money(long c) { return (c < 0 ? "-" : "") + Math.abs(c) / 100 + "." + String.format("%02d", Math.abs(c) % 100); }

    /** Cents from "12", "12.3", "12.34"; -1 when not a valid non-negative amount with at most 2 decimals. */
    static long cents(String s) {
        try {
            BigDecimal d = new BigDecimal(s.trim());
            if (d.signum() < 0 || d.stripTrailingZeros().scale() > 2) return -1;
            return d.movePointRight(2).longValueExact();
        } catch (Exception e) { return -1; }
    }

    static int num(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    static String now() { return LocalDateTime.now().format(FMT); }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = Math.max(1, num(p.get("pagesize"), 10)), idx = Math.max(1, num(p.get("pageindex"), 1));
        int from = Math.min(all.size(), (idx - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static User auth(String token) {
        if (blank(token)) return null;
        Object[] t = tokens.get(token.trim());
        if (t == null) return null;
        if ((Long) t[1] < System.currentTimeMillis()) { tokens.remove(token.trim()); return null; }
        return (User) t[0];
    }

    static String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, new Object[]{u, System.currentTimeMillis() + TOKEN_LIFE * 1000});
        return t;
    }

    static User byPhone(String phone) {
        if (phone == null) return null;
        for (User u : users.values()) if (u.phone.equals(phone.trim())) return u;
        return null;
    }

    static boolean checkCode(String phone, String code) {
        if (blank(phone) || blank(code) || !code.trim().equals(codes.get(phone.trim()))) return false;
        codes.remove(phone.trim());
        return true;
    }

    static Map<String, Object> userJson(User u) {
        long withdrawn = 0, frozen = 0;
        for (Cash c : cash) if (c.user == u && c.type == 0) { withdrawn += c.cents; if ("0".equals(c.status)) frozen += c.cents; }
        Map<String, Object> r = m("username", u.phone, "headico", u.headico, "name", u.name,
            "account", money(u.balance), "withdrawals", money(withdrawn), "unaccount", money(frozen));
        for (String k : new String[]{"sex", "realname", "industry", "industrychild", "company", "companyinfo", "address", "position", "workarea"})
            r.put(k, u.profile.getOrDefault(k, ""));
        return r;
    }

    static final Map<String, Object> EXPIRED = res(false, "登录已过期，请重新登录");

    static Map<String, Object> packetJson(Packet k, User viewer) {
        Grab mine = viewer == null ? null : k.grabOf(viewer);
        String st = mine != null ? "2" : k.grabs.size() >= k.count ? "1" : "0";
        String id = String.valueOf(k.id);
        return m("mType", k.sender.mType, "sendmType", k.sender.mType, "sendHead", k.sender.headico,
            "sendnikename", k.sender.name, "nikename", k.sender.name, "bagID", id, "redBagID", id,
            "bagprice", money(k.total), "bagcount", String.valueOf(k.count), "grabcount", String.valueOf(k.grabs.size()),
            "grabprice", money(k.grabbed()), "mygrabprice", money(mine == null ? 0 : mine.cents), "msg", k.msg,
            "date", k.date, "status", st, "advImg", adv(k.advImg), "advUrl", adv(k.advUrl));
    }

    /** A seeded advert path as a link to this server, like headico (from the request's Host). */
    static String adv(String path) { return path.isEmpty() ? "" : "http://" + reqHost + path; }

    static Packet packet(String id) {
        long n = num(id, -1);
        return n < 1 || n > packets.size() ? null : packets.get((int) n - 1);
    }

    static Map<String, Object> cardJson(Card c) {
        return m("bankID", String.valueOf(c.id), "showText", c.bankName + " 尾号" + c.bankCard.substring(Math.max(0, c.bankCard.length() - 4)),
            "bank_ID", c.bankId, "bankType", c.bankType, "bankCard", c.bankCard, "bankName", c.bankName);
    }

    // ---------------------------------------------------------------- endpoints
    static Object dispatch(String name, Map<String, String> p, Map<String, byte[]> files, String host) {
        User u;
        switch (name) {
            case "ckUserStatus.aspx":
                return byPhone(p.get("username")) != null ? res(true, "该手机号已注册") : res(false, "该手机号未注册");
            case "getMsgCode.aspx": {
                String tel = p.getOrDefault("telphone", "").trim();
                if (!tel.matches("1\\d{10}")) return res(false, "手机号格式不正确");
                String c = String.format("%06d", RND.nextInt(1000000));
                codes.put(tel, c);
                System.out.println("[backend] SMS code for " + tel + ": " + c);
                return res(true, "发送成功");
            }
            case "register.aspx": {
                String phone = p.getOrDefault("username", "").trim(), pwd = p.getOrDefault("pwd", "");
                if (!phone.matches("1\\d{10}")) return res(false, "手机号格式不正确");
                if (byPhone(phone) != null) return res(false, "该手机号已注册");
                if (pwd.length() < 6 || pwd.length() > 20) return res(false, "密码长度为6-20位");
                if (!checkCode(phone, p.get("code"))) return res(false, "验证码错误");
                String nick = p.getOrDefault("nikename", "").trim();
                u = addUser(phone, pwd, nick.isEmpty() ? phone.substring(0, 3) + "****" + phone.substring(7) : nick, 0);
                Map<String, Object> j = userJson(u);
                j.put("token", newToken(u)); j.put("pwd", pwd);
                return res(true, "注册成功", j);
            }
            case "login.aspx": {
                u = byPhone(p.get("username"));
                if (u == null || !u.pwd.equals(p.get("pwd"))) return res(false, "用户名或密码错误");
                return res(true, "登录成功", m("token", newToken(u), "overtime", String.valueOf(TOKEN_LIFE)));
            }
            case "ExtendDate.aspx": {
                String t = p.getOrDefault("token", "").trim();
                if (auth(t) == null) return EXPIRED;
                tokens.get(t)[1] = System.currentTimeMillis() + TOKEN_LIFE * 1000;
                return res(true, "延期成功");
            }
            case "forgetpwd.aspx": {
                u = byPhone(p.get("username"));
                String np = p.getOrDefault("newpwd", "");
                if (u == null) return res(false, "该手机号未注册");
                if (np.length() < 6 || np.length() > 20) return res(false, "密码长度为6-20位");
                if (!checkCode(u.phone, p.get("code"))) return res(false, "验证码错误");
                u.pwd = np;
                return res(true, "密码已重置");
            }
            case "upduserpwd.aspx": {
                u = byPhone(p.get("username"));
                String np = p.getOrDefault("newpwd", "");
                if (u == null) return res(false, "用户不存在");
                if (!u.pwd.equals(p.get("oldpwd"))) return res(false, "原密码错误");
                if (np.length() < 6 || np.length() > 20) return res(false, "密码长度为6-20位");
                u.pwd = np;
                return res(true, "密码修改成功");
            }
            case "getUserInfoByID.aspx": {
                u = auth(p.get("username"));
                if (u == null) u = byPhone(p.get("username"));
                return u == null ? EXPIRED : res(true, "", userJson(u));
            }
            case "editUserInfo.aspx": {
                if ((u = auth(p.get("userID"))) == null) return EXPIRED;
                int t = num(p.get("TypeID"), 0);
                String v1 = p.getOrDefault("Value1", "").trim(), v2 = p.getOrDefault("Value2", "").trim();
                switch (t) {
                    case 1: if (v1.isEmpty()) return res(false, "昵称不能为空"); u.name = v1; break;
                    case 2: u.profile.put("sex", v1); break;
                    case 3: u.profile.put("realname", v1); break;
                    case 4: {
                        String[] ind = null;
                        for (String[] s : INDUSTRIES) if (s[0].equals(v1)) ind = s;
                        String child = v2;
                        for (int i = 2; i < ind.length; i += 2) if (ind[i].equals(v2)) child = ind[i + 1];
                        u.profile.put("industry", ind[1]); u.profile.put("industrychild", child);
                        break;
                    }
                    case 5: u.profile.put("company", v1); break;
                    case 6: u.profile.put("companyinfo", v1); break;
                    case 7: u.profile.put("address", v1); break;
                    case 8: {
                        String pos = v1;
                        for (String[] s : POSITIONS) if (s[0].equals(v1)) pos = s[1];
                        u.profile.put("position", pos);
                        break;
                    }
                    case 9: {
                        StringBuilder sb = new StringBuilder();
                        for (String k : new String[]{v1, v2, p.getOrDefault("Value3", "").trim()}) {
                            if (k.isEmpty()) continue;
                            String a = null;
                            for (int i = 0; i < AREA_CODES.length; i++) if (String.valueOf(AREA_CODES[i][0]).equals(k)) a = AREA_NAMES[i];
                            sb.append(sb.length() > 0 ? " " : "").append(a);
                        }
                        if (sb.length() == 0) return res(false, "请选择地区");
                        u.profile.put("workarea", sb.toString());
                        break;
                    }
                }
                return res(true, "修改成功", userJson(u));
            }
            case "uploadHeadico.aspx": {
                if ((u = auth(p.get("userID"))) == null) return EXPIRED;
                byte[] f = files.get("file");
                String fn = p.get("file.filename").toLowerCase();
                String key = "u" + u.id + "_" + (++seq) + (fn.endsWith(".png") ? ".png" : ".jpg");
                uploads.put(key, f);
                u.headico = "http://" + host + "/upload/" + key;
                return res(true, "上传成功", m("headico", u.headico));
            }
            case "getIndustryDirection.aspx": {
                List<Object> d = new ArrayList<>();
                if (num(p.get("TypeID"), 1) == 2) {
                    for (String[] s : POSITIONS) d.add(m("industry", s[1], "industryID", s[0], "industry_child", new ArrayList<>()));
                } else for (String[] s : INDUSTRIES) {
                    List<Object> ch = new ArrayList<>();
                    for (int i = 2; i < s.length; i += 2) ch.add(m("industry", s[i + 1], "industryID", s[i]));
                    d.add(m("industry", s[1], "industryID", s[0], "industry_child", ch));
                }
                return res(true, "", d);
            }
            case "getArea.aspx": {
                int t = num(p.get("TypeID"), 1);
                long parent = t == 1 ? 0 : num(p.get("ParentID"), -1);
                List<Object> d = new ArrayList<>();
                for (int i = 0; i < AREA_CODES.length; i++) if (AREA_CODES[i][1] == parent) d.add(m("name", AREA_NAMES[i], "code", AREA_CODES[i][0]));
                return d.isEmpty() ? res(false, "没有下级地区") : res(true, "", d);
            }
            case "GetEditionNoNew.aspx":
                return res(true, "", m("editcode", version[0], "isqiang", version[1], "url", version[2]));
            case "sendRedBag.aspx": {
                if ((u = auth(p.get("scode"))) == null) return EXPIRED;
                long total = cents(p.getOrDefault("price", ""));
                int count = num(p.get("count"), 0);
                if (count < 1 || total < count) return res(false, "单个红包金额不可低于0.01元");
                if (total > u.balance) return res(false, "余额不足");
                u.balance -= total;
                Packet k = addPacket(u, total, count, !"2".equals(p.get("TypeID")), p.get("msg").trim(), LocalDateTime.now());
                return res(true, "发送成功", m("PayOrder", "P" + (++seq), "redbagid", String.valueOf(k.id)));
            }
            case "getRedBayList.aspx": {
                User viewer = auth(p.get("Uid")), only = null;
                if (viewer == null || auth(p.get("scode")) == null) return EXPIRED;
                String uid = p.get("userID");
                if (!"0".equals(uid) && (only = auth(uid)) == null) return EXPIRED;
                List<Object> d = new ArrayList<>();
                for (int i = packets.size() - 1; i >= 0; i--)
                    if (only == null || packets.get(i).sender == only) d.add(packetJson(packets.get(i), viewer));
                return res(true, "", page(d, p));
            }
            case "getRedBayPcount.aspx":
                return res(true, "", m("pcount", String.valueOf(packets.size())));
            case "getRedBayQCount.aspx": {
                long n = 0, s = 0;
                for (Packet k : packets) { n += k.grabs.size(); s += k.grabbed(); }
                return res(true, "", m("count", String.valueOf(n), "price", money(s)));
            }
            case "getCharts.aspx": {
                List<Object[]> all = new ArrayList<>();
                for (Packet k : packets) for (Grab g : k.grabs) all.add(new Object[]{k, g});
                all.sort((x, y) -> Long.compare(((Grab) y[1]).cents, ((Grab) x[1]).cents));
                List<Object> d = new ArrayList<>();
                for (Object[] o : page(all, p)) {
                    Grab g = (Grab) o[1];
                    d.add(m("sendHead", g.user.headico, "sendnikename", g.user.name,
                        "bagID", String.valueOf(((Packet) o[0]).id), "grabprice", money(g.cents), "date", g.date));
                }
                return res(true, "", d);
            }
            case "grabRedBag.aspx": {
                u = auth(p.get("userID"));
                if (u == null || !blank(p.get("scode")) && auth(p.get("scode")) == null) return EXPIRED;
                Packet k = packet(p.get("RedbagID"));
                if (k == null) return res(false, "红包不存在");
                if (k.grabOf(u) != null) return res(false, "您已经抢过该红包");
                Map<String, Object> g = m("sendUserHead", k.sender.headico, "sendNikeName", k.sender.name, "redBagMsg", k.msg);
                if (k.grabs.size() >= k.count) {
                    g.put("bagprice", "0.00"); g.put("status", "1"); g.put("isEnd", "1");
                    return res(true, "红包已抢完", g);
                }
                long c = k.shares.get(k.grabs.size());
                k.grabs.add(new Grab(u, c, now()));
                u.balance += c;
                g.put("bagprice", money(c)); g.put("status", "0"); g.put("isEnd", k.grabs.size() >= k.count ? "1" : "0");
                return res(true, "恭喜您抢到红包", g);
            }
            case "GetRedBagInfo.aspx": {
                if ((u = auth(p.get("uid"))) == null) return EXPIRED;
                Packet k = packet(p.get("RedbagID"));
                if (k == null) return res(false, "红包不存在");
                Map<String, Object> j = packetJson(k, u);
                j.put("sendNikeName", k.sender.name); j.put("sendUserHead", k.sender.headico); j.put("redBagMsg", k.msg);
                j.put("grabprice", j.get("mygrabprice"));
                return res(true, "", j);
            }
            case "GetgrabRedBagInfoList.aspx": {
                if (auth(p.get("uid")) == null) return EXPIRED;
                Packet k = packet(p.get("RedbagID"));
                if (k == null) return res(false, "红包不存在");
                List<Object> bg = new ArrayList<>();
                for (Grab g : k.grabs) bg.add(m("head", g.user.headico, "nikename", g.user.name, "bagprice", money(g.cents), "date", g.date));
                return res(true, "", m("bgList", bg, "advImg", adv(k.advImg), "advUrl", adv(k.advUrl),
                    "sendNikeName", k.sender.name, "sendUserHead", k.sender.headico, "redBagMsg", k.msg,
                    "bagprice", money(k.total - k.grabbed())));
            }
            case "getMygrabRedBag.aspx": {
                if ((u = auth(p.get("uid"))) == null) return EXPIRED;
                List<Object[]> mine = new ArrayList<>();
                for (Packet k : packets) { Grab g = k.grabOf(u); if (g != null) mine.add(new Object[]{k, g}); }
                mine.sort((x, y) -> ((Grab) y[1]).date.compareTo(((Grab) x[1]).date));
                List<Object> d = new ArrayList<>();
                for (Object[] o : page(mine, p)) {
                    Map<String, Object> j = packetJson((Packet) o[0], u);
                    j.put("date", ((Grab) o[1]).date);
                    d.add(j);
                }
                return mine.isEmpty() ? res(false, "未找到任何数据") : res(true, "", d);
            }
            case "getBankName.aspx": {
                List<Object> d = new ArrayList<>();
                for (String[] b : BANKS) d.add(m("bankName", b[1], "bank_ID", b[0]));
                return res(true, "", d);
            }
            case "addCard.aspx": {
                if ((u = auth(p.get("userID"))) == null) return EXPIRED;
                if (!checkCode(p.get("telphone"), p.get("msgCode"))) return res(false, "验证码错误");
                Card c = new Card(); c.id = ++seq; c.user = u; c.bankType = p.get("bankType");
                c.bankCard = p.get("bankCard").replace(" ", "").trim(); c.bankName = p.get("bankName"); c.bankId = p.get("bank_ID");
                cards.add(c);
                return res(true, "添加成功", cardJson(c));
            }
            case "getBankList.aspx": {
                if ((u = auth(p.get("userID"))) == null) return EXPIRED;
                List<Object> d = new ArrayList<>();
                for (Card c : cards) if (c.user == u) d.add(cardJson(c));
                return res(true, "", d);
            }
            case "delUserBankCard.aspx": {
                if ((u = auth(p.get("userID"))) == null) return EXPIRED;
                for (Card c : cards) if (c.user == u && String.valueOf(c.id).equals(p.getOrDefault("UserBankID", "").trim())) {
                    cards.remove(c);
                    return res(true, "删除成功");
                }
                return res(false, "银行卡不存在");
            }
            case "WithdrawalsCash.aspx": {
                if ((u = auth(p.get("userID"))) == null) return EXPIRED;
                Card card = null;
                for (Card c : cards) if (c.user == u && String.valueOf(c.id).equals(p.getOrDefault("UserBankID", "").trim())) card = c;
                if (card == null) return res(false, "请选择提现账户");
                long c = cents(p.getOrDefault("price", ""));
                if (c <= 0) return res(false, "请输入正确的提现金额");
                if (c > u.balance) return res(false, "余额不足");
                u.balance -= c;
                Cash w = new Cash(); w.user = u; w.type = 0; w.cents = c; w.status = "0"; w.date = now();
                w.showText = cardJson(card).get("showText").toString();
                cash.add(w);
                return res(true, "提现申请已提交，请等待审核");
            }
            case "getCashApply.aspx": {
                if ((u = auth(p.get("userID"))) == null) return EXPIRED;
                int t = num(p.get("typeID"), 0);
                List<Object> d = new ArrayList<>();
                for (int i = cash.size() - 1; i >= 0; i--) {
                    Cash c = cash.get(i);
                    if (c.user == u && c.type == t) d.add(m("head", c.head, "showText", c.showText, "price", money(c.cents), "date", c.date, "status", c.status));
                }
                return res(true, "", page(d, p));
            }
            case "MobileRecharge.aspx": {
                if ((u = auth(p.get("uid"))) == null || !blank(p.get("scode")) && auth(p.get("scode")) == null) return EXPIRED;
                String tel = p.getOrDefault("tel", "").trim();
                long c = cents(p.getOrDefault("price", ""));
                if (!tel.matches("1\\d{10}")) return res(false, "请输入正确的手机号");
                if (c <= 0) return res(false, "请选择充值金额");
                if (c > u.balance) return res(false, "余额不足");
                u.balance -= c;
                Cash w = new Cash(); w.user = u; w.type = 1; w.cents = c; w.status = "1"; w.date = now();
                w.showText = "话费充值 " + tel;
                cash.add(w);
                return res(true, "充值成功");
            }
            case "AccountRecharge.aspx": {
                if ((u = auth(p.get("userID"))) == null) return EXPIRED;
                String order = "R" + (++seq);
                orders.add(m("payOrder", order, "user", u.id, "price", money(cents(p.get("price"))), "paid", false));
                return res(true, "", m("payOrder", order));
            }
            case "GetSystemMsgList.aspx": {
                int t = num(p.get("TypeID"), 1);
                String q = p.getOrDefault("search", "").trim();
                List<Msg> l = new ArrayList<>();
                for (Msg x : msgs) if (x.type == t && (q.isEmpty() || x.title.contains(q))) l.add(x);
                l.sort((x, y) -> y.date.compareTo(x.date));
                List<Object> d = new ArrayList<>();
                for (Msg x : page(l, p)) d.add(m("id", String.valueOf(x.id), "img", x.img, "title", x.title, "number", String.valueOf(x.number), "date", x.date, "remark", x.text));
                return res(true, "", d);
            }
            case "GetSystemMsgInfo.aspx": {
                for (Msg x : msgs) if (String.valueOf(x.id).equals(p.getOrDefault("id", "").trim())) {
                    x.number++;
                    return res(true, "", m("remark", x.remark));
                }
                return res(false, "消息不存在");
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- json
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o == null) sb.append("null");
        else if (o instanceof Boolean || o instanceof Number) sb.append(o);
        else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object x : (Collection<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(sb, x);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
