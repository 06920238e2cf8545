/*
 * Shares images or text to TapTap through the TapTap SDK and reports each outcome as a numeric
 * code to the callback. Every construction calls TapTapSdk.init with the given client id and
 * token, so an instance must exist before share is called. share first requires an Activity and an
 * installed TapTap that supports sharing, then branches on the content type. The image types hand
 * the file to Utils.moveToShare, turn the result into a content Uri and attach it as a footer
 * image along with title and text. Text sends title and text alone. Every path through share ends
 * in exactly one callback.result call.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.util.Utils;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.share.TapTapShareBuilder;
import com.taptap.sdk.share.utils.TapTapShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * 描述：taptap分享
 */
public class TapTap extends BasePlatform {
    // 平台Id
    private final ArrayList<Integer> platformKey = new ArrayList<>(
        Collections.singletonList(7));
    // 分享渠道支持方式
    private final ArrayList<String> supportType =
            new ArrayList<>(Arrays.asList("image",
                "text",
                "imageAndText"));
    /**
     * Stored as passed in; the constructor uses it to build the SDK options.
     */
    private final String clientId;
    private final String clientToken;

    public TapTap(Context context, String tapClientId, String tapClientToken) {
        clientId = tapClientId;
        clientToken = tapClientToken;
        TapTapSdkOptions options = new TapTapSdkOptions(clientId, clientToken,
            0);
        TapTapSdk.init(context, options);
    }

    @Override
    public void share(Context context, String channelContentType, HGShareData data,
                      HGShareApiCallback callback) {
        // The TapTap share call takes an Activity, so any other Context gets code 7 before the app
        // is even checked.
        if (!(context instanceof Activity)) {
            callback.result(7, 0);
            return;
        }
        Activity activity = ((Activity) context);
        // 未安装Taptap
        if (!TapTapShareUtil.checkTapTapInstall(activity)
                || !TapTapShareUtil.checkTapTapSupportShare(activity)) {
            // A missing app and an app that cannot accept shares are both reported as code 6.
            callback.result(6, 0);
            return;
        }
        switch (channelContentType) {
            // "image" and "imageAndText" take one path; both require an image file and both pass
            // title and text, so the two types behave identically here.
            case "image":
            case "imageAndText":
                //图片分享，分享链接后底部带小图片
                if (TextUtils.isEmpty(data.getImgPath()) || !new File(data.getImgPath()).exists()) {
                    // A null or empty path and a path to a missing file both give code 2, before
                    // moveToShare runs.
                    callback.result(2, 0);
                    return;
                }
                // A null result from Utils.moveToShare is reported as a general failure (code 7),
                // not as a missing image (code 2).
                File shareFile = Utils.moveToShare(context, data.getImgPath());
                if (shareFile == null) {
                    callback.result(7, 0);
                    return;
                }
                // A null Uri falls to the else branch and reports code 2, the same as a missing
                // image.
                Uri uri = Utils.getUriFromFile(context, shareFile);
                if (uri != null) {
                    // A null or empty title or description becomes "", so the builder never
                    // receives null.
                    String title = TextUtils.isEmpty(data.getTitle()) ? "" : data.getTitle();
                    String content = TextUtils.isEmpty(data.getDesc()) ? "" : data.getDesc();
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(uri);
                    TapTapShareBuilder tapTapShareBuilder = new TapTapShareBuilder();
                    // share(activity) returns an int synchronously; the switch below maps 0 to
                    // code 0, -1 to code 6 (the same code as a missing app) and every other value
                    // to code 7.
                    int resultCode = tapTapShareBuilder
                        .addTitle(title)
                        .addContents(content)
                        .addFooterImageUrls(uris)
                        .build()
                        .share(activity);
                    switch (resultCode) {
                        case 0:
                            callback.result(0, 0);
                            break;
                        case -1:
                            callback.result(6, 0);
                            break;
                        default:
                            callback.result(7, 0);
                            break;
                    }
                } else {
                    callback.result(2, 0);
                }
                break;
            // Text sharing does not require any text: with both title and description empty, two
            // empty strings are sent and the SDK's return value alone decides the result.
            case "text":
                //纯文本分享
                String contentTitle = "";
                if (!TextUtils.isEmpty(data.getTitle())) {
                    contentTitle = data.getTitle();
                }
                String contentStr = "";
                if (!TextUtils.isEmpty(data.getDesc())) {
                    contentStr = data.getDesc();
                }
                TapTapShareBuilder tapTapShareBuilder = new TapTapShareBuilder();
                int resultCode = tapTapShareBuilder
                    .addTitle(contentTitle)
                    .addContents(contentStr)
                    .build()
                    .share(activity);
                // Same result mapping as the image branch: 0 gives 0, -1 gives 6 and anything else
                // gives 7.
                switch (resultCode) {
                    case 0:
                        callback.result(0, 0);
                        break;
                    case -1:
                        callback.result(6, 0);
                        break;
                    default:
                        callback.result(7, 0);
                        break;
                }
                break;
            // Any other content type gives code 5; a null channelContentType throws
            // NullPointerException at the switch instead.
            default:
                callback.result(5, 0);
        }
    }

    /**
     * 描述：获取平台名称
     */
    @Override
    public String getPlatformName() {
        return "taptap";
    }

    /**
     * Returns the field itself rather than a copy, so a caller that modifies the list changes this
     * instance's ids; it holds the single id 7.
     */
    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public void receiveResult(int type, BaseReceiveData baseReceiveData) {
    }

    /**
     * Every channelCode gets the same answer: title and content supported, images supported
     * through the Builder default, and no length limits set.
     */
    @Override
    public ShareCapability getShareCapability(int channelCode) {
        return ShareCapability.builder()
                .titleSupported(true)
                .contentSupported(true)
                .build();
    }
}
