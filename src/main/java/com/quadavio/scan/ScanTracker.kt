/*
 * Tracking hook for named events with property maps, such as page views.
 */
package com.quadavio.scan

interface ScanTracker { fun track(event: String, props: Map<String, Any?>) }
