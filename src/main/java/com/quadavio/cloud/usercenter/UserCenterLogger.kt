package com.quadavio.cloud.usercenter

import com.quadavio.cloud.core.tools.HGLoggerFactory
import com.quadavio.cloud.core.tools.ILogger

/**
 * UserCenter module logger
 */
private val UserCenterLogger: ILogger = HGLoggerFactory.getLogger("UserCenterModule")

/**
 * Get UserCenter logger
 */
fun getUserCenterLogger(): ILogger = UserCenterLogger
