// Stand-in for the SDK's server (sign-in, billing, ad config, updates, CDN): one HTTP server on 127.0.0.1.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Keeps users, phone codes, tokens, roles and orders in memory; every answer is computed from the
 * request. SDK calls answer {"code","msg","data"}; billing stays unpaid until a test calls markPaid.
 */
public class StubServer {

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final long TOKEN_TTL_MS = 7L * 24 * 3600 * 1000;
    private static final long CODE_TTL_MS = 5L * 60 * 1000;
    private static final long TRIAL_MS = 60L * 60 * 1000;

    private final HttpServer http;
    private final File dataDir;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private Clock clock = Clock.system(ZoneId.of("Asia/Shanghai"));

    private final Map<String, String> dataOverrides = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final JsonObject initInfo;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> roles = new ArrayList<>();
    private int nextUid = 10001;
    private int nextOrder = 1;

    static class User {
        String uid, account, password, phone, deviceId, identity = "", realName = "", age = "";
        String token;
        long trialMs;
    }

    static class Session {
        String uid;
        long issuedAt, lastSeen;
    }

    static class Order {
        String orderId, cpOrderId, uid, amount, goodsDesc, payType;
        /** 0 unpaid, 1 paying (its pay page was opened), 2 paid. */
        int status = 0;
    }

    /** An answer with a business code other than 0. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        initInfo = JsonParser.parseString(data("sdk.json")).getAsJsonObject().getAsJsonObject("init");
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer(new File(System.getProperty("stub.server.data", "stubs/server/data")));
        server.http.start();
        log("listening on " + server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ---- test hooks ----

    /** The last code sent to this phone, as an SMS gateway would deliver it. */
    public synchronized String lastCode(String phone) {
        String[] code = codes.get(phone);
        return code == null ? null : code[0];
    }

    /** Marks the order of this game order id paid; queryOrder answers status 2 afterwards. */
    public synchronized void markPaid(String cpOrderId) {
        for (Order order : orders.values()) {
            if (order.cpOrderId.equals(cpOrderId)) {
                order.status = 2;
            }
        }
    }

    /** The next request to this path (e.g. "app/resources/update") answers this HTTP status. */
    public synchronized void failNext(String path, int httpStatus) {
        failures.put(path, httpStatus);
    }

    /** Replaces a data file's text (e.g. "ad_config.json", "update.json") for this server. */
    public synchronized void setData(String name, String content) {
        dataOverrides.put(name, content);
    }

