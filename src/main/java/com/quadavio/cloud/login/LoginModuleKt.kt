/*
 * Declares the shared "Login" logger used by both account checkers.
 */
@file:JvmName("LoginModuleKt")

package com.quadavio.cloud.login

import com.quadavio.cloud.core.tools.HGLoggerFactory
import com.quadavio.cloud.core.tools.ILogger

val loginLogger: ILogger = HGLoggerFactory.getLogger("Login")
