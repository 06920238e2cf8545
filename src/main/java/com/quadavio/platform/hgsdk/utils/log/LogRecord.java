/*
 * Immutable pair of a formatted log line and its level, built by ULog.doLog and handed to its log
 * task.
 */
package com.quadavio.platform.hgsdk.utils.log;

public class LogRecord {

    private String logText;
    private ULog.LogLevel logType;

    public LogRecord(String logText, ULog.LogLevel logType) {
        this.logText = logText;
        this.logType = logType;
    }

    public String getLogText() {
        return logText;
    }

    public ULog.LogLevel getLogType() {
        return logType;
    }
}
