// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welink.utils;

public final class WLCGTAGUtils {
    public static final WLCGTAGUtils INSTANCE = new WLCGTAGUtils();

    private WLCGTAGUtils() {}

    public String buildPluginLogTAG(String name) {
        return "WLCG-plugin-" + name;
    }
}
