/*
 * Wraps one WebViewApp for a single bulletin type name and turns its lifecycle callbacks into
 * caller callbacks, SDK and request-manager notifications, and tracking events sent through
 * BulletinEventLogManager. The constructor derives the numeric type from the name and builds the
 * WebViewApp with an anonymous listener. Once the web view exists, that listener registers five JS
 * bridge names that route page calls into this object's bridge methods. openBulletin shows the
 * page with the type name as its target, and the fields typeName and type tag every cache update
 * and tracking call made here.
 */
package com.quadavio.bulletin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavio.bulletin.bean.Bulletin;
import com.quadavio.bulletin.bean.OpenBulletinEvent;
import com.quadavio.bulletin.bean.WebSyncInfoData;
import com.quadavio.bulletin.repo.BulletinCacheManager;
import com.quadavio.bulletin.request.BulletinRequestManager;
import com.quadavio.bulletin.utils.ThreadUtils;
import com.quadavio.webviewcore.bean.ExitCode;
import com.quadavio.webviewcore.bean.WebViewAppExitDetail;
import com.quadavio.webviewcore.bean.WebViewInitError;
import com.quadavio.webviewcore.jsbridge.JsMethodParam;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.miniwebview.MiniWebView;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.quadavio.webviewcore.webviewapp.WebViewApp;
import com.quadavio.webviewcore.webviewapp.WebViewAppEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装WebViewApp，以给app端提供带有不同type参数支持的WebViewApp
 */
public class BulletinWebViewAppWrapper {

    /**
     * Type name given by the caller; it is sent as the page's target parameter and used as the
     * tracking category and bulletin_type value.
     */
    private String typeName;
    /**
     * Numeric type derived from typeName; it keys the open notification and the red-dot and
     * read-state cache calls.
     */
    private int type;
    /**
     * Created once in the constructor and not reassigned in this class; the listener and every
     * bridge method act on this same instance.
     */
    private WebViewApp webViewApp;


