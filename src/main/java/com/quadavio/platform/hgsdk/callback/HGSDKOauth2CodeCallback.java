/*
 * Callback that hands back an Oauth2Model as its only result value.
 */
package com.quadavio.platform.hgsdk.callback;

import com.quadavio.platform.hgsdk.callback.model.Oauth2Model;

public interface HGSDKOauth2CodeCallback {
    void onResult(Oauth2Model oauth2Model);
}
