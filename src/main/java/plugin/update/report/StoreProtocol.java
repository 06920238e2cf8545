/*
 * Reads a string the host app saved for the engine from the private shared preferences file named
 * STORE_NAME. It returns null when the key was never written. Each call opens the preferences
 * through the given context; nothing is cached here.
 */
package plugin.update.report;

import android.content.Context;

/**
 * The cloud-game store: values the host app saved for the engine (app_packagename,
 * app_environment, app_device_id), kept in the shared preferences named STORE_NAME.
 */
public final class StoreProtocol {
    public static final String STORE_NAME = "wlcg_store";

    public String getValue(Context context, String key) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
