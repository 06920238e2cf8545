/*
 * Appends log text to a file on one background thread. Callers put LogRecords on an unbounded
 * queue, and the LogDispatcher thread started by start() takes them in order. It maps every level
 * to the same pushlog.txt under the given directory and appends the text with no added newline.
 * Records added before start() wait in the queue until the dispatcher runs.
 */
package com.quadavio.push.utils.log;

import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class LogWriteTask {
    private static final String TAG = "LogWriteTask";
    private LinkedBlockingQueue<LogRecord> mLogQueue;
    private LogDispatcher mLogDispatcher;
    /**
     * Set by start() so callers can avoid starting the dispatcher twice; Thread.start on a started
     * thread throws IllegalThreadStateException.
     */
    private boolean hasStarted;

    public LogWriteTask(String logDir) {
        mLogQueue = new LinkedBlockingQueue<>();
        // The inner dispatcher is bound to this instance and shares the same queue object.
        mLogDispatcher = this.new LogDispatcher(mLogQueue, logDir);
    }

    public void start() {
        hasStarted = true;
        mLogDispatcher.start();
    }

    public boolean isStarted() {
        return hasStarted;
    }

    public void add(LogRecord logRecord) {
        try {
            // The queue is unbounded, so offer normally succeeds; only if it fails does a helper
            // thread wait on put to enqueue the record.
            if (!mLogQueue.offer(logRecord)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLogQueue.put(logRecord);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "run: ", e);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            Log.e(TAG, "add: ", e);
        }
    }

    public class LogDispatcher extends Thread {
        private static final String TAG = "LogDispatcher";
        private LinkedBlockingQueue<LogRecord> mLogQueue;
        private String mLogDir;

        private LogDispatcher(LinkedBlockingQueue<LogRecord> logQueue, String logDir) {
            this.mLogQueue = logQueue;
            this.mLogDir = logDir;
        }

        @Override
        public void run() {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // The loop has no exit: an interrupt is logged and waiting resumes, and only
                // another exception, caught outside, ends the thread.
                while (true) {
                    try {
                        LogRecord logRecord = mLogQueue.take();
                        // Each record opens, appends to and closes the file separately.
                        saveTextToFile(getLogFilePath(logRecord.getLogType()), logRecord.getLogText());
                    } catch (InterruptedException e) {
                        Log.e(TAG, "run: ", e);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "run: ", e);
            }
        }


        private String getLogFilePath(ULog.LogLevel logLevel) {
            String filePath = "";
            try {
                // A null level throws here and is caught, leaving the path "". saveTextToFile then
                // fails on the missing parent and logs it, so the record is dropped.
                switch (logLevel) {
                    case VERBOSE:
                    case DEBUG:
                    case INFO:
                    case WARN:
                    case ERROR:
                    case WTF:
                        // For example, a directory of /data/logs gives /data/logs/pushlog.txt.
                        filePath = String.format("%s/%s.txt", mLogDir, "pushlog");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "getLogFile: ", e);
            }
            return filePath;
        }

        private void saveTextToFile(String path, String text) {
            FileWriter fw = null;
            try {
                File file = new File(path);
                // Creates at most two missing levels, grandparent then parent, with mkdir. Paths
                // missing deeper directories fail when the file is created or opened, and the
                // error is logged.
                if (!new File(file.getParent()).exists()) {
                    File parent = new File(file.getParent());
                    if (!parent.exists()) {
                        File grand = new File(parent.getParent());
                        if (!grand.exists()) {
                            grand.mkdir();
                        }
                        parent.mkdir();
                    }
                    new File(file.getParent()).mkdir();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }

                // The true flag appends to existing content instead of replacing it.
                fw = new FileWriter(file, true);
                fw.write(text);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }
    }
}
