/*
 * Callback reporting which of two buttons was clicked, as an SDKConst.ButtonType.
 */
package com.quadavio.platform.hgsdk.callback;

import com.quadavio.platform.hgsdk.contants.SDKConst;

public interface HGDoubleButtonCallBack {
    void onClick(SDKConst.ButtonType type);
}
