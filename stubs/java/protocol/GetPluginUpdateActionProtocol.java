// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package protocol;

import android.content.Context;

import com.welinkpaas.gamesdk.entity.PluginUpdateAction;

/** Hands out the engine's current plug-in update action (one per engine run). */
public class GetPluginUpdateActionProtocol {
    private PluginUpdateAction action;

    public synchronized PluginUpdateAction getPluginUpdateAction(Context context) {
        if (action == null) {
            action = new PluginUpdateAction();
        }
        return action;
    }
}
