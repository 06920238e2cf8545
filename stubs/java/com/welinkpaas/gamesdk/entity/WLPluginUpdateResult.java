// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welinkpaas.gamesdk.entity;

public class WLPluginUpdateResult {
    public String pluginName;
    public int updateResultCode;
    public int errorCode;
    public String extraMsg;
    public String fromVersionName;
    public String fromVersionCode;

    public WLPluginUpdateResult(String pluginName, int updateResultCode) {
        this.pluginName = pluginName;
        this.updateResultCode = updateResultCode;
    }
}
