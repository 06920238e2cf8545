/*
 * Receives a scan-login outcome as a single integer error code.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKScanLoginResultCallback {
    void onResult(int errorCode);
}
