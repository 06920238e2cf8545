/*
 * Defines the command events the dispatcher routes: each subtype pairs a key with a payload and
 * goes to its own stream.
 */
package com.quadavio.cloud.cloudgame.event

import com.quadavio.cloud.cloudgame.bridge.GameUIEventKey
import com.quadavio.cloud.core.model.CloudCommandModel
import com.quadavio.cloud.core.model.CloudEventKey

sealed class CloudCommand : CloudEvent.Command {
    /**
     * The data is typed as Any, so receivers must cast it themselves.
     */
    data class GameUIEvent(
        val key: GameUIEventKey,
        val data: Any,
    ) : CloudCommand()

    data class AppServiceEvent(
        val key: CloudEventKey,
        val data: CloudCommandModel,
    ) : CloudCommand()

    data class CloudEventLog(
        val key: CloudEventKey,
        val data: CloudCommandModel,
    ) : CloudCommand()
}
