/* Stand-in for the Bilibili dynamic share SDK (com.bilibili.bplus.followingshare), which Maven Central does
 * not serve. Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.bilibili.bplus.followingshare;

public interface DynamicShareListener {
    void onShareSuccess();

    void onShareFailed(int code, String msg);

    void onShareCancel();
}
