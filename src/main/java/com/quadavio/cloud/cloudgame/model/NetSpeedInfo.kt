/*
 * Wraps one raw network status sample as a JSON object.
 */
package com.quadavio.cloud.cloudgame.model

import org.json.JSONObject

data class NetSpeedInfo(val netData: JSONObject)
