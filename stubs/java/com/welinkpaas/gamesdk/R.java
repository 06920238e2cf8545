// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
// The string ids are pinned in src/main/res/values/public_plugin.xml (strings_plugin.xml holds them).
package com.welinkpaas.gamesdk;

public final class R {
    private R() {}

    public static final class string {
        public static final int wlplugin_pluginfile_not_accessable = 0x7f110e00;
        public static final int wlplugin_plugin_name_not_match = 0x7f110e01;
        public static final int wlplugin_is_not_wlcg_plugin = 0x7f110e02;
        public static final int wlplugin_plugin_version_not_match = 0x7f110e03;
        public static final int wlplugin_plugin_version_not_match2 = 0x7f110e04;
        public static final int wlplugin_available_space_not_enough = 0x7f110e05;
        public static final int wl_plugin_update_create_cache_dir_failed = 0x7f110e06;
        public static final int wl_plugin_available_space_not_enough = 0x7f110e07;

        private string() {}
    }
}
