/*
 * Publishes one local image to Kuaishou through the Kwai open SDK. The constructor configures the
 * SDK not to redirect to an app market and to start the target with new-task and clear-task flags.
 * share checks the image, copies it with Utils.moveToShare and builds a SinglePicturePublish
 * request aimed at two app ids. It then asks generateFileUriPath for either a FileProvider content
 * Uri or a plain path. After a support check the request is sent from the Activity, and the
 * boolean from sendReq decides between codes 0 and 7.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.util.Utils;
import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo;
import com.kwai.opensdk.sdk.model.postshare.SinglePicturePublish;
import com.kwai.opensdk.sdk.openapi.IKwaiOpenAPI;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 快手分享
 *
 */
public class Kuaishou extends BasePlatform {

    private final IKwaiOpenAPI mKwaiOpenApi;
    private final ArrayList<Integer> platformKey = new ArrayList<>(Collections.singletonList(15));

    public Kuaishou(Context context) {
        mKwaiOpenApi = new KwaiOpenAPI(context);
        // Both market redirects are turned off and the SDK's default loading view is hidden.
        mKwaiOpenApi.setOpenSdkConfig(new OpenSdkConfig.Builder()
                .setGoToMargetAppNotInstall(false)
                .setGoToMargetAppVersionNotSupport(false)
                .setSetNewTaskFlag(true)
                .setSetClearTaskFlag(true)
                .setShowDefaultLoading(false).build());
    }

    @Override
    public void share(Context context, String shareType, HGShareData data, HGShareApiCallback hgShareApiCallback) {
        Log.d("HGSHARE", "startShareKuaishou");
        if(mKwaiOpenApi == null) {
            Log.d("HGSHARE", "kuaishouApi is Null");
            hgShareApiCallback.result(7, 0);
            return;
        }
        // A null shareType throws NullPointerException here; "text" reaches the default and
        // reports 5.
        switch (shareType) {
            case "image":
            case "imageAndText":
                //图片存在检测，当图存在时执行下列逻辑
                if (TextUtils.isEmpty(data.getImgPath()) || !(new File(data.getImgPath()).exists())) {
                    hgShareApiCallback.result(2, 0);
                    return;
                }
                // Later steps use this copy, not the caller's file; a null copy reports 7.
                File imgFile =  Utils.moveToShare(context,data.getImgPath());
                if(imgFile == null) {
                    hgShareApiCallback.result(7, 0);
                    return;
                }
                SinglePicturePublish.Req req = new SinglePicturePublish.Req();
                // The session id comes from this API instance; the transaction name is a fixed
                // label.
                req.sessionId = mKwaiOpenApi.getOpenAPISessionId();
                req.transaction = "SinglePicturePublish";
                // Two target app ids are listed; the permission grant in generateFileUriPath goes
                // to whichever package KwaiPlatformUtil resolves for this request.
                req.setPlatformArray(new String[] {"kwai_app", "nebula_app"});
                req.mediaInfo = new PostShareMediaInfo();
                ArrayList<String> images = new ArrayList<>();
                String imagePaths = null;
                // A non-Activity context leaves imagePaths null, so it ends at the empty check
                // below with code 7.
                if(context instanceof Activity) {
                    imagePaths = generateFileUriPath((Activity) context, imgFile, req, mKwaiOpenApi);
                }
                if(TextUtils.isEmpty(imagePaths)) {
                    hgShareApiCallback.result(7, 0);
                    return;
                }
                images.add(imagePaths);
                req.mediaInfo.mMultiMediaAssets = images;
                //检测是否版本支持情况
                if (!mKwaiOpenApi.isAppSupportUri(context, req)) {
                    hgShareApiCallback.result(6, 0);
                    return;
                }
                if (context instanceof Activity) {
                    //分享
                    if (mKwaiOpenApi.sendReq(req, (Activity) context)) {
                        hgShareApiCallback.result(0, 0);
                    } else {
                        hgShareApiCallback.result(7, 0);
                    }
                } else {
                    hgShareApiCallback.result(7, 0);
                }
                break;
            default:
                hgShareApiCallback.result(5, 0);
                break;
        }
    }

    @Override
    public String getPlatformName() {
        return "kuaishou";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public ShareCapability getShareCapability(int mediaId) {
        return ShareCapability.builder()
                .singleType(true)
                .imageRequired(true)
                .build();
    }

    /**
     * Returns a content Uri string when the target app accepts Uri shares, else the file's
     * absolute path. The authority is the package name plus ".hgShareProvider" and must match a
     * FileProvider the host app declares whose paths cover the file, otherwise getUriForFile
     * throws IllegalArgumentException.
     */
    private static String generateFileUriPath(Activity activity, File file, BaseReq req, IKwaiOpenAPI kwaiOpenAPI) {
        String filePathWithProviderPath = null;
        try {
            //检测是否支持URI分享
            boolean isSupportShareUri = kwaiOpenAPI.isAppSupportUri(activity.getApplicationContext(), req);
            if(!isSupportShareUri) {
                //直接返回文件绝对地址
                return file.getAbsolutePath();
            } else {
                //通过FileProvider生成文件的uri地址
                String authority = activity.getPackageName() + ".hgShareProvider";
                Uri uriForFile = FileProvider.getUriForFile(activity.getApplicationContext(), authority, file);
                // Read permission goes only to the one package the request resolves to.
                activity.grantUriPermission(KwaiPlatformUtil.getPackageNameByReq(activity, req), uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //返回content uri字符串
                return uriForFile.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failed getUriForFile, yields null, which share turns into
            // code 7.
            return filePathWithProviderPath;
        }
    }

    @Override
    public void receiveResult(int type, BaseReceiveData baseReceiveData) {

    }
}
