package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the cloud-game engine's PaaS host (not the vendor's server).
 * GET /wlcg/node_list?tenantKey=K answers the node list of tenant K from
 * stubs/server/cloud/engine_nodes.json ({"bandwidth": .., "nodeResult": "[..]"}), or 404.
 */
public final class CloudEngineService implements StubService {
    @Override
    public void register(StubServer server) {
        server.handle("/wlcg/node_list", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String tenant = query != null && query.startsWith("tenantKey=") ? query.substring("tenantKey=".length()) : "";
            JsonObject all = JsonParser.parseString(Files.readString(
                    StubServer.projectRoot().resolve("stubs/server/cloud/engine_nodes.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            if (all.has(tenant)) {
                StubServer.json(exchange, all.get(tenant).toString());
            } else {
                StubServer.reply(exchange, 404, "text/plain", new byte[0]);
            }
        });
    }
}
