/*
 * Shares text, an image, or both to bilibili dynamics through the BiliDynamicShare SDK. share runs
 * its checks in a fixed order (local image existence, app support, Activity context), and each
 * failed check ends with its own result code. It then builds one MediaRequest and hands it to the
 * SDK, whose listener reports the outcome later and asynchronously. getShareCapability marks
 * content as supported for every media id.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bilibili.bplus.followingshare.BiliDynamicShare;
import com.bilibili.bplus.followingshare.DynamicShareListener;
import com.bilibili.bplus.followingshare.api.entity.AppInfo;
import com.bilibili.bplus.followingshare.api.entity.MediaRequest;
import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * bilibili分享
 */
public class Bilibili extends BasePlatform {

    /**
     * Built once from the key and secret in the constructor and passed with every shareMedia call.
     */
    private final AppInfo appInfo;
    private final ArrayList<Integer> platformKey = new ArrayList<>(Collections.singletonList(8));
    private final ArrayList<String> supportType = new ArrayList<>(Arrays.asList("image", "text", "imageAndText"));

    public Bilibili(String appKey, String appSecret) {
        appInfo = new AppInfo(appKey, appSecret);
    }

    @Override
    public void share(Context context, String shareType, HGShareData data, HGShareApiCallback hgShareApiCallback) {
        // A null shareType makes this string switch throw NullPointerException before any callback
        // runs.
        switch (shareType) {
            case "image":
            case "text":
            case "imageAndText":
                //图片路径不为空时检测图片是否存在
                if (!TextUtils.isEmpty(data.getImgPath()) && !(new File(data.getImgPath()).exists())) {
                    hgShareApiCallback.result(2, 0);
                    return;
                }
                //检测bilibili
                if (!BiliDynamicShare.hasSupportShareApp(context)) {
                    hgShareApiCallback.result(6, 0);
                    return;
                }
                // shareMedia needs an Activity, so any other Context ends with code 7 before a
                // request is built.
                if (!(context instanceof Activity)) {
                    hgShareApiCallback.result(7, 0);
                    return;
                }
                MediaRequest.Builder builder = new MediaRequest.Builder();
                // Description wins over title; for example an empty desc and a title of "Hi"
                // yields "Hi", and both empty yields "".
                String shareText = !TextUtils.isEmpty(data.getDesc()) ?
                        data.getDesc() :
                        !TextUtils.isEmpty(data.getTitle()) ? data.getTitle() : "";
                //dynamic分享直接分享图文（仅分享文字需要iamgePath为空）
                MediaRequest request = builder
                        .setLocalImages(new String[]{TextUtils.isEmpty(data.getImgPath()) ? "" : data.getImgPath()})
                        .setInputContent(shareText)
                        .build();
                //dynamic分享监听
                BiliDynamicShare.shareMedia(
                        (Activity) context,
                        request,
                        new DynamicShareListener() {
                            @Override
                            public void onShareSuccess() {
                                hgShareApiCallback.result(0, 0);
                            }

                            @Override
                            public void onShareFailed(int code, String msg) {
                                // The SDK's own failure code is passed as the second argument
                                // alongside 7.
                                hgShareApiCallback.result(7, code);
                            }

                            @Override
                            public void onShareCancel() {
                                // Cancelling reports the same 0, 0 pair as a successful share.
                                hgShareApiCallback.result(0, 0);
                            }
                        },
                        appInfo
                );
                break;
            default:
                // Any shareType other than the three above, including a different letter case,
                // reports 5.
                hgShareApiCallback.result(5, 0);
                break;
        }
    }

    @Override
    public String getPlatformName() {
        return "bilibili";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public ShareCapability getShareCapability(int mediaId) {
        return ShareCapability.builder()
                .contentSupported(true)
                .build();
    }

    @Override
    public void receiveResult(int type, BaseReceiveData baseReceiveData) {

    }
}
