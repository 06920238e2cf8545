// Stand-in for the Shumei SmAntiFraud risk SDK (com.ishumei.smantifraud), which Maven Central does
// not serve. Not the vendor's code: only the members this project calls. A device-risk service is
// not rebuilt here: create() issues no device id and reports an error to the registered callback.
package com.ishumei.smantifraud;

import android.content.Context;

public class SmAntiFraud {

    /** The error code create() reports: no risk service on this machine. */
    public static final int ERROR_NO_SERVICE = -1;

    public interface IServerSmidCallback {
        void onSuccess(String smId);

        void onError(int error);
    }

    public static class SmOption {
        private String area;
        private String organization;
        private String appId;
        private String publicKey;

        public void setArea(String area) {
            this.area = area;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }
    }

    private static IServerSmidCallback callback;

    public static synchronized void registerServerIdCallback(IServerSmidCallback serverSmidCallback) {
        callback = serverSmidCallback;
    }

    public static synchronized void create(Context context, SmOption option) {
        if (callback != null) callback.onError(ERROR_NO_SERVICE);
    }
}
