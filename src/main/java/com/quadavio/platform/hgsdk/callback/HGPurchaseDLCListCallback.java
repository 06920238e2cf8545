/*
 * Receives a query result code, the purchased goods ids and an error text.
 */
package com.quadavio.platform.hgsdk.callback;

import java.util.List;

public interface HGPurchaseDLCListCallback {
    void onHGSDKQueryResult(int code, List<String> purchasedGoodsIds, String error);
}
