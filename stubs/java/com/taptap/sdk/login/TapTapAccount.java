// Stand-in for the TapTap SDK v4 login (com.taptap.sdk), which Maven Central does not serve. Not the
// vendor's code: only the members this project calls. Sign-in is not rebuilt: no TapTap client runs
// here, so a login reports a failure.
package com.taptap.sdk.login;

public class TapTapAccount {
    private final AccessToken accessToken;

    public TapTapAccount(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public static class AccessToken {
        private final String kid;
        private final String macKey;

        public AccessToken(String kid, String macKey) {
            this.kid = kid;
            this.macKey = macKey;
        }

        public String getKid() {
            return kid;
        }

        public String getMacKey() {
            return macKey;
        }
    }
}
