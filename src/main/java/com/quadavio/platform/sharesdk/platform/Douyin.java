/*
 * Shares a single local image to Douyin through DouYinOpenApi, either to the publish page or to a
 * contact. share validates the image, the API instance, installation and share support in that
 * order. It then copies the image with Utils.moveToShare, turns the copy into a content Uri,
 * grants read access to two Douyin packages and wraps the Uri in MediaContent. Share code 16
 * selects the publish path with title text; any other share code sends to contacts. Results are
 * reported synchronously from the boolean each SDK call returns.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * 抖音渠道实现
 *
 */
public class Douyin extends BasePlatform {

    private HGShareApiCallback hgShareApiCallback;
    private final DouYinOpenApi douYinOpenApi;
    private boolean hasShare = false;
    private final ArrayList<Integer> platformKey = new ArrayList<>(Arrays.asList(6, 16));
    private final ArrayList<String> supportType = new ArrayList<>(Collections.singletonList("image"));

    public Douyin(Context context, String clientKey) {
        DouYinOpenConfig douYinOpenConfig = new DouYinOpenConfig(clientKey);
        DouYinOpenApiFactory.init(douYinOpenConfig);
        // The cast means the constructor must receive an Activity; any other Context throws
        // ClassCastException here.
        douYinOpenApi = DouYinOpenApiFactory.create((Activity) context);
    }

    @Override
    public void share(Context context, String shareType, HGShareData data, HGShareApiCallback hgShareApiCallback) {
        //清理result回调
        hasShare = false;
        this.hgShareApiCallback = null;
        // Both image labels take the same image-only path; "text" and anything else reach the
        // default and report 5, and a null shareType throws NullPointerException.
        switch (shareType) {
            //目前只支持分享图片
            case "image":
            case "imageAndText":
                //图片存在检测，当图存在时执行下列逻辑
                if (TextUtils.isEmpty(data.getImgPath()) || !(new File(data.getImgPath()).exists())) {
                    hgShareApiCallback.result(2, 0);
                    return;
                }
                if(douYinOpenApi == null) {
                    hgShareApiCallback.result(7, 0);
                    return;
                }
                //检测抖音
                if (!douYinOpenApi.isAppInstalled()) {
                    hgShareApiCallback.result(6, 0);
                    return;
                }
                //检测抖音版本支持情况
                if (!douYinOpenApi.isAppSupportShare()) {
                    hgShareApiCallback.result(5, 0);
                    return;
                }
                ArrayList<String> images = new ArrayList<>();
                // The share goes out from this copy, not from the caller's path; a null copy
                // reports 7 while a null Uri for it reports 2.
                File imgFile =  Utils.moveToShare(context,data.getImgPath());
                if(imgFile == null) {
                    hgShareApiCallback.result(7, 0);
                    return;
                }
                Uri uri = Utils.getUriFromFile(context, imgFile);
                if(uri == null) {
                    hgShareApiCallback.result(2, 0);
                    return;
                }
                // Read access is granted to both package names so whichever of the two apps
                // receives the request can open the Uri.
                context.grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.grantUriPermission("com.ss.android.ugc.aweme.lite", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //添加uri
                images.add(uri.toString());
                ImageObject imageObject = new ImageObject();
                imageObject.mImagePaths = images;
                MediaContent mediaContent = new MediaContent();
                mediaContent.mMediaObject = imageObject;
                if (data.getShareCode() == 16) {
                    //分享标题
                    Share.Request request = new Share.Request();
                    request.mMediaContent = mediaContent;
                    TitleObject titleObject = new TitleObject();
                    // Title becomes shortTitle and desc becomes title, each falling back to "";
                    // for example title "Trip" with an empty desc gives shortTitle "Trip" and
                    // title "".
                    String shortTitle = !TextUtils.isEmpty(data.getTitle()) ? data.getTitle() : "";
                    String title = !TextUtils.isEmpty(data.getDesc()) ? data.getDesc() : "";
                    titleObject.shortTitle = shortTitle;
                    titleObject.title = title;
                    request.newShare = true;
                    ShareParam shareParam = new ShareParam();
                    shareParam.titleObject = titleObject;
                    request.shareParam = shareParam;
                    //检测是否支持分享到发布页
                    if(!douYinOpenApi.isAppSupportShareToPublish()) {
                        hgShareApiCallback.result(5, 0);
                        return;
                    }
                    request.shareToPublish = true;
                    // 0 is reported as soon as share returns true, and 7 when it returns false.
                    if (douYinOpenApi.share(request)) {
                        hgShareApiCallback.result(0, 0);
                    } else {
                        hgShareApiCallback.result(7, 0);
                    }
                } else {
                    //分享给联系人
                    ShareToContact.Request shareToContactReq = new ShareToContact.Request();
                    shareToContactReq.mMediaContent = mediaContent;
                    // The contact request carries only the media; title and desc are not used on
                    // this path.
                    if(douYinOpenApi.shareToContacts(shareToContactReq)) {
                        hgShareApiCallback.result(0, 0);
                    } else {
                        hgShareApiCallback.result(7, 0);
                    }
                }
                break;
            default:
                hgShareApiCallback.result(5, 0);
                break;
        }
    }

    @Override
    public String getPlatformName() {
        return "douyin";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public ShareCapability getShareCapability(int mediaId) {
        // Media id 16 allows title and content and lifts the single-type limit; every other id
        // allows one content type and no text, and all ids require an image.
        boolean isSpecialShare = mediaId == 16;
        return ShareCapability.builder()
                .singleType(!isSpecialShare)
                .imageRequired(true)
                .titleSupported(isSpecialShare)
                .contentSupported(isSpecialShare)
                .build();
    }

    @Override
    public void receiveResult(int type, BaseReceiveData baseReceiveData) {

    }
}
