/*
 * Callback reporting which top bar element was clicked, as an SDKConst.TopBarType.
 */
package com.quadavio.platform.hgsdk.callback;

import com.quadavio.platform.hgsdk.contants.SDKConst;

public interface HGTopBarCallBack {
    void onClick(SDKConst.TopBarType type);
}
