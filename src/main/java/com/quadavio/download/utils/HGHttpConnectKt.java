/*
 * Each instance builds its own OkHttpClient: at most 20 requests overall and per host, a 10 s
 * connect timeout and 60 min read and write timeouts. It keeps a pool of up to 32 idle connections
 * for 10 minutes, prefers HTTP/2 with HTTP/1.1 as fallback, retries connection failures, and logs
 * through HttpLogger. getOkHttpClient returns that client.
 */
package com.quadavio.download.utils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

public class HGHttpConnectKt {
    private OkHttpClient okHttpClient;
    private Dispatcher dispatcher;
    private HttpLoggingInterceptor httpLoggingInterceptor;

    private int MAX_REQUEST_INT = 20;


    public HGHttpConnectKt() {
        if (okHttpClient == null) {

            dispatcher = new Dispatcher();
            dispatcher.setMaxRequestsPerHost(MAX_REQUEST_INT);
            dispatcher.setMaxRequests(MAX_REQUEST_INT);

            // OkHttp requires HTTP/1.1 in any protocol list, so it is listed after HTTP/2 as the
            // fallback.
            List<Protocol> protocols = new LinkedList<>();
            protocols.add(Protocol.HTTP_2);
            protocols.add(Protocol.HTTP_1_1);

            httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
            okHttpClient = new OkHttpClient().newBuilder()
                    .dispatcher(dispatcher)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.MINUTES)
                    .readTimeout(60, TimeUnit.MINUTES)
                    .connectionPool(new ConnectionPool(32, 10, TimeUnit.MINUTES))
                    .protocols(protocols)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(httpLoggingInterceptor)
                    .build();


        }
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
