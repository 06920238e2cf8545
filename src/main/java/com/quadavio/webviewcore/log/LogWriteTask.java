/*
 * Producers call add, which only queues a record. One daemon thread, launched by start, takes
 * records in order and appends each to webviewlog.txt in the given folder. Records added before
 * start wait in the queue until the thread runs. Being a daemon, the thread does not keep the
 * process alive.
 */
package com.quadavio.webviewcore.log;

import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Appends queued log records to one file in the log folder, on one background thread. add() may
 * be called from any thread.
 */
public class LogWriteTask {
    private static final String TAG = "LogWriteTask";
    private final LinkedBlockingQueue<LogRecord> mLogQueue = new LinkedBlockingQueue<>();
    private final Thread mLogDispatcher;
    private boolean hasStarted;

    public LogWriteTask(String logDir) {
        mLogDispatcher = new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                try {
                    LogRecord logRecord = mLogQueue.take();
                    File file = new File(logDir, "webviewlog.txt");
                    file.getParentFile().mkdirs();
                    // The file is opened in append mode, and try-with-resources closes and flushes
                    // it after each record. The text is written as is, with no separator between
                    // records.
                    try (FileWriter fw = new FileWriter(file, true)) {
                        fw.write(logRecord.getLogText());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: ", e);
                }
            }
        }, TAG);
        mLogDispatcher.setDaemon(true);
    }

    /**
     * Call once; isStarted reports whether it was called.
     */
    public void start() {
        hasStarted = true;
        // Thread.start throws IllegalThreadStateException if called a second time.
        mLogDispatcher.start();
    }

    public boolean isStarted() {
        return hasStarted;
    }

    public void add(LogRecord logRecord) {
        // The queue is unbounded, so offer does not block. A null record throws
        // NullPointerException.
        mLogQueue.offer(logRecord);
    }
}
