/*
 * Mutable holder shared between UpdateChecker and PingResponseCallback for one update check. Its
 * public fields carry the request parameters and the two URLs. Its RetryPolicy counts the backup
 * attempts made. The counter lives as long as this object and is reset by the callback whenever a
 * check ends.
 */
package plugin.update.report;

import android.content.Context;

import com.welink.utils.WLCGTAGUtils;
import com.welinkpaas.bridge.WLCGPluginInfo;
import com.welinkpaas.gamesdk.entity.PluginUpdateAction;

/**
 * State of the ping request for the plugin's update tasks. UpdateChecker fills it in before each
 * request; PingResponseCallback reads it to retry on the backup URL and to hand on the answer.
 */
public final class UpdateRequestService {
    public final String logTag = WLCGTAGUtils.INSTANCE.buildPluginLogTAG("UpdateRequest");
    /**
     * A limit of one retry means the primary request plus at most one backup request per check.
     */
    public final RetryPolicy retryPolicy = new RetryPolicy(1);
    public Context context;
    public WLCGPluginInfo pluginInfo;
    public UpdateCheckCallback callback;
    public PluginUpdateAction updateAction;
    public String tenantKey, packageName, appEnv, deviceId;
    public String pingUrl, backupPingUrl;

    /**
     * Counts the retries of one check. The first retry goes to the backup URL.
     */
    public static final class RetryPolicy {
        /**
         * Fixed at construction; currentTryCount moves between 0 and this value.
         */
        private final int maxRetryCount;
        private int currentTryCount;

        public RetryPolicy(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
        }

        public synchronized int getCurrentTryCount() {
            return currentTryCount;
        }

        /** Counts one more try; false once the retries are used up. */
        public synchronized boolean retry() {
            // With a maximum of 1, the first call moves the count from 0 to 1 and returns true.
            // Later calls return false until reset. The methods are synchronized, so callbacks
            // arriving on different threads see one count.
            if (currentTryCount >= maxRetryCount) {
                return false;
            }
            currentTryCount++;
            return true;
        }

        public synchronized void reset() {
            currentTryCount = 0;
        }
    }
}
