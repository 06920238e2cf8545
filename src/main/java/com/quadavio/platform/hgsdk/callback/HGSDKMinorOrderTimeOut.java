/*
 * Single no-argument callback for a minor order timeout.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKMinorOrderTimeOut {
    void onTimeOut();
}
