/*
 * Lists upload command names, each paired with the string key that `key` exposes.
 */
package com.quadavio.cloud.core.model

enum class CloudUploadCommand(val key: String) {
    OnRequestLaunchInfo("onRequestLaunchInfo"),
    OnLoginResult("OnLoginResult"),
    OnPayResult("OnPayResult"),
    OnCloseUserCenter("OnCloseUserCenter"),
    OnOpenCustomService("OnOpenCustomService"),
    OnOpenGameProtocol("OnOpenGameProtocol"),
    OnGetUnreadMessageCount("OnGetUnreadMessageCount"),
    OnCloudBrowserEvent("OnCloudBrowserEvent"),
    OnCloudWebPortalEvent("OnCloudWebPortalEvent"),
    OnCloudBulletinEvent("OnCloudBulletinEvent"),
    OnInputMessage("OnInputMessage"),
    /**
     * Its key is "OnShareEvent", which differs from the constant name, so lookups by key must use
     * that string.
     */
    OnShareResult("OnShareEvent"),
    OnGetSafeArea("OnGetSafeArea"),
    OnGetGamepad("OnGetGamepad");
}
