/*
 * Routes each cloud event by its sealed type to one of five outlets, each exposed read-only: game
 * UI commands and notices go to shared flows buffering 64 items and dropping the oldest,
 * app-service and log commands go to bounded channels, and net speed goes to a state flow. Sends
 * never suspend; a rejected one is traced and logged rather than retried.
 */
package com.quadavio.cloud.cloudgame.event

import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.core.di.IEventLogService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import org.json.JSONObject

@Singleton
class CloudEventDispatcher @Inject constructor(
    eventLogServiceLazy: dagger.Lazy<IEventLogService>,
) {
    /**
     * Created on first use, so the log service is fetched only when a drop is traced.
     */
    private val traceHelper by lazy { CloudEventTraceHelper(eventLogServiceLazy.get().traceService) }

    /**
     * There is no replay: emits with no collector are lost, and a full buffer evicts the oldest
     * pending event.
     */
    private val _cloudGameEvent =
        MutableSharedFlow<CloudCommand.GameUIEvent>(
            extraBufferCapacity = 64,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )
    val cloudGameEvent: SharedFlow<CloudCommand.GameUIEvent> = _cloudGameEvent.asSharedFlow()

    /**
     * Once 64 items wait, trySend fails instead of suspending; each element reaches only one
     * collector.
     */
    private val _appServiceEvent = Channel<CloudCommand.AppServiceEvent>(APP_SERVICE_EVENT_CAPACITY)
    val appServiceEvent: Flow<CloudCommand.AppServiceEvent> = _appServiceEvent.receiveAsFlow()

    /**
     * Same rules with a 256-item buffer.
     */
    private val _eventLogEvent = Channel<CloudCommand.CloudEventLog>(EVENT_LOG_EVENT_CAPACITY)
    val eventLogEvent: Flow<CloudCommand.CloudEventLog> = _eventLogEvent.receiveAsFlow()

    /**
     * Starts with an empty JSON object so collectors always get a value; each NetSpeed replaces
     * the last.
     */
    private val _netSpeed = MutableStateFlow(CloudState.NetSpeed(JSONObject()))
    val netSpeed: StateFlow<CloudState.NetSpeed> = _netSpeed.asStateFlow()

    private val _notice =
        MutableSharedFlow<CloudNotice>(
            extraBufferCapacity = 64,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )
    val notice: SharedFlow<CloudNotice> = _notice.asSharedFlow()

    /**
     * Never suspends, so it can be called from plain non-coroutine code.
     */
    fun dispatch(event: CloudEvent) {
        when (event) {
            is CloudState -> dispatchState(event)
            is CloudCommand -> dispatchCommand(event)
            is CloudNotice -> if (!_notice.tryEmit(event)) onNoticeDropped(event)
        }
    }

    private fun dispatchState(event: CloudState) {
        when (event) {
            is CloudState.NetSpeed -> _netSpeed.value = event
        }
    }

    private fun dispatchCommand(event: CloudCommand) {
        when (event) {
            is CloudCommand.GameUIEvent -> {
                if (!_cloudGameEvent.tryEmit(event)) {
                    onCommandDropped(event)
                }
            }

            is CloudCommand.AppServiceEvent -> {
                // Fails when the buffer is full or the channel is closed; the command is then
                // traced, not retried.
                if (_appServiceEvent.trySend(event).isFailure) {
                    onCommandDropped(event)
                }
            }

            is CloudCommand.CloudEventLog -> {
                if (_eventLogEvent.trySend(event).isFailure) {
                    onCommandDropped(event)
                }
            }
        }
    }

    /**
     * Gives each notice type the key used in its drop trace; new subtypes need a branch.
     */
    private fun noticeKey(notice: CloudNotice): String =
        when (notice) {
            is CloudNotice.GameError -> "GameError"
        }

    /**
     * Traces the event type constant with the command's key string, then logs at error level.
     */
    private fun onCommandDropped(command: CloudEvent.Command) {
        when (command) {
            is CloudCommand.GameUIEvent ->
                traceHelper.traceDropped(CloudEventTraceHelper.EVENT_TYPE_GAME_UI, command.key.key)

            is CloudCommand.AppServiceEvent ->
                traceHelper.traceDropped(CloudEventTraceHelper.EVENT_TYPE_APP_SERVICE, command.key.key)

            is CloudCommand.CloudEventLog ->
                traceHelper.traceDropped(CloudEventTraceHelper.EVENT_TYPE_CLOUD_EVENT_LOG, command.key.key)
        }
        cloudGameLogger.e(TAG, "onCommandDropped() command=$command")
    }

    private fun onNoticeDropped(notice: CloudEvent.Notice) {
        if (notice is CloudNotice) {
            traceHelper.traceDropped(CloudEventTraceHelper.EVENT_TYPE_NOTICE, noticeKey(notice))
        }
        // Dropped notices log at debug level, below the error level used for commands.
        cloudGameLogger.d(TAG, "onNoticeDropped() notice=$notice")
    }

    companion object {
        private const val TAG = "CloudEventDispatcher"
        private const val APP_SERVICE_EVENT_CAPACITY = 64
        private const val EVENT_LOG_EVENT_CAPACITY = 256
    }
}
