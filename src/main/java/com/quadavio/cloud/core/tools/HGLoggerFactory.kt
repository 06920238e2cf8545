/*
 * Returns one shared ILogger per module name, creating a DefaultLogger on first request.
 */
package com.quadavio.cloud.core.tools

import java.util.concurrent.ConcurrentHashMap

object HGLoggerFactory {
    private val loggers: ConcurrentHashMap<String, ILogger> = ConcurrentHashMap()

    fun getLogger(moduleName: String): ILogger {
        val logger = loggers[moduleName]
        return if (logger != null) {
            logger
        } else {
            val logger = DefaultLogger(moduleName)
            // If another thread stored one first, putIfAbsent returns that logger, so every caller
            // gets the same instance.
            this.loggers.putIfAbsent(moduleName, logger) ?: logger
        }
    }
}
