/*
 * Holds one shared log tag, built once when the class loads. The private constructor keeps the
 * class from being instantiated.
 */
package plugin.update.report;

import com.welink.utils.WLCGTAGUtils;

/**
 * Log tag of the plugin update check and its result report.
 */
public final class UpdateCheckLog {
    public static final String TAG = WLCGTAGUtils.INSTANCE.buildPluginLogTAG("UpdateCheckLog");

    private UpdateCheckLog() {
    }
}
