/*
 * Checks whether values that request headers depend on are cached, and defers a task until then.
 * Each Dependency checks its own value. runWhenReady runs the task at once on the calling thread
 * when all dependencies are ready, and otherwise posts it to a main-looper Handler.
 */
package com.quadavio.platform.hgsdk.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.statistic.EventLogManager;

public final class RequestHeaderReadyGate {

    public enum Dependency {
        EVENT_DEVICE_ID {
            @Override
            boolean isReady() {
                return !TextUtils.isEmpty(EventLogManager.getInstance().getCachedEventDeviceId());
            }
        };

        abstract boolean isReady();
    }

    private static final long RETRY_DELAY_MS = 500L;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private RequestHeaderReadyGate() {
    }

    /**
     * A null dependency counts as not ready here, whereas areAllReady skips null entries and
     * treats a null array as ready.
     */
    public static boolean isReady(Dependency dependency) {
        return dependency != null && dependency.isReady();
    }

    public static boolean areAllReady(Dependency... dependencies) {
        if (dependencies == null) {
            return true;
        }
        for (Dependency dependency : dependencies) {
            if (dependency != null && !dependency.isReady()) {
                return false;
            }
        }
        return true;
    }

    public static void runWhenReady(Runnable runnable, Dependency... dependencies) {
        if (runnable == null) {
            return;
        }
        if (areAllReady(dependencies)) {
            runnable.run();
            return;
        }
        // Not ready yet: run once on the main thread after a short delay, without checking again
        MAIN_HANDLER.postDelayed(runnable, RETRY_DELAY_MS);
    }
}
