/* Stand-in for the Kuaishou open SDK (com.kwai.opensdk.sdk), which Maven Central does not serve.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.model.postshare.SinglePicturePublish;
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil;

import java.util.UUID;

/** A request goes to the first installed Kuaishou app of the request by an ACTION_SEND intent. */
public class KwaiOpenAPI implements IKwaiOpenAPI {
    private final Context context;
    private final String sessionId = UUID.randomUUID().toString();
    private OpenSdkConfig config = new OpenSdkConfig.Builder().build();

    public KwaiOpenAPI(Context context) {
        this.context = context;
    }

    @Override
    public void setOpenSdkConfig(OpenSdkConfig config) {
        this.config = config;
    }

    @Override
    public String getOpenAPISessionId() {
        return sessionId;
    }

    @Override
    public boolean isAppSupportUri(Context context, BaseReq req) {
        return KwaiPlatformUtil.getPackageNameByReq(context, req) != null;
    }

    @Override
    public boolean sendReq(BaseReq req, Activity activity) {
        String pkg = KwaiPlatformUtil.getPackageNameByReq(context, req);
        if (pkg == null || !sessionId.equals(req.sessionId)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg).setType("image/*")
                .putExtra("transaction", req.transaction)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (req instanceof SinglePicturePublish.Req && ((SinglePicturePublish.Req) req).mediaInfo != null
                && ((SinglePicturePublish.Req) req).mediaInfo.mMultiMediaAssets != null
                && !((SinglePicturePublish.Req) req).mediaInfo.mMultiMediaAssets.isEmpty()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(((SinglePicturePublish.Req) req).mediaInfo.mMultiMediaAssets.get(0)));
        }
        if (config.newTaskFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (config.clearTaskFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        return true;
    }
}
