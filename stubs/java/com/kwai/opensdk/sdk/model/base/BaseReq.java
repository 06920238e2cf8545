/* Stand-in for the Kuaishou open SDK (com.kwai.opensdk.sdk), which Maven Central does not serve.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.kwai.opensdk.sdk.model.base;

public class BaseReq {
    public String sessionId;
    public String transaction;
    String[] platformArray = new String[0];

    /** Target apps by platform name, in order of preference: "kwai_app", "nebula_app". */
    public void setPlatformArray(String[] platforms) {
        platformArray = platforms;
    }

    public String[] getPlatformArray() {
        return platformArray;
    }
}
