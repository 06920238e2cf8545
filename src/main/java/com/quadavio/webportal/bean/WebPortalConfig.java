/*
 * Parses the portal configuration JSON into an optional survey state host and a list of targets.
 * The keys of the "targets" object become the target names, and each value is parsed by
 * WebPortalTarget.parse. Any failure while parsing the whole config is logged, and null is
 * returned.
 */
package com.quadavio.webportal.bean;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 配置协议体
 */
public class WebPortalConfig {

    public String surveyStateHost;
    public List<WebPortalTarget> targetList;

    public static WebPortalConfig parse(String configJson) {
        try {
            JSONObject jObj = new JSONObject(configJson);
            WebPortalConfig ret = new WebPortalConfig();
            // optString gives an empty string when survey_state_host is absent.
            ret.surveyStateHost = jObj.optString("survey_state_host");

            // If "targets" is missing or is not an object, this throws and the whole config
            // becomes null. A single target that fails its own parse is only skipped.
            JSONObject targetObj = jObj.getJSONObject("targets");
            ret.targetList = new ArrayList<>();
            Iterator<String> it = targetObj.keys();
            while (it.hasNext()) {
                String name = it.next();
                JSONObject targetJObj = targetObj.getJSONObject(name);
                WebPortalTarget target = WebPortalTarget.parse(name, targetJObj);
                if (target != null) {
                    ret.targetList.add(target);
                }
            }
            return ret;
        } catch (Exception e) {
            ULog.e("parse WebPortalConfig exception: " + ThrowableExt.stackTraceToString(e));
            return null;
        }

    }
}
