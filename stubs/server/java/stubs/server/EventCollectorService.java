package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the event-log collector (eventlog/utils/UrlConfig.java): takes the gzipped JSON
 * batches posted to /batch_event and keeps them for the tests, and answers the IPv6 probe.
 */
public final class EventCollectorService implements StubService {

    /** Seconds the client waits between heartbeats, as the collector's reply tells it. */
    static final int NEXT_BEAT_SECONDS = 2;

    private static final List<String> BATCHES = new ArrayList<>();

    /** The JSON text of every batch received so far, oldest first. */
    public static synchronized List<String> batches() {
        return new ArrayList<>(BATCHES);
    }

    @Override
    public void register(StubServer server) {
        server.handle("/batch_event", this::batch);
        server.handle("/ipv6", exchange -> StubServer.json(exchange,
                "{\"code\":0,\"data\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}"));
    }

    private void batch(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String json;
        try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            json = out.toString(StandardCharsets.UTF_8);
        } catch (IOException notGzip) {
            StubServer.reply(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        synchronized (EventCollectorService.class) {
            BATCHES.add(json);
        }
        StubServer.json(exchange, "{\"code\":0,\"next\":" + NEXT_BEAT_SECONDS + "}");
    }
}
