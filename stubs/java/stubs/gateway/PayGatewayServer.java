// Stand-in for the two remote payment gateways the app talks to: the Shouqianba-style "upay v2" JSON API
// (called by com.calveria.bypos.sqb.HttpProxy and the upay SDK stand-in) and the LeShua-style XML gateway
// (called by com.calveria.bypos.sqb.LePos), plus the customer's side that gives payment codes funds and pays
// QR orders. An HTTP server on loopback with its state in memory: vendors, activation codes, terminals, LeShua
// merchants, customers' payment codes with their funds, and orders. Nothing is paid unless the customer's side
// has given a code funds or has paid a QR order.
package stubs.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class PayGatewayServer {
    public static final String LEPOS_PATH = "/cgi-bin/lepos_pay_gateway.cgi";

    private final HttpServer server;
    private final Map<String, String> vendors = new HashMap<>();    // vendor_sn -> vendor_key
    private final Set<String> activationCodes = new HashSet<>();     // each usable once
    private final Map<String, String> terminals = new HashMap<>();  // terminal_sn -> terminal_key
    private final Map<String, String> merchants = new HashMap<>();  // LeShua merchant_id -> key
    private final Map<String, Long> funds = new HashMap<>();        // customer's payment code -> cents
    private final Set<String> confirming = new HashSet<>();          // codes whose payments wait for the customer
    private final List<Order> orders = new ArrayList<>();
    private long seq = 1;

    /** One order of either gateway; owner is the terminal_sn or the LeShua merchant_id that made it. */
    static class Order {
        String owner, sn, clientSn, tradeNo, qrCode, payway, subPayway, subject, operator, description, dynamicId;
        String status = "CREATED"; // CREATED | PAID | PAY_CANCELED | REFUNDED | PARTIAL_REFUNDED | CANCELED
        long total, refunded, finishTime;
    }

    public PayGatewayServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Back to the seeded vendor, activation codes, terminal and merchant, with no funds and no orders. */
    public synchronized void reset() {
        vendors.clear();
        activationCodes.clear();
        terminals.clear();
        merchants.clear();
        funds.clear();
        confirming.clear();
        orders.clear();
        vendors.put("91800001", "vendorkey0001");
        activationCodes.add("11223344");
        activationCodes.add("55667788");
        terminals.put("100000010001", "terminalkey0001");
        merchants.put("1000001", "lepkey0001");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        PayGatewayServer s = new PayGatewayServer(Integer.parseInt(args[0]));
        s.start();
        System.out.println("Payment gateway stand-in on http://127.0.0.1:" + s.getPort());
    }

    // ---- the customer's side, for tests and runs -------------------------------------------------------

    /** Gives a customer's payment code funds; returns its balance in cents. */
    public synchronized long fund(String dynamicId, long cents) {
        long balance = funds.getOrDefault(dynamicId, 0L) + cents;
        funds.put(dynamicId, balance);
        return balance;
    }

    /** Payments with this code wait, unpaid, until the customer confirms or declines them on the phone. */
    public synchronized void askToConfirm(String dynamicId) {
        confirming.add(dynamicId);
    }

    /** The customer confirms (pays from the code's funds) or declines the code's waiting order; false if there is none. */
    public synchronized boolean confirm(String dynamicId, boolean pay) {
        for (Order o : orders) {
            if (dynamicId.equals(o.dynamicId) && "CREATED".equals(o.status)) {
                confirming.remove(dynamicId);
                if (!pay || payWithCode(o) != null) {
                    o.status = "PAY_CANCELED";
                }
                confirming.add(dynamicId);
                return true;
            }
        }
        return false;
    }

    /** The customer pays the unpaid QR order with this payload; false if there is none. */
    public synchronized boolean payQr(String qrCode) {
        for (Order o : orders) {
            if (qrCode != null && qrCode.equals(o.qrCode) && "CREATED".equals(o.status)) {
                o.status = "PAID";
                o.tradeNo = nextNo("4200");
                o.finishTime = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

    /** An order by its sn (LeShua order id) or client_sn (third_order_id): order_status, total_amount, refunded_amount... */
    public synchronized Map<String, String> getOrder(String clientSnOrSn) {
        for (Order o : orders) {
            if (clientSnOrSn.equals(o.sn) || clientSnOrSn.equals(o.clientSn)) {
                Map<String, String> m = new HashMap<>();
                m.put("sn", o.sn);
                m.put("client_sn", o.clientSn);
                m.put("trade_no", o.tradeNo);
                m.put("order_status", o.status);
                m.put("total_amount", String.valueOf(o.total));
                m.put("refunded_amount", String.valueOf(o.refunded));
                return m;
            }
        }
        return null;
    }

    // ---- HTTP ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = "application/json; charset=utf-8";
        String reply;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                reply = null;
            } else if (LEPOS_PATH.equals(path)) {
                reply = lepos(form(body));
                type = "text/xml; charset=utf-8";
            } else if (path.startsWith("/customer/")) {
                reply = customer(path, body);
            } else {
                reply = upay(path, body, ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (RuntimeException e) {
            reply = error("500", "SYSTEM_ERROR", String.valueOf(e));
        }
        byte[] out = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String customer(String path, String body) {
        JSONObject req = parse(body);
        if (req == null) {
            return error("400", "INVALID_PARAMS", "参数错误");
        }
        if (path.equals("/customer/fund")) {
            long cents = cents(req.getString("amount"));
            String code = req.getString("dynamic_id");
            if (cents < 0 || code == null || code.isEmpty()) {
                return error("400", "INVALID_PARAMS", "参数错误");
            }
            JSONObject r = new JSONObject();
            r.put("result_code", "200");
            r.put("balance", String.valueOf(fund(code, cents)));
            return r.toJSONString();
        }
        if (path.equals("/customer/payqr")) {
            return payQr(req.getString("qr_code")) ? "{\"result_code\":\"200\"}"
                    : error("400", "ORDER_NOT_PAYABLE", "没有待支付的订单");
        }
        return null;
    }

    // ---- upay v2 JSON API ---------------------------------------------------------------------------------

    private synchronized String upay(String path, String body, String auth) {
        boolean activate = path.equals("/terminal/activate");
        if (!activate && !path.matches("/upay/v2/(pay|precreate|query|refund|revoke)")) {
            return null;
        }
        String[] a = auth == null ? new String[0] : auth.trim().split("\\s+");
        String key = a.length != 2 ? null : (activate ? vendors : terminals).get(a[0]);
        if (key == null || !md5(body + key).equalsIgnoreCase(a[1])) {
            return error("400", "ILLEGAL_SIGN", "签名错误");
        }
        JSONObject req = parse(body);
        if (req == null) {
            return error("400", "INVALID_PARAMS", "参数错误");
        }
        if (activate) {
            if (!activationCodes.remove(req.getString("code"))) {
                return error("400", "INVALID_CODE", "激活码错误");
            }
            JSONObject biz = new JSONObject();
            biz.put("terminal_sn", "T" + nextNo(""));
            biz.put("terminal_key", UUID.randomUUID().toString().replace("-", ""));
            terminals.put(biz.getString("terminal_sn"), biz.getString("terminal_key"));
            return ok(biz);
        }
        String op = path.substring("/upay/v2/".length());
        String owner = a[0];
        if (op.equals("pay") || op.equals("precreate")) {
            String fail = op.equals("pay") ? "PAY_FAIL" : "PRECREATE_FAIL";
            long total = cents(req.getString("total_amount"));
            String clientSn = req.getString("client_sn");
            if (total <= 0 || clientSn == null || clientSn.isEmpty()) {
                return biz(fail, "INVALID_PARAMS", "参数错误", null);
            }
            if (find(owner, null, clientSn) != null) {
                return biz(fail, "CLIENT_SN_CONFLICT", "商户订单号重复", null);
            }
            Order o = newOrder(owner, clientSn, total, req.getString("payway"));
            o.subject = req.getString("subject");
            o.operator = req.getString("operator");
            o.description = req.getString("description");
            if (op.equals("precreate")) {
                o.subPayway = "2";
                o.qrCode = "UPAYQR" + o.sn;
                return biz("PRECREATE_SUCCESS", null, null, o);
            }
            o.subPayway = "1";
            o.dynamicId = req.getString("dynamic_id");
            String why = payWithCode(o);
            return why == null ? biz("PAY_SUCCESS", null, null, o)
                    : why.equals("IN_PROGRESS") ? biz("PAY_IN_PROGRESS", null, null, o)
                    : biz("PAY_FAIL", why, why.equals("UNKNOWN_CODE") ? "付款码无效" : "余额不足", o);
        }
        Order o = find(owner, req.getString("sn"), req.getString("client_sn"));
        if (op.equals("query")) {
            return o == null ? biz("FAIL", "ORDER_NOT_EXISTS", "订单不存在", null) : biz("SUCCESS", null, null, o);
        }
        if (op.equals("refund")) {
            long amount = cents(req.getString("refund_amount"));
            if (o == null) {
                return biz("REFUND_FAIL", "ORDER_NOT_EXISTS", "订单不存在", null);
            }
            if (!o.status.equals("PAID") && !o.status.equals("PARTIAL_REFUNDED")) {
                return biz("REFUND_FAIL", "ORDER_NOT_PAID", "订单未支付，不能退款", o);
            }
            if (amount <= 0 || amount > o.total - o.refunded) {
                return biz("REFUND_FAIL", "REFUND_AMOUNT_EXCEEDED", "退款金额超过可退金额", o);
            }
            giveBack(o, amount);
            o.status = o.refunded == o.total ? "REFUNDED" : "PARTIAL_REFUNDED";
            return biz("REFUND_SUCCESS", null, null, o);
        }
        // revoke
        if (o != null && o.status.equals("PAID")) {
            giveBack(o, o.total);
            o.status = "CANCELED";
            return biz("CANCEL_SUCCESS", null, null, o);
        }
        if (o != null && o.status.equals("CREATED")) {
            o.status = "CANCELED";
            return biz("CANCEL_ABORT_SUCCESS", null, null, o);
        }
        return o == null ? biz("CANCEL_FAIL", "ORDER_NOT_EXISTS", "订单不存在", null)
                : biz("CANCEL_FAIL", "ORDER_NOT_CANCELABLE", "订单状态不允许撤单", o);
    }

    private String biz(String resultCode, String errorCode, String errorMessage, Order o) {
        JSONObject biz = new JSONObject();
        biz.put("result_code", resultCode);
        biz.put("error_code", errorCode);
        biz.put("error_message", errorMessage);
        if (o != null) {
            JSONObject d = new JSONObject();
            boolean paid = o.finishTime > 0;
            d.put("sn", o.sn);
            d.put("client_sn", o.clientSn);
            d.put("trade_no", o.tradeNo);
            d.put("status", o.status.equals("PAY_CANCELED") ? "FAIL_CANCELED" : o.status.matches("CREATED|CANCELED") ? o.status : "SUCCESS");
            d.put("order_status", o.status);
            d.put("payway", o.payway);
            d.put("sub_payway", o.subPayway);
            d.put("qr_code", o.qrCode);
            d.put("total_amount", String.valueOf(o.total));
            d.put("net_amount", String.valueOf(paid && !o.status.equals("CANCELED") ? o.total - o.refunded : 0));
            d.put("subject", o.subject);
            d.put("finish_time", paid ? String.valueOf(o.finishTime) : null);
            d.put("channel_finish_time", paid ? String.valueOf(o.finishTime) : null);
            d.put("operator", o.operator);
            d.put("description", o.description);
            d.put("payer_uid", o.dynamicId);
            d.put("payer_login", o.dynamicId);
            biz.put("data", d);
        }
        return ok(biz);
    }

    private static String ok(JSONObject biz) {
        JSONObject r = new JSONObject();
        r.put("result_code", "200");
        r.put("biz_response", biz);
        return r.toJSONString();
    }

    private static String error(String resultCode, String errorCode, String errorMessage) {
        JSONObject r = new JSONObject();
        r.put("result_code", resultCode);
        r.put("error_code", errorCode);
        r.put("error_message", errorMessage);
        return r.toJSONString();
    }

    // ---- LeShua-style XML gateway -------------------------------------------------------------------------

    private synchronized String lepos(Map<String, String> f) {
        String merchant = f.get("merchant_id");
        String key = merchants.get(merchant);
        if (key == null || !leSign(f, key).equalsIgnoreCase(String.valueOf(f.get("sign")))) {
            return xml("resp_code", "1", "resp_msg", "签名错误");
        }
        String service = String.valueOf(f.get("service"));
        String third = f.get("third_order_id");
        if (service.equals("get_tdcode") || service.equals("upload_authcode")) {
            long total = cents(f.get("amount"));
            if (total <= 0 || third == null || third.isEmpty()) {
                return xml("resp_code", "0", "result_code", "1", "error_msg", "参数错误");
            }
            if (find(merchant, null, third) != null) {
                return xml("resp_code", "0", "result_code", "1", "error_msg", "商户订单号重复");
            }
            Order o = newOrder(merchant, third, total, f.get("pay_way"));
            o.subject = f.get("body");
            if (service.equals("get_tdcode")) {
                o.subPayway = "2";
                o.qrCode = "LETDCODE" + o.sn;
                return xml("resp_code", "0", "result_code", "0", "leshua_order_id", o.sn, "td_code", o.qrCode,
                        "third_order_id", third, "status", leStatus(o));
            }
            o.subPayway = "1";
            o.dynamicId = f.get("auth_code");
            String why = payWithCode(o);
            if (why != null && !why.equals("IN_PROGRESS")) {
                return xml("resp_code", "0", "result_code", "1", "error_msg", why.equals("UNKNOWN_CODE") ? "付款码无效" : "余额不足",
                        "leshua_order_id", o.sn, "third_order_id", third, "status", leStatus(o));
            }
            return xml("resp_code", "0", "result_code", "0", "leshua_order_id", o.sn, "third_order_id", third,
                    "status", leStatus(o), "pay_way", o.payway);
        }
        Order o = find(merchant, f.get("leshua_order_id"), third);
        if (service.equals("query_status")) {
            return o == null ? xml("resp_code", "0", "result_code", "1", "error_msg", "订单不存在")
                    : xml("resp_code", "0", "result_code", "0", "leshua_order_id", o.sn, "third_order_id", o.clientSn,
                            "status", leStatus(o), "amount", String.valueOf(o.total));
        }
        if (service.equals("refund")) {
            if (o == null || !o.status.equals("PAID")) {
                return xml("resp_code", "0", "result_code", "1", "error_msg", o == null ? "订单不存在" : "订单未支付，不能退款");
            }
            giveBack(o, o.total);
            o.status = "REFUNDED";
            return xml("resp_code", "0", "result_code", "0", "leshua_order_id", o.sn, "third_order_id", o.clientSn,
                    "status", leStatus(o), "refund_id", nextNo("8800"));
        }
        return xml("resp_code", "1", "resp_msg", "不支持的服务");
    }

    private static String leStatus(Order o) {
        switch (o.status) {
            case "CREATED": return "0";
            case "PAY_CANCELED": return "3";
            case "CANCELED": return "4";
            case "REFUNDED": return "11";
            default: return "2";
        }
    }

    /** md5 of the non-empty fields except sign, sorted by name, as k=v joined by &, plus "&key=" + key; upper-case. */
    private static String leSign(Map<String, String> f, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(f).entrySet()) {
            if (!e.getKey().equals("sign") && e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(sb.append("key=").append(key).toString()).toUpperCase();
    }

    private static String xml(String... kv) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><leshua>");
        for (int i = 0; i < kv.length; i += 2) {
            String v = kv[i + 1] == null ? "" : kv[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            sb.append('<').append(kv[i]).append('>').append(v).append("</").append(kv[i]).append('>');
        }
        return sb.append("</leshua>").toString();
    }

    // ---- shared bookkeeping -------------------------------------------------------------------------------

    private Order newOrder(String owner, String clientSn, long total, String payway) {
        Order o = new Order();
        o.owner = owner;
        o.sn = nextNo("7895");
        o.clientSn = clientSn;
        o.total = total;
        o.payway = payway;
        orders.add(o);
        return o;
    }

    /** Pays the order from its customer's code; null when paid, else IN_PROGRESS (left unpaid), UNKNOWN_CODE or INSUFFICIENT_FUNDS. */
    private String payWithCode(Order o) {
        if (confirming.contains(o.dynamicId)) {
            return "IN_PROGRESS";
        }
        Long balance = o.dynamicId == null ? null : funds.get(o.dynamicId);
        if (balance == null || balance < o.total) {
            o.status = "PAY_CANCELED";
            return balance == null ? "UNKNOWN_CODE" : "INSUFFICIENT_FUNDS";
        }
        funds.put(o.dynamicId, balance - o.total);
        o.status = "PAID";
        o.tradeNo = nextNo("4200");
        o.finishTime = System.currentTimeMillis();
        return null;
    }

    /** Records a refund of cents; the money goes back to the customer's code the order was paid with. */
    private void giveBack(Order o, long cents) {
        o.refunded += cents;
        if (o.dynamicId != null) {
            fund(o.dynamicId, cents);
        }
    }

    private Order find(String owner, String sn, String clientSn) {
        for (Order o : orders) {
            if (o.owner.equals(owner) && (sn != null && !sn.isEmpty() ? sn.equals(o.sn) : clientSn != null && clientSn.equals(o.clientSn))) {
                return o;
            }
        }
        return null;
    }

    private String nextNo(String prefix) {
        return prefix + String.format("%012d", seq++);
    }

    private static long cents(String s) {
        try {
            return s == null ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject parse(String body) {
        try {
            return JSON.parseObject(body);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.trim().split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
