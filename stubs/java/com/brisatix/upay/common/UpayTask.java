// Stand-in for the upay payment SDK's UpayTask: the SDK entry point; here it also holds the SDK's HTTP transport
// (JSON POST to the gateway at System property bypos.sqb.url, signed "sn md5(body+key)").
package com.brisatix.upay.common;

import android.os.Handler;
import android.os.Looper;

import com.brisatix.upay.bean.HttpResult;
import com.brisatix.upay.bean.UpayOrder;
import com.brisatix.upay.bean.UpayResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class UpayTask {

    /** Whether the result screen plays the success / failure sound. */
    public static boolean isPlaySound = true;

    private static final String API_DOMAIN = "https://api.shouqianba.com";

    private static UpayTask instance;

    public static synchronized UpayTask getInstance() {
        if (instance == null) {
            instance = new UpayTask();
        }
        return instance;
    }

    /**
     * Pays with the customer's payment code (order.dynamic_id) on a background thread; the result reaches callBack
     * on the main thread. Only the no-UI model is used by the callers.
     */
    public void pay(final UpayOrder order, final UpayCallBack callBack) {
        new Thread(() -> {
            JSONObject body = body("terminal_sn", order.getTerminal_sn(), "client_sn", order.getClient_sn(),
                    "total_amount", order.getTotal_amount(), "payway", order.getPayway(),
                    "dynamic_id", order.getDynamic_id(), "subject", order.getSubject(), "operator", order.getOperator());
            deliver(callBack, toResult(post("/upay/v2/pay", body, order.getTerminal_sn(), order.getTerminal_key())));
        }).start();
    }

    /** JSON object of the given name/value pairs; null values are left out. */
    static JSONObject body(String... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** POSTs body signed with sn/key; the reply's biz_response object text goes to HttpResult.biz_response. */
    static HttpResult post(String path, JSONObject body, String sn, String key) {
        HttpResult http = new HttpResult();
        try {
            String text = body.toString();
            URL url = new URL(System.getProperty("bypos.sqb.url", API_DOMAIN) + path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Authorization", sn + " " + md5(text + key));
            try (OutputStream out = conn.getOutputStream()) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            JSONObject reply = new JSONObject(in == null ? "{}" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
            conn.disconnect();
            http.setResult_code(reply.optInt("result_code", status));
            JSONObject biz = reply.optJSONObject("biz_response");
            http.setBiz_response(biz == null ? null : biz.toString());
            http.setError_code(reply.optString("error_code", null));
            http.setError_message(reply.optString("error_message", null));
        } catch (Exception e) {
            http.setResult_code(HttpResult.SERVER_ERROR);
            http.setError_code("NETWORK_ERROR");
            http.setError_message(String.valueOf(e.getMessage()));
        }
        return http;
    }

    /** The business result of a gateway reply, or the transport error. */
    static UpayResult toResult(HttpResult http) {
        if (http.getResult_code() == HttpResult.SUCCESS && http.getBiz_response() != null) {
            return UpayResult.parse(http.getBiz_response());
        }
        return new UpayResult(http.getError_code(), http.getError_message());
    }

    static void deliver(final UpayCallBack callBack, final UpayResult result) {
        new Handler(Looper.getMainLooper()).post(() -> callBack.onExecuteResult(result));
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
