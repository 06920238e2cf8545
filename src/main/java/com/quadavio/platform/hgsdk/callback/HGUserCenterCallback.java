/*
 * Receives a user center result as a response code and an error message.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGUserCenterCallback {
    void onResult(int responseCode, String errorMsg);
}
