package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game-config (remote config) server (not the vendor's server).
 * GET /api/remote_config/105/{env}/default/{platform}/{configName} answers the file
 * stubs/server/remote_config/{configName}.json, whose hosts all point back at this stand-in; an
 * unknown config name or a path of another form answers 404.
 */
public final class RemoteConfigService implements StubService {

    /** While true (set by a test), every config request answers 503. */
    public static volatile boolean down = false;

    /** While set (by a test), the served config's "security" node is this JSON object. */
    public static volatile String security = null;

    /** The config files this server serves. */
    static Path configDir() {
        return StubServer.projectRoot().resolve("stubs/server/remote_config");
    }

    @Override
    public void register(StubServer server) {
        server.handle("/api/remote_config/", exchange -> {
            // "", api, remote_config, 105, env, default, platform, configName
            String[] parts = exchange.getRequestURI().getPath().split("/");
            Path file = parts.length == 8 && parts[3].equals("105") && parts[5].equals("default")
                    && parts[7].matches("[A-Za-z0-9_]+") ? configDir().resolve(parts[7] + ".json") : null;
            if (down) {
                StubServer.reply(exchange, 503, "text/plain", new byte[0]);
            } else if (file == null || !Files.exists(file)) {
                StubServer.reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                byte[] body = Files.readAllBytes(file);
                if (security != null) {
                    try {
                        body = new JSONObject(new String(body, StandardCharsets.UTF_8))
                                .put("security", new JSONObject(security)).toString().getBytes(StandardCharsets.UTF_8);
                    } catch (JSONException e) {
                        throw new IOException(e);
                    }
                }
                StubServer.reply(exchange, 200, "application/json; charset=utf-8", body);
            }
        });
    }
}
