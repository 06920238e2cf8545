/*
 * Static logging facade over android.util.Log that can also queue formatted records for a
 * background task. Every public logging method returns at once unless setDebug(true) was called,
 * and otherwise funnels into doLog. doLog prefixes the tag, writes to logcat at the matching level
 * and, when a task exists, wraps the line built by buildMessage in a LogRecord and adds it to
 * mLogWriteTask. That task exists only after init(Context) succeeds. So queuing needs init plus
 * setWriteLogToFile(true), except for WTF records, which need only init.
 */
package com.quadavio.platform.hgsdk.utils.log;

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
 * 日志输出工具类
 */
public final class ULog {

    /**
     * Level carried by each LogRecord; its name() appears verbatim in the built line, for example
     * WARN.
     */
    public enum LogLevel {
        DEBUG, ERROR, INFO, VERBOSE, WARN, WTF
    }

    /**
     * Appended to the external cache path, so a cache dir of /x/cache yields /x/cache/u8push/log/,
     * ending with a separator.
     */
    private static final String LOG_DIR = "/u8push/log/";

    /**
     * Chunk size used by longDebug; a 7000-char message is split into pieces of 3000, 3000 and
     * 1000 characters.
     */
    private static final int MAX_LOG_LENGTH = 3000;

    /**
     * Default tag for overloads without one and also the prefix doLog adds to every tag, so such
     * calls log under #ULog:#ULog.
     */
    public static final String LOG_TAG = "#ULog";

    /**
     * Millisecond-precision timestamp pattern for built lines; this single instance serves every
     * message.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    /**
     * Size of the read buffer for the process command line; longer command lines are cut at this
     * many bytes.
     */
    private static final int PROCESS_NAME_LENGTH = 500;
    private static final String CMD_LINE_NAME = "/proc/self/cmdline";

    /**
     * Gate checked by every public logging method and by printStackTrace; false by default, so
     * nothing is logged until setDebug(true).
     */
    private static boolean sDebug = false;

    /**
     * Enables queuing of records for every level except WTF, which ignores this flag.
     */
    private static boolean sWriteLogToFile = false;
    private static boolean sLogToFile = false;

    /**
     * Set by init; stays null until then, and also when the external cache dir is unavailable.
     */
    private static String sLogDir;

    /**
     * Created and started only by init; while it is null, doLog writes to logcat only.
     */
    private static LogWriteTask mLogWriteTask;

    // 为防止该类被继承或实例化，使构造函数私有
    private ULog() {
    }

    public static void setDebug(boolean isDebug) {
        sDebug = isDebug;
    }

    /**
     * 当前是否debug模式。
     */
    public static boolean isDebug() {
        return sDebug;
    }

    public static void setWriteLogToFile(boolean writeLogToFile) {
        ULog.sWriteLogToFile = writeLogToFile;
    }

