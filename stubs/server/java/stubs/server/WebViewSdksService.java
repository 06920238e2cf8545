package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the web-view SDKs' servers (not any vendor's): the CDN and H5 hosts serve the files
 * kept in stubs/server/webview (pages and fonts) under /webview/; the bulletin service answers the
 * notices of bulletins.json; the web portal's red dot and survey status come from webportal.json.
 */
public final class WebViewSdksService implements StubService {

    private static final Path FILES = StubServer.projectRoot().resolve("stubs/server/webview");

    @Override
    public void register(StubServer server) {
        server.handle("/webview/", WebViewSdksService::file);
        server.handle("/bulletin/v2/info", WebViewSdksService::bulletinInfo);
        server.handle("/webportal/reddot/", WebViewSdksService::redDot);
        server.handle("/server/v3/center/survey/status", WebViewSdksService::surveyStatus);
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    static JSONObject data(String name) throws Exception {
        return new JSONObject(Files.readString(FILES.resolve(name)));
    }

    /** The notices of one bulletin type, with the popup version under the key "code_type". */
    static void bulletinInfo(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> q = query(exchange);
            JSONObject notices = data("bulletins.json").optJSONObject(q.getOrDefault("type", ""));
            if (q.get("code") == null || notices == null) {
                StubServer.json(exchange, new JSONObject().put("code", 1).put("msg", "no such bulletin type").toString());
                return;
            }
            notices.put("type", Integer.parseInt(q.get("type"))).put("key", q.get("code") + "_" + q.get("type"))
                    .put("lang", q.getOrDefault("lang", "")).put("channel", q.getOrDefault("channel", ""))
                    .put("platform", q.getOrDefault("platform", ""));
            StubServer.json(exchange, new JSONObject().put("code", 0).put("msg", "OK").put("data", notices).toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** /webportal/reddot/{target}: a red dot while the target has a non-zero count. */
    static void redDot(HttpExchange exchange) throws IOException {
        try {
            String target = exchange.getRequestURI().getPath().substring("/webportal/reddot/".length());
            JSONObject counts = data("webportal.json").getJSONObject("reddot");
            if (!counts.has(target)) {
                StubServer.reply(exchange, 404, "application/json", "{\"code\":404}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int count = counts.getInt(target);
            JSONObject data = new JSONObject().put("redDot", count > 0).put("redDotCount", count);
            StubServer.json(exchange, new JSONObject().put("code", 0).put("data", data).toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) return true;
        }
        return false;
    }

    /** POST {hashIds, serverId, token}: each known survey, answered when the token answered it. */
    static void surveyStatus(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(StubServer.body(exchange));
            JSONObject portal = data("webportal.json");
            JSONArray known = portal.getJSONArray("surveys");
            JSONArray answered = portal.getJSONObject("answered").optJSONArray(body.optString("token"));
            JSONArray ids = body.getJSONArray("hashIds");
            JSONArray states = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.getString(i);
                if (contains(known, id)) {
                    states.put(new JSONObject().put("hash_id", id).put("accessable", answered != null && contains(answered, id)));
                }
            }
            StubServer.json(exchange, new JSONObject().put("code", 0).put("data", states).toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** GET and HEAD of a file; HEAD answers its Content-Length only. */
    static void file(HttpExchange exchange) throws IOException {
        Path file = FILES.resolve(exchange.getRequestURI().getPath().substring("/webview/".length())).normalize();
        if (!file.startsWith(FILES) || !Files.isRegularFile(file)) {
            StubServer.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(file);
        String type = file.toString().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        StubServer.reply(exchange, 200, type, data);
    }
}
