// Stand-in for the U8 SDK (com.u8.sdk), which Maven Central does not serve. Not the vendor's code:
// only the members this project calls.
package com.u8.sdk;

import android.app.Application;

/** Holds the host application the plug-ins are created against. */
public class U8SDK {
    private static final U8SDK INSTANCE = new U8SDK();
    private Application application;

    public static U8SDK getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
