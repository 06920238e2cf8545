package com.quadavio.adtrack.base;

import android.content.Context;

import com.quadavio.adtrack.trackUtil.BaseParams;
import com.quadavio.adtrack.trackUtil.EventType;

import java.util.Map;

/**
 * Contract each tracking plugin implements. init takes any Context, not only an Activity, and
 * returns an int status.
 */
abstract public class BasePlugin {

    /**
     * 初始化
     * @param context
     * @return
     */
    abstract public int init(Context context);

    /**
     * 发送广播
     * @param code
     * @param params
     */
    abstract public void sdkBroadCast(int code, Map<String, Object> params);

    /**
     * 设置信息广播监听
     * @param listener
     */
    abstract public void setBroadListener(BroadListener listener);

    /**
     * 触发预设事件
     * @param type
     * @param params
     */
    abstract public void trackPresetEvent(EventType type, BaseParams params);

    /**
     * 触发自定义事件
     * @param eventName
     * @param params
     */
    abstract public void trackCustomEvent(String eventName, Map<String, Object> params);
}
