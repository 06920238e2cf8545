/*
 * Login result callback; the three-argument default drops extras and forwards to the two-argument
 * form, so implementers need only one.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKLoginResultCallback {

    void onHGSDKLoginResult(int responseCode, String errorMsg);

    default void onHGSDKLoginResult(int responseCode, String errorMsg, String extras) {
        onHGSDKLoginResult(responseCode, errorMsg);
    }
}
