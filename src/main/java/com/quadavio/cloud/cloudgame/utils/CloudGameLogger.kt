/*
 * Shared logger with the CloudGame name, used by GameSecurityChecker.
 */
package com.quadavio.cloud.cloudgame.utils

import com.quadavio.cloud.core.tools.HGLoggerFactory
import com.quadavio.cloud.core.tools.ILogger

val cloudGameLogger: ILogger = HGLoggerFactory.getLogger("CloudGame")
