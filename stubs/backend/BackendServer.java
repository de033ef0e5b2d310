/*
 * Stand-in for the app's backend servers (not the real server): a small in-memory HTTP server
 * for the points store (login, items, zone, points, orders, points logs, WeChat prepay, item
 * pictures). JDK only. It listens on 127.0.0.1 at port Integer.getInteger("http.proxyPort", 6116);
 * the app reaches it through the JVM proxy setting, so requests arrive in absolute-URI form and
 * are answered by path whatever the host. State is real and kept in memory; reset() reloads the
 * seed (/backend/seed.tsv on the class path) and clears tokens, orders and logs.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    static final int PORT = Integer.getInteger("http.proxyPort", 6116);
    static final String PIC_BASE = "http://api-server.example:" + PORT + "/api/store/pic/";
    static final int PAGE_SIZE = 10;

    static class Item {
        int id, points; String name, label, type, zone; BigDecimal price;
    }
    static class Account {
        String username, password; long points;
        final List<Order> orders = new ArrayList<>();
        final List<String[]> logs = new ArrayList<>(); // {id, changeAmount, changeResult, changeTime}
    }
    static class Order {
        int id, count; long points; String serial, time, state, mail, redeemCode, snapshot;
        BigDecimal price;
    }

    private static HttpServer server;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<Integer, Item> items = new TreeMap<>(); // id order
    private static final Map<String, String> tokens = new HashMap<>(); // token -> username
    private static int nextOrderId, nextLogId, serialSeq;

    public static synchronized void start() {
        if (server != null) return;
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + PORT, e);
        }
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // The server's dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread starter = new Thread(server::start, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized void reset() {
        accounts.clear(); items.clear(); tokens.clear();
        nextOrderId = 1; nextLogId = 1; serialSeq = 0;
        InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.tsv");
        if (in == null) throw new IllegalStateException("resource /backend/seed.tsv not found");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\t", -1);
                if (f[0].equals("account")) {
                    Account a = new Account();
                    a.username = f[1]; a.password = f[2]; a.points = Long.parseLong(f[3]);
                    addLog(a, a.points, "新用户奖励");
                    accounts.put(a.username, a);
                } else if (f[0].equals("item")) {
                    Item it = new Item();
                    it.id = Integer.parseInt(f[1]); it.name = f[2]; it.label = f[3];
                    it.points = Integer.parseInt(f[4]); it.price = new BigDecimal(f[5]);
                    it.type = f[6]; it.zone = f.length > 7 ? f[7].trim() : "";
                    items.put(it.id, it);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in listening on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET") && path.matches("/api/store/pic/\\d+\\.png")) {
                int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
                send(ex, 200, "image/png", png(id));
                return;
            }
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(body));
            }
            String reply = dispatch(method, path, params, body);
            if (reply == null) {
                send(ex, 404, "application/json;charset=UTF-8",
                        "{\"stateCode\":\"404\",\"stateDesc\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8",
                    ("{\"stateCode\":\"500\",\"stateDesc\":" + q(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Returns the JSON reply, or null for 404. Runs under the class lock, like reset(). */
    private static synchronized String dispatch(String method, String path, Map<String, String> p, String body) {
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (post && path.equals("/api/user/login")) return login(p.get("username"), p.get("password"));
        if (get && path.equals("/api/store/zone")) return zone(p.getOrDefault("zoneId", ""));
        if (get && path.equals("/api/store/items")) return itemList(p.get("label"), page(p));
        String[] routes = {"GET /api/store/myPoints/", "GET /api/store/item/", "POST /api/store/order/",
                "GET /api/store/orders/", "GET /api/store/pointsLogs/", "POST /api/pay/weixin/prepay/"};
        for (String route : routes) {
            String prefix = route.substring(route.indexOf(' ') + 1);
            if (!route.startsWith(method + " ") || !path.startsWith(prefix)) continue;
            String token = path.substring(prefix.length());
            if (token.contains("/")) return null;
            String user = tokens.get(token);
            if (user == null) return "{\"stateCode\":\"302\",\"stateDesc\":\"请先登录\"}";
            Account a = accounts.get(user);
            switch (prefix) {
                case "/api/store/myPoints/": return ok("{\"points\":" + a.points + "}");
                case "/api/store/item/": {
                    Item it = items.get(toInt(p.get("id"), -1));
                    return it == null ? fail("商品不存在") : ok(itemJson(it));
                }
                case "/api/store/order/": return order(a, p);
                case "/api/store/orders/": return orders(a, page(p));
                case "/api/store/pointsLogs/": return pointsLogs(a, page(p));
                default: return prepay(a, body);
            }
        }
        return null;
    }

    // ---- endpoints ----

    private static String login(String username, String password) {
        Account a = username == null ? null : accounts.get(username);
        if (a == null || !a.password.equals(password)) return fail("用户名或密码错误");
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.username);
        return ok("{\"token\":" + q(token) + ",\"username\":" + q(a.username) + "}");
    }

    private static String zone(String zoneId) {
        StringBuilder sb = new StringBuilder("{\"id\":" + q(zoneId) + ",\"itemZoneConfigs\":[");
        int n = 0;
        for (Item it : items.values()) {
            if (zoneId.isEmpty() || !zoneId.equals(it.zone)) continue;
            if (n > 0) sb.append(',');
            sb.append("{\"id\":").append(++n).append(",\"item\":").append(itemJson(it)).append('}');
        }
        return ok(sb.append("]}").toString());
    }

    private static String itemList(String label, int page) {
        List<String> list = new ArrayList<>();
        for (Item it : items.values()) {
            if (label == null || label.isEmpty() || label.equals(it.label)) list.add(itemJson(it));
        }
        return ok(array(pageOf(list, page)));
    }

    private static String order(Account a, Map<String, String> p) {
        Item it = items.get(toInt(p.get("itemId"), -1));
        if (it == null) return fail("商品不存在");
        int count = toInt(p.get("count"), 1);
        if (count < 1) return fail("数量错误");
        String mail = p.getOrDefault("mailAddress", "");
        if (!it.type.equals("Coupon") && mail.isBlank()) return fail("请填写收货地址");
        long cost = (long) it.points * count;
        if (a.points < cost) return fail("喵币不足");
        a.points -= cost;
        addLog(a, -cost, "兑换 " + it.name);
        Order o = new Order();
        Date now = new Date();
        o.id = nextOrderId++;
        serialSeq = serialSeq % 9999 + 1;
        o.serial = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", serialSeq);
        o.time = time(now);
        o.price = it.price.multiply(BigDecimal.valueOf(count));
        o.state = it.price.signum() == 0 ? "Paid" : "UnPay";
        o.points = cost; o.count = count; o.mail = mail;
        o.redeemCode = it.type.equals("Coupon") ? randomCode(8) : null;
        o.snapshot = itemJson(it);
        a.orders.add(o);
        return ok(orderJson(o));
    }

    private static String orders(Account a, int page) {
        List<String> list = new ArrayList<>();
        for (int i = a.orders.size() - 1; i >= 0; i--) list.add(orderJson(a.orders.get(i)));
        return ok(array(pageOf(list, page)));
    }

    private static String pointsLogs(Account a, int page) {
        List<String> list = new ArrayList<>();
        for (int i = a.logs.size() - 1; i >= 0; i--) {
            String[] l = a.logs.get(i);
            list.add("{\"id\":" + l[0] + ",\"changeAmount\":" + l[1] + ",\"changeResult\":" + q(l[2])
                    + ",\"changeTime\":" + q(l[3]) + "}");
        }
        return ok("{\"total\":" + list.size() + ",\"rows\":" + array(pageOf(list, page)) + "}");
    }

    private static final Pattern FEE = Pattern.compile("\"totalFee\"\\s*:\\s*\"?(-?\\d+)\"?");
    private static final Pattern SERIAL = Pattern.compile("\"serialNumber\"\\s*:\\s*\"([^\"]*)\"");

    private static String prepay(Account a, String body) {
        Matcher fm = FEE.matcher(body), sm = SERIAL.matcher(body);
        String serial = sm.find() ? sm.group(1) : null;
        Order order = null;
        for (Order o : a.orders) if (o.serial.equals(serial) && o.state.equals("UnPay")) order = o;
        if (order == null) return fail("订单不存在或已支付");
        long expected = order.price.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
        if (!fm.find() || Long.parseLong(fm.group(1)) != expected) return fail("金额不符");
        Map<String, String> f = new TreeMap<>(); // signed fields, joined in key order
        f.put("appId", "wx-standin");
        f.put("partnerId", "1900000109");
        f.put("prepayId", "wx" + randomHex(28));
        f.put("nonceStr", randomHex(32));
        f.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        f.put("packageValue", "Sign=WXPay");
        StringBuilder toSign = new StringBuilder(), json = new StringBuilder("{");
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (toSign.length() > 0) toSign.append('&');
            toSign.append(e.getKey()).append('=').append(e.getValue());
            json.append(q(e.getKey())).append(':').append(q(e.getValue())).append(',');
        }
        return ok(json.append("\"sign\":").append(q(md5(toSign.toString()))).append('}').toString());
    }

    // ---- helpers ----

    private static void addLog(Account a, long amount, String result) {
        a.logs.add(new String[]{String.valueOf(nextLogId++), String.valueOf(amount), result, time(new Date())});
    }

    private static String itemJson(Item it) {
        String pic = q(PIC_BASE + it.id + ".png");
        return "{\"id\":" + it.id + ",\"name\":" + q(it.name) + ",\"label\":" + q(it.label)
                + ",\"points\":" + it.points + ",\"price\":" + num(it.price) + ",\"type\":" + q(it.type)
                + ",\"itemPics\":[" + pic + "],\"itemListPic\":" + pic + "}";
    }

    private static String orderJson(Order o) {
        return "{\"id\":" + o.id + ",\"serialNumber\":" + q(o.serial) + ",\"orderTime\":" + q(o.time)
                + ",\"state\":" + q(o.state) + ",\"price\":" + num(o.price) + ",\"points\":" + o.points
                + ",\"count\":" + o.count + ",\"mailAddress\":" + q(o.mail)
                + (o.redeemCode == null ? "" : ",\"redeemCode\":" + q(o.redeemCode))
                + ",\"itemSnapshot\":{\"itemSnapShot\":" + o.snapshot + "}}";
    }

    private static List<String> pageOf(List<String> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= all.size()) return List.of();
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static int page(Map<String, String> p) {
        return Math.max(1, toInt(p.get("page"), 1));
    }

    private static String array(List<String> parts) {
        return "[" + String.join(",", parts) + "]";
    }

    private static String ok(String data) {
        return "{\"stateCode\":\"0\",\"stateDesc\":\"成功\",\"data\":" + data + "}";
    }

    private static String fail(String reason) {
        return "{\"stateCode\":\"1\",\"stateDesc\":" + q(reason) + "}";
    }

    /** JSON string literal. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '\t') sb.append("\\t");
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** Plain decimal, no exponent: 0, 12.34, 59.9. */
    private static String num(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    private static int toInt(String s, int dflt) {
        try { return s == null ? dflt : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    private static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static String randomCode(int n) {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    private static String randomHex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 64x64 solid-colour PNG; the colour is derived from the id so items differ. */
    private static byte[] png(int id) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id * 0.137f) % 1f, 0.6f, 0.9f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
