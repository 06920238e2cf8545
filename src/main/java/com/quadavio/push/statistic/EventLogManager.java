/*
 * Singleton that chooses an event-log app id from the SDK's region and environment, then creates
 * the EventLog instance once init runs. track forwards events to that instance. Events tracked
 * before init are dropped silently.
 */
package com.quadavio.push.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.EventLog;
import com.quadavio.push.app.SDKEnv;

import java.util.HashMap;

public class EventLogManager {

    private static final String GRYPHLINE_APPID = "GRYPHLINE_APPID_PLACEHOLDER";
    private static final String GRYPHLINE_TEST_APPID = "GRYPHLINE_TEST_APPID_PLACEHOLDER";
    private static final String QUADAVIO_APPID = "QUADAVIO_APPID_PLACEHOLDER";
    private static final String QUADAVIO_TEST_APPID = "QUADAVIO_TEST_APPID_PLACEHOLDER";

    private EventLog mEventLogInstance;

    /**
     * The holder class creates the single instance lazily on first call.
     */
    public static synchronized EventLogManager getInstance() {
        return EventLogManager.SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        String region = SDKEnv.getInstance().getRegion();
        // An empty or null region is treated as "cn", and that value is also passed to EventLog.
        if (TextUtils.isEmpty(region)) {
            region = "cn";
        }
        String appEnv = SDKEnv.getInstance().getEnvironment();
        String appId;
        // For "cn" and "sg", an empty or "prod" environment selects the production id and any
        // other value the test id; any other region gets the QUADAVIO production id regardless of
        // environment. Example: region "sg" with environment "test" yields GRYPHLINE_TEST_APPID.
        switch (region) {
            case "cn":
                if (TextUtils.isEmpty(appEnv) || "prod".equals(appEnv))
                    appId = QUADAVIO_APPID;
                else
                    appId = QUADAVIO_TEST_APPID;
                break;
            case "sg":
                if (TextUtils.isEmpty(appEnv) || "prod".equals(appEnv))
                    appId = GRYPHLINE_APPID;
                else
                    appId = GRYPHLINE_TEST_APPID;
                break;
            default:
                appId = QUADAVIO_APPID;
                break;
        }
        mEventLogInstance = EventLog.getInstance(context,
                appId,
                region);
    }

    /**
     * Stays a no-op until init has created the instance.
     */
    public void track(String event, HashMap<String, Object> information) {
        if (mEventLogInstance != null) {
            mEventLogInstance.event(event, information);
        }
    }

    private static class SingletonHolder {
        private static final EventLogManager INSTANCE = new EventLogManager();
    }
}
