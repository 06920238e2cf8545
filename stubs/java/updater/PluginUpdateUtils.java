// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package updater;

import com.welink.utils.log.WLLog;
import com.welinkpaas.bridge.WLCGPluginInfo;
import com.welinkpaas.gamesdk.entity.WLPluginUpdate;
import com.welinkpaas.gamesdk.entity.WLPluginUpdateResult;
import com.welinkpaas.gamesdk.listener.WLPluginUpdateListener;

public final class PluginUpdateUtils {
    public static final String TAG = "WLCG-plugin-update";
    /** Result code of a plug-in update that did not install. */
    public static final int RESULT_FAILED = 220;

    private PluginUpdateUtils() {}

    /** Logs the failure and hands the listener a failed result carrying the error code and text. */
    public static void notifyFailure(WLPluginUpdate info, WLCGPluginInfo pluginInfo, int errorCode, String errorMsg, WLPluginUpdateListener callback) {
        WLLog.e(TAG, "plugin update failed, code=" + errorCode + " " + errorMsg);
        if (callback == null) {
            return;
        }
        WLPluginUpdateResult result = new WLPluginUpdateResult(info.getPluginName(), RESULT_FAILED);
        result.errorCode = errorCode;
        result.extraMsg = errorMsg;
        result.fromVersionName = pluginInfo.getPluginVersion();
        result.fromVersionCode = String.valueOf(pluginInfo.getPluginVersionCode());
        callback.onUpdateResult(result);
    }
}
