/* Stand-in for the TapTap SDK (com.taptap.sdk), which Maven Central does not serve.
 * Not the vendor's code: only the members this project calls, written from its callers. */
package com.taptap.sdk.core;

public class TapTapSdkOptions {
    public final String clientId;
    public final String clientToken;
    public final int region;

    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
    }
}
