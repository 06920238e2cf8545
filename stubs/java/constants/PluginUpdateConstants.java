// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package constants;

public final class PluginUpdateConstants {
    /** Folder under the app's cache dir where plug-in update files are downloaded. */
    public static final String CACHE_DIR_NAME = "wlcg_plugin_update";

    private PluginUpdateConstants() {}
}
