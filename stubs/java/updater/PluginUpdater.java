// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package updater;

import android.content.Context;

import com.welinkpaas.bridge.WLCGPluginInfo;
import com.welinkpaas.gamesdk.entity.WLPluginUpdate;
import com.welinkpaas.gamesdk.listener.WLPluginUpdateListener;

/** Base of the engine's plug-in updaters. */
public abstract class PluginUpdater {
    protected String logTag;

    public abstract void update(Context context, WLCGPluginInfo pluginInfo, WLPluginUpdate info, WLPluginUpdateListener callback);

    public abstract void rollback(Context context, WLCGPluginInfo pluginInfo, WLPluginUpdate info, WLPluginUpdateListener callback);
}
