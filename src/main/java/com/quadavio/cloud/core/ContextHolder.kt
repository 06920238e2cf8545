package com.quadavio.cloud.core

import android.app.Application

/**
 * Holds the application, set once at start by CloudGameApplication. Reading it before then throws
 * UninitializedPropertyAccessException.
 */
object ContextHolder {

    @get:JvmName("application")
    @set:JvmName("application")
    lateinit var application: Application

    @JvmStatic
    fun getApplication(): Application = application

    @JvmStatic
    fun setApplication(app: Application) {
        application = app
    }
}
