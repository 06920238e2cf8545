// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
// The hosts are this project's stand-in names; stubs/server answers them.
package com.welink.solid.entity.constant;

public final class WLCGSDKUrlConstant {
    public static final String PING_URL = "https://sdk-update.cloudgame-engine.example";
    public static final String PING_URL_BACKUP = "https://sdk-update-backup.cloudgame-engine.example";

    private WLCGSDKUrlConstant() {}
}
