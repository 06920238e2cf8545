/*
 * Lets this package's log records go through the push SDK's file writer: add converts each record,
 * matching its log type to a LogLevel by enum name, and queues the result. valueOf throws
 * IllegalArgumentException when no LogLevel has that name.
 */
package com.quadavio.platform.hgsdk.utils.log;

/**
 * ULog's file writer: the push SDK's LogWriteTask (one background thread appending queued records
 * to a file), taking this package's LogRecord.
 */
public class LogWriteTask extends com.quadavio.push.utils.log.LogWriteTask {

    public LogWriteTask(String logDir) {
        super(logDir);
    }

    public void add(LogRecord logRecord) {
        add(new com.quadavio.push.utils.log.LogRecord(logRecord.getLogText(),
                com.quadavio.push.utils.log.ULog.LogLevel.valueOf(logRecord.getLogType().name())));
    }
}
