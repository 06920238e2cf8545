/*
 * Wraps an HttpCodec, an internal OkHttp interface. Reading response headers is passed to the
 * wrapped codec, and every other method returns null or does nothing.
 */
package com.quadavio.download.utils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpCodec;

import okio.Sink;

public class HttpCodecWrapper implements HttpCodec {

    /**
     * This codec is used only by readResponseHeaders.
     */
    private HttpCodec codec;

    public HttpCodecWrapper(HttpCodec codec) {
        this.codec = codec;
    }


    @Override
    public Sink createRequestBody(Request request, long contentLength) {
        return null;
    }

    @Override
    public void writeRequestHeaders(Request request) throws IOException {

    }

    @Override
    public void flushRequest() throws IOException {

    }

    @Override
    public void finishRequest() throws IOException {

    }

    @Override
    public ResponseBody openResponseBody(Response response) throws IOException {
        return null;
    }

    // Reads headers from the wrapped codec and adds a keep-alive header
    @Override
    public Response.Builder readResponseHeaders(boolean expectContinue) throws IOException {
        Response.Builder builder = codec.readResponseHeaders(expectContinue);
        return builder
                .addHeader("Connection", "keep-alive");
    }

    @Override
    public void cancel() {

    }
}
