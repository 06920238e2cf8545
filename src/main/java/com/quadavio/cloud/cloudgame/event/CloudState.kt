/*
 * State events; the dispatcher keeps only the latest NetSpeed JSON payload.
 */
package com.quadavio.cloud.cloudgame.event

import org.json.JSONObject

sealed class CloudState : CloudEvent.State {
    data class NetSpeed(val data: JSONObject) : CloudState()
}
