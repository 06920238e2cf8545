// Stand-in for the TapTap SDK v4 login (com.taptap.sdk), which Maven Central does not serve. Not the
// vendor's code: only the members this project calls. Sign-in is not rebuilt: no TapTap client runs
// here, so a login reports a failure.
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

public interface TapTapCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onFail(TapTapException exception);
}
