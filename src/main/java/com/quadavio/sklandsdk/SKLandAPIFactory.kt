/*
 * Single entry point that hands callers the interface backed by SKLandAPIImpl.
 */
package com.quadavio.sklandsdk

import android.content.Context

object SKLandAPIFactory {
    fun createSKLandAPI(context: Context): ISKLandAPI {
        return SKLandAPIImpl(context)
    }
}
