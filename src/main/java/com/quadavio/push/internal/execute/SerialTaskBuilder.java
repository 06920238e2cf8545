/*
 * Process-wide factory that turns a subscribe request into a SerialTask named after the request
 * key, with priority 0. The nested holder class creates the single instance on the first
 * getInstance call.
 */
package com.quadavio.push.internal.execute;

import android.text.TextUtils;

import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;

public class SerialTaskBuilder {

    private volatile static SerialTaskBuilder sInstance;

    private SerialTaskBuilder() {
    }

    public static SerialTaskBuilder getInstance() {
       return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder{
        private static final SerialTaskBuilder INSTANCE = new SerialTaskBuilder();
    }

    private long taskCounter = 0;

    /**
     * The counter rises on every build but only names requests with an empty key, so if the third
     * build has an empty key it yields serial_task_3; the lock keeps the increment and read
     * together across threads.
     */
    public SerialTask build(ChannelSubscribeInfo subscribe) {
        synchronized (this) {
            taskCounter++;
            String taskName;
            if (TextUtils.isEmpty(subscribe.key)) {
                taskName = TASK_PREFIX + taskCounter;
            } else {
                taskName = TASK_PREFIX + subscribe.key;
            }
            return new SerialTask(subscribe, taskName, 0);
        }
    }

    private static final String TASK_PREFIX = "serial_task_";
}
