package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the cloud-game engine's plug-in update server (not the vendor's server).
 * GET /sdk-update-task/TENANT/SIGNATURE.html answers the JSON array of the published tasks of that
 * tenant whose md5(packageEnv + gamePackageName + baseVersionCode) is SIGNATURE, or 404 when none.
 * Nothing is published unless a test's own call publishes it.
 */
public final class PluginUpdateService implements StubService {
    private static final List<JsonObject> TASKS = new CopyOnWriteArrayList<>();

    /** Publishes one update task (a JSON object in the server's task form). */
    public static void publish(String taskJson) {
        TASKS.add(JsonParser.parseString(taskJson).getAsJsonObject());
    }

    @Override
    public void register(StubServer server) {
        server.handle("/sdk-update-task/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            JsonArray found = new JsonArray();
            if (parts.length == 4 && parts[3].endsWith(".html")) {
                String signature = parts[3].substring(0, parts[3].length() - ".html".length());
                for (JsonObject task : TASKS) {
                    if (parts[2].equals(text(task, "tenantId")) && signature.equals(md5(text(task, "packageEnv")
                            + text(task, "gamePackageName") + task.get("baseVersionCode").getAsInt()))) {
                        found.add(task);
                    }
                }
            }
            if (found.isEmpty()) {
                StubServer.reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                StubServer.json(exchange, found.toString());
            }
        });
    }

    private static String text(JsonObject task, String name) {
        return task.has(name) && !task.get(name).isJsonNull() ? task.get(name).getAsString() : null;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
