/*
 * Builds an SmAntiFraud option from the region and credentials at construction. getShumeiId
 * registers a server-id callback and then calls create to start the SDK with that option. The
 * first success or error reaches the caller's callback, and hasReturn suppresses every later
 * result.
 */
package com.quadavio.eventlog;

import android.content.Context;

import com.ishumei.smantifraud.SmAntiFraud;

public class ShumeiRiskModule {

    private final SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
    /**
     * hasReturn is set after the first result and never reset, so each module instance delivers at
     * most one result, even across repeated getShumeiId calls.
     */
    private boolean hasReturn = false;

    public ShumeiRiskModule(String region,String orgId, String appId, String pub) {

        // Region "sg" selects one area value. Every other region, including null, selects the
        // other.
        if ("sg".equals(region)) {
            option.setArea("xjp");
        } else {
            option.setArea("bj");
        }
        option.setOrganization(orgId);
        option.setAppId(appId);
        option.setPublicKey(pub);

    }

    public void getShumeiId(
            final Context context,
            final ShumeiRegisterCallback shumeiRegisterCallback) {

        // Registration comes before create, so the callback is already in place when the SDK
        // starts.
        SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
            @Override
            public void onSuccess(String smId) {
                if (shumeiRegisterCallback != null && !hasReturn) {
                    shumeiRegisterCallback.success(smId);
                    hasReturn = true;
                }
            }

            @Override
            public void onError(int error) {
                if (shumeiRegisterCallback != null && !hasReturn) {
                    shumeiRegisterCallback.failed(error);
                    hasReturn = true;
                }
            }
        });

        SmAntiFraud.create(context, option);
    }


}
