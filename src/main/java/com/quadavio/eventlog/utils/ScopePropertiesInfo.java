/*
 * Holds an instance scope, an event scope and a property map, all fixed at construction.
 */
package com.quadavio.eventlog.utils;

import java.util.Map;

public class ScopePropertiesInfo {
    private final String event_scope;
    private final String instance_scope;
    private final Map<String, Object> properties;

    /**
     * Takes instance_scope before event_scope; the map is kept as passed, so later changes made by
     * the caller show through getProperties.
     */
    public ScopePropertiesInfo(final String instance_scope, final String event_scope, final Map<String, Object> properties) {
        this.instance_scope = instance_scope;
        this.event_scope = event_scope;
        this.properties = properties;
    }

    public String getInstance_scope() {
        return this.instance_scope;
    }

    public String getEvent_scope() {
        return this.event_scope;
    }

    public Map<String, Object> getProperties() {
        return this.properties;
    }
}