    /**
     * callback and eventListener may be null, and each call to them is guarded. The url is
     * captured by the listener and attached to the open-success, open-failed and close tracking
     * events.
     */
    public BulletinWebViewAppWrapper(String  typeName, String url,
                                     IBulletinOpenResultCallback callback,
                                     IBulletinOpenEventCallback eventListener) {
        this.typeName = typeName;
        // Computed before the WebViewApp is built, so the listener's notification and cache calls
        // see the final type.
        this.type = BulletinConfigManager.transTypeName2Type(typeName);


        this.webViewApp = new WebViewApp(
                url,
                null,
                new WebViewAppEventListener() {
                    // Left empty; the open notification and the first event are sent from
                    // onLoadingStart instead.
                    @Override
                    public void onOpen() {

                    }

                    // Notifies the request manager with this bulletin's type, then emits event 0.
                    // No tracking is recorded at this stage.
                    @Override
                    public void onLoadingStart() {
                        // 通知电子公告已打开
                        BulletinRequestManager.getInstance().notifyBulletinOpen(type);

                        // 事件 0：开始加载
                        if (eventListener != null) {
                            eventListener.onEvent(new OpenBulletinEvent(BulletinConstants.OpenBulletinEventCode.EVENT_LOADING_START));
                        }
                    }

                    // Emits loading-end and records bulletin_open_success. The result callback is
                    // not called here; it fires only on failure or close.
                    @Override
                    public void onPageLoadFinished() {
                        // 页面打开并展示，通知（事件 1：结束加载）
                        if (eventListener != null) {
                            eventListener.onEvent(new OpenBulletinEvent(BulletinConstants.OpenBulletinEventCode.EVENT_LOADING_END));
                        }

                        // 记录埋点
                        Map<String, Object> params = new HashMap<>();
                        params.put("url", url);
                        BulletinEventLogManager.track(
                                "bulletin_open_success",
                                typeName,
                                params
                        );
                    }

                    // Load failure after the page started: marks the web app closed in both the
                    // SDK and the request manager, still emits loading-end so the caller's loading
                    // state ends, and then reports ERROR with a mapped code.
                    @Override
                    public void onPageLoadError(WebViewAppExitDetail exitDetail) {
                        // 通知电子公告已关闭
                        BulletinSdk.getInstance().notifyWebAppClose();
                        BulletinRequestManager.getInstance().notifyBulletinClose();

                        // 记录状态
                        if (eventListener != null) {
                            eventListener.onEvent(new OpenBulletinEvent(BulletinConstants.OpenBulletinEventCode.EVENT_LOADING_END));
                        }

                        // 1：webview错误，2：请求错误，3：超时
                        int closeCode = BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR;
                        // ERROR maps to PAGE_ERROR, TIMEOUT maps to PAGE_TIMEOUT, and any other
                        // exit code keeps INTERNAL_ERROR. For example, an exitDetail with exitCode
                        // TIMEOUT yields PAGE_TIMEOUT both in the callback and in the error_code
                        // tracked below.
                        if (exitDetail.exitCode == ExitCode.ERROR) {
                            closeCode = BulletinConstants.OpenBulletinErrorCode.PAGE_ERROR;
                        } else if (exitDetail.exitCode == ExitCode.TIMEOUT) {
                            closeCode = BulletinConstants.OpenBulletinErrorCode.PAGE_TIMEOUT;
                        }

                        // 通知回调（结果 1：失败）
                        if (callback != null) {
                            // The message argument is null, so the mapped code is the only detail
                            // the caller receives.
                            callback.onResult(BulletinConstants.OpenBulletinCode.ERROR, closeCode, null);
                        }

                        // 记录埋点
                        Map<String, Object> params = new HashMap<>();
                        // The raw errorCode and errorDetail from WebViewApp are tracked alongside
                        // the mapped code, so the underlying reason is kept.
                        params.put("bulletin_type", typeName);
                        params.put("error_code", closeCode);
                        params.put("sys_error_code", exitDetail.errorCode);
                        params.put("error_message", exitDetail.errorDetail);
                        params.put("url", url);
                        BulletinEventLogManager.track(
                                "bulletin_open_failed",
                                typeName,
                                params
                        );
                    }

                    // Only BulletinSdk is told the app closed here. Unlike onPageLoadError and
                    // onClose, BulletinRequestManager is not notified and no loading-end event is
                    // sent.
                    @Override
                    public void onOpenFailed(WebViewAppExitDetail exitDetail) {
                        // 通知电子公告已关闭
                        BulletinSdk.getInstance().notifyWebAppClose();

                        // exitDetail may be null; then the message is the fixed string and the
                        // code is INTERNAL_ERROR. WEBVIEW_SERVICE_NOT_INSTALL is chosen only when
                        // exitCode is WEBVIEW_INIT_ERROR and errorCode equals that enum constant's
                        // ordinal. For example, WEBVIEW_INIT_ERROR with any other ordinal still
                        // gives INTERNAL_ERROR.
                        String errorMessage = exitDetail == null ? "sdk internal error" : exitDetail.errorDetail;
                        // 4：未安装webview服务，其余为 1
                        int closeCode =
                                (exitDetail == null
                                        || exitDetail.exitCode != ExitCode.WEBVIEW_INIT_ERROR
                                        || exitDetail.errorCode != WebViewInitError.WEBVIEW_SERVICE_NOT_INSTALL.ordinal()) ?
                                        BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR :
                                        BulletinConstants.OpenBulletinErrorCode.WEBVIEW_SERVICE_NOT_INSTALL;


                        // 通知回调（结果 1：失败）
                        if (callback != null) {
                            callback.onResult(BulletinConstants.OpenBulletinCode.ERROR, closeCode, null);
                        }

                        // 记录埋点
                        Map<String, Object> params = new HashMap<>();
                        params.put(
                                "error_code",
                                BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR
                        );
                        params.put("error_message", errorMessage);
                        params.put("url", url);
                        BulletinEventLogManager.track(
                                "bulletin_open_failed",
                                typeName,
                                params
                        );
                    }

                    // Normal close: notifies both the SDK and the request manager, reports CLOSE
                    // with a null code and message, and tracks bulletin_close. A loading-end event
                    // is sent only when needFeedback is true.
                    @Override
                    public void onClose(boolean needFeedback) {
                        // 通知电子公告已关闭
                        BulletinSdk.getInstance().notifyWebAppClose();
                        BulletinRequestManager.getInstance().notifyBulletinClose();

                        // 记录状态
                        if (needFeedback && eventListener != null) {
                            eventListener.onEvent(new OpenBulletinEvent(BulletinConstants.OpenBulletinEventCode.EVENT_LOADING_END));
                        }

                        // 通知回调（结果 0：成功）
                        if (callback != null) {
                            callback.onResult(BulletinConstants.OpenBulletinCode.CLOSE, null, null);
                        }

                        // 记录埋点
                        Map<String, Object> params = new HashMap<>();
                        params.put("url", url);
                        BulletinEventLogManager.track(
                                "bulletin_close",
                                typeName,
                                params
                        );
                    }

                    // A scheme navigation reported by WebViewApp is tracked and forwarded the same
                    // way as the openGameScheme bridge call, except that there is no empty-url
                    // check.
                    @Override
                    public void onSchemeJump(String schemeUrl) {
                        // 记录埋点
                        Map<String, Object> params = new HashMap<>();
                        params.put("bulletin_type", typeName);
                        params.put("link_type", "game_scheme");
                        params.put("target_url", schemeUrl);
                        BulletinEventLogManager.track(
                                "link_click",
                                typeName,
                                params
                        );

                        // 通知回调
                        BulletinSdk.getInstance().notifySchemeJump(schemeUrl);
                    }

                    @Override
                    public void onWebViewCreated() {
                        // Registration happens only once the web view exists. The string keys are
                        // the names the page calls, and each maps to a method of this wrapper.
                        webViewApp.registerJsMethod("syncInfo", BulletinWebViewAppWrapper.this::syncInfo);
                        webViewApp.registerJsMethod("readBulletin", BulletinWebViewAppWrapper.this::readBulletin);
                        webViewApp.registerJsMethod("openGameScheme", BulletinWebViewAppWrapper.this::jumpGameFeature);
                        webViewApp.registerJsMethod("openExternalBrowser", BulletinWebViewAppWrapper.this::jumpSystemBrowser);
                        webViewApp.registerJsMethod("openMiniWebView", BulletinWebViewAppWrapper.this::jumpMiniWebView);
                    }
                }
        );
    }

