/*
 * Generic result callback carrying an integer code and a message.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKCallback {
    void result(int code, String msg);
}
