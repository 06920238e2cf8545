/*
 * Picks an analytics app id from WebPortalSdk's region and env, creates one shared EventLog from
 * it, and sends events through it with common SDK fields added. init must run before track,
 * because track drops events while no logger exists.
 */
package com.quadavio.webportal;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.EventLog;
import com.quadavio.webviewcore.log.ULog;

import java.util.Map;

public class WebPortalEventLogManager {
    private static final String APP_ID_TEST = "YOUR_APP_ID_TEST";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_ID_SG_TEST = "YOUR_APP_ID_SG_TEST";
    private static final String APP_ID_SG = "YOUR_APP_ID_SG";

    private static EventLog mEventLog;

    public static void init(Context context) {
        // Only the first init that finds an app id creates the logger; a region other than cn or
        // sg leaves the id empty and the logger null, so a later call can still create it.
        if (mEventLog == null) {
            // Any env other than prod selects a test app id.
            boolean isProd = "prod".equals(WebPortalSdk.env);
            String appId = "";
            if ("cn".equals(WebPortalSdk.region)) {
                if (!isProd) {
                    appId = APP_ID_TEST;
                } else {
                    appId = APP_ID;
                }
            } else if ("sg".equals(WebPortalSdk.region)) {
                if (!isProd) {
                    appId = APP_ID_SG_TEST;
                } else {
                    appId = APP_ID_SG;
                }
            }
            if (!TextUtils.isEmpty(appId)) {
                mEventLog = EventLog.getInstance(context, appId, WebPortalSdk.region);
            }
        }
    }

    public static void track(String eventName, Map<String, Object> props) {
        // props must be a non-null mutable map: the common fields are written into the caller's
        // own map, replacing any values already under the same keys.
        if (mEventLog != null) {
            props.put(WebPortalConstants.EventParamKey.SDK_VERSION, "4.2.0");
            props.put(WebPortalConstants.EventParamKey.GAME_LANGUAGE, WebPortalSdk.language);
            props.put(WebPortalConstants.EventParamKey.CHANNEL, "" + WebPortalSdk.channel);
            props.put(WebPortalConstants.EventParamKey.SUB_CHANNEL, WebPortalSdk.subChannel);
            props.put(WebPortalConstants.EventParamKey.SERVER, WebPortalSdk.server);
            ULog.d("track event [" + eventName + "] content:" + props);
            mEventLog.event(eventName, props);
        }
    }
}
