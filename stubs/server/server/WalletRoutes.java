/*
 * Server replacement, wallet part: balance, statement (XML), fund request and transfer, top-up,
 * purchase orders and stock. State lives in StubServer's tables.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.StubServer.auth;
import static server.StubServer.find;
import static server.StubServer.money;
import static server.StubServer.now;
import static server.StubServer.pick;
import static server.StubServer.reply;
import static server.StubServer.table;

final class WalletRoutes {
    static final String[] WALLET_KEYS = {"user", "transaction", "type", "consider", "amount", "openbal", "closebal",
            "narration", "created"};
    static final String DENIED = "Invalid username or password";

    static void register(Map<String, StubServer.Route> r) {
        r.put("balance", WalletRoutes::balance);
        r.put("wallet_statement", WalletRoutes::statement);
        r.put("fund_request", WalletRoutes::fundRequest);
        r.put("fund_transfer", WalletRoutes::fundTransfer);
        r.put("topup", WalletRoutes::topup);
        r.put("recent_topup", p -> mine(p, "topup", 10, "created", "mobile", "amount", "status"));
        r.put("purchase_order", WalletRoutes::purchaseOrder);
        r.put("order_report", p -> mine(p, "order", 50, "order_id", "operator", "price", "quantity", "amount",
                "status", "created"));
        r.put("stock", WalletRoutes::stock);
    }

    static Map<String, String> customer(Map<String, String> u) {
        return find("customer", "customer_id", u.get("customer_id"));
    }

    // Moves the user's balance and writes the wallet row; returns the transaction id
    static String post(Map<String, String> u, String type, BigDecimal amount, boolean credit, String narration) {
        Map<String, String> c = customer(u);
        BigDecimal open = new BigDecimal(c.get("balance"));
        BigDecimal close = credit ? open.add(amount) : open.subtract(amount);
        c.put("balance", close.toPlainString());
        String txn = StubServer.nextId("wallet", "transaction");
        String[] v = {u.get("username"), txn, type, credit ? "CR" : "DR", amount.toPlainString(), open.toPlainString(),
                close.toPlainString(), narration, now()};
        Map<String, String> w = new LinkedHashMap<>();
        for (int i = 0; i < v.length; i++) {
            w.put(WALLET_KEYS[i], v[i]);
        }
        table("wallet").add(w);
        return txn;
    }

    static Map<String, String> row(Map<String, String> u, String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("user", u.get("username"));
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        r.put("created", now());
        return r;
    }

    static String balance(Map<String, String> p) throws Exception {
        Map<String, String> u = auth(p);
        JSONObject o = new JSONObject().put("RESPONSE", u == null ? "false" : "true")
                .put("RESPONSE_MSG", u == null ? DENIED : customer(u).get("balance"));
        return new JSONArray().put(o).toString();
    }

    // Newest first, 10 a page from page 0 (the app's first page); "cr"/"dr" in type or consi filters
    // CONSIDER, any other text there is searched for
    static String statement(Map<String, String> p) {
        Map<String, String> u = auth(p);
        String dir = "", search = "";
        for (String v : new String[]{p.get("type"), p.get("consi")}) {
            if (v != null && v.matches("(?i)cr|dr")) {
                dir = v;
            } else if (v != null && !v.trim().isEmpty()) {
                search = v.trim().toLowerCase();
            }
        }
        String from = p.containsKey("fdate") ? p.get("fdate") : "", to = p.containsKey("tdate") ? p.get("tdate") : "";
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> w : table("wallet")) {
            String day = w.get("created").substring(0, 10);
            String text = (w.get("transaction") + " " + w.get("type") + " " + w.get("narration") + " " + w.get("amount"))
                    .toLowerCase();
            if (u != null && w.get("user").equals(u.get("username")) && (from.isEmpty() || day.compareTo(from) >= 0)
                    && (to.isEmpty() || day.compareTo(to) <= 0) && (dir.isEmpty() || dir.equalsIgnoreCase(w.get("consider")))
                    && text.contains(search)) {
                hits.add(w);
            }
        }
        Collections.reverse(hits);
        hits.sort(Comparator.comparing((Map<String, String> w) -> w.get("created")).reversed());
        int page = p.containsKey("page") && !p.get("page").isEmpty() ? Integer.parseInt(p.get("page")) : 0;
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><WALLETS>");
        for (int i = page * 10; i >= 0 && i < hits.size() && i < page * 10 + 10; i++) {
            x.append("<WALLET>");
            for (String k : WALLET_KEYS) {
                String v = hits.get(i).get(k).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                x.append('<').append(k.toUpperCase()).append('>').append(v).append("</").append(k.toUpperCase()).append('>');
            }
            x.append("</WALLET>");
        }
        return x.append("</WALLETS>").toString();
    }

    static String fundRequest(Map<String, String> p) {
        Map<String, String> u = auth(p);
        if (u == null) {
            return reply(false, DENIED, null);
        }
        BigDecimal amount = money(String.valueOf(p.get("amount")));
        if (amount == null) {
            return reply(false, "Enter a valid amount", null);
        }
        String id = StubServer.nextId("fund_request", "request_id");
        table("fund_request").add(row(u, "request_id", id, "amount", amount.toPlainString(), "bank", p.get("bank"),
                "reference", p.get("reference"), "remark", p.get("remark"), "status", "PENDING"));
        return reply(true, "Fund request " + id + " submitted", null);
    }

    static String fundTransfer(Map<String, String> p) {
        Map<String, String> u = auth(p);
        if (u == null) {
            return reply(false, DENIED, null);
        }
        Map<String, String> to = find("user", "username", p.get("to_username"));
        if (to == null || to == u || !"1".equals(to.get("status"))) {
            return reply(false, "Unknown receiver", null);
        }
        BigDecimal amount = money(String.valueOf(p.get("amount")));
        if (amount == null) {
            return reply(false, "Enter a valid amount", null);
        }
        if (amount.compareTo(new BigDecimal(customer(u).get("balance"))) > 0) {
            return reply(false, "Insufficient balance", null);
        }
        post(u, "FUND TRANSFER", amount, false, "Transfer to " + to.get("username"));
        post(to, "FUND TRANSFER", amount, true, "Transfer from " + u.get("username"));
        return reply(true, amount.toPlainString() + " transferred to " + to.get("username") + ". Balance "
                + customer(u).get("balance"), null);
    }

    static String topup(Map<String, String> p) throws Exception {
        Map<String, String> u = auth(p);
        if (u == null) {
            return reply(false, DENIED, null);
        }
        Map<String, String> op = find("operator", "operator_id", p.get("operator_id"));
        String mobile = String.valueOf(p.get("mobile"));
        BigDecimal amount = money(String.valueOf(p.get("amount")));
        if (op == null) {
            return reply(false, "Unknown operator", null);
        }
        if (!mobile.matches("\\d+") || mobile.length() < Integer.parseInt(op.get("min_length"))
                || mobile.length() > Integer.parseInt(op.get("max_length"))) {
            return reply(false, "Invalid mobile number", null);
        }
        if (amount == null) {
            return reply(false, "Enter a valid amount", null);
        }
        if (amount.compareTo(new BigDecimal(customer(u).get("balance"))) > 0) {
            return reply(false, "Insufficient balance", null);
        }
        String txn = post(u, "TOPUP", amount, false, "Topup " + mobile);
        Map<String, String> t = row(u, "txn_id", txn, "operator_id", op.get("operator_id"), "mobile", mobile,
                "amount", amount.toPlainString(), "status", "Success");
        table("topup").add(t);
        return reply(true, "Topup of " + amount.toPlainString() + " to " + mobile + " successful",
                pick(t, "txn_id", "mobile", "amount", "status", "created"));
    }

    static String purchaseOrder(Map<String, String> p) {
        Map<String, String> u = auth(p);
        if (u == null) {
            return reply(false, DENIED, null);
        }
        BigDecimal price = money(String.valueOf(p.get("price")));
        String qty = String.valueOf(p.get("quantity"));
        if (find("operator", "operator_id", p.get("operator_id")) == null || price == null || !qty.matches("0*[1-9]\\d{0,5}")) {
            return reply(false, "Choose an operator, a price and a quantity", null);
        }
        String id = StubServer.nextId("order", "order_id");
        table("order").add(row(u, "order_id", id, "operator_id", p.get("operator_id"), "price", price.toPlainString(),
                "quantity", String.valueOf(Integer.parseInt(qty)), "amount",
                price.multiply(new BigDecimal(qty)).toPlainString(), "status", "PENDING"));
        return reply(true, "Order " + id + " placed", null);
    }

    // The user's rows of a table, newest first, with the operator's name as "operator"
    static String mine(Map<String, String> p, String table, int max, String... keys) throws Exception {
        Map<String, String> u = auth(p);
        if (u == null) {
            return reply(false, DENIED, null);
        }
        JSONArray a = new JSONArray();
        List<Map<String, String>> rows = table(table);
        for (int i = rows.size() - 1; i >= 0 && a.length() < max; i--) {
            if (rows.get(i).get("user").equals(u.get("username"))) {
                Map<String, String> r = new LinkedHashMap<>(rows.get(i));
                r.put("operator", find("operator", "operator_id", r.get("operator_id")).get("name"));
                a.put(pick(r, keys));
            }
        }
        return reply(true, a.length() + " records", a);
    }

    static String stock(Map<String, String> p) throws Exception {
        Map<String, String> u = auth(p);
        if (u == null) {
            return reply(false, DENIED, null);
        }
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Map<String, String> r : table("pin")) {
            if (r.get("user").equals(u.get("username")) && "0".equals(r.get("sold"))) {
                count.merge(r.get("operator_id") + "|" + r.get("price"), 1, Integer::sum);
            }
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, Integer> e : count.entrySet()) {
            String[] k = e.getKey().split("\\|");
            a.put(new JSONObject().put("operator", find("operator", "operator_id", k[0]).get("name"))
                    .put("price", k[1]).put("quantity", String.valueOf(e.getValue())));
        }
        return reply(true, a.length() + " stock lines", a);
    }
}
