/*
 * Keeps the state in one volatile field, so the getters read it without locking, while every mark
 * method is synchronized. Because of this, markStarting checks and sets in one step, and only one
 * of two racing callers gets true. The other marks overwrite the state whatever it was.
 */
package com.quadavio.scan.camera

/**
 * Start state of the camera. Only one start may run at a time: markStarting refuses while a start
 * is in progress or the camera is already started.
 */
class CameraStartState {
    enum class State { IDLE, STARTING, STARTED, FAILED, CANCELLED, STOPPED }

    @Volatile
    private var state = State.IDLE

    val isStarted: Boolean
        get() = state == State.STARTED

    val isStarting: Boolean
        get() = state == State.STARTING

    fun getState(): State = state

    @Synchronized
    fun markStarting(): Boolean {
        // IDLE, FAILED, CANCELLED and STOPPED all allow a new start. A camera that failed or
        // stopped can therefore be started again.
        if (state == State.STARTING || state == State.STARTED) return false
        state = State.STARTING
        return true
    }

    @Synchronized
    fun markStarted() {
        state = State.STARTED
    }

    @Synchronized
    fun markStartFailed() {
        state = State.FAILED
    }

    @Synchronized
    fun markStartCancelled() {
        state = State.CANCELLED
    }

    @Synchronized
    fun markStopped() {
        state = State.STOPPED
    }
}
