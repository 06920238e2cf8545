// Stand-in for the Geetest OneLogin carrier sign-in SDK (com.geetest.onelogin), which Maven Central does
// not serve. Not the vendor's code: only the members this project calls. Sign-in is not rebuilt: no
// carrier network answers here, so pre-fetch and token requests report "no SIM" (status 500).
package com.geetest.onelogin.listener;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {
    public abstract void onResult(JSONObject result);
}
