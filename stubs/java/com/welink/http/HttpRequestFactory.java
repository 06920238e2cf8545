// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welink.http;

public final class HttpRequestFactory {
    public static final HttpRequestFactory INSTANCE = new HttpRequestFactory();
    private final HttpRequest defaultTimeoutRequest = new HttpRequest(10_000);

    private HttpRequestFactory() {}

    public HttpRequest getDefaultTimeoutHttpRequest() {
        return defaultTimeoutRequest;
    }
}
