// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welinkpaas.bridge;

/** The engine plug-in as installed: name, version, version code, base version code and file. */
public class WLCGPluginInfo {
    private final String pluginName;
    private final String pluginVersion;
    private int pluginVersionCode;
    private final int pluginBaseVersionCode;
    private final String pluginPath;

    public WLCGPluginInfo(String pluginName, String pluginVersion, int pluginVersionCode, int pluginBaseVersionCode, String pluginPath) {
        this.pluginName = pluginName;
        this.pluginVersion = pluginVersion;
        this.pluginVersionCode = pluginVersionCode;
        this.pluginBaseVersionCode = pluginBaseVersionCode;
        this.pluginPath = pluginPath;
    }

    public String getPluginName() { return pluginName; }

    public String getPluginVersion() { return pluginVersion; }

    public int getPluginVersionCode() { return pluginVersionCode; }

    public void setPluginVersionCode(int pluginVersionCode) { this.pluginVersionCode = pluginVersionCode; }

    public int getPluginBaseVersionCode() { return pluginBaseVersionCode; }

    public String getPluginPath() { return pluginPath; }
}
