/*
 * Reasons passed to ScanCallback.onCancel when a scan ends without a result.
 */
package com.quadavio.scan

enum class ScanCancelReason { USER_CLOSE, PERMISSION_DENIED, ERROR, NOT_MAIN_THREAD, BUSY, ABORTED }
