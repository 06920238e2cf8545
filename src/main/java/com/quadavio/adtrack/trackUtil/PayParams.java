/*
 * Parameters for a purchase event: holds a fixed revenue amount and always reports
 * EventType.PURCHASE.
 */
package com.quadavio.adtrack.trackUtil;

public class PayParams extends BaseParams {

    private final long revenue;

    public PayParams(long revenue) {
        this.revenue = revenue;
    }

    public long getRevenue() {
        return this.revenue;
    }

    @Override
    public EventType GetEventType() {
        return EventType.PURCHASE;
    }
}
