/*
 * Single-method callback for the confirm action of a dialog.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGConfirmDialogCallBack {
    void onConfirm();
}
