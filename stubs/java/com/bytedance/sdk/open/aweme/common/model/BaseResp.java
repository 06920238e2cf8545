/* Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which Maven Central does not serve.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.bytedance.sdk.open.aweme.common.model;

public class BaseResp {
    private final int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
