/* Stand-in for the TapTap SDK (com.taptap.sdk), which Maven Central does not serve.
 * Not the vendor's code: only the members this project calls, written from its callers. */
package com.taptap.sdk.core;

import android.content.Context;

public class TapTapSdk {
    private static TapTapSdkOptions options;

    public static void init(Context context, TapTapSdkOptions sdkOptions) {
        options = sdkOptions;
    }

    /** The options of the last init, or null before it. */
    public static TapTapSdkOptions getOptions() {
        return options;
    }
}
