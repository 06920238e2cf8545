// Stand-in for the U8 SDK (com.u8.sdk), which Maven Central does not serve. Not the vendor's code:
// only the members this project calls.
package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

/** The application hooks the U8 host forwards to a plug-in. */
public interface IApplicationListener {
    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyAttachBaseContext(Context base);

    void onProxyTerminate();
}
