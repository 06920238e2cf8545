/*
 * Shares one local image to QQ chat or to QZone through the Tencent SDK. The constructor marks
 * permission as granted before creating the Tencent instance with the host's ".hgShareProvider"
 * authority. share checks that the image exists, is at most MAX_IMAGE_SIZE bytes and that the
 * context is an Activity. Share code 4 then sends a QZone publish bundle, and every other code
 * sends a QQ image bundle. Result 0 is reported right after the SDK call returns, because the
 * listener passed to the SDK reports nothing.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * QQ分享
 */
public class QQ extends BasePlatform {

    private final Tencent tencent;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; a file of exactly that size passes, one byte more reports
     * 3.
     */
    private static final int MAX_IMAGE_SIZE = 5 * 1024 * 1024;
    private HGShareApiCallback hgShareApiCallback;
    private final ArrayList<Integer> platformKey = new ArrayList<>(Arrays.asList(3, 4));
    private final ArrayList<String> supportType = new ArrayList<>(Arrays.asList("image", "text", "imageAndText"));

    /**
     * Passed to both SDK calls; all four methods are empty, so outcomes from QQ never reach
     * hgShareApiCallback.
     */
    private final IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWarning(int i) {

        }
    };

    public QQ(Context context, String appId) {
        Tencent.setIsPermissionGranted(true);
        tencent = Tencent.createInstance(appId, context, context.getPackageName() + ".hgShareProvider");
    }

    @Override
    public void share(Context context, String shareType, HGShareData data, HGShareApiCallback hgShareApiCallback) {
        // A null Tencent instance reports 7 for every shareType, before the type is even looked
        // at.
        if (tencent == null) {
            hgShareApiCallback.result(7, 0);
            return;
        }
        // Only image shares are handled; "text" and unknown types reach the default and report 5.
        switch (shareType) {
            case "image":
            case "imageAndText":
                //图片不存在检测
                if (TextUtils.isEmpty(data.getImgPath()) || !new File(data.getImgPath()).exists()) {
                    hgShareApiCallback.result(2, 0);
                    return;
                }
                //图片大小检测
                if (new File(data.getImgPath()).length() > MAX_IMAGE_SIZE) {
                    hgShareApiCallback.result(3, 0);
                    return;
                }
                if (!(context instanceof Activity)) {
                    hgShareApiCallback.result(7, 0);
                    return;
                }
                Bundle bundle;
                this.hgShareApiCallback = hgShareApiCallback;
                switch (data.getShareCode()) {
                    case 4:
                        if (!Tencent.isSupportPushToQZone(context)) {
                            hgShareApiCallback.result(6, 0);
                            return;
                        }
                        bundle = new Bundle();
                        // QZone takes the local path inside a string list under "imageUrl"; the QQ
                        // branch below passes the path alone as "imageLocalUrl".
                        bundle.putInt("req_type", 3);
                        ArrayList<String> imagelogo = new ArrayList<>();
                        imagelogo.add(data.getImgPath());
                        bundle.putStringArrayList("imageUrl", imagelogo);
                        tencent.publishToQzone((Activity) context, bundle, iUiListener);
                        hgShareApiCallback.result(0, 0);
                        break;
                    default:
                        // Each branch checks support for its own target, so QZone support doesn't
                        // imply QQ support; failure reports 6.
                        if (!Tencent.isSupportShareToQQ(context)) {
                            hgShareApiCallback.result(6, 0);
                            return;
                        }
                        bundle = new Bundle();
                        bundle.putInt("req_type", 5);
                        bundle.putString("imageLocalUrl", data.getImgPath());
                        bundle.putInt("cflag", 2);
                        tencent.shareToQQ((Activity) context, bundle, iUiListener);
                        hgShareApiCallback.result(0, 0);
                        break;
                }
                break;
            default:
                hgShareApiCallback.result(5, 0);
                break;
        }
    }

    @Override
    public String getPlatformName() {
        return "qq";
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

    @Override
    public void receiveResult(int type, BaseReceiveData baseReceiveData) {

    }
}
