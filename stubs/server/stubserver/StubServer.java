// Stand-in for the maker's backend and Baidu's AI endpoints: one loopback HTTP server, in-memory state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import static stubserver.Baidu.obj;
import static stubserver.Baidu.str;

/**
 * Serves the app's api/ calls from in-memory users, tokens, orders and config, and hands every
 * other path to Baidu; nothing persists across restarts, and unlike WeChat Pay and Alipay, which
 * notify the merchant's server, an order here becomes PAID only through markPaid.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    static class ProductFeature { String feature = "AI_TOOL", amountDesc = "", expireUnit; boolean limitAmount, limitExpireTime; int amount, expireLength; }

    static class Product { long id; String name; double price; List<ProductFeature> productFeatures = new ArrayList<>(); }

    static class UserFeature { String feature; long expireTime; boolean limitAmount; int amount; }

    private static class User { String name, password; int useCount; final Map<String, UserFeature> features = new LinkedHashMap<>(); }

    private static class Order { String orderNo, status = "PENDING"; User user; Product product; }

    private final int requestedPort;
    private HttpServer http;
    private ExecutorService pool;
    private final Baidu baidu = new Baidu(this);
    private final Map<String, String> config = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> lastBodies = new HashMap<>();
    private final List<Product> products = List.of(product(1, "1个月", 19.9, 1, "MONTH"),
            product(2, "12个月", 98.5, 12, "MONTH"), product(3, "终身", 198, 0, null));
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private int orderSeq;

    public StubServer(int port) {
        requestedPort = port;
        config.put("FREE_TRIALS", "3");
        config.put("AITOOL_CONTINUOUS_CHAT_COUNT", "3");
        config.put("AITOOL_ENABLE_TEXTCENSOR", "false");
        config.put("AITOOL_BLACK_WORDS", "违禁词,赌博");
        config.put("NEED_SMS_VERIFICATION_CODE", "false");
        config.put("wxappId", "");
        config.put("disableAlipay", "false");
    }

    private static Product product(long id, String name, double price, int length, String unit) {
        Product p = new Product();
        ProductFeature f = new ProductFeature();
        p.id = id; p.name = name; p.price = price;
        f.limitExpireTime = unit != null; f.expireLength = length; f.expireUnit = unit;
        p.productFeatures.add(f);
        return p;
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    /** Marks a pending order paid and grants its product's features; false for an unknown order. */
    public synchronized boolean markPaid(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) return false;
        if (o.status.equals("PENDING")) {
            o.status = "PAID";
            for (ProductFeature f : o.product.productFeatures) grant(o.user, f);
        }
        return true;
    }

    public synchronized void setConfig(String key, String value) { config.put(key, value); }

    public synchronized String lastBody(String path) { return lastBodies.get(trim(path)); }

    public synchronized String smsCode(String phone) { return smsCodes.get(phone); }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("stub server on " + s.url());
        Thread.currentThread().join();
    }

    private static String trim(String path) { return path.startsWith("/") ? path.substring(1) : path; }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = trim(ex.getRequestURI().getPath());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) { lastBodies.put(path, body); }
            if (!path.startsWith("api/")) {
                baidu.handle(ex, path, body);
                return;
            }
            Map<String, Object> answer;
            synchronized (this) {
                answer = api(path.substring(4), Baidu.parse(body), ex.getRequestHeaders().getFirst("token"));
            }
            sendJson(ex, 200, answer);
        } catch (RuntimeException e) {
            sendJson(ex, 500, fail(500, "服务器错误：" + e));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> api(String name, JsonObject in, String token) {
        User me = token == null ? null : tokens.get(token);
        switch (name) {
            case "sendSms": {
                String phone = str(in, "phone");
                if (!phone.matches("1\\d{10}")) return fail(1, "请输入正确的手机号");
                smsCodes.put(phone, String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
                return ok(null);
            }
            case "register": {
                String userName = str(in, "userName"), password = str(in, "password"), phone = str(in, "phone");
                if (userName.isEmpty() || password.isEmpty()) return fail(1, "用户名和密码不能为空");
                if (users.containsKey(userName)) return fail(1, "用户名已存在");
                if (Boolean.parseBoolean(config.get("NEED_SMS_VERIFICATION_CODE"))) {
                    if (smsCodes.get(phone) == null || !smsCodes.get(phone).equals(str(in, "smsCode"))) return fail(1, "验证码错误");
                    smsCodes.remove(phone);
                }
                newUser(userName, password);
                return ok(null);
            }
            case "login": {
                User u = users.get(str(in, "userName"));
                if (u == null || !u.password.equals(str(in, "password"))) return fail(1, "用户名或密码错误");
                return ok(loginData(u, newToken(u)));
            }
            case "loginByToken": {
                String t = str(in, "token");
                if (tokens.containsKey(t)) return ok(loginData(tokens.get(t), t));
                if (!t.startsWith("onekey-") || t.length() == 7) return fail(1, "登录已失效，请重新登录");
                String userName = "用户" + t.substring(7);
                User u = users.containsKey(userName) ? users.get(userName) : newUser(userName, UUID.randomUUID().toString());
                return ok(loginData(u, newToken(u)));
            }
            case "resetPassword": {
                User u = users.get(str(in, "userName"));
                if (u == null || !u.password.equals(str(in, "oldPassword"))) return fail(1, "用户名或原密码错误");
                if (str(in, "newPassword").isEmpty()) return fail(1, "新密码不能为空");
                u.password = str(in, "newPassword");
                return ok(null);
            }
            case "feedback": {
                if (str(in, "content").isEmpty()) return fail(1, "内容不能为空");
                feedbacks.add(in);
                return ok(null);
            }
            case "productList": {
                List<Product> list = new ArrayList<>();
                for (Product p : products)
                    if (p.productFeatures.stream().anyMatch(f -> f.feature.equals(str(in, "feature")))) list.add(p);
                return ok(list);
            }
            case "config": return ok(new LinkedHashMap<>(config));
            case "baiduAccessToken":
                if (str(in, "key").isEmpty() || str(in, "scene").isEmpty()) return fail(1, "参数错误");
                return ok(baidu.issueToken());
            default:
        }
        if (me == null) return fail(401, "请先登录");
        switch (name) {
            case "userFeatures": return ok(new ArrayList<>(me.features.values()));
            case "deleteAccount": {
                if (in.has("password") && !str(in, "password").equals(me.password)) return fail(1, "密码错误");
                users.remove(me.name);
                tokens.values().removeIf(u -> u == me);
                return ok(null);
            }
            case "createOrder": {
                Product product = products.stream().filter(p -> String.valueOf(p.id).equals(str(in, "productId"))).findFirst().orElse(null);
                if (product == null) return fail(1, "商品不存在");
                String payType = str(in, "payType");
                if (!payType.equals("WXPAY_APP") && !payType.equals("ALIPAY_APP")) return fail(1, "不支持的支付方式");
                Order o = new Order();
                o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
                o.user = me; o.product = product;
                orders.put(o.orderNo, o);
                return ok(obj("orderNo", o.orderNo, "payInfo", payType.equals("WXPAY_APP") ? wxPayInfo(o) : aliPayInfo(o)));
            }
            case "orderStatus": {
                Order o = orders.get(str(in, "orderNo"));
                if (o == null || o.user != me) return fail(1, "订单不存在");
                return ok(obj("orderNo", o.orderNo, "payStatus", o.status));
            }
            case "useCount": return ok(me.useCount);
            case "addUseCount": return ok(++me.useCount);
            default: return fail(404, "接口不存在：" + name);
        }
    }

    private User newUser(String name, String password) {
        User u = new User();
        u.name = name; u.password = password;
        users.put(name, u);
        return u;
    }

    private String newToken(User u) {
        String token = "t-" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    private Map<String, Object> loginData(User u, String token) {
        return obj("token", token, "userName", u.name, "config", new LinkedHashMap<>(config),
                "userFeatures", new ArrayList<>(u.features.values()));
    }

    /** Time limits add up from the later of now and the current expiry; amounts add up; a product limiting neither is for life. */
    private static void grant(User u, ProductFeature f) {
        UserFeature cur = u.features.get(f.feature);
        boolean fresh = cur == null;
        if (fresh) {
            u.features.put(f.feature, cur = new UserFeature());
            cur.feature = f.feature; cur.limitAmount = f.limitAmount;
        }
        if (!f.limitExpireTime && !f.limitAmount) { cur.expireTime = 0; cur.limitAmount = false; }
        if (f.limitExpireTime && (fresh || cur.expireTime != 0)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Math.max(System.currentTimeMillis(), cur.expireTime));
            c.add(f.expireUnit.equals("YEAR") ? Calendar.YEAR : f.expireUnit.equals("MONTH") ? Calendar.MONTH : Calendar.DAY_OF_MONTH, f.expireLength);
            cur.expireTime = c.getTimeInMillis();
        }
        if (f.limitAmount && cur.limitAmount) cur.amount += f.amount;
    }

    /**
     * WeChat Pay signs the sorted key=value pairs with &key= and the merchant API key appended
     * before the MD5; here no key is appended, and partnerid and prepayid are derived from the
     * appid hash and the order number instead of being issued by WeChat Pay.
     */
    private String wxPayInfo(Order o) {
        Map<String, String> p = new TreeMap<>();
        p.put("appid", config.getOrDefault("wxappId", ""));
        p.put("partnerid", "1" + String.format("%09d", Math.abs(p.get("appid").hashCode()) % 1000000000));
        p.put("prepayid", "wx" + o.orderNo);
        p.put("package", "Sign=WXPay");
        p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String sign = md5(query(p, false)).toUpperCase();
        return GSON.toJson(obj("appId", p.get("appid"), "partnerId", p.get("partnerid"), "prepayId", p.get("prepayid"),
                "packageValue", p.get("package"), "nonceStr", p.get("noncestr"), "timeStamp", p.get("timestamp"), "sign", sign));
    }

    /**
     * sign_type says RSA2, which Alipay expects to be a Base64 SHA256withRSA signature made with
     * the merchant's private key, but the sign here is a plain MD5 hex of the sorted fields.
     */
    private String aliPayInfo(Order o) {
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", "2021000000000000");
        p.put("method", "alipay.trade.app.pay");
        p.put("charset", "utf-8");
        p.put("sign_type", "RSA2");
        p.put("version", "1.0");
        p.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        p.put("biz_content", GSON.toJson(obj("out_trade_no", o.orderNo, "total_amount", String.format("%.2f", o.product.price),
                "subject", o.product.name + "VIP", "product_code", "QUICK_MSECURITY_PAY")));
        p.put("sign", md5(query(p, false)));
        return query(p, true);
    }

    private static String query(Map<String, String> p, boolean encode) {
        StringBuilder b = new StringBuilder();
        p.forEach((k, v) -> b.append(b.length() == 0 ? "" : "&").append(k).append('=')
                .append(encode ? URLEncoder.encode(v, StandardCharsets.UTF_8) : v));
        return b.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> ok(Object data) { return obj("code", 0, "message", "ok", "data", data); }

    private static Map<String, Object> fail(int code, String message) { return obj("code", code, "message", message, "data", null); }

    void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    void send(HttpExchange ex, int status, String type, String body) throws IOException {
        sendBytes(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
