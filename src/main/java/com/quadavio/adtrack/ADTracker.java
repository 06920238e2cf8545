/*
 * Singleton front end that hands analytics calls to a PluginFactory on one background thread. init
 * marks the tracker ready right away and turns logging on for debuggable apps. It then queues Util
 * and plugin setup. Each track and lifecycle method returns early (NEED_INIT, or nothing) until
 * init has run. After that, each method queues its work on the same one-thread executor, so the
 * work runs after setup, in the order it was submitted. The DMA type can be changed only while it
 * is still NONE.
 */
package com.quadavio.adtrack;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.quadavio.adtrack.content.LogHelper;
import com.quadavio.adtrack.content.SDKContent;
import com.quadavio.adtrack.content.UserDmaType;
import com.quadavio.adtrack.content.Util;
import com.quadavio.adtrack.trackUtil.BaseParams;
import com.quadavio.adtrack.trackUtil.EventType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ADTracker {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ADTracker s_instance;
    private boolean isInit = false;
    private UserDmaType userDmaType = UserDmaType.NONE;
    /**
     * With one core thread and an unbounded queue, tasks run one at a time in submission order, so
     * plugin calls never overtake the init task.
     */
    private final ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);
    /**
     * Plugins are loaded by reflection when the singleton is built, on the thread that first calls
     * getInstance.
     */
    private final PluginFactory pluginFactory = new PluginFactory();

    public static ADTracker getInstance() {
        if (s_instance == null) {
            synchronized (ADTracker.class) {
                if (s_instance == null) {
                    s_instance = new ADTracker();
                }
            }
        }
        return s_instance;
    }

    public void setUserDmaType(UserDmaType dmaType) {
        // A value is accepted only while the current one is NONE, so passing NONE leaves it open
        // to a later set.
        if (this.userDmaType == UserDmaType.NONE) {
            this.userDmaType = dmaType;
            LogHelper.Log(LogHelper.W_LOG, "设置UserDMAType成功：" + userDmaType);
        } else {
            LogHelper.Log(LogHelper.W_LOG, "设置UserDMAType已被设置过为：" + userDmaType);
        }
    }

    public UserDmaType getUserDmaType() {
        return userDmaType;
    }

    public synchronized int init(Context context) {
        // Repeat calls report success without queueing setup again.
        if (isInit) {
            return SDKContent.STATUS_CODE.INIT_SUCCESS;
        }
        if (context != null) {
            // 通过ApplicationInfo的flags判断是否处于debug模式
            LogHelper.setIsPrint((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // isInit is set before the async setup finishes, so track calls right after init are
        // accepted and queued behind it rather than rejected.
        isInit = true;

        // 异步初始化
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 工具类初始化
                Util.init(context);
                // 渠道初始化
                pluginFactory.init(context);
            }
        });
        return SDKContent.STATUS_CODE.INIT_SUCCESS;
    }

    /**
     * 上报预制打点事件
     */
    public synchronized int trackPresetEvent(EventType eventType, BaseParams eventParams) {
        if (!isInit) {
            return SDKContent.STATUS_CODE.NEED_INIT;
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                pluginFactory.trackPresetEvent(eventType, eventParams);
            }
        });
        // 0 means the event was queued, not delivered; plugin errors inside the task never reach
        // the caller.
        return 0;
    }

    /**
     * 上报自定义打点事件
     */
    public synchronized int trackCustomEvent(String eventName, Map<String, Object> properties) {
        if (!isInit) {
            return SDKContent.STATUS_CODE.NEED_INIT;
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                pluginFactory.trackCustomEvent(eventName, properties);
            }
        });
        return 0;
    }

    public synchronized void onResume() {
        if (!isInit) {
            return;
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // An empty map rather than null, so every plugin receives a usable params object.
                pluginFactory.boardCast(SDKContent.BROAD_LISTENER_CODE.SEND_ON_RESUME, new HashMap<>());
            }
        });
    }

    public synchronized void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isInit) {
            return;
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                LogHelper.Log(LogHelper.W_LOG, "permission" + requestCode);
                // The three keys below are what plugins read for the permission broadcast.
                Map<String, Object> params = new HashMap<>();
                params.put("requestCode", requestCode);
                params.put("permissions", permissions);
                params.put("grantResults", grantResults);
                pluginFactory.boardCast(SDKContent.BROAD_LISTENER_CODE.SEND_PERMISSION, params);
            }
        });
    }
}
