/*
 * Single no-argument callback signalling that logout has completed.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKLogoutCallback {
    void complete();
}
