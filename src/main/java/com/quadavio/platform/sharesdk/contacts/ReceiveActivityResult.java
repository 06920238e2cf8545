/*
 * Carries the three arguments of Activity.onActivityResult, set once in final fields, so they can
 * be passed on as a BaseReceiveData. The Intent is stored and returned by reference and may be
 * null.
 */
package com.quadavio.platform.sharesdk.contacts;

import android.content.Intent;

/**
 * Activity.onActivityResult 的数据
 */
public class ReceiveActivityResult extends BaseReceiveData {
    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public ReceiveActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
