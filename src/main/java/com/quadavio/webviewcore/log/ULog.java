/*
 * Static logging facade that sends each message to Android logcat and, once init has started a
 * LogWriteTask, also queues a formatted line for that task to write under the app's external cache
 * directory. Callers should run init(Context) once first; until then mLogWriteTask is null, so
 * messages reach only logcat. Every public overload funnels into doLog, which finds the caller's
 * file, method and line from the stack, builds the tag and hands a LogRecord from buildMessage to
 * the task. The sDebug flag gates the d, p, v, w and wtf overloads, while e and i always log.
 */
package com.quadavio.webviewcore.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The log utility that provides function of writing log to file
 *
 */
public final class ULog {

    /**
     * The default tag for the log
     */
    public static final String LOG_TAG = "WebViewSdk";
    /**
     * The directory for storing the log file
     */
    private static final String LOG_DIR = "/u8web/log/";

    /**
     * Read to get the process name; the file holds the process's command line with NUL bytes
     * between arguments.
     */
    private static final String CMD_LINE_NAME = "/proc/self/cmdline";
    /**
     * Read buffer size in bytes; a longer command line is cut to its first 500 bytes.
     */
    private static final int PROCESS_NAME_LENGTH = 500;

    /**
     * Set by init to the external cache path plus LOG_DIR, and stays null if that directory is
     * unavailable.
     */
    private static String sLogDir;

    //未调用init初始化方法之前，没有需要写入的本地日志文件
    private static boolean sWriteLogToFile = true;

    /**
     * Gates d, p, v, w, wtf and printStackTrace; e and i ignore it.
     */
    private static boolean sDebug = false;

    /**
     * Non-null only after init gets a cache directory; doLog checks it before each queue call.
     */
    private static LogWriteTask mLogWriteTask;

    /**
     * Shared by buildMessage for every line's timestamp, down to milliseconds.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    /**
     * Private so the class is used only through its static members.
     */
    private ULog() {
    }

    /**
     * Set debug mode or release mode
     *
     * @param isDebug debug mode if true
     */
    public static void setDebug(boolean isDebug) {
        sDebug = isDebug;
    }

    /**
     * Get current mode, the value is set by method {@link #setDebug(boolean)}
     */
    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * Set whether write log to file
     *
     * @param writeLogToFile flag of write log to file
     */
    public static void setWriteLogToFile(boolean writeLogToFile) {
        // WTF-level messages are queued for the file even when this is false.
        sWriteLogToFile = writeLogToFile;
    }

    /**
     * Initialize this utility
     *
     * @param context The current context used to find the log file
     */
    public synchronized static void init(Context context) {
        // Repeat calls return here; the method is synchronized so two threads cannot both create
        // and start a task.
        if (hasInited()) {
            return;
        }

        // getExternalCacheDir returns null when shared storage is unavailable; init then leaves no
        // task, hasInited stays false and a later call can retry.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            Log.w(LOG_TAG, "init(): external cache dir unavailable");
            return;
        }
        // For a cache dir "/x/cache" this gives "/x/cache/u8web/log/", with a trailing slash.
        sLogDir = cacheDir.getPath() + LOG_DIR;
        // The result of mkdirs is not checked, so init carries on even if creation failed.
        checkAndCreateDirectories(sLogDir);

        Log.i(LOG_TAG, "init():sLogDir=" + sLogDir);

