package stubs.server;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the game-config (remote config) server (not the vendor's server).
 * GET /api/remote_config/105/{env}/default/{platform}/{configName} answers the file
 * stubs/server/remote_config/{configName}.json, whose hosts all point back at this stand-in; an
 * unknown config name or a path of another form answers 404.
 */
public final class RemoteConfigService implements StubService {

    /** While true (set by a test), every config request answers 503. */
    public static volatile boolean down = false;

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
                StubServer.reply(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file));
            }
        });
    }
}
