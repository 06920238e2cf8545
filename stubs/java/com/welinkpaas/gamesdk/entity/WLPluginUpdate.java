// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welinkpaas.gamesdk.entity;

/** A plug-in file offered for update or rollback: its name, version code and path. */
public class WLPluginUpdate {
    private final String pluginName;
    private final long versionCode;
    private final String pluginPath;

    public WLPluginUpdate(String pluginName, long versionCode, String pluginPath) {
        this.pluginName = pluginName;
        this.versionCode = versionCode;
        this.pluginPath = pluginPath;
    }

    public String getPluginName() { return pluginName; }

    public long getVersionCode() { return versionCode; }

    public String getPluginPath() { return pluginPath; }
}
