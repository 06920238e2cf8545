/*
 * Shares notes to Xiaohongshu through XhsShareSdk. The constructor registers the app
 * asynchronously, and the register callback both sets initSuccess and reports 0 or 1 to the init
 * callback, so share only proceeds once registration has succeeded. share then checks that the
 * installed app can share notes. It builds an XhsNote with title, content and, for image types,
 * one image copied by Utils.moveToShare and exposed as a Uri. It installs a share callback and
 * calls shareNote. The final result arrives later through that callback rather than from
 * shareNote.
 */
package com.quadavio.platform.sharesdk.platform;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.HGShareChannelInitCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.util.Utils;
import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.other.VersionCheckResult;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 小红书分享
 */
public class RedNote extends BasePlatform {

    /**
     * Written from the register callback and read by share; it stays false until onSuccess runs,
     * so a share started before registration finishes reports 7.
     */
    private boolean initSuccess = false;
    private final String appKey;
    private final ArrayList<Integer> platformKey = new ArrayList<>(Collections.singletonList(14));

    public RedNote(Context context, String appKey, HGShareChannelInitCallback hgShareChannelInitCallback) {
        this.appKey = appKey;
        // The SDK is given the host's ".hgShareProvider" FileProvider authority and told to clear
        // its cache after each completed share.
        XhsShareSdk.registerApp(context, appKey, new XhsShareGlobalConfig()
                .setEnableLog(false)
                .setFileProviderAuthority(context.getPackageName() + ".hgShareProvider")
                .setClearCacheWhenShareComplete(true), new XhsShareRegisterCallback() {
            @Override
            public void onSuccess() {
                initSuccess = true;
                hgShareChannelInitCallback.result(0);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception exception) {
                // Registration failure leaves initSuccess false, so every later share reports 7.
                hgShareChannelInitCallback.result(1);
            }
        });

    }

    @Override
    public void share(Context context, String shareType, HGShareData data, HGShareApiCallback hgShareApiCallback) {
        //在分享前检验是否初始化成功
        if(!initSuccess) {
            hgShareApiCallback.result(7, 0);
            return;
        }
        //检测小红书版本是否支持分享笔记
        VersionCheckResult versionCheckResult = XhsShareSdkTools.isSupportShareNote(context);
        // Only 0 continues; any other check code c is forwarded as result(6, c), whatever the
        // shareType.
        if (versionCheckResult.checkResultCode == 0) {
            switch (shareType) {
                case "image":
                case "imageAndText": {
                    //图片存在检测，当图存在时执行下列逻辑
                    if (TextUtils.isEmpty(data.getImgPath()) || !(new File(data.getImgPath()).exists())) {
                        hgShareApiCallback.result(2, 0);
                        return;
                    }
                    // The note uses this copy, not the caller's file; a null copy reports 7 while
                    // a null Uri for it reports 2.
                    File imgFile =  Utils.moveToShare(context, data.getImgPath());
                    if(imgFile == null) {
                        hgShareApiCallback.result(7, 0);
                        return;
                    }
                    Uri uri = Utils.getUriFromFile(context, imgFile);
                    if(uri == null) {
                        hgShareApiCallback.result(2, 0);
                        return;
                    }
                    //分享标题
                    String title = !TextUtils.isEmpty(data.getTitle()) ? data.getTitle() : "";
                    String content = !TextUtils.isEmpty(data.getDesc()) ? data.getDesc() : "";
                    //创建小红书笔记
                    XhsNote xhsNote = new XhsNote();
                    xhsNote.setTitle(title);
                    xhsNote.setContent(content);
                    List<XhsImageResourceBean> imageResourceBeans = new ArrayList<>();
                    imageResourceBeans.add(new XhsImageResourceBean(uri));
                    xhsNote.setImageInfo(new XhsImageInfo(imageResourceBeans));
                    //执行分享
                    XhsShareSdk.setShareCallback(new XhsShareCallback() {
                        @Override
                        public void onSuccess(String shareId) {
                            if(hgShareApiCallback != null) {
                                hgShareApiCallback.result(0, 0);
                            }
                        }
                        @Override
                        public void onError2(String shareId, int errorCode, int subErrorCode, String errorMessage, Throwable throwable) {
                            if(hgShareApiCallback != null) {
                                hgShareApiCallback.result(7, errorCode);
                            }
                            Log.d("HGShare", "erroemessage" + shareId);
                            Log.d("HGSHARE", "errormessage" + errorMessage);
                        }

                        @Override
                        public void onError(String shareId, int errorCode, String errDesc, Throwable throwable) {

                        }
                    });
                    XhsShareSdk.shareNote(context, xhsNote);
                    break;
                }
                // Text notes skip the image checks and the copy-to-Uri steps but still need
                // initSuccess and a passing version check.
                case "text": {
                    //纯文字笔记
                    String title = !TextUtils.isEmpty(data.getTitle()) ? data.getTitle() : "";
                    String content = !TextUtils.isEmpty(data.getDesc()) ? data.getDesc() : "";
                    XhsNote xhsNote = new XhsNote();
                    xhsNote.setTitle(title);
                    xhsNote.setContent(content);
                    XhsShareSdk.setShareCallback(new XhsShareCallback() {
                        @Override
                        public void onSuccess(String shareId) {
                            if(hgShareApiCallback != null) {
                                hgShareApiCallback.result(0, 0);
                            }
                        }

                        // Here failures are handled in onError, and onError2 is not overridden.
                        @Override
                        public void onError(String shareId, int errorCode, String errDesc, Throwable throwable) {
                            if(hgShareApiCallback != null) {
                                hgShareApiCallback.result(7, errorCode);
                            }
                        }
                    });
                    XhsShareSdk.shareNote(context, xhsNote);
                    break;
                }
                default:
                    // Unknown types report 5 only after the version check passed; a null shareType
                    // throws NullPointerException at the switch.
                    hgShareApiCallback.result(5, 0);
                    break;
            }
        } else {
            hgShareApiCallback.result(6, versionCheckResult.checkResultCode);
        }
    }

    @Override
    public String getPlatformName() {
        return "redNote";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public ShareCapability getShareCapability(int mediaId) {
        // The same capability is returned for every media id.
        return ShareCapability.builder()
                .singleType(true)
                .imageRequired(true)
                .build();
    }

    @Override
    public void receiveResult(int type, BaseReceiveData baseReceiveData) {

    }
}
