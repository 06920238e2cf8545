/*
 * Immutable pair of a log message and its ULog level, set once in the constructor and read through
 * getters.
 */
package com.quadavio.webviewcore.log;

public class LogRecord {
    private String logText;
    private ULog.LogLevel logType;

    public LogRecord(String text, ULog.LogLevel type) {
        this.logText = text;
        this.logType = type;
    }

    public String getLogText() {
        return logText;
    }

    public ULog.LogLevel getLogType() {
        return logType;
    }
}