    /**
     * 打开电子公告
     * @param activity Activity
     */
    public void openBulletin(Activity activity) {
        // Shows the page inside the given Activity, with target set to typeName.
        if (webViewApp != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("target", typeName);
            webViewApp.show(activity, params);
        }
    }

    /**
     * 打开电子公告
     */
    public void openBulletin() {
        // Same target parameter as the Activity overload, but it uses the WebViewApp show call
        // that takes no Activity.
        if (webViewApp != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("target", typeName);
            webViewApp.show(params);
        }
    }

    /**
     * 关闭电子公告
     */
    public void closeBulletin() {
        if (webViewApp != null) {
            webViewApp.close();
        }
    }

    /**
     * 展示WebToast
     */
    public void showWebToast(String type, String toastText) {
        // The type parameter here is the toast type passed straight to WebViewApp; it shadows and
        // is unrelated to the bulletin type field.
        if (webViewApp != null) {
            webViewApp.showWebToast(type, toastText);
        }
    }

    ////////////////////// Bridge Start ///////////////////////////////////

    /**
     * js调用native：同步版本信息并返回各个电子公告的已读情况
     */
    public void syncInfo(JsMethodParam param) {
        // Returns at once. Parsing, the cache updates and the JS callback all run in the async
        // task below, so the page's callback is answered from that background thread.
        ULog.d("jsBridge: syncInfo()");

        // 在子线程同步网页中电子公告的版本信息，然后读取本地已读信息通知回网页
        ThreadUtils.postOnAsync(() -> {
            try {
                // If data does not parse into a non-null WebSyncInfoData, no reply is sent to the
                // page.
                WebSyncInfoData syncInfo = WebSyncInfoData.parse(param.data);

                if (syncInfo != null) {
                    // 根据网页同步的信息更新本地小红点缓存
                    BulletinRedDotManager.updateLocalRedDotCacheWhenSyncInfo(type, syncInfo);

                    // 读取本地对应电子公告的已读信息
                    List<String> allCids = new ArrayList<>();
                    // Collects every online cid the page reported so the cache can be queried in
                    // one call; an empty online list produces {"list":[]}.
                    for (WebSyncInfoData.OpenBulletinItem item : syncInfo.onlineList) {
                        allCids.add(item.cid);
                    }
                    // The reply lists the cids of the returned bulletins. For example, online cids
                    // a, b and c with cached bulletins for a and c gives {"list":["a","c"]}.
                    List<Bulletin> readBulletins = BulletinCacheManager.getInstance().getAllReadBulletin(type, allCids);
                    JSONArray list = new JSONArray();
                    for (Bulletin bulletin : readBulletins) {
                        list.put(bulletin.cid);
                    }
                    JSONObject readInfo = new JSONObject();
                    readInfo.put("list", list);

                    // 通知回网页
                    param.callback.notifyJsCallback(readInfo.toString());
                }

            } catch (Exception e) {
                // Any failure, including a JSON error while building the reply, is only logged,
                // and the page's callback is left unanswered.
                ULog.e("synInfo exception: " + ThrowableExt.stackTraceToString(e));
            }
        });
    }


