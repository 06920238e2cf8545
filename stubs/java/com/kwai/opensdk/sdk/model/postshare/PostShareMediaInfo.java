/* Stand-in for the Kuaishou open SDK (com.kwai.opensdk.sdk), which Maven Central does not serve.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.kwai.opensdk.sdk.model.postshare;

import java.util.ArrayList;

public class PostShareMediaInfo {
    public ArrayList<String> mMultiMediaAssets;
}
