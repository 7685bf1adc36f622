/*
 * Stand-in for the account service at http://services.example, which can't be had here.
 * It answers /script/request.php (the ops of Request.send) from the users and devices it keeps
 * in memory, and records the reports to /script/application.php and /script/index.php.
 * Start: java stubs/ServiceStub.java PORT; the app reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class ServiceStub {
    public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    public HttpServer server;
    int next = 1;

    public static void main(String[] args) throws IOException {
        new ServiceStub().start(Integer.parseInt(args[0]));
    }

    public ServiceStub start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String reply;
        if (path.equals("/script/request.php")) {
            reply = answer(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } else {
            Map<String, String> report = form(ex.getRequestURI().getRawQuery());
            report.put("path", path);
            reports.add(report);
            reply = "kaydedildi";
        }
        System.out.println(path + " -> " + reply);
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            String[] p = kv.split("=", 2);
            f.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return f;
    }

    public synchronized String answer(Map<String, String> f) {
        Map<String, String> user = users.get(f.getOrDefault("user_id", ""));
        Map<String, String> device = devices.get(f.getOrDefault("device_id", ""));
        if (device != null && !device.get("user_id").equals(f.get("user_id")))
            device = null;
        switch (f.getOrDefault("op", "")) {
            case "register":
                if (byEmail(f.get("em")) != null)
                    return result("email_exists");
                user = new LinkedHashMap<>(f);
                user.remove("op");
                user.put("id", String.valueOf(next++));
                users.put(user.get("id"), user);
                return result("ok");
            case "login":
                user = byEmail(f.get("em"));
                if (user == null || !user.get("pw").equals(f.get("pw")))
                    return result("wrong");
                Map<String, String> shown = new LinkedHashMap<>(user);
                shown.remove("pw");
                shown.put("result", "ok");
                return json(shown);
            case "forget_pw":
                return result(byEmail(f.get("em")) == null ? "not_found" : "ok");
            case "update_account":
                if (user == null)
                    return result("not_found");
                f.remove("op");
                f.remove("user_id");
                user.putAll(f);
                return result("ok");
            case "add_device":
                if (user == null)
                    return result("not_found");
                device = new LinkedHashMap<>();
                device.put("id", String.valueOf(next++));
                device.put("user_id", user.get("id"));
                device.put("name", f.get("device_name"));
                device.put("imei", f.get("imei"));
                device.put("model", f.get("model"));
                devices.put(device.get("id"), device);
                return json(Map.of("result", "ok", "device_id", device.get("id")));
            case "device_list":
                if (user == null)
                    return result("not_found");
                StringJoiner list = new StringJoiner(",", "{\"result\":\"ok\",\"devices\":[", "]}");
                for (Map<String, String> d : devices.values())
                    if (d.get("user_id").equals(user.get("id")))
                        list.add(json(Map.of("id", d.get("id"), "name", d.get("name"))));
                return list.toString();
            case "change_device_name":
                if (device == null)
                    return result("not_found");
                device.put("name", f.get("device_name"));
                return result("ok");
            case "update_settings":
                if (device == null)
                    return result("not_found");
                for (String k : new String[]{"marketing", "location", "sound", "wipe"})
                    device.put(k, f.get(k));
                return result("ok");
            default:
                return result("unknown_op");
        }
    }

    Map<String, String> byEmail(String em) {
        for (Map<String, String> u : users.values())
            if (u.get("em").equals(em))
                return u;
        return null;
    }

    static String result(String r) {
        return json(Map.of("result", r));
    }

    static String json(Map<String, String> m) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        m.forEach((k, v) -> j.add(quote(k) + ":" + quote(v)));
        return j.toString();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(s).toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }
}
