/*
 * Sends images or text to WeChat through the WeChat open SDK and reports results as numeric codes
 * to the callback. The share code chooses between the session scene and the timeline scene. The
 * constructor creates the API object and registers the app id. share then checks that WeChat is
 * installed and fills one SendMessageToWX.Req per call. For images it validates and decodes the
 * file to make a thumbnail, exposes the original file as a content Uri that WeChat may read, and
 * sends only when the installed WeChat reports a high enough API level. For text it uses the
 * description, falls back to the title, and refuses empty text.
 */
package com.quadavio.platform.sharesdk.platform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 描述：微信分享
 */

public class WeChat extends BasePlatform {
    /**
     * Thumbnail edge in pixels; the decoded image is scaled to 50x50 whatever its aspect ratio,
     * because width and height are passed the same value.
     */
    private final static int THUMB_SIZE = 50;
    /**
     * 25 * 1024 * 1024 = 26,214,400 bytes; a file strictly larger than this is rejected with code
     * 3 before any decoding.
     */
    private static final int MAX_IMAGE_SIZE = 25 * 1024 * 1024;
    private final IWXAPI iwxapi;
    
    // 平台Id
    private final ArrayList<Integer> platformKey = new ArrayList<>(
            Arrays.asList(2, 1));
    
    // 分享渠道支持方式
    private final ArrayList<String> supportType =
            new ArrayList<>(Arrays.asList("image", "text"));
    
    public WeChat(Context context, String appId) {
        iwxapi = WXAPIFactory.createWXAPI(context, appId, true);
        iwxapi.registerApp(appId);
    }
    
    /**
     * 描述：构建transaction字符串
     */
    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so "img" with a clock value of 123
        // gives "img123"; a null type yields the bare timestamp, and two calls in the same
        // millisecond give equal strings.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    /**
     * 描述：获取平台Id
     */
    @Override
    public ArrayList<Integer> getPlatformId() {
        // Two ids, 2 and 1, map to this one platform; share picks the scene from
        // data.getShareCode(), not from which id was used.
        return platformKey;
    }
    
    @Override
    public void receiveResult(int type, BaseReceiveData baseReceiveData) {
    }
    
    @Override
    public void share(Context context, String channelContentType, HGShareData data,
                      HGShareApiCallback paramsCallback) {
        if (iwxapi == null) {
            paramsCallback.result(7, 0);
            return;
        }
        if (!iwxapi.isWXAppInstalled()) {
            paramsCallback.result(6, 0);
            return;
        }
        // Message objects for both branches are created up front, and each branch fills and sends
        // only the ones it needs.
        WXImageObject imageObject = new WXImageObject();
        WXMediaMessage msg = new WXMediaMessage();
        WXTextObject textObject = new WXTextObject();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        switch (channelContentType) {
            case "image":
            case "imageAndText":
                // Only null is tested explicitly; an empty path gives a File that does not exist,
                // so it also ends with code 2.
                if (data.getImgPath() == null || !new File(data.getImgPath()).exists()) {
                    paramsCallback.result(2, 0);
                    return;
                }
                if (new File(data.getImgPath()).length() > MAX_IMAGE_SIZE) {
                    paramsCallback.result(3, 0);
                    return;
                }
                // BitmapFactory.decodeFile returns null for data it cannot decode, and that case
                // gives code 7 rather than the missing-file code 2.
                Bitmap bmp = BitmapFactory.decodeFile(data.getImgPath());
                if (bmp == null) {
                    paramsCallback.result(7, 0);
                    return;
                }
                // The supported API level reported by the installed WeChat is compared with a
                // fixed threshold; below it, the image share sends nothing and reports code 7.
                int wxSdkVersion = iwxapi.getWXAppSupportAPI();
                // 微信版本需支持通过文件Uri分享图片
                if (wxSdkVersion >= 654314752) {
                    // The Uri is built from the original image file, and read permission is
                    // granted to the WeChat package before the Uri string is set as the image
                    // path.
                    Uri uri = Utils.getUriFromFile(context, new File(data.getImgPath()));
                    if (uri != null) {
                        context.grantUriPermission("com.tencent.mm", uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        imageObject.setImagePath(uri.toString());
                        // The full-size bitmap is recycled only after the scaled thumbnail has
                        // been created, because scaling reads from it.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                        bmp.recycle();
                        msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
                        msg.mediaObject = imageObject;
                    } else {
                        paramsCallback.result(7, 0);
                        return;
                    }
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    // A share code of 2 selects the timeline scene; every other value goes to the
                    // session scene.
                    req.scene = (data.getShareCode() != 2) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    // sendReq returning true is reported at once as code 0, and false as code 7;
                    // nothing here waits for a later response.
                    if (iwxapi.sendReq(req)) {
                        paramsCallback.result(0, 0);
                    } else {
                        paramsCallback.result(7, 0);
                    }
                } else {
                    paramsCallback.result(7, 0);
                }
                break;
            case "text":
                // Description comes first and title is the fallback: for example, an empty
                // description with the title "Hi" sends "Hi". If both are empty, the call ends
                // with code 1 and nothing is sent.
                String contentStr = "";
                if (!TextUtils.isEmpty(data.getDesc())) {
                    contentStr = data.getDesc();
                }
                if (TextUtils.isEmpty(contentStr) && !TextUtils.isEmpty(data.getTitle())) {
                    contentStr = data.getTitle();
                }
                if (TextUtils.isEmpty(contentStr)){
                    paramsCallback.result(1, 0);
                    return;
                }
                // The same string is used for both the text object and the message description.
                textObject.text = contentStr;
                msg.mediaObject = textObject;
                msg.description = contentStr;
                req.transaction = buildTransaction("text");
                req.message = msg;
                req.scene = (data.getShareCode() != 2) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                if (iwxapi.sendReq(req)) {
                    paramsCallback.result(0, 0);
                } else {
                    paramsCallback.result(7, 0);
                }
                break;
            default:
                // Any other content type, including "imageAndText"'s neighbours not listed above,
                // gives code 5.
                paramsCallback.result(5, 0);
        }
    }
    
    /**
     * 描述：获取平台名称
     */
    @Override
    public String getPlatformName() {
        return "weChat";
    }
    
    @Override
    public ShareCapability getShareCapability(int channelCode) {
        // Every channel code gets the same answer: single type and content supported, images
        // through the Builder default, and no title support.
        return ShareCapability.builder()
                .singleType(true)
                .contentSupported(true)
                .build();
    }
}
