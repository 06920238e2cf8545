/*
 * Callback that receives an integer code with a parameter map.
 */
package com.quadavio.adtrack.base;

import java.util.Map;

public interface BroadListener {
    public void sendBroad(int code, Map<String, Object> params);
}
