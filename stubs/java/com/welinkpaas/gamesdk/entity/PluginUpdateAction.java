// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welinkpaas.gamesdk.entity;

/** One plug-in update action as the engine reports it. */
public class PluginUpdateAction {
    private int type;
    private int installState;
    private String msg;
    private String oldVersion;

    public void setType(int type) { this.type = type; }

    public void setInstallState(int installState) { this.installState = installState; }

    public void setMsg(String msg) { this.msg = msg; }

    public void setOldVersion(String oldVersion) { this.oldVersion = oldVersion; }
}
