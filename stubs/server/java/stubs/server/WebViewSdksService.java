package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the web-view SDKs' servers (not any vendor's): the CDN and H5 hosts serve the files
 * kept in stubs/server/webview (pages and fonts) under /webview/.
 */
public final class WebViewSdksService implements StubService {

    private static final Path FILES = StubServer.projectRoot().resolve("stubs/server/webview");

    @Override
    public void register(StubServer server) {
        server.handle("/webview/", WebViewSdksService::file);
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
