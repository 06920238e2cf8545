// Stand-in for the U8 SDK (com.u8.sdk), which Maven Central does not serve. Not the vendor's code:
// only the members this project calls.
package com.u8.sdk;

import android.app.Activity;

/** The host activity a proxy activity runs in. */
public class U8UnityContext {
    private final Activity activity;

    public U8UnityContext(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
