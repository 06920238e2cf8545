/*
 * Sealed root that splits events into state, command and notice for dispatch.
 */
package com.quadavio.cloud.cloudgame.event

sealed interface CloudEvent {
    sealed interface State : CloudEvent
    sealed interface Command : CloudEvent
    sealed interface Notice : CloudEvent
}
