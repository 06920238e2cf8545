// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welinkpaas.gamesdk.listener;

import com.welinkpaas.gamesdk.entity.WLPluginUpdateResult;

public interface WLPluginUpdateListener {
    void onUpdateResult(WLPluginUpdateResult result);
}
