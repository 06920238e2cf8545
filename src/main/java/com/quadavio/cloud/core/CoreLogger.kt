package com.quadavio.cloud.core

import com.quadavio.cloud.core.tools.HGLoggerFactory
import com.quadavio.cloud.core.tools.ILogger

/**
 * Shared logger for the core module, using the "Core" tag.
 */
val coreLogger: ILogger = HGLoggerFactory.getLogger("Core")
