// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welinkpaas.bridge.entity;

/** What a game start is asked with: the dispatch message and the player id. */
public class StartGameEntity {
    public String sdkMsg;
    public String onlineUserId;
    private boolean openChannelEncrypt;

    public String getSdkMsg() { return sdkMsg; }

    public void setSdkMsg(String sdkMsg) { this.sdkMsg = sdkMsg; }

    public String getOnlineUserId() { return onlineUserId; }

    public void setOnlineUserId(String onlineUserId) { this.onlineUserId = onlineUserId; }

    public boolean isOpenChannelEncrypt() { return openChannelEncrypt; }

    public void setOpenChannelEncrypt(boolean openChannelEncrypt) { this.openChannelEncrypt = openChannelEncrypt; }
}
