/*
 * Receives the SDK initialization outcome as a numeric code and a message.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGInitResultCallback {
    void onHGSDKInitResult(int code, String message);
}
