/*
 * Network request callback: the response JSON text on success, an integer code on failure.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKNetworkRequestCallback {
    void Success(String json);

    void Failed(int code);
}
