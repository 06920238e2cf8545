/*
 * Process-wide values set once at startup; reading either one before it is assigned throws.
 */
package com.quadavio.gameupdate.core

import android.content.Context

object GameUpdateGlobalContext {
    lateinit var application: Context
    lateinit var downloadPath: String
}
