/*
 * Fetches a target's red-dot state over HTTP and reports it through IRedDotStateCallback. The
 * target's config decides the URL and which query parameters are added, the SDK token is appended,
 * and the GET is sent through NetWorkService. A successful parse also refreshes
 * RedDotCacheManager. A static set of in-flight targets makes a second request for the same target
 * fail with REQUESTING until the first one completes.
 */
package com.quadavio.webportal.request;

import android.text.TextUtils;

import com.quadavio.webportal.WebPortalConfigManager;
import com.quadavio.webportal.WebPortalConstants.RequestRedDotStateErrorCode;
import com.quadavio.webportal.WebPortalSdk;
import com.quadavio.webportal.bean.WebPortalRedDotState;
import com.quadavio.webportal.bean.WebPortalTarget;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class RedDotRequestManager {

    /**
     * Targets with a request in flight. Access is guarded by synchronizing on the set itself,
     * because OkHttp callbacks remove entries from other threads.
     */
    private static HashSet<String> requestingSet = new HashSet<>();

    public interface IRedDotStateCallback {
        void onResult(WebPortalRedDotState result);
    }

    /**
     * Config and support failures are reported synchronously on the caller's thread, while network
     * results arrive later on OkHttp's callback thread. The callback must be non-null.
     */
    public static void requestRedDotState(String target, IRedDotStateCallback callback) {
        WebPortalTarget webPortalTarget = WebPortalConfigManager.getTargetConfig(target);
        if (webPortalTarget == null) {
            callback.onResult(WebPortalRedDotState.fromError(RequestRedDotStateErrorCode.CONFIG_READ_ERROR));
            return;
        }
        if (webPortalTarget.redDotUrl == null || webPortalTarget.redDotUrl.isEmpty()) {
            callback.onResult(WebPortalRedDotState.fromError(RequestRedDotStateErrorCode.NOT_SUPPORT));
            return;
        }
        boolean added;
        synchronized (requestingSet) {
            // add returns false when the target is already present, which is the duplicate-request
            // check. The claim must be released on every exit path below.
            added = requestingSet.add(target);
        }
        if (!added) {
            callback.onResult(WebPortalRedDotState.fromError(RequestRedDotStateErrorCode.REQUESTING));
            return;
        }
        try {
            // HttpUrl.parse returns null for a malformed URL, so newBuilder throws a
            // NullPointerException, which the outer catch handles by releasing the target.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(webPortalTarget.redDotUrl).newBuilder();
            buildRequestRedDotInfoParams(urlBuilder, webPortalTarget);
            // the token is left out of the logged url
            ULog.d("[queryRedDotState] request start: "
                    + urlBuilder.build().newBuilder().removeAllQueryParameters("u8_token").build());
            NetWorkService.getInstance().get(urlBuilder.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ULog.e("[queryRedDotState] onFailure: " + e.getMessage());
                    synchronized (requestingSet) {
                        requestingSet.remove(target);
                    }
                    callback.onResult(WebPortalRedDotState.fromError(RequestRedDotStateErrorCode.NET_ERROR));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Released before parsing, so the target can be requested again whatever the
                    // outcome below.
                    synchronized (requestingSet) {
                        requestingSet.remove(target);
                    }
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        try {
                            String responseStr = responseBody.string();
                            ULog.d("[queryRedDotState] response: " + responseStr);
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // Expects a data object with a required boolean redDot, while
                            // redDotCount is optional and passed as null when absent. A missing
                            // data object or redDot throws and is reported as NET_ERROR.
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            WebPortalRedDotState state = WebPortalRedDotState.fromNetwork(
                                    jsonObjectData.getBoolean("redDot"),
                                    jsonObjectData.has("redDotCount") ? Integer.valueOf(jsonObjectData.optInt("redDotCount")) : null
                            );
                            // Only a parsed result reaches the cache; error paths leave the
                            // previous entry and its timestamp untouched.
                            RedDotCacheManager.getInstance().updateRedDotRequestCache(target, state.redDot, state.redDotCount);
                            callback.onResult(state);
                        } catch (Exception e) {
                            ULog.e("[queryRedDotState] parse data exception: " + ThrowableExt.stackTraceToString(e));
                            callback.onResult(WebPortalRedDotState.fromError(RequestRedDotStateErrorCode.NET_ERROR));
                        }
                    } else {
                        ULog.e("[queryRedDotState] response.body() is null!");
                        callback.onResult(WebPortalRedDotState.fromError(RequestRedDotStateErrorCode.NET_ERROR));
                    }
                }
            });
        } catch (Exception e) {
            ULog.e("[queryRedDotState] request exception: " + ThrowableExt.stackTraceToString(e));
            synchronized (requestingSet) {
                requestingSet.remove(target);
            }
        }
    }

    /**
     * Adds only the parameters named in paramList, in list order, and ignores unknown names.
     * language and server are skipped when empty, and language is sent under the query name lang.
     * For example, paramList [platform, channel] gives platform=Android&channel=<channel value>.
     */
    private static void buildRequestRedDotInfoParams(HttpUrl.Builder urlBuilder, WebPortalTarget target) {
        for (String param : target.paramList) {
            if ("channel".equals(param)) {
                urlBuilder.addQueryParameter("channel", String.valueOf(WebPortalSdk.channel));
            }
            if ("subChannel".equals(param)) {
                urlBuilder.addQueryParameter("subChannel", String.valueOf(WebPortalSdk.subChannel));
            }
            if ("platform".equals(param)) {
                urlBuilder.addQueryParameter("platform", "Android");
            }
            if ("language".equals(param) && !TextUtils.isEmpty(WebPortalSdk.language)) {
                urlBuilder.addQueryParameter("lang", WebPortalSdk.language);
            }
            if ("server".equals(param) && !TextUtils.isEmpty(WebPortalSdk.server)) {
                urlBuilder.addQueryParameter("server", WebPortalSdk.server);
            }
        }
        // The token is added whenever it is set, whatever paramList holds.
        if (!TextUtils.isEmpty(WebPortalSdk.token)) {
            urlBuilder.addQueryParameter("u8_token", WebPortalSdk.token);
        }
    }
}
