/*
 * Logging hook that receives a tag with either plain messages or errors.
 */
package com.quadavio.scan

interface ScanLogger {
    fun log(tag: String, msg: String)
    fun error(tag: String, msg: String, t: Throwable?)
}
