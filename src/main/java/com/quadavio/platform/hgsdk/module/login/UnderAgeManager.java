/*
 * Runs the anti-addiction check: startTime posts a message every 5 seconds to a Handler, which
 * asks ServerTimeToolV2 for a fresh server time and then shows the alert if the user is a minor
 * outside the permitted period. The shared onPause flag gates each tick: startCollect clears it
 * and clean or stopCollect set it. Both collect calls also log an event and, in SDK state 4, log
 * out on a new thread. stopTime ends the timer.
 */
package com.quadavio.platform.hgsdk.module.login;

import android.os.Handler;
import android.os.Message;

import com.quadavio.platform.hgsdk.ModuleManagement;
import com.quadavio.platform.hgsdk.config.ServerTimeToolV2;
import com.quadavio.platform.hgsdk.contants.SDKState;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 *  未成年限制检测
 */
public class UnderAgeManager {
    /**
     * 5000 milliseconds, used as the period of the timer in startTime.
     */
    private final int CHECK_TIME_SECOND = 1000 * 5;//5s

    private static UnderAgeManager s_Instance = new UnderAgeManager();
    public static synchronized UnderAgeManager getInstance() {
        return s_Instance;
    }

    private ScheduledExecutorService checkService;
    private ScheduledFuture<?> checkFuture;
    /**
     * Stays true until startCollect, so timer ticks before collection starts do nothing.
     */
    private boolean onPause = true;// onPause 默认为true

    public UnderAgeManager() {}

    private  static class CheckTimeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            ULog.i("Anti-addiction", "CheckTimeHandler:" + getInstance().onPause);
            if (!getInstance().onPause) {
                ServerTimeToolV2.INSTANCE.checkRequestTime((code, message) -> {
                    // Read again because the time request is asynchronous and stopCollect or clean
                    // may run before it answers.
                    if (!getInstance().onPause) {
                        boolean serverTimeInMinorPeriod2 = ServerTimeToolV2.INSTANCE.isServerTimeInMinorPeriod();
                        ULog.i("Anti-addiction", "CheckTimeHandler serverTimeInMinorPeriod:" + serverTimeInMinorPeriod2);
                        boolean isMinor = UserConfig.getInstance().getUserInfo().isMinor();
                        ULog.i("Anti-addiction", "CheckTimeHandler isMinor:" + isMinor);

                        // A minor triggers the alert only when the server time lies outside the
                        // minor period; adults never do.
                        if (isMinor && !serverTimeInMinorPeriod2) {
                            ModuleManagement.getInstance().showAntiAddictionAlert();
                        }
                    }
                });
            }
        }
    }
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * singleton at class load, so checks run on that thread.
     */
    private CheckTimeHandler handler = new CheckTimeHandler();

    public void startTime() {
        ULog.i("Anti-addiction", "startTime");
        // Any earlier timer is torn down first, so repeated calls never leave two schedules
        // firing.
        if (checkService != null) {
            checkService.shutdownNow();
            checkService = null;
        }
        if (checkFuture != null) {
            checkFuture.cancel(true);
            checkFuture = null;
        }
        checkService = Executors.newScheduledThreadPool(2);
        // Delay 0 means the first check fires at once; the pool thread only posts a message, and
        // the check itself runs on the handler's thread.
        checkFuture = checkService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;

                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }

        }, 0, CHECK_TIME_SECOND, TimeUnit.MILLISECONDS);
    }


    public void stopTime() {
        ULog.i("Anti-addiction", "stopTime");
        if (checkFuture != null) {
            checkFuture.cancel(true);
            checkFuture = null;
        }
        if (checkService != null) {
            checkService.shutdownNow();
            checkService = null;
        }
    }

    public void clean() {
        onPause = true;
    }

    public void startCollect() {
        ULog.i("Anti-addiction", "startCollect");
        onPause = false;

        HashMap<String,Object> propertyJson = new HashMap<>();
        EventLogManager.getInstance().track("hg_c_antiAddiction_start", propertyJson, "client");

        // When SDKState.State is 4, loginOut(1) runs on a new thread; stopCollect does the same
        // with loginOut(0).
        if (SDKState.State == 4) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginAction.getInstance().loginOut(1);
                }
            }).start();
        }
    }

    public void stopCollect() {
        onPause = true;
        ULog.i("Anti-addiction", "stopCollect");
        HashMap<String, Object> propertyJson = new HashMap<>();
        EventLogManager.getInstance().track("hg_c_antiAddiction_pause", propertyJson, "client");

        if (SDKState.State == 4) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginAction.getInstance().loginOut(0);
                }
            }).start();
        }
    }
}
