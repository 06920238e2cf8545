package com.quadavio.cloud.home.utils

import com.quadavio.cloud.core.tools.HGLoggerFactory
import com.quadavio.cloud.core.tools.ILogger

/** Home 模块日志。 */
val homeLogger: ILogger = HGLoggerFactory.getLogger("Home")
