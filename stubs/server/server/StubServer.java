/*
 * Stand-in for the app's server: a small HTTP server on 127.0.0.1:8480 that keeps its state in memory,
 * loaded from stubs/server/seed.txt (table|field=value|... lines), and computes each reply from it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import utils.MCrypt;

public class StubServer {
    public static final String BASE = info.brasanor.slidingmenu.DatabaseHandler.SERVER;
    public static String seedPath = "stubs/server/seed.txt";

    interface Route {
        String handle(Map<String, String> p) throws Exception;
    }

    static final String[] USER_KEYS = {"user_id", "username", "customer_id", "role", "email", "name", "firm",
            "status", "poskey", "mobile", "currency", "is_cp", "address", "printer"};
    static final Map<String, Route> routes = new HashMap<>();
    static final Map<String, List<Map<String, String>>> db = new HashMap<>();
    /**
     * The routes that reply that they texted someone only add {mobile, text} here, so no message
     * reaches a phone; sentSms hands out a copy, and reset empties the list along with the tables.
     */
    static final List<String[]> sms = new ArrayList<>();
    private static HttpServer server;

    static {
        routes.put("login", StubServer::login);
        routes.put("config", list("config", "company", "support_phone", "support_email", "currency", "country",
                "bal_keyword", "topup_keyword", "voucher_keyword", "fund_keyword", "login_keyword", "cp_keyword",
                "sms_limit", "inbox_prefix"));
        routes.put("operators", list("operator", "operator_id", "name", "code", "status", "country", "instruction",
                "image", "local_image", "voucher_image", "sort", "min_length", "max_length"));
        routes.put("denominations", list("denomination", "denomination_id", "operator_id", "name", "price", "image"));
        routes.put("vmn", list("vmn", "vmn_id", "type", "number"));
        routes.put("pins", StubServer::pins);
        routes.put("update_pins_status", StubServer::updatePins);
        routes.put("request", StubServer::requestThree);
        routes.put("register", StubServer::register);
        routes.put("profile", StubServer::profile);
        routes.put("change_password", StubServer::changePassword);
        routes.put("forgot_password", StubServer::forgotPassword);
        routes.put("notifications", StubServer::notifications);
        // Reloads the seed, so a run starts again from the same rows; reset calls this route
        // itself when its own copy of the class is not the one serving the port.
        routes.put("reset", p -> {
            reset();
            return reply(true, "Reset", null);
        });
        WalletRoutes.register(routes);
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        if (db.isEmpty()) {
            reset();
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", java.net.URI.create(BASE).getPort()), 0);
            server.createContext("/", StubServer::serve);
            server.start();
        } catch (BindException e) {
            server = null; // already running
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) {
            seedPath = args[0];
        }
        start();
        if (server == null) {
            throw new IllegalStateException(BASE + " is in use");
        }
        System.out.println("Server replacement on " + BASE);
        Thread.currentThread().join();
    }

    public static synchronized void reset() {
        db.clear();
        sms.clear();
        try {
            for (String line : Files.readAllLines(Paths.get(seedPath))) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.replace("{today}", LocalDate.now().toString()).split("\\|");
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 1; i < f.length; i++) {
                    int e = f[i].indexOf('=');
                    row.put(f[i].substring(0, e), f[i].substring(e + 1));
                }
                table(f[0]).add(row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (server == null) {
            // A test sandbox loads its own copy of this class: the copy that serves the port is reset too
            try {
                new java.net.URL(BASE + "reset").openStream().close();
            } catch (IOException notServed) {
            }
        }
    }

    // For tests: copies of a table's rows (user, customer, pin, order, topup, wallet, fund_request, ...)
    public static synchronized List<Map<String, String>> rows(String table) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(table)) {
            out.add(new LinkedHashMap<>(r));
        }
        return out;
    }

    public static synchronized Map<String, String> user(String username) {
        Map<String, String> u = find("user", "username", username);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    public static synchronized String balance(String username) {
        return find("customer", "customer_id", find("user", "username", username).get("customer_id")).get("balance");
    }

    // For tests: the SMS texts the server sent, each {mobile, text}
    public static synchronized List<String[]> sentSms() {
        return new ArrayList<>(sms);
    }

    static void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int code = 200;
        String type = "application/json";
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            if (path.startsWith("img/")) {
                out = image(path);
                type = "image/png";
            } else {
                Route r = routes.get(path);
                String body;
                synchronized (StubServer.class) {
                    body = r == null ? reply(false, "Unknown request", null) : r.handle(p);
                }
                code = r == null ? 404 : 200;
                if (body.startsWith("<")) {
                    type = "text/xml";
                }
                out = body.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = reply(false, String.valueOf(e), null).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) {
                p.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
            }
        }
    }

    // A plain coloured square for every image URL the seed names (operator icons, vouchers, promos)
    static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                img.setRGB(x, y, x < 4 || y < 4 || x > 91 || y > 91 ? 0 : path.hashCode() & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    static String reply(boolean ok, String msg, Object data) {
        try {
            JSONObject o = new JSONObject().put("RESPONSE", ok).put("RESPONSE_MSG", msg);
            if (data != null) {
                o.put("DATA", data);
            }
            return new JSONArray().put(o).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String error(String msg) throws JSONException {
        return new JSONObject().put("status", "0").put("error", new JSONObject().put("error", msg)).toString();
    }

    static List<Map<String, String>> table(String t) {
        return db.computeIfAbsent(t, k -> new ArrayList<>());
    }

    static Map<String, String> find(String t, String k, String v) {
        for (Map<String, String> r : table(t)) {
            if (v != null && v.equals(r.get(k))) {
                return r;
            }
        }
        return null;
    }

    static String nextId(String t, String k) {
        long max = 0;
        for (Map<String, String> r : table(t)) {
            max = Math.max(max, Long.parseLong(r.get(k)));
        }
        return String.valueOf(max + 1);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String random(String chars, int n) {
        Random r = new Random();
        StringBuilder b = new StringBuilder();
        while (n-- > 0) {
            b.append(chars.charAt(r.nextInt(chars.length())));
        }
        return b.toString();
    }

    // A positive amount with two decimals, or null
    static BigDecimal money(String s) {
        try {
            BigDecimal b = new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
            return b.signum() > 0 ? b : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static JSONObject pick(Map<String, String> row, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            String v = row.get(k) == null ? "" : row.get(k);
            o.put(k, v.startsWith("img/") ? BASE + v : v);
        }
        return o;
    }

    // The signed-in user from username + pass (or password), or from poskey; null when refused
    static Map<String, String> auth(Map<String, String> p) {
        Map<String, String> u = p.containsKey("poskey") ? find("user", "poskey", p.get("poskey"))
                : find("user", "username", p.get("username"));
        String pass = p.containsKey("pass") ? p.get("pass") : p.get("password");
        boolean ok = u != null && "1".equals(u.get("status")) && (p.containsKey("poskey") || u.get("password").equals(pass));
        return ok ? u : null;
    }

    static Route list(String table, String... keys) {
        return p -> {
            if (auth(p) == null) {
                return reply(false, "Invalid username or password", null);
            }
            JSONArray a = new JSONArray();
            for (Map<String, String> r : table(table)) {
                a.put(pick(r, keys));
            }
            return reply(true, a.length() + " records", a);
        };
    }

    static String login(Map<String, String> p) throws Exception {
        Map<String, String> u = find("user", "username", p.get("username"));
        if (u == null || !u.get("password").equals(p.get("pass"))) {
            return reply(false, "Invalid username or password", null);
        }
        if (!"1".equals(u.get("status"))) {
            return reply(false, "Your account is not active, please contact the admin", null);
        }
        u.put("fcm_token_key", p.containsKey("fcm_token_key") ? p.get("fcm_token_key") : "");
        Map<String, String> c = find("customer", "customer_id", u.get("customer_id"));
        JSONObject d = new JSONObject().put("User", pick(u, USER_KEYS))
                .put("Customer", pick(c, "customer_id", "name", "credit_limit", "balance"));
        return reply(true, "Login successful", d);
    }

    static String pins(Map<String, String> p) throws Exception {
        Map<String, String> u = auth(p);
        if (u == null) {
            return reply(false, "Invalid username or password", null);
        }
        JSONArray a = new JSONArray();
        for (Map<String, String> r : table("pin")) {
            if (r.get("user").equals(u.get("username")) && "0".equals(r.get("sold"))) {
                a.put(pick(r, "pin_id", "operator_id", "price", "pin", "serial", "batch", "validity", "recharge_code"));
            }
        }
        return reply(true, a.length() + " pins", a);
    }

    static String updatePins(Map<String, String> p) {
        Map<String, String> u = auth(p);
        if (u == null) {
            return reply(false, "Invalid POS key", null);
        }
        Set<String> ids = new HashSet<>(Arrays.asList(String.valueOf(p.get("string")).split("[,|]")));
        int n = 0;
        for (Map<String, String> r : table("pin")) {
            if (r.get("user").equals(u.get("username")) && "0".equals(r.get("sold"))
                    && (ids.contains(r.get("pin_id")) || ids.contains(r.get("serial")))) {
                r.put("sold", "1");
                n++;
            }
        }
        return reply(true, n + " pins updated", null);
    }

    // REQUEST_THREE: ace_msg = "<inbox prefix> SMS <mobile> <hex of the encrypted pin ids> <random> <mode>"
    static String requestThree(Map<String, String> p) throws Exception {
        Map<String, String> u = auth(p);
        if (u == null) {
            return reply(false, "Invalid username or password", null);
        }
        Map<String, String> conf = table("config").get(0);
        String[] m = String.valueOf(p.get("ace_msg")).trim().split("\\s+");
        if (m.length < 4 || !m[0].equalsIgnoreCase(conf.get("inbox_prefix")) || !m[1].equals("SMS")) {
            return reply(false, "Invalid request", null);
        }
        String ids;
        try {
            ids = new String(new MCrypt().decrypt(m[3]), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return reply(false, "Invalid request", null);
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (String id : ids.split("[,|]")) {
            Map<String, String> pin = find("pin", "pin_id", id.trim());
            if (pin == null || !pin.get("user").equals(u.get("username")) || !"0".equals(pin.get("sold"))) {
                return reply(false, "Voucher " + id.trim() + " is not available", null);
            }
            found.add(pin);
        }
        for (Map<String, String> pin : found) {
            pin.put("sold", "1");
            String op = find("operator", "operator_id", pin.get("operator_id")).get("name");
            // The voucher text goes only into sms for sentSms to read, and the pins are marked
            // sold before any message could leave.
            sms.add(new String[]{m[2], op + " " + pin.get("price") + " " + u.get("currency") + " PIN: " + pin.get("pin")
                    + " Serial: " + pin.get("serial") + " Dial " + pin.get("recharge_code")});
        }
        return reply(true, found.size() + " vouchers sent to " + m[2], null);
    }

    static String register(Map<String, String> p) throws Exception {
        String mobile = p.get("mobile");
        String username = p.containsKey("username") ? p.get("username") : mobile;
        String pass = p.containsKey("user_password") ? p.get("user_password") : p.get("password");
        for (String v : new String[]{p.get("name"), mobile, p.get("email"), username, pass}) {
            if (v == null || v.trim().isEmpty()) {
                return error("Name, mobile, email and password are required");
            }
        }
        if (find("user", "username", username) != null || find("user", "mobile", mobile) != null) {
            return error("This mobile number is already registered");
        }
        if (find("user", "email", p.get("email")) != null) {
            return error("This email is already registered");
        }
        String cid = nextId("customer", "customer_id");
        String firm = p.containsKey("firm") ? p.get("firm") : p.get("name");
        Map<String, String> c = new LinkedHashMap<>();
        c.put("customer_id", cid);
        c.put("name", firm);
        c.put("credit_limit", "0.00");
        c.put("balance", "0.00");
        table("customer").add(c);
        Map<String, String> u = new LinkedHashMap<>();
        for (String k : USER_KEYS) {
            u.put(k, p.containsKey(k) ? p.get(k) : "");
        }
        u.put("user_id", nextId("user", "user_id"));
        u.put("username", username);
        u.put("password", pass);
        u.put("customer_id", cid);
        u.put("role", "retailer");
        u.put("firm", firm);
        u.put("status", "1");
        u.put("poskey", "PK" + random("ABCDEFGHJKLMNPQRSTUVWXYZ0123456789", 8));
        u.put("currency", table("config").get(0).get("currency"));
        u.put("is_cp", "0");
        u.put("printer", "0");
        table("user").add(u);
        return new JSONObject().put("status", "1")
                .put("success", "Registration successful. Sign in with username " + username).toString();
    }

    static String profile(Map<String, String> p) throws Exception {
        Map<String, String> u = find("user", "user_id", p.get("request_to"));
        if (u == null) {
            return error("User not found");
        }
        if (p.get("name") == null || p.get("name").trim().isEmpty()) {
            return error("Name is required");
        }
        for (String k : new String[]{"name", "email", "mobile", "address"}) {
            if (p.containsKey(k)) {
                u.put(k, p.get(k));
            }
        }
        return new JSONObject().put("status", "1").put("success", "Profile updated")
                .put("data", new JSONObject().put("User", pick(u, "name", "email", "mobile", "address"))).toString();
    }

    static String changePassword(Map<String, String> p) {
        Map<String, String> u = auth(p);
        if (u == null) {
            return reply(false, "The old password is wrong", null);
        }
        String np = p.get("new_pass");
        if (np == null || np.trim().isEmpty()) {
            return reply(false, "Enter a new password", null);
        }
        u.put("password", np);
        u.put("is_cp", "0");
        return reply(true, "Password changed", null);
    }

    static String forgotPassword(Map<String, String> p) {
        Map<String, String> u = find("user", "username", p.get("username"));
        if (u == null || !u.get("mobile").equals(p.get("mobile"))) {
            return reply(false, "Username and mobile number do not match", null);
        }
        // The temporary password is six random digits; like the voucher texts, it is only recorded
        // in sms.
        String np = random("0123456789", 6);
        u.put("password", np);
        u.put("is_cp", "1");
        sms.add(new String[]{u.get("mobile"), "Your temporary password is " + np});
        return reply(true, "A temporary password was sent to " + u.get("mobile"), null);
    }

    static String notifications(Map<String, String> p) throws Exception {
        if (auth(p) == null) {
            return reply(false, "Invalid username or password", null);
        }
        List<Map<String, String>> all = new ArrayList<>(table("notification"));
        Collections.reverse(all);
        int from = p.containsKey("offset") ? Integer.parseInt(p.get("offset")) : 0;
        JSONArray a = new JSONArray();
        for (int i = from; i < all.size() && i < from + 20; i++) {
            a.put(pick(all.get(i), "record_id", "title", "message", "url", "created"));
        }
        return reply(true, a.length() + " notifications", a);
    }
}
