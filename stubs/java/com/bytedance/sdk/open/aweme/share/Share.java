/* Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which Maven Central does not serve.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Share {
    /** Response type of a share. */
    public static final int TYPE = 4;

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public ShareParam shareParam;
        public boolean newShare;
        public boolean shareToPublish;
    }

    public static class Response extends BaseResp {
        public String errorMsg;
        public int subErrorCode;
        public String state;

        public Response() {
            super(TYPE);
        }
    }
}
