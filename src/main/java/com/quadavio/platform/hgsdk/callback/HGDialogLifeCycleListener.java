/*
 * Listener notified with a lifecycle stage from SDKConst.DialogLifeCycleType.
 */
package com.quadavio.platform.hgsdk.callback;

import com.quadavio.platform.hgsdk.contants.SDKConst;

public interface HGDialogLifeCycleListener {
    void onCall(SDKConst.DialogLifeCycleType type);
}
