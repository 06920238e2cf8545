/*
 * Sends a "#beat" event through the EventSender on a repeating timer, with a random delay around a
 * base interval. The base is one minute until setNextBeatTime supplies the first server value.
 * Each beat that fires clears beatFuture, queues the event and schedules the next beat, so the
 * chain keeps itself going. stop() records the time the pending beat was due, and start() in
 * status 3 waits out only what is left of that delay.
 */
package com.quadavio.eventlog;

import com.quadavio.eventlog.utils.PropertiesInfo;
import com.quadavio.eventlog.utils.ScopePropertiesInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Emits a "#beat" event on a randomised interval. status: 0 never started, 1 running, 2 stopped
 * while a beat was being sent, 3 stopped with a pending beat whose remaining delay was saved.
 */
public class BeatTask {
    private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;


    private PropertiesInfo propertiesInfo;
    private EventSender msgSender;
    private HashMap<String, Object> globeProperties;

    /**
     * Base interval in milliseconds from the server. A value of 0 means none has been received
     * yet, and it is also what lets setNextBeatTime accept a value.
     */
    private long NEXT_BEAT_TIME_FACTOR = 0L;
    private static final long BEAT_DEFAULT_INTERVAL_MILLISECONDS = 60 * 1000;
    private int status = 0;
    private long expectedNextBeatTime = 0;
    private ScheduledFuture<?> beatFuture = null;
    private ScheduledFuture<?> beatTimeoutFuture = null;
    private boolean isOpenBeat = false;


    private final WeakReference<EventLog> ownerRef;

    public BeatTask(ScheduledThreadPoolExecutor scheduledThreadPoolExecutor, HashMap<String, Object> globeProperties, PropertiesInfo propertiesInfo, EventLog eventLog) {
        this.scheduledThreadPoolExecutor = scheduledThreadPoolExecutor;
        this.propertiesInfo = propertiesInfo;
        this.globeProperties = globeProperties;
        this.ownerRef = new WeakReference<>(eventLog);
    }

    public void startBeat(boolean isOpenBeat) {
        this.isOpenBeat = isOpenBeat;
        // Without a server interval the start is deferred, and setNextBeatTime calls start() once
        // the interval arrives.
        if (isOpenBeat && NEXT_BEAT_TIME_FACTOR != 0) {
            start();
        }

    }

    public void start() {
        long time = getNextBeatTime();

        if (1 == status) {
            //已经开始
            return;
        } else if (2 == status) {
            //已经停止，并一直没有重启过
            status = 1;
            // A beat is being sent and its run() will schedule the next one, so only the flag is
            // restored here.
            return;
        } else if (0 == status) {
            //刚刚调用
            status = 1;
            scheduleBeat(time);
            return;
        }
        //已经停止了一段时间
        long currentTime = System.currentTimeMillis();
        long delay = 0;
        // The delay is clamped to 0 when the saved time has passed, so an overdue beat fires at
        // once. For example, a beat due 5000 ms after stop, resumed 7000 ms later, gets delay 0.
        if (expectedNextBeatTime > currentTime)
            delay = expectedNextBeatTime - currentTime;
        status = 1;
        scheduleBeat(delay);
    }

    public void stop() {
        // A null future here means run() has cleared it and not yet scheduled the next beat, so
        // there is nothing to cancel.
        if (beatFuture == null) {
            if (1 == status) {
                status = 2;
            }
            return;
        }
        status = 3;
        long delay = beatFuture.getDelay(TimeUnit.MILLISECONDS);
        expectedNextBeatTime = System.currentTimeMillis() + delay;
        // cancel(false) does not interrupt a beat that has already begun.
        beatFuture.cancel(false);
        beatFuture = null;
    }

    public void updateProperties(HashMap<String, Object> props, PropertiesInfo propertiesInfo) {
        globeProperties = props;
        this.propertiesInfo = propertiesInfo;
    }

    private long getNextBeatTime() {
        long endBase = NEXT_BEAT_TIME_FACTOR == 0L ? BEAT_DEFAULT_INTERVAL_MILLISECONDS
                : NEXT_BEAT_TIME_FACTOR;
        // Returns 0.5 to just under 1.5 times the base. With the 60000 ms default that is 30000 to
        // just under 90000 ms.
        return (long) ((new Random().nextDouble() + 0.5) * endBase);
    }

    public void setNextBeatTime(long seconds) {
        // Only the first server value is kept. For example, next = 30 sets a 30000 ms base, and
        // later values are ignored.
        if (NEXT_BEAT_TIME_FACTOR == 0L) {
            NEXT_BEAT_TIME_FACTOR = seconds * 1000L;
            if (isOpenBeat) {
                start();
            }
        }
    }

    public void setMsgSender(EventSender msgSender) {
        this.msgSender = msgSender;
    }

    private void scheduleBeat(long time) {

        this.beatFuture = scheduledThreadPoolExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // Cleared first so that a stop() during sending takes the status-2 path instead of
                // cancelling a future that has already run.
                beatFuture = null;
                EventLog eventLog = ownerRef.get();

                ScopePropertiesInfo scopePropertiesInfo = EventLog.getScopePropertiesInfo();
                // The owner is held weakly. Once it has been collected, the beat is built as a
                // non-app-instance event.
                boolean isAppInstance = eventLog != null && eventLog.isAppInstance();
                final JSONObject eventJson = EventClass.getInstance().track("#beat", globeProperties, null, propertiesInfo, scopePropertiesInfo, isAppInstance);

                // Type 0 marks a beat. The store deletes any queued type-0 row on insert, so at
                // most one beat waits to be sent.
                msgSender.addEvent(0, eventJson.toString());

                scheduleBeat(getNextBeatTime());
            }
        }, time, TimeUnit.MILLISECONDS);

    }
}
