/*
 * Notified on logout, with a flag telling whether the user was a visitor.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKInitCallback {

    void onHGSDKLogout(boolean isVisitorUser);
}
