/*
 * Same button callback as for plain dialogs, but it passes the android.app.DialogFragment instead.
 */
package com.quadavio.platform.hgsdk.callback;

import android.app.DialogFragment;

import com.quadavio.platform.hgsdk.contants.SDKConst;

public interface HGDialogFragmentCallBack {
    void onButtonClick(SDKConst.DialogCallBackType type, DialogFragment dialog);
}
