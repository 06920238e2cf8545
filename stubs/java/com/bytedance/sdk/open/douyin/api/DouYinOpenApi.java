/* Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which Maven Central does not serve.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;

public interface DouYinOpenApi {
    boolean isAppInstalled();

    boolean isAppSupportShare();

    boolean isAppSupportShareToPublish();

    boolean share(Share.Request request);

    boolean shareToContacts(ShareToContact.Request request);

    boolean handleIntent(Intent intent, IApiEventHandler handler);
}
