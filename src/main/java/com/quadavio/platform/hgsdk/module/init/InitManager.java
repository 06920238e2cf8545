/*
 * Starts the SDK's subsystems in one fixed sequence from a single shared instance. init runs the
 * scan, verification, network and event-log setup and records the app code. It then registers a
 * listener with the config manager before asking it to load configuration, so the listener is in
 * place for that load. Device id setup and the optional third-party plugin follow.
 */
package com.quadavio.platform.hgsdk.module.init;

import android.content.Context;

import com.quadavio.platform.hgsdk.base.IHGThirdPlugin;
import com.quadavio.platform.hgsdk.base.ThirdPluginFactory;
import com.quadavio.platform.hgsdk.config.HGConfigManagerV2;
import com.quadavio.platform.hgsdk.config.HGSDKClientConfigV2;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.http.NetworkService;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.DevicesUtils;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.scan.ScanSDK;
import com.quadavio.tapinit.TapTapInitManager;

public class InitManager {

    private static final String TAG = "InitManager";

    private InitManager() {
    }

    private void log(String info) {
        ULog.i(TAG, info);
    }

    private void error(String info, Throwable e) {
        ULog.e(TAG, info, e);
    }

    /**
     * The holder class is loaded only on first call, giving lazy creation that the JVM makes
     * thread-safe without locking.
     */
    public static InitManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context, String appCode) {
        ScanSDK.getInstance().init(context);
        ScanSDK.getInstance().setLanguageType("zh-cn");
        GT4VerifyManager.getInstance().init(context);
        NetworkService.getInstance().init();
        SDKConfig.getInstance().setAppCode(appCode);
        EventLogManager.getInstance().init(context, appCode);

        // The callback ignores the success flag. On a TapTap package it starts TapTap core setup
        // on a new thread and stores the result in SDKConst.isTapTapInit, which keeps its earlier
        // value if setup throws.
        HGConfigManagerV2.INSTANCE.addLocalConfigLoadListener(
            success -> {
                EventLogManager.getInstance().addSubPackageId();
                if(HGSDKClientConfigV2.INSTANCE.isTapTapPackage()){
                    new Thread(() -> {
                        try {
                            SDKConst.isTapTapInit = TapTapInitManager.INSTANCE.initTapTapCore(context);
                            log("[TapLogin] init result:" + SDKConst.isTapTapInit);
                        } catch (Throwable e) {
                            error("[TapLogin] init taptap exception: ", e);
                        }
                    }).start();
                }
            }
        );

        HGConfigManagerV2.INSTANCE.initConfig(context, "init");
        DevicesUtils.getInstance().initMd5DeviceId(context);
        // No plugin may be configured, in which case this step is skipped.
        IHGThirdPlugin thirdPlugin = ThirdPluginFactory.getThirdPlugin(context);
        if (thirdPlugin != null) {
            thirdPlugin.init(context);
        }
    }

    private static class Holder {
        private static final InitManager INSTANCE = new InitManager();
    }
}
