/*
 * Integer payment outcomes 0 to 2: success, needs retry, or error.
 */
package com.quadavio.cloud.core.model

object PayResult {
    const val SUCCESS = 0
    const val NEED_RETRY = 1
    const val ERROR = 2
}
