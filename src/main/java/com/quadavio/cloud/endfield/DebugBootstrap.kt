package com.quadavio.cloud.endfield

import android.app.Application

/**
 * Debug bootstrap hook; no-op in this build.
 */
object DebugBootstrap {
    /**
     * Called last in onCreate; the empty body leaves startup unchanged.
     */
    fun init(application: Application) {}
}
