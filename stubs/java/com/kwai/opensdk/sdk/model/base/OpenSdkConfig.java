/* Stand-in for the Kuaishou open SDK (com.kwai.opensdk.sdk), which Maven Central does not serve.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.kwai.opensdk.sdk.model.base;

public class OpenSdkConfig {
    public final boolean newTaskFlag;
    public final boolean clearTaskFlag;

    private OpenSdkConfig(Builder builder) {
        newTaskFlag = builder.newTaskFlag;
        clearTaskFlag = builder.clearTaskFlag;
    }

    public static class Builder {
        private boolean newTaskFlag;
        private boolean clearTaskFlag;

        /**
         * Ignored by this stub: the Kuaishou SDK can open the app market when the app is missing
         * or too old.
         */
        public Builder setGoToMargetAppNotInstall(boolean goToMarket) {
            return this;
        }

        public Builder setGoToMargetAppVersionNotSupport(boolean goToMarket) {
            return this;
        }

        public Builder setSetNewTaskFlag(boolean flag) {
            newTaskFlag = flag;
            return this;
        }

        public Builder setSetClearTaskFlag(boolean flag) {
            clearTaskFlag = flag;
            return this;
        }

        public Builder setShowDefaultLoading(boolean show) {
            return this;
        }

        public OpenSdkConfig build() {
            return new OpenSdkConfig(this);
        }
    }
}
