// Stand-in for the GDT ad vendor's ADTracker plug-in (outside code, not the vendor's): sends nothing.
package com.quadavio.adtrack.generated;

import android.content.Context;

import com.quadavio.adtrack.base.BasePlugin;
import com.quadavio.adtrack.base.BroadListener;
import com.quadavio.adtrack.trackUtil.BaseParams;
import com.quadavio.adtrack.trackUtil.EventType;
import com.quadavio.adtrack.trackUtil.PayParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Loaded by ADTracker by reflection at the app's start; keeps what reaches it (CALLS, the listener) for tests to read. */
public class AdPlugin$$GDTPlugin extends BasePlugin {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());
    public static BroadListener listener;

    public static AdPlugin$$GDTPlugin createInstance() {
        return new AdPlugin$$GDTPlugin();
    }

    @Override
    public int init(Context context) {
        CALLS.add("init");
        return 0;
    }

    @Override
    public void sdkBroadCast(int code, Map<String, Object> params) {
        CALLS.add("broad " + code);
    }

    @Override
    public void setBroadListener(BroadListener broadListener) {
        listener = broadListener;
    }

    @Override
    public void trackPresetEvent(EventType type, BaseParams params) {
        CALLS.add(type + (params instanceof PayParams ? " " + ((PayParams) params).getRevenue() : ""));
    }

    @Override
    public void trackCustomEvent(String eventName, Map<String, Object> params) {
        CALLS.add(eventName + " " + params);
    }
}
