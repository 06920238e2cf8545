/*
 * Holds one process-wide portal configuration, loaded either from a bundled asset or from a JSON
 * response, and turns named targets in it into URLs. Both loaders replace the shared static config
 * that every lookup reads, so a load must happen before getSurveyStateUrl, generateTargetUrl or
 * getTargetConfig return anything but empty results. generateTargetUrl fills placeholders in a
 * target's entry from caller JSON, then appends query parameters taken from WebPortalSdk's static
 * fields.
 */
package com.quadavio.webportal;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.quadavio.webportal.WebPortalConstants.WebPortalParamsKey;
import com.quadavio.webportal.bean.WebPortalConfig;
import com.quadavio.webportal.bean.WebPortalTarget;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public class WebPortalConfigManager {
    private static final String CONFIG_FILE_NAME = "webportalconfig.json";
    /**
     * Shared by every method here; null until a loader assigns it, and replaced whenever a parse
     * returns without throwing.
     */
    private static WebPortalConfig config;

    public static WebPortalConfig getConfig() {
        return config;
    }

    public static boolean parseFromAsserts(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(CONFIG_FILE_NAME);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // Lines are appended without separators, so the JSON text reaches the parser as one
            // line.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            config = WebPortalConfig.parse(sb.toString());
        } catch (Exception e) {
            // A failed read or parse leaves any earlier config in place, so the result can still
            // be true from an earlier load.
            ULog.e("parseFromAsserts exception: " + ThrowableExt.stackTraceToString(e));
        }
        return config != null;
    }

    public static boolean parseConfigFromJson(JSONObject rsp) {
        try {
            // A null response changes nothing, and the result then only reports whether an earlier
            // config exists.
            if (rsp != null) {
                config = WebPortalConfig.parse(rsp.toString());
            }
        } catch (Exception e) {
            ULog.e("parseConfigFromJson exception: " + ThrowableExt.stackTraceToString(e));
        }
        return config != null;
    }

    public static String getSurveyStateUrl() {
        if (config == null || TextUtils.isEmpty(config.surveyStateHost)) {
            return "";
        }
        // A host value h yields h/server/v3/center/survey/status, the same path as
        // WebPortalConstants.QUERY_SURVEY_STATE_PATH.
        return config.surveyStateHost + "/server/v3/center/survey/status";
    }

    public static String generateTargetUrl(String targetName, String paramsJson) {
        if (config == null || config.targetList == null) {
            return "";
        }
        for (WebPortalTarget target : config.targetList) {
            // The first target with a matching name wins, so later entries with the same name are
            // never reached.
            if (target.name.equals(targetName)) {
                String baseUrl = target.entry;
                try {
                    JSONObject params = new JSONObject(paramsJson);
                    Iterator<String> it = params.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // Each JSON key k replaces every {k} in the entry, so entry a/{id}?x={id}
                        // with {"id":"7"} becomes a/7?x=7; placeholders with no matching key stay
                        // as written.
                        if (baseUrl.contains("{" + key + "}")) {
                            baseUrl = baseUrl.replace("{" + key + "}", params.getString(key));
                        }
                    }
                } catch (Exception e) {
                    // Invalid or null paramsJson ends substitution here, but the URL is still
                    // built from whatever was replaced so far.
                    ULog.e("generateTargetUrl exception: " + ThrowableExt.stackTraceToString(e));
                }
                // HttpUrl.parse returns null for anything but a valid http or https URL, and such
                // an entry is returned with no query parameters added.
                HttpUrl httpUrl = HttpUrl.parse(baseUrl);
                if (httpUrl != null) {
                    HttpUrl.Builder builder = httpUrl.newBuilder();
                    // Query parameters follow the order of paramList, and a name listed twice is
                    // added twice.
                    for (String param : target.paramList) {
                        if (WebPortalParamsKey.CHANNEL.equals(param)) {
                            builder.addQueryParameter(WebPortalParamsKey.CHANNEL, String.valueOf(WebPortalSdk.channel));
                        }
                        if (WebPortalParamsKey.SUB_CHANNEL.equals(param)) {
                            builder.addQueryParameter(WebPortalParamsKey.SUB_CHANNEL, String.valueOf(WebPortalSdk.subChannel));
                        }
                        if (WebPortalParamsKey.PLATFORM.equals(param)) {
                            builder.addQueryParameter(WebPortalParamsKey.PLATFORM, "Android");
                        }
                        if (WebPortalParamsKey.LANGUAGE.equals(param) && !TextUtils.isEmpty(WebPortalSdk.language)) {
                            // The language entry is sent under the query name lang, not language.
                            builder.addQueryParameter("lang", WebPortalSdk.language);
                        }
                        if (WebPortalParamsKey.SERVER.equals(param) && !TextUtils.isEmpty(WebPortalSdk.server)) {
                            builder.addQueryParameter(WebPortalParamsKey.SERVER, WebPortalSdk.server);
                        }
                    }
                    // The token is appended whenever it is set, whether or not paramList names it.
                    if (!TextUtils.isEmpty(WebPortalSdk.token)) {
                        builder.addQueryParameter(WebPortalParamsKey.TOKEN, WebPortalSdk.token);
                    }
                    return builder.toString();
                } else {
                    return baseUrl;
                }
            }
        }
        // No config, no target list or no matching name all give an empty string.
        return "";
    }

    public static WebPortalTarget getTargetConfig(String targetName) {
        // Unlike generateTargetUrl, an empty name returns null before the target list is searched.
        if (TextUtils.isEmpty(targetName)) {
            return null;
        }
        if (config != null && config.targetList != null) {
            for (WebPortalTarget target : config.targetList) {
                if (target.name.equals(targetName)) {
                    return target;
                }
            }
        }
        return null;
    }
}
