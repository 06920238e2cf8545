// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welinkpaas.gamesdk.entity;

/** One update task of the engine's update server (JSON). */
public class PluginUpdateBean {
    public String id;
    public Object sdkUpdatePackage;
    public int systemType;
    public int status;
    public int baseVersionCode;
    public String tenantId;
    public String gamePackageName;
    public String packageEnv;
    public String deviceOsVersion;
}
