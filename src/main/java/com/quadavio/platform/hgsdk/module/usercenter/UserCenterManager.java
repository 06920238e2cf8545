/*
 * Process-wide singleton for the user center entry points. It opens the user center fragment and
 * keeps the caller's close callback so other code can fetch it later. It also holds the most
 * recently fetched device list. It opens the customer service page with a VIEW intent, using a URL
 * that may contain the current login token.
 */
package com.quadavio.platform.hgsdk.module.usercenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.config.HGConfig;
import com.quadavio.platform.hgsdk.config.HGSDKConfigV2;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.usercenter.bean.UserDeviceListResult;
import com.quadavio.platform.hgsdk.module.usercenter.fragment.HGSDKUserCenterFragment;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.net.URLEncoder;

public class UserCenterManager {

    private static final String TAG = "UserCenterManager";

    /**
     * Holder-class idiom: the instance is created the first time getInstance loads Holder, and the
     * JVM's class initialisation makes that creation thread-safe.
     */
    private static class Holder {
        private static final UserCenterManager INSTANCE = new UserCenterManager();
    }

    private UserCenterManager() {

    }

    public static UserCenterManager getInstance() {
        return Holder.INSTANCE;
    }

    public void openUserCenter(Context context, UserCenterCallback userCenterCallback) {
        // The callback is stored even when the context is null, and it replaces any earlier one.
        mUserCenterCallback = userCenterCallback;
        if (context != null) {
            Utils.showAndroidPackageFragmentWithStyle(context, new HGSDKUserCenterFragment(), "user_center_fragment");
        }
    }

    private UserCenterCallback mUserCenterCallback;

    public interface UserCenterCallback {
        void close();
    }

    public UserCenterCallback getUserCenterCallback() {
        return mUserCenterCallback;
    }

    /**
     * 用户设备列表
     * */
    public UserDeviceListResult userDeviceList;

    public void openCustomerService(Context context) {
        // The configured URL may contain a "{hg_token}" placeholder. It is replaced with the
        // URL-encoded token, and it is left as is when there is no token. Any exception, such as a
        // null URL, a null context or no app able to handle the view intent, is logged and the
        // call does nothing more.
        String baseUrl = getCustomerServiceUrl();
        String url = baseUrl;
        String token = null;
        try {
            token = UserConfig.getInstance().getCurrentToken();
            if (!TextUtils.isEmpty(token)) {
                // URLEncoder uses form encoding, so a token such as "a b" becomes "a+b".
                url = url.replace("{hg_token}", URLEncoder.encode(token, "UTF-8"));
            }
            // 只记录未替换 token 的地址
            ULog.i("CustomerService", "url:" + baseUrl);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        } catch(Exception e) {
            ULog.e("CustomerService", "open Exception", e);
        }
    }

    public String getCustomerServiceUrl() {
        // The app config's URL takes priority, and HGSDKConfigV2 is used only when it is null or
        // empty.
        String url = HGConfig.INSTANCE.getAppConfig().getCustomerServiceUrl();
        if (TextUtils.isEmpty(url)) {
            url = HGSDKConfigV2.INSTANCE.getCustomerServiceUrl();
        }
        return url;
    }
}
