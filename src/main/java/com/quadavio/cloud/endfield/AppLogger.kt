package com.quadavio.cloud.endfield

import com.quadavio.cloud.core.tools.HGLoggerFactory
import com.quadavio.cloud.core.tools.ILogger

/**
 * AppModule 内部统一日志出口，底层仍走全局 [HGLoggerFactory]。
 */
val appLogger: ILogger = HGLoggerFactory.getLogger("AppModule")
