// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which Maven Central does not serve. Not the
// vendor's code: only the members this project calls. The device-id service is not rebuilt: no
// certificate is accepted and no supplier is offered.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static boolean InitCert(Context context, String cert) {
        return false;
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        if (listener != null) listener.onSupport(null);
        return -1; // no OAID service here
    }
}
