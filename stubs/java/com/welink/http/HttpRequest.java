// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welink.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Asynchronous GET with fixed timeouts. */
public final class HttpRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final int timeoutMillis;

    HttpRequest(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void get(String url, HttpCallback callback) {
        EXECUTOR.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    callback.onFailure(code, connection.getResponseMessage());
                    return;
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    callback.onSuccess(out.toString(StandardCharsets.UTF_8.name()));
                }
            } catch (IOException e) {
                callback.onFailure(-1, e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}
