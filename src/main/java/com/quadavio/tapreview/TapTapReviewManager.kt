/*
 * Builds a market details intent for this app's package, restricted to the TapTap package, and
 * reports whether it launched. resolveActivity rules out a missing client first. The catch covers
 * a target that disappears before startActivity runs.
 */
package com.quadavio.tapreview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Store review on TapTap: opens this app's page in the TapTap client. False when the client is
 * not installed or cannot show it.
 */
object TapTapReviewManager {
    private const val TAPTAP_PACKAGE = "com.taptap"

    fun open(context: Context): Boolean {
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is not an activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
            .setPackage(TAPTAP_PACKAGE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) == null) {
            return false
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
