/* Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk), which Maven Central does not serve.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.xingin.xhssharesdk.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.util.ArrayList;
import java.util.UUID;

/** A note goes to the Xiaohongshu app by an ACTION_SEND intent; the outcome goes to the share callback. */
public class XhsShareSdk {
    private static String appKey;
    private static XhsShareCallback shareCallback;

    public static void registerApp(Context context, String key, XhsShareGlobalConfig config, XhsShareRegisterCallback callback) {
        if (TextUtils.isEmpty(key)) {
            callback.onError(1, "appKey is empty", null);
            return;
        }
        appKey = key;
        callback.onSuccess();
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static void shareNote(Context context, XhsNote note) {
        String shareId = UUID.randomUUID().toString();
        if (appKey == null) {
            fail(shareId, 1, "not registered", null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(XhsShareSdkTools.XHS_PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_TITLE, note.title).putExtra(Intent.EXTRA_TEXT, note.content);
        if (note.imageInfo != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (XhsImageResourceBean bean : note.imageInfo.images) {
                uris.add(bean.uri);
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            fail(shareId, 2, e.getMessage(), e);
            return;
        }
        if (shareCallback != null) {
            shareCallback.onSuccess(shareId);
        }
    }

    private static void fail(String shareId, int code, String message, Throwable throwable) {
        if (shareCallback != null) {
            shareCallback.onError2(shareId, code, 0, message, throwable);
        }
    }
}