    /**
     * synchronized so two concurrent callers cannot both pass the hasInited check and start two
     * tasks. If getExternalCacheDir() returns null, nothing is set and hasInited stays false, so a
     * later call can try again.
     */
    public static synchronized void init(Context context) {
        if (hasInited()) {
            return;
        }
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            return;
        }
        // LOG_DIR begins with a slash, so it joins directly onto the cache path.
        sLogDir = cacheDir.getPath() + LOG_DIR;
        checkAndCreateDirectories(sLogDir);
        Log.i(LOG_TAG, "init():sLogDir=" + sLogDir);
        //启动日志管理线程
        mLogWriteTask = new LogWriteTask(sLogDir);
        mLogWriteTask.start();
    }

    /**
     * True only once init has created the task and the task reports itself started.
     */
    public static boolean hasInited() {
        return mLogWriteTask != null && mLogWriteTask.isStarted();
    }

    /**
     * 检查日志目录是否存在，如果不存在，直接创建
     */
    private static void checkAndCreateDirectories(String dirPath) {
        // A null or empty path is skipped, and an existing directory is left as it is.
        if (!TextUtils.isEmpty(dirPath)) {
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * 如果log太长logcat不能完全输出，使用此方法达到目标
     *
     * @param tag 标签
     * @param msg 日志信息
     */
    public static void longDebug(String tag, String msg) {
        // msg must not be null, because msg.length() is read directly; an empty msg produces no
        // output. Each chunk passes through doLog separately, so it becomes its own logcat entry
        // and its own queued record.
        if (sDebug) {
            //按规定长度分段截取并输出
            for (int start = 0; start < msg.length(); start += MAX_LOG_LENGTH) {
                doLog(LogLevel.DEBUG, tag, msg.substring(start, Math.min(start + MAX_LOG_LENGTH, msg.length())), null);
            }
        }
    }

    /**
     * debug模式下，输出日志信息。
     *
     * @param msg 日志信息
     */
    public static void p(String msg) {
        // p is an alias of d: both log at DEBUG under the same tag rules.
        if (sDebug) {
            doLog(LogLevel.DEBUG, LOG_TAG, msg, null);
        }
    }

    public static void p(String sourceTag, String msg) {
        if (sDebug) {
            doLog(LogLevel.DEBUG, sourceTag, msg, null);
        }
    }

    /**
     * debug模式下，输出警告信息。
     *
     * @param msg 日志信息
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

    public static void w(String tag, String msg, Throwable e) {
        if (sDebug) {
            doLog(LogLevel.WARN, tag, msg, e);
        }
    }

    public static void w(String msg, Throwable e) {
        if (sDebug) {
            doLog(LogLevel.WARN, LOG_TAG, msg, e);
        }
    }

    /**
     * debug模式下，输出详细信息。
     *
     * @param msg 日志信息
     */
    public static void v(String msg) {
        if (sDebug) {
            doLog(LogLevel.VERBOSE, LOG_TAG, msg, null);
        }
    }

    public static void v(String sourceTag, String msg) {
        if (sDebug) {
            doLog(LogLevel.VERBOSE, sourceTag, msg, null);
        }
    }

    public static void v(String msg, Throwable e) {
        if (sDebug) {
            doLog(LogLevel.VERBOSE, LOG_TAG, msg, e);
        }
    }

    /**
     * debug模式下，输出错误信息。
     *
     * @param msg 日志信息
     */
    public static void e(String msg) {
        if (sDebug) {
            doLog(LogLevel.ERROR, LOG_TAG, msg, null);
        }
    }

    public static void e(String sourceTag, String msg) {
        if (sDebug) {
            doLog(LogLevel.ERROR, sourceTag, msg, null);
        }
    }

    public static void e(String msg, Throwable e) {
        if (sDebug) {
            doLog(LogLevel.ERROR, LOG_TAG, msg, e);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (sDebug) {
            doLog(LogLevel.ERROR, tag, msg, e);
        }
    }

    /**
     * debug模式下，输出调试信息。
     *
     * @param msg 日志信息
     */
    public static void d(String msg) {
        if (sDebug) {
            doLog(LogLevel.DEBUG, LOG_TAG, msg, null);
        }
    }

    public static void d(String sourceTag, String msg) {
        if (sDebug) {
            doLog(LogLevel.DEBUG, sourceTag, msg, null);
        }
    }

    public static void d(String msg, Throwable e) {
        if (sDebug) {
            doLog(LogLevel.DEBUG, LOG_TAG, msg, e);
        }
    }

    public static void d(String tag, String msg, Throwable e) {
        if (sDebug) {
            doLog(LogLevel.DEBUG, tag, msg, e);
        }
    }

    /**
     * debug模式下，输出信息。
     *
     * @param msg 日志信息
     */
    public static void i(String msg) {
        if (sDebug) {
            doLog(LogLevel.INFO, LOG_TAG, msg, null);
        }
    }

    public static void i(String sourceTag, String msg) {
        if (sDebug) {
            doLog(LogLevel.INFO, sourceTag, msg, null);
        }
    }

    public static void i(String msg, Throwable e) {
        if (sDebug) {
            doLog(LogLevel.INFO, LOG_TAG, msg, e);
        }
    }

    public static void i(String tag, String msg, Throwable e) {
        if (sDebug) {
            doLog(LogLevel.INFO, tag, msg, e);
        }
    }

    /**
     * debug模式下，输出WTF信息。
     *
     * @param msg 日志信息
     */
    public static void wtf(String tag, String msg) {
        if (sDebug) {
            doLog(LogLevel.WTF, tag, msg, null);
        }
    }

    public static void wtf(String tag, int errorCode, String msg, Throwable e) {
        if (sDebug) {
            StringBuilder sb = new StringBuilder();
            // Produces text such as [Error:42]disk full, then takes the normal WTF path.
            sb.append("[Error:").append(errorCode).append("]").append(msg);
            doLog(LogLevel.WTF, tag, sb.toString(), e);
        }
    }

    public static void wtf(String tag, String msg, Throwable e) {
        if (sDebug) {
            doLog(LogLevel.WTF, tag, msg, e);
        }
    }

    /**
     * Prints to standard error only in debug mode, whereas getStackTraceString below is not gated.
     */
    public static void printStackTrace(Throwable ex) {
        if (sDebug) {
            ex.printStackTrace();
        }
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    private static void doLog(LogLevel level, String tag, String msg, Throwable e) {
        // A null message is logged as an empty string rather than failing.
        if (msg == null) {
            msg = "";
        }
        // Every logcat and record tag becomes #ULog:<tag>, so a tag of Net becomes #ULog:Net.
        tag = LOG_TAG + ":" + tag;

        // With a throwable, logcat receives the full stack trace through the three-argument Log
        // overload. The queued record keeps only msg--->e.toString(), which is the exception class
        // and message without the stack.
        switch (level) {
            case INFO:
                if (e == null) {
                    Log.i(tag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(tag, msg, ULog.LogLevel.INFO), LogLevel.INFO));
                    }
                } else {
                    Log.i(tag, msg, e);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(tag, String.format("%s--->%s", msg, e.toString()), ULog.LogLevel.INFO), LogLevel.INFO));
                    }
                }
                break;
            case DEBUG:
                if (e == null) {
                    Log.d(tag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(tag, msg, ULog.LogLevel.DEBUG), LogLevel.DEBUG));
                    }
                } else {
                    Log.d(tag, msg, e);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(tag, String.format("%s--->%s", msg, e.toString()), ULog.LogLevel.DEBUG), LogLevel.DEBUG));
                    }
                }

                break;
            case VERBOSE:
                if (e == null) {
                    Log.v(tag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(tag, msg, ULog.LogLevel.VERBOSE), LogLevel.VERBOSE));
                    }
                } else {
                    Log.v(tag, msg, e);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(tag, String.format("%s--->%s", msg, e.toString()), ULog.LogLevel.VERBOSE), LogLevel.VERBOSE));
                    }
                }
                break;
            case ERROR:
                if (e == null) {
                    Log.e(tag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(tag, msg, ULog.LogLevel.ERROR), LogLevel.ERROR));
                    }
                } else {
                    Log.e(tag, msg, e);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(tag, String.format("%s--->%s", msg, e.toString()), ULog.LogLevel.ERROR), LogLevel.ERROR));
                    }
                }
                break;
            // WTF goes to logcat at error level with a WTF/ prefix, for example WTF/#ULog:Net. The
            // record keeps the unprefixed tag and is queued whenever the task exists, regardless
            // of sWriteLogToFile.
            case WTF:
                if (e == null) {
                    Log.e("WTF/" + tag, msg);
                    if (mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(tag, msg, ULog.LogLevel.WTF), LogLevel.WTF));
                    }
                } else {
                    Log.e("WTF/" + tag, msg, e);
                    if (mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(tag, String.format("%s--->%s", msg, e.toString()), ULog.LogLevel.WTF), LogLevel.WTF));
                    }
                }
                break;
            case WARN:
                if (e == null) {
                    Log.w(tag, msg);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(tag, msg, ULog.LogLevel.WARN), LogLevel.WARN));
                    }
                } else {
                    Log.w(tag, msg, e);
                    if (sWriteLogToFile && mLogWriteTask != null) {
                        mLogWriteTask.add(new LogRecord(buildMessage(tag, String.format("%s--->%s", msg, e.toString()), ULog.LogLevel.WARN), LogLevel.WARN));
                    }
                }
                break;
        }
    }

    /**
     * Builds lines shaped <time> <pid>/<process> <LEVEL>/<tag>: <msg> followed by CRLF. For pid
     * 1234 and process app, a warning reads <time> 1234/app WARN/#ULog:Net: timeout.
     */
    private static String buildMessage(String tag, String msg, LogLevel logType) {
        try {
            // The process name and time are recomputed for each message, so every queued record
            // costs one read of the command-line file.
            String processName = getProcessNameFromFile();
            String time = getNowString();
            int pid = android.os.Process.myPid();
            StringBuilder stringBuilder = new StringBuilder().append(time).append(" ").append(pid).append("/").append(processName);
            stringBuilder.append(" ").append(logType.name()).append("/");
            stringBuilder.append(tag).append(": ").append(msg).append("\r\n");
            return stringBuilder.toString();
        } catch (Exception e) {
            // On any exception the error goes to logcat and an empty string is returned; the
            // caller still queues a record with empty text.
            Log.e(tag, "buildMessage: ", e);
        }
        return "";
    }

    private static String getNowString() {
        return simpleDateFormat.format(new Date());
    }

    /**
     * Reads up to 500 bytes of /proc/self/cmdline and trims it. trim() also strips the NUL
     * separators stored there, because they rank below space. Returns null if the file cannot be
     * opened or is empty, since read then returns -1 and the String constructor throws.
     * buildMessage then prints the word null.
     */
    public static String getProcessNameFromFile() {
        String retStr = null;
        File cmdLineFile = new File(CMD_LINE_NAME);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(cmdLineFile);
            byte[] data = new byte[PROCESS_NAME_LENGTH];
            int count = fis.read(data);
            retStr = new String(data, 0, count).trim();
        } catch (Exception e) {
            // ignore
        } finally {
            // Closing in finally releases the descriptor even when the read or the decoding fails.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retStr;
    }
}
