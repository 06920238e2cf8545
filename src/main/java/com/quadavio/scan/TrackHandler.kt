/*
 * Tracking hook that receives the scan's c_scan events with property maps.
 */
package com.quadavio.scan

interface TrackHandler {
    fun track(event: String, props: Map<String, Any?>)
}
