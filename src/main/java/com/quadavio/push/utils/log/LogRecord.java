/*
 * Holds one log message's text and its level; both are set in the constructor and only read
 * afterwards.
 */
package com.quadavio.push.utils.log;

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
