/* Stand-in for the Bilibili dynamic share SDK (com.bilibili.bplus.followingshare), which Maven Central does
 * not serve. Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.bilibili.bplus.followingshare.api.entity;

public class AppInfo {
    public final String appKey;
    public final String appSecret;

    public AppInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }
}
