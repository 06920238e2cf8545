/*
 * Holds a device id and its validity period as a serializable bean, and can render them as a JSON
 * object under the keys device_id and validity_period.
 */
package com.quadavio.platform.hgsdk.module.login.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 2938562213363322666L;
    private String mDeviceId;
    private long mValidityPeriod;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public long getValidityPeriod() {
        return mValidityPeriod;
    }

    public void setValidityPeriod(long mValidityPeriod) {
        this.mValidityPeriod = mValidityPeriod;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("device_id", mDeviceId);
            jsonObject.put("validity_period", mValidityPeriod);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null, not a partly filled object, if building the JSON throws.
            return null;
        }
        return jsonObject;
    }
}
