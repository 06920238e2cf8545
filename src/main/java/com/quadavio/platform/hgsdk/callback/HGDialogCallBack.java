/*
 * Callback that receives the kind of dialog button clicked, plus the Dialog itself.
 */
package com.quadavio.platform.hgsdk.callback;

import android.app.Dialog;

import com.quadavio.platform.hgsdk.contants.SDKConst;

public interface HGDialogCallBack {
    void onButtonClick(SDKConst.DialogCallBackType type, Dialog dialog);
}
