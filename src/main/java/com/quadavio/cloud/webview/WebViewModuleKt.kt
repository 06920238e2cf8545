/*
 * Creates one logger tagged "WebView" when the file loads and exposes it read-only through the
 * webViewLogger getter.
 */
@file:JvmName("WebViewModuleKt")

package com.quadavio.cloud.webview

import com.quadavio.cloud.core.tools.HGLoggerFactory
import com.quadavio.cloud.core.tools.ILogger

private val WebViewLogger: ILogger = HGLoggerFactory.getLogger("WebView")

val webViewLogger: ILogger
    get() = WebViewLogger
