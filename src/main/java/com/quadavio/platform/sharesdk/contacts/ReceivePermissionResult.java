/*
 * Carries the three arguments of Activity.onRequestPermissionsResult, set once, as a
 * BaseReceiveData. The arrays are stored and returned by reference, not copied. As in the Android
 * callback, permissions[i] pairs with grantResult[i].
 */
package com.quadavio.platform.sharesdk.contacts;

/**
 * Activity.onRequestPermissionsResult 的数据
 */
public class ReceivePermissionResult extends BaseReceiveData {
    private final int requestCode;
    private final String[] permissions;
    private final int[] grantResult;

    public ReceivePermissionResult(int requestCode, String[] permissions, int[] grantResult) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResult = grantResult;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResult() {
        return grantResult;
    }
}
