/*
 * Reports bulletin analytics events through a single EventLog instance, created once by init and
 * used by track, which adds common keys to each event before sending it.
 */
package com.quadavio.bulletin;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.EventLog;
import com.quadavio.webviewcore.log.ULog;

import java.util.Map;

public class BulletinEventLogManager {

    private static EventLog mEventLog = null;

    private final static String APP_ID_TEST = "YOUR_CN_TEST_APP_ID";
    private final static String APP_ID = "YOUR_CN_APP_ID";
    private final static String APP_ID_SG_TEST = "YOUR_SG_TEST_APP_ID";
    private final static String APP_ID_SG = "YOUR_SG_APP_ID";

    public static void init(Context context) {
        if (mEventLog != null) return;
        String appId = "";
        // Only env "prod" counts as release; any other value, including null, selects the region's
        // test app ID.
        boolean isRelease = "prod".equals(BulletinSdk.env);
        if ("cn".equals(BulletinSdk.region)) {
            if (!isRelease) {
                appId = APP_ID_TEST;
            } else {
                appId = APP_ID;
            }
        } else if ("sg".equals(BulletinSdk.region)) {
            if (!isRelease) {
                appId = APP_ID_SG_TEST;
            } else {
                appId = APP_ID_SG;
            }
        }
        // A region other than cn or sg leaves appId empty, so no EventLog is created and every
        // later track call does nothing.
        if (!TextUtils.isEmpty(appId)) {
            mEventLog = EventLog.getInstance(context, appId, BulletinSdk.region);
        }
    }

    /**
     * Mutates the caller's map by overwriting the common keys. appCode is left out while no
     * bulletin config is parsed, as when initSync tracks sdk_init_failed.
     */
    public static void track(String eventName, String bulletinType, Map<String, Object> paramMap) {
        // Events tracked before a successful init are dropped rather than queued.
        if (mEventLog != null) {
            paramMap.put(BulletinConstants.EventParamKey.SDK_VERSION, "4.2.0");
            paramMap.put(BulletinConstants.EventParamKey.GAME_LANGUAGE, BulletinSdk.language);
            if (BulletinConfigManager.getBulletinConfig() != null) {
                paramMap.put(BulletinConstants.EventParamKey.APP_CODE, BulletinConfigManager.getBulletinConfig().appCode);
            }
            paramMap.put(BulletinConstants.EventParamKey.BULLETIN_TYPE, bulletinType);
            // A caller-supplied URL wins; otherwise a non-empty type gets its config entry, or an
            // empty string if the type is unknown.
            if (!TextUtils.isEmpty(bulletinType) && !paramMap.containsKey(BulletinConstants.EventParamKey.URL)) {
                paramMap.put(BulletinConstants.EventParamKey.URL, BulletinConfigManager.getTargetEntry(bulletinType));
            }
            ULog.d("track event [" + eventName + "] content:" + paramMap);
            mEventLog.event(eventName, paramMap);
        }
    }
}
