/*
 * Orders requests newest-first by timeOnQueue, e.g. 200 sorts before 100 (compare returns -1).
 * Equal times, or any null argument, compare as 0, so stable sorts keep their existing order for
 * those entries.
 */
package com.quadavio.push.internal.subscribe;

import java.io.Serializable;
import java.util.Comparator;

public class TimeOnQueueComparator implements Comparator<ChannelSubscribeInfo>, Serializable {
    private static final long serialVersionUID = -728785056724640939L;

    public TimeOnQueueComparator() {
    }

    @Override
    public int compare(ChannelSubscribeInfo o1, ChannelSubscribeInfo o2) {
        if (o1 != null && o2 != null) {
            long t1 = o1.timeOnQueue;
            long t2 = o2.timeOnQueue;
            if (t1 > t2) {
                return -1;
            } else {
                return t1 < t2 ? 1 : 0;
            }
        } else {
            return 0;
        }
    }
}
