/*
 * Sends JSON payloads by HTTP POST through one shared OkHttp client and reports each outcome as a
 * NetworkInfo. init must run before Post. The client is a static field, so it is built once and
 * reused by every instance. Post gzips the JSON text with Utils.compress and marks it with a
 * content-encoding header. It then blocks on execute and records success, HTTP failure or I/O
 * error, along with any response body.
 */
package com.quadavio.eventlog;

import com.quadavio.eventlog.utils.LogHelper;
import com.quadavio.eventlog.utils.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSink;

import org.json.JSONObject;

class NetworkManager {
    private static MediaType JSON = MediaType.parse("application/json");
    private static MediaType GZIP = MediaType.parse("gzip");
    private static OkHttpClient okHttpClient;
    /**
     * Only the first call builds the client. Later calls, from any instance, keep the existing
     * one.
     */
    void init() {
        if (okHttpClient == null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
            // At BODY level, headers and full request and response bodies are passed to
            // HttpLogger.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .readTimeout(30, TimeUnit.SECONDS) //received timeout
                    .writeTimeout(30, TimeUnit.SECONDS) //send timeout
                    .connectTimeout(30, TimeUnit.SECONDS) //connection timeout
                    .addInterceptor(httpLoggingInterceptor)
                    .retryOnConnectionFailure(true)
                    .build();
        }
    }

    /**
     * execute blocks the calling thread until a response arrives or a timeout fires, with up to 30
     * seconds for each of connect, write and read.
     */
    NetworkInfo Post(final JSONObject json, String url) {
        final NetworkInfo networkInfo = new NetworkInfo();
        // info starts empty, so callers see an empty string rather than null when there is no body
        // or an error occurs.
        networkInfo.info = "";
        // Calling Post before init returns HTTP_REQUEST_ERROR without attempting to send.
        if (okHttpClient == null) {
            LogHelper.Log(LogHelper.E_LOG, "HttpRequest need be initialization");
            networkInfo.type = NetworkInfo.Type.HTTP_REQUEST_ERROR;
            return networkInfo;
        }
        try {
            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    // The declared type stays application/json. Compression is signalled only by
                    // the content-encoding header.
                    return JSON;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    OutputStream outputStream = sink.outputStream();
                    byte[] bytes = Utils.compress(json.toString());
                    // If compression yields null, the request is sent with an empty body instead
                    // of failing.
                    if (bytes == null) {
                        bytes = new byte[0];
                    }
                    outputStream.write(bytes);
                }
            };

            Request request = new Request.Builder()
                    .addHeader("content-encoding", "gzip")
                    .url(url)
                    .post(body)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                networkInfo.type = NetworkInfo.Type.SUCCESS;
            } else {
                networkInfo.type = NetworkInfo.Type.HTTP_REQUEST_FAILED;
            }

            // The body is read for non-2xx responses too, so callers can inspect the server's
            // error text in info.
            if (response.body() != null) {
                String info = response.body().string();
                networkInfo.info = info;
            }
        } catch (IOException e) {
            LogHelper.Log(LogHelper.W_LOG, e.toString());
            networkInfo.type = NetworkInfo.Type.HTTP_REQUEST_ERROR;
        }
        return networkInfo;

    }
}
