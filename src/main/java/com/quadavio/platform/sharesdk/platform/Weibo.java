/*
 * Shares text, an optional image or both to Weibo through the Weibo SDK. The constructor registers
 * the app asynchronously, and only the success callback sets initSuccess, so share returns code 7
 * until registration has succeeded. The channel init callback receives 0 on success and 1 on
 * failure. share handles all three content types the same way. It attaches the image when a path
 * is given, uses the description or else the title as text, and hands the combined message to the
 * SDK through an Activity. Success is reported as soon as shareMessage has been called.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.HGShareChannelInitCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * 描述：分享微博
 */

public class Weibo extends BasePlatform {
    // 是否注册成功标识
    private boolean initSuccess = false;
    // 平台Id
    private final ArrayList<Integer> platformKey = new ArrayList<>(Collections.singletonList(5));
    // 分享渠道支持方式
    private final ArrayList<String> supportType =
            new ArrayList<>(Arrays.asList("image",
                    "text", "imageAndText"));
    
    // 微博Api类
    private final IWBAPI iwbapi;
    
    
    public Weibo(Context context, String appKey, HGShareChannelInitCallback channelInitCallback) {
        // 微博登入信息配置
        AuthInfo authInfo = new AuthInfo(context, appKey, "", "");
        // 实例化IWBAPI
        iwbapi = WBAPIFactory.createWBAPI(context);
        // 注册分享回调
        iwbapi.registerApp(context, authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {
                // This flag is set only here and read in share, so a failed registration leaves
                // sharing disabled for this instance.
                initSuccess = true;
                // 注册成功
                channelInitCallback.result(0);
            }
            
            @Override
            public void onInitFailure(Exception e) {
                // 注册失败
                channelInitCallback.result(1);
            }
        });
        // SDK logging is turned on for every instance.
        iwbapi.setLoggerEnable(true);
    }
    
    /**
     * 获取用于访问文件的Uri
     */
    private static Uri getUriFromFile(Context context, File file) {
        // Returns null when the file is absent or FileProvider rejects it. That happens when no
        // provider uses the authority package name + ".hgShareProvider", or the file lies outside
        // its configured paths.
        if (file != null && file.exists()) {
            try {
                return FileProvider.getUriForFile(context,
                        context.getPackageName() + ".hgShareProvider",
                        file);
            } catch (Exception e) {
                // Any exception is printed and swallowed, so callers see only a null Uri.
                e.printStackTrace();
            }
        }
        return null;
    }
    
    @Override
    public void share(Context context, String channelContentType, HGShareData data,
                      HGShareApiCallback paramsCallback) {
        // 前置环境检查
        if (!initSuccess || iwbapi == null) {
            // Covers a registration that has not finished, a registration that failed, and a null
            // API object.
            paramsCallback.result(7, 0);
            return;
        }
        if (!iwbapi.isWBAppInstalled()) {
            paramsCallback.result(6, 0);
            return;
        }
        String shareContent;
        switch (channelContentType) {
            // "image", "text" and "imageAndText" all take this one path; the type does not force a
            // part, so "text" with an image path still sends the image and "image" with no path
            // sends text only.
            case "image":
            case "text":
            case "imageAndText":
                WeiboMultiMessage status = new WeiboMultiMessage();
                TextObject textObject = new TextObject();
                // Whether an image is attached depends only on the path: an empty path skips the
                // image, and a path to a missing file gives code 2.
                if (!TextUtils.isEmpty(data.getImgPath())) {
                    if (TextUtils.isEmpty(data.getImgPath())
                            || !new File(data.getImgPath()).exists()) {
                        paramsCallback.result(2, 0);
                        return;
                    }
                    MultiImageObject imageObject = new MultiImageObject();
                    ArrayList<Uri> imgUriList = new ArrayList<>();
                    // Uses this class's own FileProvider lookup; a null Uri, such as for a file
                    // outside the provider's paths, also gives code 2.
                    Uri imgUri = getUriFromFile(context, new File(data.getImgPath()));
                    if (imgUri == null) {
                        paramsCallback.result(2, 0);
                        return;
                    }
                    imgUriList.add(imgUri);
                    imageObject.imageList = imgUriList;
                    status.multiImageObject = imageObject;
                }
                // The description wins over the title; when both are empty, no text object is
                // attached.
                shareContent = "";
                if (!TextUtils.isEmpty(data.getDesc())) {
                    shareContent = data.getDesc();
                }
                if (TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(data.getTitle())) {
                    shareContent = data.getTitle();
                }
                if (!TextUtils.isEmpty(shareContent)) {
                    textObject.text = shareContent;
                    status.textObject = textObject;
                }
                // The Activity check comes after the message is built, so a bad image path is
                // reported as code 2 even when the context is not an Activity.
                if (!(context instanceof Activity)) {
                    paramsCallback.result(7, 0);
                    return;
                }
                iwbapi.shareMessage((Activity) context, status, true);
                // Reported right after shareMessage returns, without waiting for any answer from
                // Weibo.
                paramsCallback.result(0, 0);
                break;
            default:
                // Any other content type gives code 5.
                paramsCallback.result(5, 0);
        }
    }
    
    /**
     * 描述：获取平台名称
     */
    @Override
    public String getPlatformName() {
        return "weibo";
    }
    
    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }
    
    @Override
    public void receiveResult(int type, BaseReceiveData baseReceiveData) {
    
    }
    
    @Override
    public ShareCapability getShareCapability(int channelCode) {
        // Every channel code gets the same answer: content supported, images through the Builder
        // default, and neither title support nor single type.
        return ShareCapability.builder()
                .contentSupported(true)
                .build();
    }
}
