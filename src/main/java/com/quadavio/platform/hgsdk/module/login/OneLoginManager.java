/*
 * Keeps the one-tap login pre-fetch behind one shared instance: init clears the phone number and
 * operator cached in SDKConst, starts OneLoginHelper and requests a pre-fetch, and the callback
 * fills that cache on success. The isOneLoginDisable check gates each request, and it turns the
 * feature off for one plugin channel.
 */
package com.quadavio.platform.hgsdk.module.login;

import android.content.Context;
import android.text.TextUtils;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.quadavio.platform.hgsdk.base.IHGThirdPlugin;
import com.quadavio.platform.hgsdk.base.ThirdPluginFactory;
import com.quadavio.platform.hgsdk.contants.SDKConst;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录/预取号管理器
 */
public class OneLoginManager {
    private OneLoginManager(){}
    public static OneLoginManager getInstance() {
        // The holder class loads on the first call, so the instance is built lazily, once, under
        // class-initialisation locking.
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final OneLoginManager INSTANCE = new OneLoginManager();
    }

    /**
     * 初始化，清空缓存的手机号和运营商，未禁用时进行预取号
     */
    public void init(Context context, String projectId) {
        if (context != null) {
            // Cleared before the new pre-fetch so that a number from an earlier run can't make
            // isPreGetTokenResultValidate pass.
            SDKConst.sPhone = "";
            SDKConst.sOperator = "";
            OneLoginHelper.with().init(context, projectId);
            if (!isOneLoginDisable()) {
                preGetToken(projectId);
            }
        }
    }

    /**
     * 判断是否为合法状态，可直接使用
     *  1 预取号结果是否有效
     *  2 手机号是否为空
     */
    public boolean isPreGetTokenResultValidate() {
        return  OneLoginHelper.with().isPreGetTokenResultValidate() && !TextUtils.isEmpty(SDKConst.sPhone);
    }

    /**
     * 预取号
     * */
    public void preGetToken(String projectId) {
        if (isOneLoginDisable()) {
            return;
        }
        // 判断是否已经取号并且有效
        if (!OneLoginHelper.with().isPreGetTokenResultValidate()) {
            // A still-valid result is reused, so repeated calls don't start new requests.
            OneLoginHelper.with().preGetToken(projectId, new AbstractOneLoginListener() {
                /**
                 * 预取号结果回调
                 */
                @Override
                public void onResult(JSONObject jsonObject) {
                    try {
                        int status = jsonObject.getInt("status");
                        // status为200表示成功
                        if (status == 200) {
                            // 缓存手机号和运营商
                            SDKConst.sPhone = jsonObject.getString("number");
                            // If "number" exists but "operator" is missing, the exception comes
                            // after sPhone is set, leaving the operator unchanged; a non-200
                            // status leaves both unchanged.
                            SDKConst.sOperator = jsonObject.getString("operator");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * 获取缓存，判断是否应该禁用
     */
    public boolean isOneLoginDisable() {
        IHGThirdPlugin lastPlugin = ThirdPluginFactory.getCacheThirdPlugin();
        if (lastPlugin != null) {
            // 抖音云渠道不启动一键登录
            return "douyin_cloud".equals(lastPlugin.getPluginChannelName());
        }
        return false;
    }
}
