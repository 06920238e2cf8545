/*
 * Groups four string constants used as keys, so callers share one spelling of each.
 */
package com.quadavio.cloud.cloudgame.engine.welink

/**
 * WeLink protocol field names.
 */
object WeLinkProtocol {
    const val ACTIVE = "active"
    const val DELTA = "delta"
    const val NO_INPUT_TIME = "noInputTime"
    const val NO_INPUT_TOTAL = "noInputTotal"
}
