// Stand-in for the app maker's server (config download, update check, WeChat-login exchange,
// payment orders, crash logs), which cannot be reached from here. A small HTTP server on
// 127.0.0.1 for tests and the start example: it serves the config it is given (encrypted as
// crypto.CryptoUtils decrypts), answers orders as unpaid, and keeps the posted crash logs.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import crypto.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class MakerServer {
    /** The key the app decrypts its config with (App.configKey). */
    public final String configKey;
    /** The app config (JSON) served at gate/config/; null: 404. */
    public volatile String config;
    /** Update offer at gate/ver/: an app with a version below latestVersion gets apkUrl. */
    public volatile String apkUrl;
    public volatile int latestVersion;
    /** Crash logs posted to gate/log/ (the "sys" field), oldest first. */
    public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    /** Orders posted to gate/pay/{wx,ali,union}/, with "type" added. */
    public final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Every request path, oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public HttpServer server;

    public MakerServer(String configKey) {
        this.configKey = configKey;
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL ("http://127.0.0.1:port/"). */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            form.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        try {
            if (path.equals("/gate/config/")) {
                String json = config;
                if (json == null) {
                    reply(ex, 404, new byte[0]);
                } else {
                    byte[] iv = new byte[16];
                    new SecureRandom().nextBytes(iv);
                    reply(ex, 200, encrypt(configKey, json, iv));
                }
            } else if (path.equals("/gate/ver/")) {
                JSONObject o = new JSONObject();
                String ver = form.get("ver");
                if (apkUrl != null && ver != null && Integer.parseInt(ver) < latestVersion) {
                    o.put("apkUrl", apkUrl);
                }
                replyText(ex, o.toString());
            } else if (path.equals("/gate/wxlogin/")) {
                // The exchange with WeChat cannot happen here: the user id is derived from app id and code.
                JSONObject o = new JSONObject();
                o.put("ltid", form.get("id"));
                o.put("openid", "o" + hex(md5(form.get("id") + ":" + form.get("code"))).substring(0, 27));
                replyText(ex, o.toString());
            } else if (path.startsWith("/gate/pay/")) {
                String type = path.substring("/gate/pay/".length()).replace("/", "");
                Map<String, String> order = new LinkedHashMap<>(form);
                order.put("type", type);
                orders.add(order);
                // Unpaid: the order comes back as it was placed, for the app to hand to the pay SDK.
                JSONObject o = new JSONObject();
                o.put("e", 0);
                o.put("m", "unpaid");
                if ("union".equals(type)) {
                    o.put("d", form.containsKey("tn") ? form.get("tn") : "order" + orders.size());
                } else {
                    o.put("d", new JSONObject(form));
                }
                replyText(ex, o.toString());
            } else if (path.equals("/gate/log/")) {
                logs.add(form.get("sys"));
                replyText(ex, "{\"e\":0}");
            } else {
                reply(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void replyText(HttpExchange ex, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(ex, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parse(String s) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** text as crypto.CryptoUtils.decrypt reads it: AES/CBC with the MD5 of key, the IV iv first. */
    static byte[] encrypt(String key, String text, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(CryptoUtils.CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(key), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    static byte[] md5(String s) throws Exception {
        return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
