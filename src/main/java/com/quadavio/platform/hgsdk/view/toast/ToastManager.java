/*
 * Entry points that show the message popup. Both methods store the text under "msg" and pass the
 * fragment to Utils.showAndroidPackageFragment with the tag "toast_fragment". showWithCallBack
 * also registers a callback that the fragment invokes when it is destroyed. With a null context or
 * a null or empty message nothing is shown, and the callback is never called.
 */
package com.quadavio.platform.hgsdk.view.toast;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.utils.Utils;

public class ToastManager {
    public static void show(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            ToastFragment fragment = new ToastFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            fragment.setArguments(bundle);
            Utils.showAndroidPackageFragment(context, fragment, "toast_fragment");
        }
    }

    public static void showWithCallBack(Context context, String msg, HGSDKFragmentResultCallback callback) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            ToastFragment fragment = new ToastFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            fragment.setArguments(bundle);
            // The callback is set before the fragment is shown, so it is already in place whenever
            // onDestroy runs.
            fragment.setCallBack(callback);
            Utils.showAndroidPackageFragment(context, fragment, "toast_fragment");
        }
    }
}
