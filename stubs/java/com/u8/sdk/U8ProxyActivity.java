// Stand-in for the U8 SDK (com.u8.sdk), which Maven Central does not serve. Not the vendor's code:
// only the members this project calls.
package com.u8.sdk;

import android.content.Context;

/** Base of a plug-in's activity hooks; its context is the host activity. */
public class U8ProxyActivity {
    private final U8UnityContext unityContext;

    public U8ProxyActivity(U8UnityContext unityContext) {
        this.unityContext = unityContext;
    }

    public Context getContext() {
        return unityContext.getActivity();
    }
}
