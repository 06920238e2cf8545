/*
 * Holds two pairs of identifiers, a region tag and an app id for the main event log and another
 * pair for the game event log. Each pair is written by a single setter. EventLogManager's
 * constructor reads the pairs and creates a logger only when both values of a pair are non-null.
 */
package com.quadavio.platform.sharesdk.util;

public class EventLogConfig {

    private String EventLogRegionTag;
    private String EventLogAppId;
    private String EventLogGameRegionTag;
    private String EventLogGameAppId;

    /**
     * Overwrites both values together; a null in either one means no main logger at the next
     * EventLogManager construction.
     */
    public void setEventLogInfo(String EventLogRegionTag, String EventLogAppId) {

        this.EventLogRegionTag = EventLogRegionTag;
        this.EventLogAppId = EventLogAppId;
    }

    public void setEventGameInfo(String EventLogGameRegionTag, String EventLogGameAppId) {

        this.EventLogGameRegionTag = EventLogGameRegionTag;
        this.EventLogGameAppId = EventLogGameAppId;
    }

    public String getEventLogAppId() {
        return EventLogAppId;
    }

    public String getEventLogGameAppId() {
        return EventLogGameAppId;
    }

    public String getEventLogRegionTag() {
        return EventLogRegionTag;
    }

    public String getEventLogGameRegionTag() {
        return EventLogGameRegionTag;
    }
}
