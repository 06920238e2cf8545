// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welink.http;

/** Answer of an engine HTTP request, on the request's thread. */
public interface HttpCallback {
    void onSuccess(String body);

    /** code is the HTTP status, or -1 when no answer came. */
    void onFailure(int code, String message);
}
