/*
 * Holds one process-wide OkHttpClient and uses it to send asynchronous GET and JSON POST requests,
 * passing results to the caller's OkHttp Callback. The client is only created by init(), so init()
 * must run before get() or post(). Until then, both methods build the request but drop it without
 * ever invoking the callback.
 */
package com.quadavio.webportal.request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class NetWorkService {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");
    /**
     * Lazy-holder idiom: the JVM creates INSTANCE on the first getInstance() call, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final NetWorkService INSTANCE = new NetWorkService();
    }

    private NetWorkService() {
    }

    public static NetWorkService getInstance() {
        return NetWorkService.Holder.INSTANCE;
    }

    private OkHttpClient mOkHttpClient;

    /**
     * Builds the client only when none exists, so later calls keep the first client. Read, write
     * and connect each time out after 5 seconds, and failed connections are retried.
     */
    public void init() {
        if (mOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            mOkHttpClient = builder
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
    }

    public void get(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        if (mOkHttpClient != null) {
            mOkHttpClient.newCall(request).enqueue(callback);
        }
    }

    public void post(String url,
                     HashMap<String, Object> params,
                     Callback callback) {
        JSONObject jsonObject = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                if (key != null) {
                    try {
                        // Null values become empty strings, so every non-null key appears in the
                        // body. Entries whose put throws are skipped silently.
                        jsonObject.put(key, entry.getValue() == null ? "" : entry.getValue());
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        if (mOkHttpClient != null) {
            mOkHttpClient.newCall(request).enqueue(callback);
        }
    }
}
