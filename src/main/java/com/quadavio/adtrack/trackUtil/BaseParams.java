/*
 * Base for preset-event parameters; each subclass reports which EventType it carries.
 */
package com.quadavio.adtrack.trackUtil;

abstract public class BaseParams {
    abstract public EventType GetEventType();
}
