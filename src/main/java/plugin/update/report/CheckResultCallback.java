package plugin.update.report;

import androidx.annotation.Nullable;

import com.welinkpaas.bridge.WLCGPluginInfo;
import com.welinkpaas.gamesdk.entity.PluginUpdateBean;

/**
 * Answer of UpdateChecker.checkPluginUpdate.
 */
public interface CheckResultCallback {
    /** resultCode of an applicable update task found for the plugin. */
    int RESULT_UPDATE_FOUND = 1;

    /**
     * @param resultCode RESULT_UPDATE_FOUND, or 0 when the check failed or found nothing
     * @param task       the update task that applies to the plugin, or null
     * @param pluginInfo the checked plugin, or null with code 0
     * @param error      why nothing was found, or null
     */
    void onCheckResult(int resultCode, @Nullable PluginUpdateBean task, @Nullable WLCGPluginInfo pluginInfo, @Nullable String error);
}
