/*
 * Android logging helper whose static methods send messages at six levels to logcat and, once init
 * has run, also format each message as a text line and hand it to a background LogWriteTask rooted
 * in the app's external cache directory. Every public logging call does nothing unless debug mode
 * is on, and each one forwards to doLog. doLog works out the caller's file and line from the
 * stack, writes to logcat, and then builds a file line with the timestamp, pid and process name.
 * The flags and the write task are static state shared by all callers. Before init succeeds,
 * messages reach only logcat.
 */
package com.quadavio.push.utils.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ULog {

    /**
     * Used as the tag for the one-argument overloads and as the prefix of every logcat tag that
     * doLog builds.
     */
    public static final String LOG_TAG = "#ULog";

    /**
     * Has slashes at both ends because it is appended straight to cacheDir.getPath(), which has no
     * trailing separator.
     */
    private static final String LOG_DIR = "/u8push/log/";
    private static String sLogDir;
    /**
     * Defaults to false, so nothing is logged anywhere until setDebug(true) is called.
     */
    private static boolean sDebug;
    /**
     * Turns off file output for every level except WTF, which doLog writes to file whenever the
     * task exists.
     */
    private static boolean sWriteLogToFile = true;
    /**
     * Non-null only after init has found a cache directory; doLog checks it for null, so calls
     * made before init go to logcat only.
     */
    private static LogWriteTask mLogWriteTask;

    //=============================================================================================

    private ULog() {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setWriteLogToFile(boolean writeLogToFile) {
        sWriteLogToFile = writeLogToFile;
    }

    /**
     * Synchronized so that two threads calling init at once cannot both pass the hasInited check
     * and start two write tasks.
     */
    public static synchronized void init(Context context) {
        // 只初始化一次
        if (hasInited()) {
            return;
        }
        // getExternalCacheDir() returns null when shared storage is unavailable, and file
        // logging is then skipped. hasInited stays false in that case.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            return;
        }
        // For example, a cache dir of "/x/cache" gives "/x/cache/u8push/log/".
        sLogDir = cacheDir.getPath() + LOG_DIR;
        checkAndCreateDirectories(sLogDir);
        Log.i(LOG_TAG, "init():sLogDir=" + sLogDir);

        mLogWriteTask = new LogWriteTask(sLogDir);
        mLogWriteTask.start();
    }

    /**
     * Depends on the task reporting itself started, so a task that was created but not yet started
     * still counts as not initialised and init would run again.
     */
    public static boolean hasInited() {
        return mLogWriteTask != null && mLogWriteTask.isStarted();
    }

    /**
     * Skips a null or empty path and leaves an existing directory alone; mkdirs also creates any
     * missing parent directories.
     */
    private static void checkAndCreateDirectories(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Like every level overload below, returns at once without touching logcat or the file when
     * sDebug is false.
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

    public static void d(String msg, Throwable throwable) {
        if (sDebug) {
            doLog(LogLevel.DEBUG, LOG_TAG, msg, throwable);
        }
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if (sDebug) {
            doLog(LogLevel.DEBUG, tag, msg, throwable);
        }
    }

    /**
     * Behaves exactly like the matching d overload and logs at DEBUG level.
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

    public static void e(String tag, String msg, Throwable throwable) {
        if (sDebug) {
            doLog(LogLevel.ERROR, tag, msg, throwable);
        }
    }

    public static void e(String tag, String msg) {
        if (sDebug) {
            doLog(LogLevel.ERROR, tag, msg, null);
        }
    }

    public static void e(String msg) {
        if (sDebug) {
            doLog(LogLevel.ERROR, LOG_TAG, msg, null);
        }
    }

    public static void e(String msg, Throwable throwable) {
        if (sDebug) {
            doLog(LogLevel.ERROR, LOG_TAG, msg, throwable);
        }
    }

    public static void i(String tag, String msg, Throwable throwable) {
        if (sDebug) {
            doLog(LogLevel.INFO, tag, msg, throwable);
        }
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            doLog(LogLevel.INFO, tag, msg, null);
        }
    }

    public static void i(String msg) {
        if (sDebug) {
            doLog(LogLevel.INFO, LOG_TAG, msg, null);
        }
    }

    public static void i(String msg, Throwable throwable) {
        if (sDebug) {
            doLog(LogLevel.INFO, LOG_TAG, msg, throwable);
        }
    }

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

    public static void v(String msg, Throwable throwable) {
        if (sDebug) {
            doLog(LogLevel.VERBOSE, LOG_TAG, msg, throwable);
        }
    }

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

    public static void w(String tag, String msg, Throwable throwable) {
        if (sDebug) {
            doLog(LogLevel.WARN, tag, msg, throwable);
        }
    }

    public static void w(String msg, Throwable throwable) {
        if (sDebug) {
            doLog(LogLevel.WARN, LOG_TAG, msg, throwable);
        }
    }

    public static void wtf(String tag, String msg) {
        if (sDebug) {
            doLog(LogLevel.WTF, tag, msg, null);
        }
    }

    /**
     * The code is put in front of the message, so errCode 7 and msg "boom" are logged as
     * "[Error:7]boom".
     */
    public static void wtf(String tag, int errCode, String msg, Throwable throwable) {
        if (sDebug) {
            msg = "[Error:" + errCode + "]" + msg;
            doLog(LogLevel.WTF, tag, msg, throwable);
        }
    }

    public static void wtf(String tag, String msg, Throwable throwable) {
        if (sDebug) {
            doLog(LogLevel.WTF, tag, msg, throwable);
        }
    }

    /**
     * Prints to standard error instead of logcat or the file, and only in debug mode.
     */
    public static void printStackTrace(Throwable throwable) {
        if (sDebug) {
            throwable.printStackTrace();
        }
    }

    // 在 catch 里面当得到 Exception 对象时，返回调用栈的完整信息的字符串
    public static String getStackTraceString(Throwable throwable) {
        // Unlike the logging methods, this works whether or not debug mode is on.
        return Log.getStackTraceString(throwable);
    }

    private static void doLog(LogLevel level, String tag, String msg, Throwable throwable) {
        if (msg == null) {
            msg = "";
        }
        // 使堆栈定位到实际调用处而非此处
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Index 4 is meant to be the frame that called the public overload, which holds only while
        // exactly one public overload sits between that caller and doLog; adding another helper
        // layer would report the wrong file and line.
        String className = elements[4].getFileName();
        String methodName = elements[4].getMethodName();
        int lineNumber = elements[4].getLineNumber();
        // 调用对方法名首字母转大写
        String firstLetterUpperCase = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);

        StringBuilder pos = new StringBuilder();
        pos.append("(").append(className).append(":").append(lineNumber).append(")");
        String logTag = LOG_TAG + ":" + pos.toString();
        new StringBuilder().append(firstLetterUpperCase).append("(): ");

        // Each case writes to logcat first and then to file. With a throwable, logcat receives the
        // full stack trace, but the file line gets only throwable.toString() after "--->".
        switch (level) {
            case DEBUG:
                if (throwable == null) {
                    Log.d(logTag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(logTag, msg, LogLevel.DEBUG), LogLevel.DEBUG));
                    }
                } else {
                    Log.d(logTag, msg, throwable);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(logTag, String.format("%s--->%s", msg, throwable.toString()), LogLevel.DEBUG), LogLevel.DEBUG));
                    }
                }
                break;

            // WTF goes to logcat at error priority under a "WTF/" prefix, and its file write
            // checks only that the task exists, not sWriteLogToFile.
            case WTF:
                if (throwable == null) {
                    Log.e("WTF/" + logTag, msg);
                    if (mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(logTag, msg, LogLevel.WTF), LogLevel.WTF));
                    }

                } else {
                    Log.e("WTF/" + logTag, msg, throwable);
                    if (mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(logTag, String.format("%s--->%s", msg, throwable.toString()), LogLevel.WTF), LogLevel.WTF));
                    }
                }
                break;

            case ERROR:
                if (throwable == null) {
                    Log.e(logTag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(logTag, msg, LogLevel.ERROR), LogLevel.ERROR));
                    }
                } else {
                    Log.e(logTag, msg, throwable);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(logTag, String.format("%s--->%s", msg, throwable.toString()), LogLevel.ERROR), LogLevel.ERROR));
                    }
                }
                break;

            case INFO:
                if (throwable == null) {
                    Log.i(logTag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(logTag, msg, LogLevel.INFO), LogLevel.INFO));
                    }
                } else {
                    Log.i(logTag, msg, throwable);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(logTag, String.format("%s--->%s", msg, throwable.toString()), LogLevel.INFO), LogLevel.INFO));
                    }
                }
                break;

            case VERBOSE:
                if (throwable == null) {
                    Log.v(logTag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(logTag, msg, LogLevel.VERBOSE), LogLevel.VERBOSE));
                    }
                } else {
                    Log.v(logTag, msg, throwable);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(logTag, String.format("%s--->%s", msg, throwable.toString()), LogLevel.VERBOSE), LogLevel.VERBOSE));
                    }
                }
                break;

            case WARN:
                if (throwable == null) {
                    Log.w(logTag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(logTag, msg, LogLevel.WARN), LogLevel.WARN));
                    }
                } else {
                    Log.w(logTag, msg, throwable);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(logTag, String.format("%s--->%s", msg, throwable.toString()), LogLevel.WARN), LogLevel.WARN));
                    }
                }
                break;
        }
    }

    /**
     * Produces one line of the form "<time> <pid>/<process> <LEVEL>/<tag>: <msg>" ending in CRLF,
     * for example " 1234/my.proc DEBUG/#ULog:(Foo.java:42): hi" after the timestamp. The process
     * name is read from /proc on every call.
     */
    private static String buildMessage(String tag, String msg, LogLevel level) {
        try {
            String processName = getProcessNameFromFile();
            StringBuilder sb = new StringBuilder();
            String time = simpleDateFormat.format(new Date());
            String pid = " " + android.os.Process.myPid() + "/" + processName;
            String logLevel = " " + level.name() + "/";
            sb.append(time).append(pid).append(logLevel).append(tag).append(": ").append(msg).append("\r\n");
            return sb.toString();
        } catch (Exception e) {
            Log.e(tag, "buildMessage: ", e);
            return "";
        }
    }

    /**
     * Reads at most PROCESS_NAME_LENGTH bytes of the command line in one read and decodes them
     * with the platform default charset. trim() drops trailing NUL padding, so the bytes
     * "my.proc\0" become "my.proc". On any exception it returns null, and buildMessage then writes
     * "null" as the process name.
     */
    public static String getProcessNameFromFile() {
        String processName = null;
        FileInputStream is = null;
        try {
            File file = new File(CMD_LINE_NAME);
            is = new FileInputStream(file);
            byte[] buffer = new byte[PROCESS_NAME_LENGTH];
            int len = is.read(buffer);
            processName = new String(buffer, 0, len).trim();
        } catch (Exception e) {

        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return processName;
    }

    /**
     * WTF is reached only through the wtf overloads, which log to logcat at error priority.
     */
    public enum LogLevel {
        DEBUG, ERROR, INFO, VERBOSE, WARN, WTF
    }

    private static final String CMD_LINE_NAME = "/proc/self/cmdline";

    /**
     * Longer command lines are cut at this many bytes.
     */
    private static final int PROCESS_NAME_LENGTH = 500;

    /**
     * Local time with millisecond precision. The instance is shared by every buildMessage call.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
}
