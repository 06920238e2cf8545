// Stand-in for OkHttp 3.x's internal interface okhttp3.internal.http.HttpCodec (OkHttp 3.5 to 3.13;
// 4.x, which the project uses, renamed it ExchangeCodec). Not OkHttp's code: only the members the
// project's HttpCodecWrapper implements, with the 3.12 signatures.
package okhttp3.internal.http;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Sink;

public interface HttpCodec {
    Sink createRequestBody(Request request, long contentLength);

    void writeRequestHeaders(Request request) throws IOException;

    void flushRequest() throws IOException;

    void finishRequest() throws IOException;

    Response.Builder readResponseHeaders(boolean expectContinue) throws IOException;

    ResponseBody openResponseBody(Response response) throws IOException;

    void cancel();
}
