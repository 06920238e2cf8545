// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
// The event type numbers (201 result, 202 action) are the stand-in's own.
package common;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.welink.utils.log.WLLog;
import com.welinkpaas.gamesdk.entity.PluginUpdateAction;
import com.welinkpaas.gamesdk.entity.WLPluginUpdateResult;

/** Sends plug-in update events on the engine's local event channel ("wlcg_event_action"). */
public final class GameEventReporter {
    public static final String TAG = "WLCG-game-event";
    private static final Gson GSON = new Gson();

    private GameEventReporter() {}

    public static void reportUpdateResult(Context context, int code, WLPluginUpdateResult result) {
        send(context, 201, code, GSON.toJson(result));
    }

    public static void reportUpdateAction(Context context, PluginUpdateAction action, boolean immediately, boolean clear) {
        send(context, 202, 0, GSON.toJson(action));
    }

    private static void send(Context context, int type, int code, String info) {
        WLLog.i(TAG, "event " + type + " code=" + code + " " + info);
        Intent intent = new Intent("wlcg_event_action");
        intent.putExtra("wlcg_event_type", type);
        intent.putExtra("wlcg_event_code", code);
        intent.putExtra("wlcg_event_info", info);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
