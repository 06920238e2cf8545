/*
 * Declares server-message hooks for login, polling after cloud pay, and logout reset.
 */
package com.quadavio.cloud.core.di

/**
 * 服务消息
 */
interface IServerMessageManager {
    fun onLogin()
    fun pollAfterCloudPaySuccess()
    fun resetOnLogout()
}
