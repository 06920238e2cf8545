/*
 * Sets up the push SDK with the SDK's environment, application and region, then subscribes one
 * push topic for each configured bulletin type. Each push message for a type starts a push-sourced
 * bulletin info request for that type through BulletinRequestManager.
 */
package com.quadavio.bulletin.request;

import android.text.TextUtils;

import com.quadavio.bulletin.BulletinConfigManager;
import com.quadavio.bulletin.BulletinSdk;
import com.quadavio.bulletin.bean.BulletinTarget;
import com.quadavio.push.NotificationSDK;
import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.webviewcore.log.ULog;

import java.util.HashMap;

public class BulletinPushManager {

    private static final String PUSH_TYPE_PREFIX = "Bulletin_";
    public static void initPushChannel() {
        NotificationSDK.getInstance().setEnvironment(BulletinSdk.env);
        NotificationSDK.getInstance().init(BulletinSdk.application, BulletinSdk.region);
        String notificationCode = BulletinConfigManager.getBulletinConfig().notificationCode;
        // The push SDK is still initialised when no notification code is set; only the per-type
        // subscriptions are skipped.
        if (TextUtils.isEmpty(notificationCode)) {
            return;
        }

        for (BulletinTarget target : BulletinConfigManager.getBulletinConfig().bulletinList) {
            // 每个 type 一个 push channel
            int type = target.type;
            // For example, type 3 gives the push type "Bulletin_3".
            String pushType = PUSH_TYPE_PREFIX + type;
            ULog.d("create type " + pushType + " push channel");
            final HashMap<String, Object> subscribeMap = new HashMap<>();
            subscribeMap.put("platform", "Android");
            subscribeMap.put("channel", BulletinSdk.channel);
            int subPlatform = 0;
            String extra = "";
            NotificationSDK.getInstance().subscribe(notificationCode, pushType, subscribeMap, subPlatform, extra, new NotificationMessageCallback() {
                @Override
                public void onMessage(String message) {
                    ULog.d("receive push message, type: " + type);
                    // The message text is ignored; only the captured type decides what is
                    // requested.
                    BulletinRequestManager.getInstance().requestBulletinInfo(new BulletinRequestManager.BulletinRedDotRequest(type, BulletinRequestManager.RequestSource.PUSH_REQUEST));
                }
            });
        }
    }

}
