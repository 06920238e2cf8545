/* Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which Maven Central does not serve.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.util.ArrayList;

/**
 * A share hands the images (and titles) to the Douyin app by an ACTION_SEND intent; the app's
 * answer comes back to the caller's activity as extras "type", "error_msg", "sub_error_code" and
 * "state", which handleIntent turns into a response.
 */
public class DouYinOpenApiFactory {
    private static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    private static DouYinOpenConfig config;

    public static void init(DouYinOpenConfig openConfig) {
        config = openConfig;
    }

    /** Null before init. */
    public static DouYinOpenApi create(final Activity activity) {
        if (config == null) {
            return null;
        }
        return new DouYinOpenApi() {
            @Override
            public boolean isAppInstalled() {
                try {
                    activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isAppSupportShare() {
                // Same as isAppInstalled in this stub; the Douyin SDK also checks that the
                // installed app's version supports its share API.
                return isAppInstalled();
            }

            @Override
            public boolean isAppSupportShareToPublish() {
                // Same as isAppInstalled in this stub, whereas the Douyin SDK also checks the
                // installed app's version for share-to-publish support.
                return isAppInstalled();
            }

            @Override
            public boolean share(Share.Request request) {
                Intent intent = send(request.mMediaContent);
                if (intent != null && request.shareParam != null && request.shareParam.titleObject != null) {
                    intent.putExtra(Intent.EXTRA_TITLE, request.shareParam.titleObject.shortTitle)
                            .putExtra(Intent.EXTRA_TEXT, request.shareParam.titleObject.title);
                }
                return start(intent);
            }

            @Override
            public boolean shareToContacts(ShareToContact.Request request) {
                return start(send(request.mMediaContent));
            }

            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || extras.getInt("type") != Share.TYPE) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                Share.Response response = new Share.Response();
                response.errorMsg = extras.getString("error_msg");
                response.subErrorCode = extras.getInt("sub_error_code");
                response.state = extras.getString("state");
                handler.onResp(response);
                return true;
            }

            private Intent send(MediaContent content) {
                if (content == null || content.mMediaObject == null || content.mMediaObject.mImagePaths == null) {
                    return null;
                }
                ArrayList<android.net.Uri> uris = new ArrayList<>();
                for (String path : content.mMediaObject.mImagePaths) {
                    uris.add(android.net.Uri.parse(path));
                }
                return new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(DOUYIN_PACKAGE).setType("image/*")
                        .putExtra("client_key", config.clientKey)
                        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            private boolean start(Intent intent) {
                if (intent == null || !isAppInstalled()) {
                    return false;
                }
                activity.startActivity(intent);
                return true;
            }
        };
    }
}
