/* Stand-in for the QQ open SDK (com.tencent.tauth), which Maven Central does not serve.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
