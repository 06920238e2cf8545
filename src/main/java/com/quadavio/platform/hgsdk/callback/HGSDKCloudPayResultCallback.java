/*
 * Receives a cloud payment response code with its message.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKCloudPayResultCallback {
    void onResult(int responseCode, String msg);
}
