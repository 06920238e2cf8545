/*
 * Keeps one parsed bulletin configuration in a static field and answers URL and type lookups from
 * it. The config is loaded from a JSON asset or from a JSON object; each successful load replaces
 * the field, and every lookup returns a fallback (null, empty string or -1) until one has
 * succeeded. Target lookups scan the config's bulletin list and take the first entry whose name or
 * type matches.
 */
package com.quadavio.bulletin;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.quadavio.bulletin.bean.BulletinConfig;
import com.quadavio.bulletin.bean.BulletinTarget;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public class BulletinConfigManager {

    private static final String CONFIG_FILE_NAME = "bulletinconfig.json";
    private static final String BULLETIN_INFO_PATH = "/bulletin/v2/info";

    private static BulletinConfig config = null;

    public static BulletinConfig getBulletinConfig() {
        return BulletinConfigManager.config;
    }

    public static boolean parseFromAsserts(Context context) {
        // Lines are joined without separators, so line breaks in the asset are dropped before
        // parsing.
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager assManager = context.getAssets();
            BufferedReader bf;
            bf = new BufferedReader(new InputStreamReader(
                    assManager.open(CONFIG_FILE_NAME)));
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
            config = BulletinConfig.parse(sb.toString());
        } catch (Exception e) {
            ULog.e("parseFromAsserts exception: " + ThrowableExt.stackTraceToString(e));
        }
        // A failed parse leaves any earlier config in place, so true means some config is held,
        // not that this call succeeded.
        return config != null;
    }

    public static boolean parseConfigFromJson(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
               // A null argument changes nothing, and the result still reflects the previously
               // held config.
               config = BulletinConfig.parse(jsonObject.toString());
            }
        } catch (Exception e) {
            ULog.e("parseConfigFromJson exception: " + ThrowableExt.stackTraceToString(e));
        }
        return config != null;
    }

    public static String getRequestBulletinInfoUrl() {
        if (config != null) {
            return config.requestHost + BULLETIN_INFO_PATH;
        }
        // An empty string, not null, signals that no config is loaded yet.
        return "";
    }

    public static String generateTargetUrl(String targetName) {
        if (config == null) return null;
        for (BulletinTarget target : config.bulletinList) {
            if (target.typeName.equals(targetName)) {
                // HttpUrl.parse yields null for an unparseable entry; the loop then tries later
                // targets with the same name and returns null if none parses.
                HttpUrl parsedUrl = HttpUrl.parse(target.entry);
                if (parsedUrl != null) {
                    HttpUrl.Builder builder = parsedUrl.newBuilder();
                    // Query parameters are added in the target's paramList order and only for
                    // names it lists; a repeated name adds the value again. E.g. paramList
                    // [channel, platform] with channel 3 appends ?channel=3&platform=Android.
                    for (String param : target.paramList) {
                        if (BulletinConstants.BulletinParamsKey.CHANNEL.equals(param)) {
                            builder.addQueryParameter(BulletinConstants.BulletinParamsKey.CHANNEL, String.valueOf(BulletinSdk.channel));
                        }
                        if (BulletinConstants.BulletinParamsKey.SUB_CHANNEL.equals(param)) {
                            builder.addQueryParameter(BulletinConstants.BulletinParamsKey.SUB_CHANNEL, String.valueOf(BulletinSdk.subChannel));
                        }
                        if (BulletinConstants.BulletinParamsKey.PLATFORM.equals(param)) {
                            builder.addQueryParameter(BulletinConstants.BulletinParamsKey.PLATFORM, "Android");
                        }
                        if (BulletinConstants.BulletinParamsKey.LANGUAGE.equals(param)) {
                            if (!TextUtils.isEmpty(BulletinSdk.language)) {
                                // Language is sent under the key lang, not the paramList name, and
                                // is skipped when empty, as the server value is.
                                builder.addQueryParameter("lang", BulletinSdk.language);
                            }
                        }
                        if (BulletinConstants.BulletinParamsKey.SERVER.equals(param)) {
                            if (!TextUtils.isEmpty(BulletinSdk.server)) {
                                builder.addQueryParameter(BulletinConstants.BulletinParamsKey.SERVER, BulletinSdk.server);
                            }
                        }
                    }
                    // The token is appended whenever set, regardless of paramList.
                    if (!TextUtils.isEmpty(BulletinSdk.token)) {
                        builder.addQueryParameter("u8_token", BulletinSdk.token);
                    }
                    return builder.toString();
                }
            }
        }
        return null;
    }

    public static String getTargetEntry(String targetName) {
        // Unlike generateTargetUrl, a miss here yields an empty string rather than null.
        if (config == null) return "";
        for (BulletinTarget target : config.bulletinList) {
            if (target.typeName.equals(targetName)) {
                return target.entry;
            }
        }
         return "";
    }

    public static int transTypeName2Type(String targetName) {
        // -1 means either no config or no target with this name.
        if (config == null) return -1;
        for (BulletinTarget target : config.bulletinList) {
            if (target.typeName.equals(targetName)) {
                return target.type;
            }
        }
        return -1;
    }

    public static String transType2TypeName(int type) {
        if (config == null) return "";
        for (BulletinTarget target : config.bulletinList) {
            if (target.type == type) {
                return target.typeName;
            }
        }
        return "";
    }

}
