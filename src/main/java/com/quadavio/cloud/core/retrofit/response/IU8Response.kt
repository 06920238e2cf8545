/*
 * Exposes a message, a type string and an integer status, and does not extend ICloudResponse.
 */
package com.quadavio.cloud.core.retrofit.response

interface IU8Response {
    val msg: String
    val type: String
    val status: Int
}
