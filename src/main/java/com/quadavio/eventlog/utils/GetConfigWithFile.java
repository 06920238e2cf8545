/*
 * Loads the EventLog JSON config bundled in the app's assets once, in the constructor, and keeps
 * the parsed object for later reads. getParamsJson returns the params_config section, and
 * getInitConfig builds a fresh InitConfig from the init_config section. Both return null when the
 * file could not be read or parsed.
 */
package com.quadavio.eventlog.utils;

import android.content.Context;

import com.quadavio.eventlog.InitConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

//从assets中读取EventLog配置文件
public class GetConfigWithFile {

    /**
     * Stays null when the context is null, the asset is missing or the text is not valid JSON,
     * which is why both getters check it first.
     */
    private JSONObject jsonObject;

    private InitConfig initConfig;

    public GetConfigWithFile(Context context) {
        if (context == null) {
            return;
        }
        try {
            InputStream inputStream = context.getAssets().open(SDKContact.EVENT_LOG_CONFIG);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String str = null;
            StringBuilder sb = new StringBuilder();
            while ((str = reader.readLine()) != null) {
                sb.append(str).append('\n');
            }
            jsonObject = new JSONObject(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getParamsJson() {
        if (jsonObject == null) {
            return null;
        }
        if (jsonObject.has(SDKContact.PARAMS_CONFIG)) {
            // optJSONObject yields null when the key holds something other than an object.
            return jsonObject.optJSONObject(SDKContact.PARAMS_CONFIG);
        }
        return null;
    }

    public InitConfig getInitConfig() {
        if (jsonObject == null) {
            //配置未加载，直接返回null
            return null;
        }
        // A new InitConfig is built on every call, so flags absent from the file keep InitConfig's
        // own defaults.
        initConfig = new InitConfig();
        try {
            // getJSONObject throws when init_config is absent or is not an object, and the catch
            // then returns null.
            final JSONObject json = jsonObject.getJSONObject(SDKContact.INIT_CONFIG);
            if (json.has(SDKContact.ENABLE_GRAPHIC_INFO))
                initConfig.setEnableGraphicInfo(json.optBoolean(SDKContact.ENABLE_GRAPHIC_INFO, true));
            if (json.has(SDKContact.ENABLE_RISK_CONTROL))
                initConfig.setEnableRiskControl(json.optBoolean(SDKContact.ENABLE_RISK_CONTROL, false));
            return initConfig;
        } catch (JSONException e) {
            return null;
        }
    }
}
