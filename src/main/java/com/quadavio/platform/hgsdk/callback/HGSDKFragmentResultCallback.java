/*
 * Delivers a fragment's result as a request code and a Bundle.
 */
package com.quadavio.platform.hgsdk.callback;

import android.os.Bundle;

public interface HGSDKFragmentResultCallback {
    void onFragmentResult(int requestCode, Bundle data);
}
