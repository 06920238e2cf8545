package com.quadavio.cloud.usercenter

import com.quadavio.cloud.core.tools.HGLoggerFactory
import com.quadavio.cloud.core.tools.ILogger

/**
 * UserCenter module logger (getUserCenterLogger() from Java)
 */
val userCenterLogger: ILogger = HGLoggerFactory.getLogger("UserCenterModule")