    /**
     * js调用native：通知native指定的电子公告已被用户阅读
     */
    public void readBulletin(JsMethodParam param) {
        // No reply is sent to the page for this call; a null parse result is simply ignored on the
        // async thread.
        ULog.d("jsBridge: readBulletin(): " + param);

        // 在子线程更新本地小红点缓存
        ThreadUtils.postOnAsync(() -> {
            WebSyncInfoData.OpenBulletinItem item = WebSyncInfoData.OpenBulletinItem.parse(param.data);
            if (item != null) {
                BulletinRedDotManager.updateLocalRedDotCacheWhenRead(type, item);
            }
        });
    }


    /**
     * js调用native：跳转到游戏内指定功能页面（scheme）
     */
    public void jumpGameFeature(JsMethodParam param) {
        ULog.d("jsBridge: jumpGameFeature(): " + param);

        try {
            // data must be a JSON object with a string url. A missing key throws and is logged; an
            // empty url does nothing.
            JSONObject jsonObject = new JSONObject(param.data);
            String schemeUrl = jsonObject.getString("url");
            // No navigation happens in this method; the url is tracked and then handed to
            // BulletinSdk.notifySchemeJump.
            if (!TextUtils.isEmpty(schemeUrl)) {
                // 记录埋点
                Map<String, Object> params = new HashMap<>();
                params.put("bulletin_type", typeName);
                params.put("link_type", "game_scheme");
                params.put("target_url", schemeUrl);
                BulletinEventLogManager.track(
                        "link_click",
                        typeName,
                        params
                );

                // 通知
                BulletinSdk.getInstance().notifySchemeJump(schemeUrl);
            }
        } catch (Exception e) {
            ULog.e("jumpGameFeature exception: " + ThrowableExt.stackTraceToString(e));
        }
    }


    /**
     * js调用native：跳转到系统浏览器访问指定网址
     */
    public void jumpSystemBrowser(JsMethodParam param) {
        ULog.d("jsBridge: jumpSystemBrowser(): " + param);

        try {
            // Same input rule as jumpGameFeature: a JSON object with a non-empty string url,
            // otherwise nothing is launched.
            JSONObject jsonObject = new JSONObject(param.data);
            String url = jsonObject.getString("url");
            if (!TextUtils.isEmpty(url)) {
                // 记录埋点
                Map<String, Object> params = new HashMap<>();
                params.put("bulletin_type", typeName);
                params.put("link_type", "external");
                params.put("target_url", url);
                BulletinEventLogManager.track(
                        "link_click",
                        typeName,
                        params
                );

                // 通知
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // NEW_TASK is required because the Intent is started from the application context
                // rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no app can handle the Intent, startActivity throws and the catch below logs
                // it.
                BulletinSdk.application.startActivity(intent);
            }
        } catch (Exception e) {
            ULog.e("jumpSystemBrowser exception: " + ThrowableExt.stackTraceToString(e));
        }
    }


    /**
     * js调用native：在MiniWebView中访问指定链接
     */
    public void jumpMiniWebView(JsMethodParam param) {
        ULog.d("jsBridge: jumpMiniWebView(): " + param);

        try {
            JSONObject jsonObject = new JSONObject(param.data);
            String url = jsonObject.getString("url");
            if (!TextUtils.isEmpty(url)) {
                // 记录埋点
                Map<String, Object> params = new HashMap<>();
                params.put("bulletin_type", typeName);
                params.put("link_type", "mini_webview");
                params.put("target_url", url);
                BulletinEventLogManager.track(
                        "link_click",
                        typeName,
                        params
                );

                // 通知
                if (webViewApp != null && webViewApp.getContext() != null && webViewApp.getContext() instanceof Activity) {
                    // Opens in the WebViewApp's own context when that context is an Activity;
                    // otherwise it falls back to the open call that takes no Activity.
                    MiniWebView.open((Activity)webViewApp.getContext(), url, null, null, null);
                } else {
                    MiniWebView.openForUnity(url, null, null);
                }
            }
        }catch (Exception e) {
            ULog.e("jumpMiniWebView exception: " + ThrowableExt.stackTraceToString(e));
        }
    }


    ////////////////////// Bridge End ///////////////////////////////////


    ////////////////////// Other Start ///////////////////////////////////

    /**
     * 获取公告类型名
     * @return 名字
     */
    public String getTypeName() {
        return typeName;
    }
    ////////////////////// Other End ///////////////////////////////////
}
