// Stand-in for the Geetest captcha v4 SDK (com.geetest.captcha), which Maven Central does not serve.
// Not the vendor's code: only the members this project calls. No captcha service runs here, so a
// verification never passes: verifyWithCaptcha() reports a failure.
package com.geetest.captcha;

import java.util.Map;

public class GTCaptcha4Config {
    final boolean debug;
    final int timeOut;
    final Map<String, Object> params;
    final boolean canceledOnTouchOutside;
    final GTCaptcha4Client.OnDialogShowListener dialogShowListener;

    private GTCaptcha4Config(Builder b) {
        debug = b.debug;
        timeOut = b.timeOut;
        params = b.params;
        canceledOnTouchOutside = b.canceledOnTouchOutside;
        dialogShowListener = b.dialogShowListener;
    }

    public static class Builder {
        private boolean debug;
        private int timeOut;
        private Map<String, Object> params;
        private boolean canceledOnTouchOutside = true;
        private GTCaptcha4Client.OnDialogShowListener dialogShowListener;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceled) {
            this.canceledOnTouchOutside = canceled;
            return this;
        }

        public Builder setDialogShowListener(GTCaptcha4Client.OnDialogShowListener listener) {
            this.dialogShowListener = listener;
            return this;
        }

        public GTCaptcha4Config build() {
            return new GTCaptcha4Config(this);
        }
    }
}
