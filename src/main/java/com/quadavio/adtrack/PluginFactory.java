/*
 * Holds the plugins that reflection finds at construction and passes each call to all of them, in
 * PLUGIN_CLASSES order. init gives every plugin the same BroadListener before initializing it, so
 * a callback from any plugin is rebroadcast to all plugins, the sender included. Names whose class
 * is absent are skipped. The list can therefore be empty, and every fan-out then does nothing.
 */
package com.quadavio.adtrack;

import android.content.Context;

import com.quadavio.adtrack.base.BasePlugin;
import com.quadavio.adtrack.base.BroadListener;
import com.quadavio.adtrack.content.LogHelper;
import com.quadavio.adtrack.trackUtil.BaseParams;
import com.quadavio.adtrack.trackUtil.EventType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PluginFactory {
    /**
     * Each entry needs a public static no-arg createInstance method that returns a BasePlugin.
     */
    private static final String[] PLUGIN_CLASSES = {
            "com.quadavio.adtrack.generated.AdPlugin$$GDTPlugin",
            "com.quadavio.adtrack.generated.AdPlugin$$ByteDancePlugin",
            "com.quadavio.adtrack.generated.AdPlugin$$AppFlyersPlugin",
            "com.quadavio.adtrack.generated.AdPlugin$$FireBasePlugin",
            "com.quadavio.adtrack.generated.AdPlugin$$JiGuangPlugin"
    };
    // 插件列表
    private final List<BasePlugin> plugins = new ArrayList<>();
    // 回调监听
    private final BroadListener broadListener = new BroadListener() {
        @Override
        public void sendBroad(int broadType, Map<String, Object> params) {
            // 收到任一插件回调SDK函数
            LogHelper.Log(LogHelper.W_LOG, "get SendBroadCallback with:" + broadType);
            boardCast(broadType, params);
        }
    };


    public PluginFactory() {
        LogHelper.Log(LogHelper.W_LOG,"Plugin init");
        loadPlugins();
    }

    public void init(Context context) {
        LogHelper.Log(LogHelper.W_LOG, "plugins length" + plugins.size());
        for (BasePlugin basePlugin : plugins) {
            LogHelper.Log(LogHelper.W_LOG, "init");
            // The listener is attached before init so callbacks a plugin fires during its own init
            // still reach boardCast.
            basePlugin.setBroadListener(broadListener);
            basePlugin.init(context);
        }
    }

    public void trackPresetEvent(EventType eventType, BaseParams eventParams) {
        for (BasePlugin basePlugin : plugins) {
            basePlugin.trackPresetEvent(eventType, eventParams);
        }
    }

    public void trackCustomEvent(String eventName, Map<String, Object> properties) {
        for (BasePlugin basePlugin : plugins) {
            basePlugin.trackCustomEvent(eventName, properties);
        }
    }

    /**
     * 对内部插件进行广播
     */
    public void boardCast(int broadType, Map<String, Object> params) {
        // Runs on whatever thread calls it: the tracker's executor thread, or the thread a plugin
        // calls sendBroad from.
        LogHelper.Log(LogHelper.W_LOG, "get SendBroadCallback with:" + broadType);
        for (BasePlugin basePlugin : plugins) {
            basePlugin.sdkBroadCast(broadType, params);
        }
    }


    private void loadPlugins() {
        for (String pluginClassName : PLUGIN_CLASSES) {
            try {
                Class<?> clazz = Class.forName(pluginClassName);

                // 获取静态方法 createInstance
                Method method = clazz.getMethod("createInstance");

                // 调用该方法创建对象
                Object pluginInstance = method.invoke(null);

                if (pluginInstance instanceof BasePlugin) {
                    BasePlugin basePlugin = (BasePlugin) pluginInstance;
                    plugins.add(basePlugin);
                    System.out.println("Loaded plugin: " + pluginClassName);
                } else {
                    System.out.println("Skipped non-BasePlugin: " + pluginInstance.getClass().getName());
                }

            } catch (ClassNotFoundException e) {
                // A missing class means that channel is not bundled; it is logged and the loop
                // continues.
                System.out.println("No PluginRegistry found, maybe no plugin was included:" + pluginClassName);
            } catch (Exception e) {
                // Other reflection failures, such as a missing createInstance or an exception
                // thrown inside it, are printed and the next name is tried.
                e.printStackTrace();
            }
        }
    }
}
