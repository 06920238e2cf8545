/*
 * Integer login outcomes: 0 for success, 1 for cancel.
 */
package com.quadavio.cloud.core.model

object LoginResult {
    const val SUCCESS = 0
    const val CANCEL = 1
}
