/*
 * Holds one player's identity and channel strings plus a per-instance sequence counter, with plain
 * getters and setters that do no checking.
 */
package com.quadavio.eventlog.utils;

public class PropertiesInfo {
    private String appId;
    private String user_id;
    private String character_id;
    private String server_id;
    private String channel1;
    private String channel2;
    /**
     * The two third-party IDs can be set here, but this class has no getter for them.
     */
    private String appsFlayerId;
    private String fireBaseInstanceId;

    /**
     * Starts at 0 for each instance and only grows through addSeq; there is no reset, and an
     * increment past Integer.MAX_VALUE wraps to a negative value.
     */
    private int seq = 0;

    public String getAppId() {
        return appId;
    }

    public String getChannel1() {
        return channel1;
    }

    public String getChannel2() {
        return channel2;
    }

    public String getCharacter_id() {
        return character_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getUser_id() {
        return user_id;
    }


    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public void setChannel1(final String channel1) {
        this.channel1 = channel1;
    }

    public void setChannel2(final String channel2) {
        this.channel2 = channel2;
    }

    public void setCharacter_id(final String character_id) {
        this.character_id = character_id;
    }

    public void setServer_id(final String server_id) {
        this.server_id = server_id;
    }

    public void setUser_id(final String user_id) {
        this.user_id = user_id;
    }

    public void setAppsFlayerId(final String appsFlayerId) {
        this.appsFlayerId = appsFlayerId;
    }

    public void setFireBaseInstanceId(final String fireBaseInstanceId) {
        this.fireBaseInstanceId = fireBaseInstanceId;
    }

    public void addSeq() {
        seq++;
    }

    public int getSeq() {
        return this.seq;
    }
}
