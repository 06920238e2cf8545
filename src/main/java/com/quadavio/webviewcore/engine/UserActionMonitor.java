/*
 * Process-wide monitor that collects the pages reported as active while a listener is set and at
 * least one recorder is running. Once per interval, on the main thread, it hands each non-empty
 * batch to the listener. All state is static and guarded by one lock; onTick copies and clears the
 * batch under the lock, then calls the listener outside it. Going to the background cancels the
 * pending tick. Returning resumes the remaining delay, or drops the batch and starts a full
 * interval if the absence lasted at least one interval.
 */
package com.quadavio.webviewcore.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.quadavio.webviewcore.bean.ActivePage;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.log.ULog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 通用的用户行为监听器, 每个tick周期内用户访问的页面传递给监听器
 */
public class UserActionMonitor {

    private static final String TAG = "UserActionMonitor";

    private static final Object LOCK = new Object();

    private static final long DEFAULT_INTERVAL_MS = 60 * 1000;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable lets removeCallbacks cancel exactly the tick that was posted.
     */
    private static final Runnable tickRunnable = UserActionMonitor::onTick;

    private static final LinkedList<ActivePage> activePages = new LinkedList<>();
    private static UserActionListener listener;

    /**
     * Holds recorders started minus recorders stopped, floored at zero so that an extra stop
     * cannot make it negative.
     */
    private static int activeRecorderCount = 0;
    private static boolean timing = false;
    private static boolean appInForeground = true;
    private static boolean pausedByBackground = false;
    private static long backgroundStartTime = 0L;
    /**
     * Elapsed-realtime moment when the pending tick is due; it is used to compute the remaining
     * delay after a short background period.
     */
    private static long nextTickTime = 0L;

    public static void setListener(UserActionListener listener) {
        synchronized (LOCK) {
            // Clearing the listener resets all timer state and cancels any pending tick, including
            // one left paused by the background.
            if (listener == null) {
                UserActionMonitor.listener = null;
                resetLocked();
                return;
            }
            UserActionMonitor.listener = listener;
            updateTimerStateLocked();
        }
    }

    public static boolean isListenerRegister() {
        synchronized (LOCK) {
            return listener != null;
        }
    }

    public static void onRecorderStarted() {
        synchronized (LOCK) {
            activeRecorderCount++;
            ULog.d(TAG, "recorder started, active count: " + activeRecorderCount);
            updateTimerStateLocked();
        }
    }

    public static void onRecorderStopped() {
        synchronized (LOCK) {
            activeRecorderCount = Math.max(0, activeRecorderCount - 1);
            ULog.d(TAG, "recorder stopped, active count: " + activeRecorderCount);
            updateTimerStateLocked();
        }
    }

    /**
     * 收集停留记录
     *
     * @param page 页面信息
     */
    public static void notifyPageActive(ActivePage page) {
        if (page == null) return;
        synchronized (LOCK) {
            // Pages reported while the timer is off or the app is in the background are ignored,
            // so a batch holds only foreground activity.
            if (!timing || !appInForeground) return;
            // Only consecutive duplicates collapse: A, A, B, A is stored as A, B, A. On an empty
            // list peekLast gives null, so the first page is always added.
            if (!page.equals(activePages.peekLast())) {
                ULog.d(TAG, "add active page: " + page);
                activePages.add(page);
            }
        }
    }

    private static void updateTimerStateLocked() {
        boolean shouldRunTimer = listener != null && activeRecorderCount > 0;
        // Starting also needs the foreground; while in the background, the start waits until
        // onAppForeground calls back here. Stopping does not depend on the foreground.
        if (shouldRunTimer && appInForeground && !timing) {
            timing = true;
            activePages.clear();
            scheduleNextTickLocked(getInterval());
            ULog.d(TAG, "timer started, interval: " + getInterval());
        } else if (!shouldRunTimer && timing) {
            timing = false;
            // Clearing the pause flag sends a later foreground event down the plain re-evaluation
            // path.
            pausedByBackground = false;
            mainHandler.removeCallbacks(tickRunnable);
            activePages.clear();
            ULog.d(TAG, "timer stopped");
        }
    }