    /** The clock used for tokens, codes, trial time and the minors' play hours. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** Roles reported so far, each with the reporting uid. */
    public synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(roles);
    }

    // ---- dispatch ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = params(ex);
            Integer status = failures.remove(path);
            if (status != null) {
                log(ex.getRequestMethod() + " " + path + " -> HTTP " + status + " (failNext)");
                send(ex, status, "text/plain; charset=utf-8", ("error " + status).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (p.containsKey("sign") && !p.get("sign").equals(sign(p))) {
                log(ex.getRequestMethod() + " " + path + " -> 40001 bad sign");
                sendJson(ex, envelope(40001, "签名错误", null));
                return;
            }
            if (path.equals("ad/getConfig")) {
                sendJson(ex, data("ad_config.json"));
            } else if (path.equals("app/resources/update")) {
                JsonObject info = JsonParser.parseString(data("update.json")).getAsJsonObject();
                File apk = new File(dataDir, info.get("resources_apk").getAsString().replace(baseUrl(), ""));
                info.addProperty("apk_size", apk.length());
                sendJson(ex, envelope(0, "", info));
            } else if (path.equals("cdn/packageless.json")) {
                sendJson(ex, gson.toJson(manifest()));
            } else if (path.startsWith("cdn/") || path.startsWith("img/") || path.startsWith("apk/")) {
                File f = new File(dataDir, path);
                if (!f.isFile()) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                }
            } else if (path.startsWith("wap/") || (path.startsWith("pay/") && ex.getRequestMethod().equals("GET"))) {
                String page = page(path, p);
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8));
            } else {
                String answer;
                try {
                    answer = envelope(0, "success", api(path, p));
                } catch (Fail f) {
                    answer = envelope(f.code, f.getMessage(), null);
                }
                log("POST " + path + " -> " + answer);
                sendJson(ex, answer);
                return;
            }
            log(ex.getRequestMethod() + " " + path);
        } catch (Exception e) {
            log("error: " + e);
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object api(String path, Map<String, String> p) throws Fail {
        long now = clock.millis();
        switch (path) {
            case "sdk/init":
                return initInfo;
            case "sdk/homePager":
                return sdk("home_pager");
            case "sms/send": {
                String phone = required(p, "phone");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, new String[]{code, String.valueOf(now + CODE_TTL_MS)});
                log("SMS to " + phone + ": 验证码 " + code);
                Map<String, String> info = new HashMap<>();
                info.put("phone", phone);
                return info;
            }
            case "sms/verify":
                checkCode(p);
                return null;
            case "user/phoneLogin": {
                String phone = checkCode(p);
                codes.remove(phone);
                User user = userBy("phone", phone);
                if (user == null) {
                    user = newUser(phone);
                    user.phone = phone;
                }
                return login(user, now);
            }
            case "user/accountLogin": {
                User user = userBy("account", required(p, "account"));
                if (user == null) {
                    throw new Fail(50005, "账号不存在");
                }
                if (user.password == null || !user.password.equals(p.get("password"))) {
                    throw new Fail(50002, "密码错误");
                }
                return login(user, now);
            }
            case "user/deviceLogin": {
                String deviceId = required(p, "device_id");
                User user = userBy("deviceId", deviceId);
                if (user == null) {
                    user = newUser("g" + nextUid);
                    user.deviceId = deviceId;
                }
                return login(user, now);
            }
            case "user/register": {
                String account = required(p, "account");
                String password = required(p, "password");
                if (!password.equals(p.get("re_password"))) {
                    throw new Fail(50008, "两次输入的密码不一致");
                }
                if (userBy("account", account) != null) {
                    throw new Fail(50001, "账号已存在");
                }
                String phone = p.getOrDefault("phone", "").isEmpty() ? null : p.get("phone");
                if (phone != null && userBy("phone", phone) != null) {
                    throw new Fail(50004, "手机号已被绑定");
                }
                User user = newUser(account);
                user.password = password;
                user.phone = phone;
                return login(user, now);
            }
            case "user/tokenLogin": {
                Session session = session(p, now);
                session.lastSeen = now;
                User user = users.get(session.uid);
                minorCheck(user, 50080, "根据国家规定，未成年人仅可在周五、周六、周日和法定节假日20时至21时登录游戏");
                return userInfo(user, session);
            }
            case "user/checkToken":
                try {
                    session(p, now);
                } catch (Fail f) {
                    throw new Fail(50046, "登录状态已失效");
                }
                return null;
            case "user/phoneInfo": {
                User user = userBy("account", required(p, "account"));
                if (user == null) {
                    throw new Fail(50005, "账号不存在");
                }
                if (user.phone == null) {
                    throw new Fail(50009, "该账号未绑定手机号");
                }
                Map<String, String> info = new HashMap<>();
                info.put("phone", user.phone);
                return info;
            }
            default:
                break;
        }
        // everything below needs a signed-in user
        Session session = session(p, now);
        User user = users.get(session.uid);
        switch (path) {
            case "user/info":
                return userInfo(user, session);
            case "user/setPassword":
                user.password = required(p, "password");
                return userInfo(user, session);
            case "user/realName": {
                String name = required(p, "real_name");
                String idCard = required(p, "id_card").toUpperCase();
                LocalDate birth = birthOf(idCard);
                if (birth == null || name.length() < 2) {
                    throw new Fail(50006, "姓名或身份证号码有误");
                }
                user.identity = idCard;
                user.realName = name;
                user.age = String.valueOf(Period.between(birth, today()).getYears());
                return userInfo(user, session);
            }
            case "user/reportLogin":
                return null;
            case "user/keepAlive": {
                if (user.identity.isEmpty()) {
                    user.trialMs += Math.max(0, now - session.lastSeen);
                }
                session.lastSeen = now;
                if (initInfo.get("real_name_auth").getAsInt() == 1 && user.identity.isEmpty() && user.trialMs >= TRIAL_MS) {
                    throw new Fail(50085, "试玩时间已结束，请完成实名认证");
                }
                minorCheck(user, 50081, "未成年人游戏时间已结束，请合理安排游戏时间");
                return null;
            }
            case "role/report": {
                required(p, "role_id");
                Map<String, String> role = new LinkedHashMap<>();
                role.put("uid", user.uid);
                for (String key : new String[]{"role_type", "role_id", "role_name", "role_level", "server_id",
                        "server_name", "create_role_time", "money", "experience"}) {
                    role.put(key, p.get(key));
                }
                roles.add(role);
                return null;
            }
            case "pay/config":
                return sdk("pay");
            case "pay/createOrder": {
                Order order = new Order();
                order.cpOrderId = required(p, "cp_order_id");
                order.amount = required(p, "amount");
                order.goodsDesc = p.get("goods_desc");
                order.payType = p.get("pay_type");
                order.uid = user.uid;
                order.orderId = "SO" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(ZonedDateTime.now(clock))
                        + String.format("%04d", nextOrder++);
                orders.put(order.orderId, order);
                Map<String, String> response = new HashMap<>();
                // WeChat pay opens its app by scheme; the other channels pay on this server's page.
                boolean scheme = "wechat".equals(order.payType);
                response.put("type", scheme ? "schemes" : "h5");
                response.put("url", scheme ? "weixin://wap/pay?prepayid=" + order.orderId : baseUrl() + "pay/" + order.orderId);
                return response;
            }
            case "pay/queryOrder": {
                String cpOrderId = required(p, "cp_order_id");
                Order found = null;
                for (Order order : orders.values()) {
                    if (order.cpOrderId.equals(cpOrderId) && order.uid.equals(user.uid)) {
                        found = order;
                    }
                }
                if (found == null) {
                    throw new Fail(50007, "订单不存在");
                }
                Map<String, Integer> status = new HashMap<>();
                status.put("status", found.status);
                return status;
            }
            case "gift/list":
                return sdk("gift_bags");
            case "message/list": {
                JsonArray all = sdk("messages").getAsJsonArray();
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
                    list.add(all.get(i));
                }
                JsonObject info = new JsonObject();
                info.add("list", list);
                return info;
            }
            case "subscription/info":
                return sdk("subscription");
            default:
                throw new Fail(40004, "接口不存在: " + path);
        }
    }

    // ---- accounts ----

    private User newUser(String account) {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.account = account;
        users.put(user.uid, user);
        return user;
    }

    private User userBy(String field, String value) {
        for (User user : users.values()) {
            String v = field.equals("account") ? user.account : field.equals("phone") ? user.phone : user.deviceId;
            if (value.equals(v)) {
                return user;
            }
        }
        return null;
    }

    /** Issues a new token; the user's earlier token stops working (50021). */
    private Map<String, Object> login(User user, long now) throws Fail {
        minorCheck(user, 50080, "根据国家规定，未成年人仅可在周五、周六、周日和法定节假日20时至21时登录游戏");
        Session session = new Session();
        session.uid = user.uid;
        session.issuedAt = now;
        session.lastSeen = now;
        user.token = md5(user.uid + ":" + now + ":" + random.nextLong());
        sessions.put(user.token, session);
        return userInfo(user, session);
    }

    private Session session(Map<String, String> p, long now) throws Fail {
        String token = p.get("token");
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            throw new Fail(50018, "登录信息无效，请重新登录");
        }
        if (!token.equals(users.get(session.uid).token)) {
            throw new Fail(50021, "账号已在其他设备登录");
        }
        if (now - session.issuedAt > TOKEN_TTL_MS) {
            throw new Fail(50017, "登录已过期，请重新登录");
        }
        return session;
    }

    private Map<String, Object> userInfo(User user, Session session) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", user.uid);
        info.put("token", user.token);
        info.put("create_time", String.valueOf(session.issuedAt / 1000));
        info.put("report_requite", sdk("report_requite"));
        info.put("identity", user.identity);
        info.put("real_name", user.realName);
        info.put("age", user.age);
        info.put("account", user.account);
        return info;
    }

    /** Minors may play only on Fridays, Saturdays and Sundays from 20:00 to 21:00. */
    private void minorCheck(User user, int code, String msg) throws Fail {
        if (initInfo.get("prevention_of_addiction").getAsInt() != 1 || user.age.isEmpty() || Integer.parseInt(user.age) >= 18) {
            return;
        }
        ZonedDateTime now = ZonedDateTime.now(clock);
        DayOfWeek day = now.getDayOfWeek();
        boolean weekend = day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
        if (!weekend || now.getHour() != 20) {
            throw new Fail(code, msg);
        }
    }

    private String checkCode(Map<String, String> p) throws Fail {
        String phone = required(p, "phone");
        String[] code = codes.get(phone);
        if (code == null || !code[0].equals(p.get("code")) || clock.millis() > Long.parseLong(code[1])) {
            throw new Fail(50003, "验证码错误或已过期");
        }
        return phone;
    }

    /** Birth date of an 18-character ID card number with a valid check digit, else null. */
    private LocalDate birthOf(String idCard) {
        if (!idCard.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != idCard.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(today()) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    private LocalDate today() {
        return LocalDate.now(clock);
    }

    private static String required(Map<String, String> p, String key) throws Fail {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Fail(40002, "缺少参数: " + key);
        }
        return value;
    }

    // ---- pages, files, data ----

    private String page(String path, Map<String, String> p) throws IOException {
        if (path.equals("wap/agreement")) {
            return data("wap/agreement.html");
        }
        if (path.equals("wap/user")) {
            User user = users.get(p.getOrDefault("uid", ""));
            return data("wap/user.html")
                    .replace("{account}", user == null ? "未登录" : esc(user.account))
                    .replace("{uid}", user == null ? "-" : user.uid)
                    .replace("{phone}", user == null || user.phone == null ? "未绑定" : user.phone)
                    .replace("{real_name}", user == null || user.identity.isEmpty() ? "未实名" : "已实名");
        }
        Order order = orders.get(path.substring(path.indexOf('/') + 1));
        if (path.startsWith("pay/") && order != null) {
            order.status = Math.max(order.status, 1);
            return data("wap/pay.html")
                    .replace("{order_id}", order.orderId)
                    .replace("{amount}", esc(order.amount))
                    .replace("{goods_desc}", esc(String.valueOf(order.goodsDesc)))
                    .replace("{pay_type}", esc(String.valueOf(order.payType)))
                    .replace("{status}", order.status == 2 ? "已支付" : "待支付");
        }
        return null;
    }

    /** packageless.json: md5 of every game file under cdn/, keyed by its path there. */
    private Map<String, String> manifest() throws IOException {
        Map<String, String> md5s = new TreeMap<>();
        Path root = new File(dataDir, "cdn").toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            md5s.put(root.relativize(f).toString().replace(File.separatorChar, '/'), md5(Files.readAllBytes(f)));
        }
        return md5s;
    }

    /** A data file's text with {base} replaced by this server's address. */
    private String data(String name) throws IOException {
        String text = dataOverrides.get(name);
        if (text == null) {
            text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        }
        return text.replace("{base}", baseUrl());
    }

    private JsonElement sdk(String section) {
        try {
            return JsonParser.parseString(data("sdk.json")).getAsJsonObject().get(section);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        parseForm(body.toString("UTF-8"), p);
        return p;
    }

    private static void parseForm(String form, Map<String, String> out) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Same as the app's Md5Signer: non-empty fields but sign, sorted, k=v joined by '&', then &key=secret. */
    private static String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("sign") || e.getValue().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.append("&key=").append(SIGN_KEY).toString());
    }

    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String envelope(int code, String msg, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        json.add("data", gson.toJsonTree(data));
        return gson.toJson(json);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(String msg) {
        System.out.println("StubServer: " + msg);
    }
}
