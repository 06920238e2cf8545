/*
 * Adds a message, nullable error data and an integer code to ICloudResponse.
 */
package com.quadavio.cloud.core.retrofit.response

interface IGameResponse : ICloudResponse {
    val msg: String
    val errorData: ResponseErrorData?
    val code: Int
}