    private static void onTick() {
        UserActionListener listener;
        List<ActivePage> activePagesCopy;
        synchronized (LOCK) {
            // A tick that arrives after a pause or a stop does nothing and is not rescheduled.
            if (!timing || !appInForeground) return;
            listener = UserActionMonitor.listener;
            // The snapshot is taken under the lock, so the listener gets a read-only list that
            // later notifyPageActive calls cannot change.
            activePagesCopy = Collections.unmodifiableList(new ArrayList<>(activePages));
            activePages.clear();
            // The next tick is scheduled before the listener runs, so a throwing listener does not
            // stop the timer. The interval is read again on each tick, so a config change applies
            // from the next one.
            scheduleNextTickLocked(getInterval());
        }

        if (listener != null) {
            try {
                if (!activePagesCopy.isEmpty()) {
                    ULog.d(TAG, "notify active pages: " + activePagesCopy.size());
                    listener.onTime(activePagesCopy);
                } else {
                    ULog.d(TAG, "on tick but no active page");
                }
            } catch (Exception e) {
                ULog.e(TAG, "user action listener exception: " + e);
            }
        }
    }

    private static long getInterval() {
        long interval = WebViewConfig.getCoreConfig().userActionNotifyInterval;
        // A configured value of zero or less falls back to 60 000 ms.
        return interval > 0 ? interval : DEFAULT_INTERVAL_MS;
    }

    public static void onAppBackground() {
        synchronized (LOCK) {
            // Repeated background events are ignored, which keeps the first backgroundStartTime.
            if (!appInForeground) return;
            appInForeground = false;
            if (timing) {
                pausedByBackground = true;
                backgroundStartTime = SystemClock.elapsedRealtime();
                mainHandler.removeCallbacks(tickRunnable);
                ULog.d(TAG, "timer paused by background");
            }
        }
    }

    public static void onAppForeground() {
        synchronized (LOCK) {
            if (appInForeground) return;
            appInForeground = true;
            if (!pausedByBackground) {
                updateTimerStateLocked();
                return;
            }

            pausedByBackground = false;
            long now = SystemClock.elapsedRealtime();
            long backgroundDuration = now - backgroundStartTime;
            long interval = getInterval();
            // Example: with a 60 000 ms interval and a 90 000 ms absence, the old batch is dropped
            // and a full 60 000 ms wait restarts, rather than firing at once.
            if (backgroundDuration >= interval) {
                activePages.clear();
                if (listener != null && activeRecorderCount > 0) {
                    timing = true;
                    scheduleNextTickLocked(interval);
                    ULog.d(TAG, "timer resumed after long background, drop active pages, duration: " + backgroundDuration);
                } else {
                    timing = false;
                    nextTickTime = 0L;
                }
                return;
            }

            if (timing && listener != null && activeRecorderCount > 0) {
                // Example: if the tick is due at 100 000 and the app returns at 80 000, the tick
                // fires after 20 000 ms. A due time already passed is clamped to zero, so the tick
                // fires at once.
                long remaining = Math.max(0L, nextTickTime - now);
                scheduleNextTickLocked(remaining);
                ULog.d(TAG, "timer resumed, background duration: " + backgroundDuration + ", remaining: " + remaining);
            } else {
                updateTimerStateLocked();
            }
        }
    }

    private static void scheduleNextTickLocked(long delay) {
        // Negative delays become zero. Removing any earlier tick first keeps at most one tick
        // pending.
        long normalizedDelay = Math.max(0L, delay);
        nextTickTime = SystemClock.elapsedRealtime() + normalizedDelay;
        mainHandler.removeCallbacks(tickRunnable);
        mainHandler.postDelayed(tickRunnable, normalizedDelay);
    }

    private static void resetLocked() {
        timing = false;
        pausedByBackground = false;
        backgroundStartTime = 0L;
        nextTickTime = 0L;
        mainHandler.removeCallbacks(tickRunnable);
        activePages.clear();
        ULog.d(TAG, "monitor reset");
    }

}
