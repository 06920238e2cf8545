/*
 * Keeps an insertion-ordered list of SerialTask objects built from subscribe requests. The
 * scheduler peeks the head with getNext and removes it explicitly, so the same head comes back on
 * every call until remove is called. The size and summed waiting time report on the backlog. The
 * class has no locking of its own.
 */
package com.quadavio.push.internal.execute;

import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;

import java.util.LinkedList;
import java.util.List;

public class SerailTaskQueue {

    private static final String TAG = "SerailTaskQueue";

    private final List<SerialTask> mSerialTasks = new LinkedList<>();

    /**
     * Null requests are ignored; each other request gets a fresh task from the builder, appended
     * at the tail, and stamping the enqueue time also resets the task's status to WAITING.
     */
    public void insertTask(ChannelSubscribeInfo subscribe) {
        if (subscribe == null) return;
        SerialTask serialTask = SerialTaskBuilder.getInstance().build(subscribe);
        mSerialTasks.add(serialTask);
        serialTask.recordEnqueueTime();
    }

    public SerialTask getNext() {
        return mSerialTasks.isEmpty() ? null : mSerialTasks.get(0);
    }

    public void remove(SerialTask serialTask) {
        mSerialTasks.remove(serialTask);
    }

    /**
     * Waiting tasks count up to now and started ones up to their execute stamp, so two tasks
     * queued 3 s and 1 s ago and still waiting sum to about 4000 ms.
     */
    public long getCurrentWaitingTime() {
        long totalWaitingTime = 0;
        for (SerialTask task : mSerialTasks) {
            totalWaitingTime += task.getWaitingTime();
        }
        return totalWaitingTime;
    }

    public int getTaskNum() {
        return mSerialTasks.size();
    }

    public boolean isEmpty() {
        return mSerialTasks.isEmpty();
    }

    public void clear() {
        mSerialTasks.clear();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // An empty queue prints only its size; otherwise each task's name, type, id, status and
        // run count follow.
        if(mSerialTasks.isEmpty()){
            sb.append("SerailTaskQueue[size=0]");
        }else{
            sb.append("SerailTaskQueue[size=").append(mSerialTasks.size()).append("],");
            sb.append("[list:");
            for(SerialTask task : mSerialTasks){
                sb.append("serialTask[");
                sb.append("name=").append(task.name).append(",");
                sb.append("type=").append(task.type).append(",");
                sb.append("id=").append(task.id).append(",");
                sb.append("state=").append(task.status.name()).append(",");
                sb.append("runTimes=").append(task.runTimes);
                sb.append("],");
            }
        }
        return sb.toString();
    }
}
