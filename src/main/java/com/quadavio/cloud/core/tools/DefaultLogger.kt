/*
 * Forwards log calls to android.util.Log with a tag built from the module name and the caller's
 * tag. Every level below error is dropped unless logging is switched on.
 */
package com.quadavio.cloud.core.tools

import android.util.Log
import com.quadavio.cloud.config.DefaultBuildConfig
import com.quadavio.cloud.config.RuntimeConfigManager

class DefaultLogger(private val moduleName: String) : ILogger {

    /**
     * Read once per instance, unlike RuntimeConfigManager.isDebug(), which is checked on every
     * call.
     */
    private val isEnableLogger = DefaultBuildConfig.IS_ENABLE_LOG

    override fun v(tag: String?, message: String) {
        if (isEnabled(Log.VERBOSE)) {
            // With module "core" and tag "Net", this gives "[core]: [Net]"; a null tag prints as
            // "[null]".
            val wrappedTag = "[$moduleName]: [$tag]"
            Log.v(wrappedTag, message)
        }
    }

    override fun d(tag: String?, message: String) {
        if (isEnabled(Log.DEBUG)) {
            val wrappedTag = "[$moduleName]: [$tag]"
            Log.d(wrappedTag, message)
        }
    }

    override fun i(tag: String?, message: String) {
        if (isEnabled(Log.INFO)) {
            val wrappedTag = "[$moduleName]: [$tag]"
            Log.i(wrappedTag, message)
        }
    }

    override fun w(tag: String?, message: String) {
        if (isEnabled(Log.WARN)) {
            val wrappedTag = "[$moduleName]: [$tag]"
            Log.w(wrappedTag, message)
        }
    }

    override fun e(tag: String?, message: String) {
        if (isEnabled(Log.ERROR)) {
            val wrappedTag = "[$moduleName]: [$tag]"
            Log.e(wrappedTag, message)
        }
    }

    private fun isEnabled(level: Int): Boolean {
        // 错误日志总是记录
        if (level == Log.ERROR) return true

        // 其他级别检查调试模式
        return RuntimeConfigManager.isDebug() || isEnableLogger
    }
}
