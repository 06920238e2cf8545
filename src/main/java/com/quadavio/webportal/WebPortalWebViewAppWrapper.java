/*
 * Wraps one web view app for a single named target and connects it to the rest of the portal SDK.
 * The constructor builds the WebViewApp with a listener that turns its lifecycle callbacks into
 * loading events, result callbacks and tracked analytics events, and tells WebPortalSdk when the
 * app closes or fails. Once the web view exists, four JavaScript bridge names are registered and
 * routed to the jump and share methods here. openWebPortal shows the app with the target name as
 * an entry parameter, and closeWebPortal closes it. Each bridge handler parses JSON from
 * jsMethodParam.data and catches its own exceptions, so a malformed payload is only logged.
 */
package com.quadavio.webportal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.HGShare;
import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.HGShareInitCallback;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.webportal.WebPortalConstants.OpenPortalCode;
import com.quadavio.webportal.WebPortalConstants.OpenPortalErrorCode;
import com.quadavio.webportal.WebPortalConstants.OpenPortalEventCode;
import com.quadavio.webportal.bean.OpenWebPortalEvent;
import com.quadavio.webportal.callback.IWebPortalOpenEventCallback;
import com.quadavio.webportal.callback.IWebPortalOpenResultCallback;
import com.quadavio.webportal.utils.FormatUtils;
import com.quadavio.webportal.utils.JsonUtils;
import com.quadavio.webviewcore.bean.ExitCode;
import com.quadavio.webviewcore.bean.WebViewAppExitDetail;
import com.quadavio.webviewcore.bean.WebViewInitError;
import com.quadavio.webviewcore.jsbridge.JsMethodParam;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.miniwebview.MiniWebView;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.quadavio.webviewcore.webviewapp.WebViewApp;
import com.quadavio.webviewcore.webviewapp.WebViewAppEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebPortalWebViewAppWrapper {

    /**
     * Sent as "target" with every tracked event and with the show parameters.
     */
    private String targetName;
    /**
     * Assigned once in the constructor; the bridge handlers use its context to open mini web views
     * and share dialogs.
     */
    private WebViewApp webViewApp;

    /**
     * Both callback and eventListener may be null, and every use is guarded. Nothing is shown
     * until openWebPortal is called.
     */
    public WebPortalWebViewAppWrapper(String targetName, String entryUrl, IWebPortalOpenResultCallback callback, IWebPortalOpenEventCallback eventListener) {
        this.targetName = targetName;
        webViewApp = new WebViewApp(entryUrl, null, new WebViewAppEventListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onLoadingStart() {
                // This LOADING_START is later matched by a LOADING_END from onPageLoadFinished,
                // from onPageLoadError, or from a close that the user started.
                if(eventListener != null) {
                    eventListener.onEvent(new OpenWebPortalEvent(OpenPortalEventCode.EVENT_LOADING_START));
                }
            }

            @Override
            public void onPageLoadFinished() {
                if(eventListener != null) {
                    eventListener.onEvent(new OpenWebPortalEvent(OpenPortalEventCode.EVENT_LOADING_END));
                }
                // Success is tracked when the page finishes loading, not when the app opens.
                Map<String, Object> eventParam = new HashMap<>();
                eventParam.put("target", targetName);
                WebPortalEventLogManager.track("sdk_launch_success", eventParam);
            }

            @Override
            public void onPageLoadError(WebViewAppExitDetail exitDetail) {
                // The SDK is told that the app is closed before the listener and the result
                // callback run.
                WebPortalSdk.getInstance().notifyWebAppClose();
                if (eventListener != null) {
                    eventListener.onEvent(new OpenWebPortalEvent(OpenPortalEventCode.EVENT_LOADING_END));
                }

                // ERROR maps to PAGE_ERROR and TIMEOUT maps to PAGE_TIMEOUT; every other exit code
                // becomes INTERNAL_ERROR. exitDetail is read without a null check here, so this
                // callback needs a non-null detail.
                int errorCode;
                if (exitDetail.exitCode == ExitCode.ERROR) {
                    errorCode = OpenPortalErrorCode.PAGE_ERROR;
                } else if (exitDetail.exitCode == ExitCode.TIMEOUT) {
                    errorCode = OpenPortalErrorCode.PAGE_TIMEOUT;
                } else {
                    errorCode = OpenPortalErrorCode.INTERNAL_ERROR;
                }
                if(callback != null) {
                    callback.onResult(OpenPortalCode.ERROR, errorCode, null);
                }

                // The event records both the mapped portal code and the raw system code with its
                // message.
                Map<String, Object> eventDict = new HashMap<>();
                eventDict.put("error_code", errorCode);
                eventDict.put("sys_error_code", exitDetail.errorCode);
                eventDict.put("error_message", exitDetail.errorDetail);
                eventDict.put("target", targetName);
                WebPortalEventLogManager.track("sdk_launch_failed", eventDict);
            }

            @Override
            public void onOpenFailed(WebViewAppExitDetail exitDetail) {
                WebPortalSdk.getInstance().notifyWebAppClose();

                // A null detail still gives a failure report, with a fixed message and
                // INTERNAL_ERROR.
                String errorMessage = exitDetail != null ? exitDetail.errorDetail : "sdk internal error";
                int errorCode;
                // The int errorCode is compared with the ordinal of
                // WebViewInitError.WEBVIEW_SERVICE_NOT_INSTALL, so this match depends on the
                // declaration order of that enum.
                if (exitDetail != null && exitDetail.exitCode == ExitCode.WEBVIEW_INIT_ERROR && exitDetail.errorCode == WebViewInitError.WEBVIEW_SERVICE_NOT_INSTALL.ordinal()) {
                    errorCode = OpenPortalErrorCode.WEBVIEW_SERVICE_NOT_INSTALL;
                } else {
                    errorCode = OpenPortalErrorCode.INTERNAL_ERROR;
                }
                // Unlike onPageLoadError, no LOADING_END event is sent on this path.
                if(callback != null) {
                  callback.onResult(OpenPortalCode.ERROR, errorCode, null);
                }
                Map<String, Object> eventParam = new HashMap<>();
                eventParam.put("error_code", OpenPortalErrorCode.INTERNAL_ERROR);
                eventParam.put("error_message", errorMessage);
                eventParam.put("target", targetName);
                WebPortalEventLogManager.track("sdk_launch_failed", eventParam);
            }

            @Override
            public void onClose(boolean isUserClose) {
                WebPortalSdk.getInstance().notifyWebAppClose();
                // LOADING_END is sent only for a user close, so a close started by code sends no
                // event to the listener.
                if(isUserClose && eventListener != null) {
                    eventListener.onEvent(new OpenWebPortalEvent(OpenPortalEventCode.EVENT_LOADING_END));
                }
                Map<String, Object> eventParam = new HashMap<>();
                eventParam.put("target", targetName);
                WebPortalEventLogManager.track("sdk_close", eventParam);
                // Reports CLOSE with no error code, after the close has been tracked.
                if(callback != null) {
                    callback.onResult(OpenPortalCode.CLOSE, null, null);
                }
            }

            @Override
            public void onSchemeJump(String scheme) {
                // Scheme jumps from the page follow the same SDK path as the openGameScheme bridge
                // call.
                WebPortalSdk.getInstance().notifySchemeJump(scheme);
            }

            @Override
            public void onWebViewCreated() {
                // Registration waits until the web view exists. The string names are the API the
                // page calls, so renaming them breaks existing pages.
                webViewApp.registerJsMethod("openGameScheme", WebPortalWebViewAppWrapper.this::jumpGameFeature);
                webViewApp.registerJsMethod("openExternalBrowser", WebPortalWebViewAppWrapper.this::jumpSystemBrowser);
                webViewApp.registerJsMethod("openMiniWebView", WebPortalWebViewAppWrapper.this::jumpMiniWebView);
                webViewApp.registerJsMethod("share", WebPortalWebViewAppWrapper.this::share);
            }
        });
    }

    /**
     * Shows the app in the given Activity, passing the target name as an entry parameter.
     */
    public void openWebPortal(Activity activity) {
        if(webViewApp != null) {
            Map<String, Object> entryExtParam = new HashMap<>();
            entryExtParam.put("target", targetName);
            webViewApp.show(activity, entryExtParam);
        }
    }

    /**
     * Same as the Activity overload, but without passing an Activity to show.
     */
    public void openWebPortal() {
        if(webViewApp != null) {
            Map<String, Object> entryExtParam = new HashMap<>();
            entryExtParam.put("target", targetName);
            webViewApp.show(entryExtParam);
        }
    }

    public void closeWebPortal() {
        if(webViewApp != null) {
            webViewApp.close();
        }
    }

    /**
     * Expects data such as {"url":"..."}. A missing url makes getString throw, which is caught and
     * logged, and an empty url is ignored without logging a click.
     */
    public void jumpGameFeature(JsMethodParam jsMethodParam) {
        ULog.d("jsBridge: jumpGameFeature(): " + jsMethodParam);
        try {
            JSONObject data = new JSONObject(jsMethodParam.data);
            String url = data.getString("url");
            if (!TextUtils.isEmpty(url)) {
                Map<String, Object> linkEventParam = new HashMap<>();
                linkEventParam.put("link_type", "game_scheme");
                linkEventParam.put("target_url", url);
                WebPortalEventLogManager.track("link_click", linkEventParam);
                WebPortalSdk.getInstance().notifySchemeJump(url);
            }
        } catch (Exception e) {
            ULog.e("jumpGameFeature exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * The click is tracked before the scheme check, so a link that is rejected still counts in
     * link_click.
     */
    public void jumpSystemBrowser(JsMethodParam jsMethodParam) {
        ULog.d("jsBridge: jumpSystemBrowser(): " + jsMethodParam);
        try {
            JSONObject data = new JSONObject(jsMethodParam.data);
            String url = data.getString("url");
            if (!TextUtils.isEmpty(url)) {
                Map<String, Object> linkEventParam = new HashMap<>();
                linkEventParam.put("link_type", "external");
                linkEventParam.put("target_url", url);
                WebPortalEventLogManager.track("link_click", linkEventParam);

                Uri browserUri = Uri.parse(url);
                String uriScheme = browserUri.getScheme();
                // Only http and https pass, in any letter case. A URL with no scheme gives null,
                // which matches neither, so relative links are dropped as well.
                if (!"http".equalsIgnoreCase(uriScheme) && !"https".equalsIgnoreCase(uriScheme)) {
                    ULog.e("jumpSystemBrowser unsupported scheme: " + uriScheme);
                    return;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(browserUri);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                // NEW_TASK is needed because the activity is started from the Application context,
                // not from an Activity.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WebPortalSdk.application.startActivity(browserIntent);
            }
        } catch (Exception e) {
            ULog.e("jumpSystemBrowser exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public void jumpMiniWebView(JsMethodParam jsMethodParam) {
        ULog.d("jsBridge: jumpMiniWebView(): " + jsMethodParam);
        try {
            JSONObject data = new JSONObject(jsMethodParam.data);
            String url = data.getString("url");
            if (!TextUtils.isEmpty(url)) {
                Map<String, Object> linkEventParam = new HashMap<>();
                linkEventParam.put("link_type", "mini_webview");
                linkEventParam.put("target_url", url);
                WebPortalEventLogManager.track("link_click", linkEventParam);

                // Opens inside the portal's own Activity when its context is one. Otherwise it
                // falls back to openForUnity, which takes no Activity.
                if (webViewApp != null && webViewApp.getContext() != null && webViewApp.getContext() instanceof Activity) {
                    MiniWebView.open((Activity) webViewApp.getContext(), url, null, null, null);
                } else {
                    MiniWebView.openForUnity(url, null, null);
                }
            }
        } catch (Exception e) {
            ULog.e("jumpMiniWebView exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public void share(JsMethodParam jsMethodParam) {
        ULog.d("jsBridge: share(): " + jsMethodParam);
        try {
            JSONObject paramObj = new JSONObject(jsMethodParam.data);
            // channel is required: if it is missing, getInt throws, nothing is shared and the JS
            // callback never fires. The other fields default to empty strings.
            final int channel = paramObj.getInt("channel");
            String imageBase64 = paramObj.optString("image");
            String title = paramObj.optString("title");
            String content = paramObj.optString("content");
            String customDataStr = paramObj.optString("customData");
            byte[] imgData = null;
            Map customData = null;
            // The image and customData are decoded only when present, so an empty field leaves
            // them null in the share data.
            if (!imageBase64.isEmpty()) {
                imgData = FormatUtils.safeBase64Decode(imageBase64);
                ULog.d("byte length: " + imgData.length);
            }
            if (!customDataStr.isEmpty()) {
                customData = JsonUtils.jsonToMap(customDataStr);
                ULog.d("customData: " + customData.toString());
            }

            // When there is no app, nothing is shared and the page gets no callback.
            if (webViewApp != null) {
                HGShareData hgShareData = new HGShareData();
                hgShareData.setTitle(title);
                hgShareData.setDesc(content);
                hgShareData.setCustomData(customData);
                hgShareData.setImgData(imgData);

                // The share SDK is initialised on every share request, and the share itself runs
                // inside the init callback. initResult is only logged.
                HGShare.getInstance().initSDKV2(
                        webViewApp.getContext(),
                        WebPortalSdk.env,
                        new HGShareInitCallback() {
                            @Override
                            public void result(int initResult) {
                                ULog.d("jsBridge: share() share sdk init callback: " + initResult);
                                HGShare.getInstance().shareImgWithApi(webViewApp.getContext(),
                                        channel,
                                        hgShareData,
                                        new HGShareApiCallback() {
                                            @Override
                                            public void result(int result, int extra) {
                                                try {
                                                    JSONObject jObj = new JSONObject();
                                                    // The page receives {"status":r,"errorCode":r},
                                                    // where both values come from result; extra is not
                                                    // forwarded.
                                                    jObj.put("status", result);
                                                    jObj.put("errorCode", result);
                                                    ULog.d("jsBridge: share() callback: " + jObj);
                                                    // A bridge call without a callback still shares;
                                                    // only the reply to the page is skipped.
                                                    if (jsMethodParam.callback != null) {
                                                        jsMethodParam.callback.notifyJsCallback(jObj.toString());
                                                    }
                                                } catch (Exception e) {
                                                    ULog.e("jsBridge: share() callback exception: " + ThrowableExt.stackTraceToString(e));
                                                }
                                            }
                                        });
                            }
                        });
            }
        } catch (Throwable e) {
            // This catches Throwable, not just Exception, so errors from image decoding or the
            // share SDK call are logged instead of being thrown.
            ULog.e("share exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public void showWebToast(String level, String content) {
        if(webViewApp != null) {
            webViewApp.showWebToast(level, content);
        }
    }

    public String getTargetName() {
        return targetName;
    }
}
