/*
 * Maps a raw response body to Utils.ResponseData, or null when it cannot be parsed.
 */
package com.quadavio.platform.hgsdk.http.convert

import com.quadavio.platform.hgsdk.utils.Utils

interface IResponseDataConverter {
    fun convert(body: String): Utils.ResponseData?
}
