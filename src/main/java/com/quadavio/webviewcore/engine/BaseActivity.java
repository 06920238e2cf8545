/*
 * Activity base that, on destroy, tells one listener held in a static field shared by every
 * instance, and does so before the platform's own teardown runs.
 */
package com.quadavio.webviewcore.engine;

import android.app.Activity;

public class BaseActivity extends Activity {

    private static WebViewLifeCycleListener sLifeCycleListener;

    public static void setLifeCycleListener(WebViewLifeCycleListener lifeCycleListener) {
        sLifeCycleListener = lifeCycleListener;
    }

    @Override
    public void onDestroy() {
        WebViewLifeCycleListener lifeCycleListener = sLifeCycleListener;
        if (lifeCycleListener != null) {
            lifeCycleListener.onDestroy();
        }
        super.onDestroy();
    }
}
