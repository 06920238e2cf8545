/* Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk), which Maven Central does not serve.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {
    void onSuccess(String shareId);

    void onError(String shareId, int errorCode, String errDesc, Throwable throwable);

    /** Failure with a sub-code; by default handed to onError. */
    default void onError2(String shareId, int errorCode, int subErrorCode, String errorMessage, Throwable throwable) {
        onError(shareId, errorCode, errorMessage, throwable);
    }
}
