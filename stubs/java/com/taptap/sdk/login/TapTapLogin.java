// Stand-in for the TapTap SDK v4 login (com.taptap.sdk), which Maven Central does not serve. Not the
// vendor's code: only the members this project calls. Sign-in is not rebuilt: no TapTap client runs
// here, so a login reports a failure.
package com.taptap.sdk.login;

import android.app.Activity;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

public class TapTapLogin {
    /** No login ever succeeds here, so there is no session to end. */
    public static void logout() {
    }

    /** No TapTap client to authorise with: the login fails. */
    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        callback.onFail(new TapTapException("TapTap client not available"));
    }
}
