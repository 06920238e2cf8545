package com.quadavio.cloud.core

/**
 * Whether the launch steps have run to their end in this process; set by the splash screen.
 */
object AppLaunchState {

    @Volatile
    @get:JvmName("launchCompleted")
    var isLaunchCompleted: Boolean = false

    fun isLaunchCompleted(): Boolean = isLaunchCompleted
}
