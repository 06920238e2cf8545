/*
 * Marker type with no members, extended by IGameResponse.
 */
package com.quadavio.cloud.core.retrofit.response

interface ICloudResponse {
}