        mLogWriteTask = new LogWriteTask(sLogDir);
        mLogWriteTask.start();
    }

    /**
     * Check whether the initialization is done
     *
     * @return true if init, otherwise false
     */
    public static boolean hasInited() {
        // A task that exists but has not reported started still counts as not initialized.
        return mLogWriteTask != null && mLogWriteTask.isStarted();
    }


    /**
     * Check whether the path is valid, create directory for the msg if necessary
     *
     * @param logDir local log file dir
     */
    private static void checkAndCreateDirectories(String logDir) {
        if (TextUtils.isEmpty(logDir)) {
            return;
        }

        File file = new File(logDir);
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories.
            file.mkdirs();
        }
    }

    /**
     * All d overloads log only in debug mode and pass no throwable unless one is given.
     */
    public static void d(String tag, String msg) {
        if (sDebug) {
            doLog(LogLevel.DEBUG, tag, msg, null);
        }
    }

    public static void d(String msg) {
        if (sDebug) {
            doLog(LogLevel.DEBUG, LOG_TAG, msg, null);
        }
    }

    public static void d(String msg, Throwable t) {
        if (sDebug) {
            doLog(LogLevel.DEBUG, LOG_TAG, msg, t);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (sDebug) {
            doLog(LogLevel.DEBUG, tag, msg, t);
        }
    }

    /**
     * Same behavior as the matching d overloads.
     */
    public static void p(String msg) {
        if (sDebug) {
            doLog(LogLevel.DEBUG, LOG_TAG, msg, null);
        }
    }

    public static void p(String tag, String msg) {
        if (sDebug) {
            doLog(LogLevel.DEBUG, tag, msg, null);
        }
    }

    /**
     * Error overloads log regardless of sDebug.
     */
    public static void e(String tag, String msg, Throwable t) {
        doLog(LogLevel.ERROR, tag, msg, t);
    }

    public static void e(String tag, String msg) {
        doLog(LogLevel.ERROR, tag, msg, null);
    }

    public static void e(String msg) {
        doLog(LogLevel.ERROR, LOG_TAG, msg, null);
    }

    public static void e(String msg, Throwable t) {
        doLog(LogLevel.ERROR, LOG_TAG, msg, t);
    }

    /**
     * Info overloads log regardless of sDebug.
     */
    public static void i(String tag, String msg, Throwable t) {
        doLog(LogLevel.INFO, tag, msg, t);
    }

    public static void i(String tag, String msg) {
        doLog(LogLevel.INFO, tag, msg, null);
    }

    public static void i(String msg) {
        doLog(LogLevel.INFO, LOG_TAG, msg, null);
    }

    public static void i(String msg, Throwable t) {
        doLog(LogLevel.INFO, LOG_TAG, msg, t);
    }

    /**
     * Verbose overloads log only in debug mode.
     */
    public static void v(String tag, String msg) {
        if (sDebug) {
            doLog(LogLevel.VERBOSE, tag, msg, null);
        }
    }

    public static void v(String msg) {
        if (sDebug) {
            doLog(LogLevel.VERBOSE, LOG_TAG, msg, null);
        }
    }

    public static void v(String msg, Throwable t) {
        if (sDebug) {
            doLog(LogLevel.VERBOSE, LOG_TAG, msg, t);
        }
    }

    /**
     * Unlike e and i, warnings are dropped entirely outside debug mode.
     */
    public static void w(String msg) {
        if (sDebug) {
            doLog(LogLevel.WARN, LOG_TAG, msg, null);
        }
    }

    public static void w(String tag, String msg) {
        if (sDebug) {
            doLog(LogLevel.WARN, tag, msg, null);
        }
    }

    public static void w(String tag, String message, Throwable t) {
        if (sDebug) {
            doLog(LogLevel.WARN, tag, message, t);
        }
    }

    public static void w(String message, Throwable t) {
        if (sDebug) {
            doLog(LogLevel.WARN, LOG_TAG, message, t);
        }
    }

    /**
     * WTF overloads log only in debug mode, though doLog queues their file record without checking
     * sWriteLogToFile.
     */
    public static void wtf(String tag, String msg) {
        if (sDebug) {
            doLog(LogLevel.WTF, tag, msg, null);
        }
    }

    public static void wtf(String tag, int errorCode, String msg, Throwable t) {
        if (sDebug) {
            // For errorCode 12 and msg "timeout" this gives "[Error:12]timeout"; a null msg
            // becomes "[Error:12]null" because concatenation happens before doLog's null check.
            String errorMsg = "[Error:" + errorCode + "]";
            msg = errorMsg + msg;
            doLog(LogLevel.WTF, tag, msg, t);
        }
    }

    public static void wtf(String tag, String msg, Throwable t) {
        if (sDebug) {
            doLog(LogLevel.WTF, tag, msg, t);
        }
    }


    /**
     * Debug only; prints through Throwable.printStackTrace to standard error.
     */
    public static void printStackTrace(Throwable throwable) {
        if (sDebug) {
            throwable.printStackTrace();
        }
    }

    /**
     * Delegates to Log.getStackTraceString, which returns an empty string for null.
     */
    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public enum LogLevel {
        DEBUG, ERROR, INFO, VERBOSE, WARN, WTF,
    }

    private static void doLog(LogLevel level, String tag, String msg, Throwable t) {
        // Replaces null so logcat and the file line get an empty message instead.
        if (msg == null) {
            msg = "";
        }

        // Index 4 assumes the frames are the two getStackTrace internals, doLog, the public
        // overload, then its caller; adding another wrapper layer would report the wrapper
        // instead.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        String fileName = trace[4].getFileName();
        String method = trace[4].getMethodName();
        int line = trace[4].getLineNumber();
        // Capitalizes the first letter, so "onCreate" becomes "OnCreate".
        method = method.substring(0, 1).toUpperCase() + method.substring(1);

        StringBuilder lineNumber = new StringBuilder();
        // For example "(MainActivity.java:42)".
        lineNumber.append("(").append(fileName).append(":").append(line).append(")");
        //log最终打印内容规范
        StringBuilder logContentBuilder = new StringBuilder();
        logContentBuilder.append(method).append("(): ");
        // The literal prefix gives tags like "WebViewSdk:(MainActivity.java:42)".
        final String messageTag = "WebViewSdk:" + lineNumber.toString();
        switch (level) {
            case DEBUG:
                // With a throwable, logcat gets the full stack, but the file line gets only msg,
                // "--->" and t.toString(); the line's text carries the WTF label while the record
                // carries DEBUG.
                if (t != null) {
                    Log.d(messageTag, msg, t);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(
                                buildMessage(messageTag, String.format("%s--->%s", msg, t.toString()), LogLevel.WTF),
                                LogLevel.DEBUG));
                    }
                } else {
                    Log.d(messageTag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(messageTag, msg, LogLevel.DEBUG), LogLevel.DEBUG));
                    }
                }
                break;
            case ERROR:
                if (t != null) {
                    Log.e(messageTag, msg, t);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(
                                buildMessage(messageTag, String.format("%s--->%s", msg, t.toString()), LogLevel.WTF),
                                LogLevel.ERROR));
                    }
                } else {
                    Log.e(messageTag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(messageTag, msg, LogLevel.ERROR), LogLevel.ERROR));
                    }
                }
                break;
            case INFO:
                if (t != null) {
                    Log.i(messageTag, msg, t);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(
                                buildMessage(messageTag, String.format("%s--->%s", msg, t.toString()), LogLevel.WTF),
                                LogLevel.INFO));
                    }
                } else {
                    Log.i(messageTag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(messageTag, msg, LogLevel.INFO), LogLevel.INFO));
                    }
                }
                break;
            case VERBOSE:
                if (t != null) {
                    Log.v(messageTag, msg, t);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(
                                buildMessage(messageTag, String.format("%s--->%s", msg, t.toString()), LogLevel.WTF),
                                LogLevel.VERBOSE));
                    }
                } else {
                    Log.v(messageTag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(messageTag, msg, LogLevel.VERBOSE), LogLevel.VERBOSE));
                    }
                }
                break;
            case WARN:
                if (t != null) {
                    Log.w(messageTag, msg, t);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(
                                buildMessage(messageTag, String.format("%s--->%s", msg, t.toString()), LogLevel.WTF),
                                LogLevel.WARN));
                    }
                } else {
                    Log.w(messageTag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(messageTag, msg, LogLevel.WARN), LogLevel.WARN));
                    }
                }
                break;
            case WTF:
                if (t != null) {
                    // WTF goes to logcat through Log.e with a "WTF/" tag prefix, and its file
                    // record is queued whenever a task exists.
                    Log.e("WTF/" + messageTag, msg, t);
                    if (mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(
                                buildMessage(messageTag, String.format("%s--->%s", msg, t.toString()), LogLevel.WTF),
                                LogLevel.WTF));
                    }
                } else {
                    Log.e("WTF/" + messageTag, msg);
                    if (mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(messageTag, msg, LogLevel.WTF), LogLevel.WTF));
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * date pid/processName level/tag: msg
     */
    private static String buildMessage(String tag, String msg, LogLevel level) {
        // Output looks like "date pid/process LEVEL/tag: msg" ending in CRLF; on any exception it
        // returns an empty string, which doLog still queues.
        try {
            // The proc file is read again for every message.
            String processName = getProcessNameFromFile();
            String date = simpleDateFormat.format(new Date());
            // With pid 1234 and process "app" this gives " 1234/app"; an unreadable name appears
            // as "null".
            String process = " " + android.os.Process.myPid() + "/" + processName;
            String levelPart = " " + level.name() + "/";
            return date + process + levelPart + tag + ": " + msg + "\r\n";
        } catch (Exception e) {
            Log.e(tag, "buildMessage: ", e);
            return "";
        }
    }


    public static String getProcessNameFromFile() {
        File file = new File(CMD_LINE_NAME);
        FileInputStream fis = null;
        String processName = null;

        try {
            // The file is opened fresh on each call.
            fis = new FileInputStream(file);
            byte[] buffer = new byte[PROCESS_NAME_LENGTH];
            // A single read; an empty file returns -1, so the String constructor throws and the
            // name stays null.
            int len = fis.read(buffer);
            // trim strips the trailing NUL bytes, since they count as whitespace to trim, but NULs
            // between arguments remain.
            processName = new String(buffer, 0, len).trim();

        } catch (Exception e) {
            // the process name stays null when it cannot be read
        } finally {
            // Closing in finally releases the stream even when the read throws.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Null when the file could not be read; callers concatenate it as "null".
        return processName;
    }
}//class end
